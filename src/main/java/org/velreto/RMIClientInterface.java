package org.velreto;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A Remote object to which RMIEvents are delivered.
 */

public interface RMIClientInterface extends Remote {
    public Object fire(RMIEvent event) throws RemoteException;
}
