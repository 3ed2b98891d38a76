package org.velreto.psuedoGestalt;

/**
 * <p>
 * Gestalt command executor does not depend on specific clients</p>
 *
 *
 */
public interface ApplicationOwnerInterface {

 /**
  * <p>
  * Clients can affect a shutdown of their host application
  * </p>
  */
  public void exit();
}
