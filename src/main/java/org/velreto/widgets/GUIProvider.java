package org.velreto.widgets;

/**
 * The program that provides the windows.
 */
public abstract class GUIProvider {
}
