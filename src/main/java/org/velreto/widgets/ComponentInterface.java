package org.velreto.widgets;

/**
 * Marks the program's own widgets.
 */
public interface ComponentInterface {
}
