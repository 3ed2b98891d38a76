/*
 * Defines the Java RMI contract: a client sends an RMIEvent and receives an Object, or a
 * RemoteException on failure.
 */
package org.velreto;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIServerInterface extends Remote {
    public Object fire (RMIEvent textdata) throws RemoteException;
}
