package com.synorix.interchange;

/**
 * Thrown when a transceiver bind to the SMS gateway cannot be established.
 */
public class BindException extends Exception {

	public BindException(String message, Throwable cause) {
		super(message, cause);
	}

}
