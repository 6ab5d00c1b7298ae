/*
 * Runs a connection sequence on a worker thread and reports progress and the outcome to a
 * BindListener. In basic mode it first posts the stored credentials as a form to an authentication
 * endpoint. It then loads the reply into the shared Configuration and requires its authenticated
 * flag to be true. Both modes then connect the shared Transceiver and store the configuration.
 * halt() may be called from another thread and is checked between stages.
 */
package com.synorix.interchange;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BindDelegate implements Runnable {

	private boolean basic;
	
	private BindListener listener;
	
	/**
	 * Written by halt() on another thread and read by run(); volatile so the worker sees the
	 * change at its next check.
	 */
	private volatile boolean halt;
	
	protected BindDelegate(boolean basic, BindListener listener) {
		this.basic = basic;
		this.listener = listener;
		this.halt = false;
	}

	public static BindDelegate getBasicBindDelegate(BindListener listener) {
		return new BindDelegate(true, listener);
	}

	public static BindDelegate getAdvancedBindDelegate(BindListener listener) {
		return new BindDelegate(false, listener);
	}

	public void halt() {
		halt = true;
	}
	
	public void run() {
		try {
			Configuration configuration = Configuration.getInstance();
			if (basic) {
				try {
					listener.underway("Configuring authentication connection", 10);
					String identifier = configuration.getProperty("basic.authentication.identifier");
					String password = configuration.getProperty("basic.authentication.password");
					// URLEncoder output is plain ASCII, so the byte count here equals the
					// character count whatever the default charset.
					byte[] parameters = ("identifier=" + encode(identifier) +
										 "&password=" + encode(password)).getBytes();
					String location = configuration.getProperty("authentication.location",
							"https://auth.example/interchange/authenticate.php");
					URL url = new URL(location);
					if (halt) {
						listener.failed("Connection cancelled");
						return;
					}
					listener.underway("Connecting", 20);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setRequestMethod("POST");
					listener.underway("Sending authentication data", 30);
					
					// Content-Length is the byte count of the encoded form; for example
					// identifier=a&password=b gives 12 + 11 = 23.
					connection.setRequestProperty("Content-Length",
												  String.valueOf(parameters.length));
					OutputStream out = connection.getOutputStream();
					out.write(parameters);
					out.close();
					// getResponseCode completes the request and waits for the reply; any status
					// other than 200 ends the run.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						listener.failed("Authentication request error");
						return;
					}
					if (halt) {
						listener.failed("Connection cancelled");
						return;
					}
					try (InputStream in = connection.getInputStream()) {
						// The reply body is parsed as properties and merged into the same
						// Configuration instance, which is where the authenticated flag read next
						// comes from.
						Configuration.getInstance().load(in);
					}
					// A missing flag or any value other than true counts as a failed login.
					if (!configuration.getBooleanProperty("authenticated", false)) {
						listener.failed("Authentication failed: bad username and/or password");
						return;
					}
				} catch (ConnectException ce) {
					listener.failed("Could not connect to authentication server");
					return;
				} catch (FileNotFoundException fnfe) {
					listener.failed("Authentication service not found");
					return;
				}
			}
			if (halt) {
				listener.failed("Connection cancelled");
				return;
			}
			listener.underway("Binding to SMS gateway", 50);
			Transceiver transceiver = Transceiver.getInstance();
			try {
				transceiver.connect();
				// Checked after connect returns, so a cancellation during the connect disconnects
				// again instead of reporting success.
				if (!halt) {
					listener.underway("Storing connection details", 95);
					// Written only after a successful bind, so settings reach the file only once
					// they have worked.
					configuration.store();
					listener.established();
				} else {
					listener.failed("Connection cancelled");
					transceiver.disconnect();
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
				listener.failed("Bind failed: " + e.getMessage());
			}
		} catch (Exception e) {
			// Any other failure, such as a malformed location or a problem reading the
			// configuration, is reported as an authentication request error.
			System.err.println(e.getMessage());
			e.printStackTrace();
			listener.failed("Authentication request error: " + e);
		}
	}

	// Form-encodes a request parameter so '&', '=' or '+' in it cannot alter the request
	private static String encode(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a missing property into the text null instead of throwing.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
}
