package org.velreto.weka;

/**
 * Filter options for weka.filter.Filter subclasses.
 * 
 * These options show what kind of filter a Filter is. 
 */
enum FilterType implements FilterOption {
	SUPERVISED,
	UNSUPERVISED,
	ATTRIBUTES,
	INSTANCES,
	OTHER
}
