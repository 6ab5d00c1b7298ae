/*
 * Keeps no list of its own: menuSelected reads the desktop afresh each time, and each item's
 * listener captures the frame it was made for, so the other two listener methods need to do
 * nothing.
 */
package com.synorix.interchange.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The MDI "Window" menu. Each time it opens it lists the desktop's open frames by title; choosing
 * one brings that frame forward.
 */
public class WindowMenu extends JMenu implements MenuListener {

    private JDesktopPane desktop;

    public WindowMenu(JDesktopPane desktop) {
        super("Window");
        this.desktop = desktop;
        addMenuListener(this);
    }

    public void menuSelected(MenuEvent e) {
        // Items from the previous opening are dropped first; otherwise each opening would add
        // another copy of every frame.
        removeAll();
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            // Hidden frames are left out.
            if (frames[i].isVisible()) {
                final JInternalFrame frame = frames[i];
                JMenuItem item = new JMenuItem(frame.getTitle());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        try {
                            // The frame is restored from its icon before being selected; if either
                            // change is vetoed, the remaining steps still run.
                            frame.setIcon(false);
                            frame.setSelected(true);
                        } catch (PropertyVetoException pve) {
                            // the frame stays as it was
                        }
                        frame.moveToFront();
                        // Asks any enclosing scroll pane to bring the frame's area into view, for
                        // frames lying past the visible edge of the desktop.
                        desktop.scrollRectToVisible(frame.getBounds());
                    }
                });
                add(item);
            }
        }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
