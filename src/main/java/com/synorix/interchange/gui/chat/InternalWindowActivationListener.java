package com.synorix.interchange.gui.chat;

import javax.swing.JComponent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Sends keyboard focus to the chat input whenever its internal frame opens or becomes active, and
 * unhooks the panel when the frame closes.
 */
public class InternalWindowActivationListener
        implements InternalFrameListener {
    protected ChatPanel panel;

    public InternalWindowActivationListener(ChatPanel panel) {
        this.panel = panel;
    }

    public void internalFrameClosing(InternalFrameEvent e) {
        panel.unhook();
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
     * The panel keeps its Transceiver registration while another frame is active; only closing
     * the frame unhooks it.
     */
    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
