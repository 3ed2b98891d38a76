package org.velreto.widgets;

/**
 * Marks the program's dialogs.
 */
public interface DialogInterface {
}
