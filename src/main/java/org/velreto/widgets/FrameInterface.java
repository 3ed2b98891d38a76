package org.velreto.widgets;

/**
 * Marks a top level window of the program.
 */
public interface FrameInterface {
}
