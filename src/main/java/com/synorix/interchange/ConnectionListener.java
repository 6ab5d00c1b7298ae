/*
 * Notified when receiving on a connection fails, so the owner can react.
 */
package com.synorix.interchange;

public interface ConnectionListener {

	public void connectionTerminated();
	
}
