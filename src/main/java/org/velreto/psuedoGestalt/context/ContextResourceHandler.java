/*
 * Lets a context claim resource names and serve their streams itself.
 */
package org.velreto.psuedoGestalt.context;

import java.io.InputStream;

public interface ContextResourceHandler
{
  boolean isHandled(String name);
  InputStream getResourceAsStream(String name);
}
