package org.renvatec;

/**
 * Marks a tool wrapper window (a Component) that a console shows and hides
 * with itself.
 */
public interface Wrapper {
}
