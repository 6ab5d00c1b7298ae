package com.synorix.interchange.gui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Arrays;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The desktop holding the internal chat frames in MDI mode. Whenever a frame is shown, moved or
 * resized, its MdiDesktopManager grows it to fit every frame, so the surrounding scroll pane
 * reaches frames placed past its edge.
 */
public class MdiDesktopPane extends JDesktopPane {

    private MdiDesktopManager manager = new MdiDesktopManager();

    private ComponentListener resizer = new ComponentAdapter() {
        public void componentMoved(ComponentEvent e) {
            manager.resizeDesktop(MdiDesktopPane.this);
        }

        public void componentResized(ComponentEvent e) {
            manager.resizeDesktop(MdiDesktopPane.this);
        }

        public void componentShown(ComponentEvent e) {
            manager.resizeDesktop(MdiDesktopPane.this);
        }
    };

    public MdiDesktopPane() {
        setDesktopManager(manager);
    }

    protected void addImpl(Component component, Object constraints, int index) {
        super.addImpl(component, constraints, index);
        // A frame comes back here after being iconified, so it is listened to only once.
        if (component instanceof JInternalFrame
                && !Arrays.asList(component.getComponentListeners()).contains(resizer)) {
            component.addComponentListener(resizer);
        }
    }
}
