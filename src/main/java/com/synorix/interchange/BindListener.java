/*
 * Callbacks for a bind attempt: progress messages and percentages while underway, then established
 * or failed.
 */
package com.synorix.interchange;

public interface BindListener {
	
	public void underway();
	
	public void underway(String message);
	
	public void underway(int progress);
	
	public void underway(String message, int progress);
	
	public void established();
	
	public void failed(String message);
	
}
