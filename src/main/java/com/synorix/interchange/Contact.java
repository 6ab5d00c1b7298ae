/*
 * Mutable pairing of a display identifier with an MSISDN; toString returns the identifier, so
 * anything showing a contact shows that text.
 */
package com.synorix.interchange;

public class Contact {

	protected String identifier;
	
	protected String msisdn;
	
	public Contact(String identifier, String msisdn) {
		this.identifier = identifier;
		this.msisdn = msisdn;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public String toString() {
		return identifier;
	}
	
	public String getMsisdn() {
		return msisdn;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
}
