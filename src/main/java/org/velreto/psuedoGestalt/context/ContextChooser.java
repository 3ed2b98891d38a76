/*
 * Chooses a RunnerContext for a context name, given call arguments.
 */
package org.velreto.psuedoGestalt.context;

public interface ContextChooser
{
  RunnerContext choose(String contextName, Object[] args);
}
