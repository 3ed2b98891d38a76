package us.ixtaro.hp.common;

/**
 * The kinds of folder the application keeps its files in.
 */
public enum DataTypes {
	USER, PERMANENT, LOG, DOCUMENTS
}
