package org.velreto.psuedoGestalt;

/**
  An interface only, indicating that the implementor is a
    container for resources.
 
  */
public interface ResourceContainer{
}
