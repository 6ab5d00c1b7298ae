/*
 * Decides whether this process is the first running instance by starting an RMI registry on this
 * machine and binding a marker name in it through JNDI.
 */
package com.synorix.interchange;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public class SingleInstance {

	public static boolean checkForExistingInstance() {
		Context context = null;
		try {
			try {
				// If the port already holds a registry, creation fails, and that alone counts as
				// another instance running.
				LocateRegistry.createRegistry(1099);
			} catch (RemoteException re) {
				return false;
			}
			Hashtable<String,String> environment = new Hashtable<String,String>();
			environment.put(Context.INITIAL_CONTEXT_FACTORY,
							"com.sun.jndi.rmi.registry.RegistryContextFactory");
			context = new InitialContext(environment);
			// Finding the name means another instance has bound it; only the not-found case binds
			// the marker and returns true.
			context.lookup("interchange.single.instance");
			return false;
		} catch (NameNotFoundException nnfe) {
			try {
				if (context != null) {
					context.bind("interchange.single.instance", new SingleInstanceBinding());
				}
				return true;
			} catch (NamingException ne) {
				return false;
			}
		} catch (NamingException ne) {
			return false;
		}
	}
	
}
