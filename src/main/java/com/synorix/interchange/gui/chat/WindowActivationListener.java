/*
 * Sends window activation to the chat panel's focus request, and window closing to its unhook
 * call.
 */
package com.synorix.interchange.gui.chat;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowActivationListener extends WindowAdapter
{
	protected ChatPanel panel;
	
	public WindowActivationListener(ChatPanel panel)
	{
		this.panel = panel;
	}
	
	public void windowActivated(WindowEvent e)
	{
		panel.triggerRequestFocusInWindow();
	}
	
	public void windowClosing(WindowEvent e)
	{
		panel.unhook();
	}
}
