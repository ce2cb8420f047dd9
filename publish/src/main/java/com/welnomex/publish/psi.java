/*
 * Remote control interface whose operations can each fail with RemoteException; pe implements it
 * over a socket.
 */
package com.welnomex.publish;

import java.rmi.RemoteException;
import java.util.ArrayList;

public interface psi
{
	void restartService() throws RemoteException;
	void stopPS() throws RemoteException;
	String ping() throws RemoteException;
	void changeLogLevel(int level) throws RemoteException;
	ArrayList getPsStatus() throws RemoteException;
}
