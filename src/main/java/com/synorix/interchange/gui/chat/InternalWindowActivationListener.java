package com.synorix.interchange.gui.chat;

import javax.swing.JComponent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Sends keyboard focus to the chat input whenever its internal frame opens or becomes active.
 */
public class InternalWindowActivationListener
        implements InternalFrameListener {
    protected ChatPanel panel;

    public InternalWindowActivationListener(ChatPanel panel) {
        this.panel = panel;
    }

    public void internalFrameClosing(InternalFrameEvent e) {
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameOpened(InternalFrameEvent e) {
        System.err.println("" + ((JComponent) e.getSource()).isVisible());
        panel.triggerRequestFocusInWindow();
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameActivated(InternalFrameEvent e) {
        System.err.println("" + ((JComponent) e.getSource()).isVisible());
        panel.triggerRequestFocusInWindow();
    }

    /**
     * Deactivation drops the panel's Transceiver registration through unhook.
     */
    public void internalFrameDeactivated(InternalFrameEvent e) {
        panel.unhook();
    }
}
