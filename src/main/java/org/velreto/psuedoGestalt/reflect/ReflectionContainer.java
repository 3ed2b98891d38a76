package org.velreto.psuedoGestalt.reflect;

/**
 * Marker interface.
 */
public interface ReflectionContainer { }
