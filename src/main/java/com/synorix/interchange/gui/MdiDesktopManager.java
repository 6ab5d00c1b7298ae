package com.synorix.interchange.gui;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JViewport;

/**
 * Keeps a desktop pane's preferred size large enough for every visible internal frame, so a
 * surrounding scroll pane can reach frames moved past its edge.
 */
public class MdiDesktopManager extends DefaultDesktopManager {

    /**
     * Ends the drag as the default manager does, then resizes the desktop
     *
     * @param component  The dragged internal frame
     */
    public void endDraggingFrame(JComponent component) {

        super.endDraggingFrame(component);
        resizeDesktop(component);
    }

    /**
     * Ends the resize as the default manager does, then resizes the desktop
     *
     * @param component  The resized internal frame
     */
    public void endResizingFrame(JComponent component) {

        super.endResizingFrame(component);
        resizeDesktop(component);
    }

    /**
     * Resizes the desktop pane holding the given internal frame
     *
     * @param component  The internal frame
     */
    protected void resizeDesktop(JComponent component) {

        JInternalFrame f  = (JInternalFrame)component;
        JDesktopPane   dp = f.getDesktopPane();

        resizeDesktop(dp);
    }

    /**
     * Resizes the desktop pane so that all visible frames fit within it
     *
     * @param dp  The desktop pane
     */
    public void resizeDesktop(JDesktopPane dp) {

        // Get Viewport (parent)
        Object parent = dp.getParent();

        // This should work for ScrollPane too
        if ((parent == null) || !(parent instanceof JViewport)) {
            // Outside a viewport there is nothing to scroll, so the size is left alone.
            return;
        }

        JViewport             p  = (JViewport)parent;
        // Current viewable dimensions (on screen)
        Rectangle             r  = p.getViewRect();

        JInternalFrame[]      c  = dp.getAllFrames();
        JInternalFrame        jif = null;
        Rectangle             rf = null;

        for (int i = 0; i < c.length; i++) {

            jif = c[i];
            // Normal bounds count a maximised frame at its restored size; hidden frames are left
            // out of the union.
            rf  = jif.getNormalBounds();

            if (jif.isVisible()) {
                r.add(rf);
            }
        }

        // When the union does not start at the origin, all frames and the view move by the same
        // amount, so nothing shifts on screen; e.g. a frame dragged to x=-40 gives r.x=-40, moving
        // all frames and the view 40 pixels right.
        if (r.x != 0 || r.y != 0) {

            for (int i = 0; i < c.length; i++) {

                jif = c[i];
                jif.setLocation(jif.getX() -
                                r.x, jif.getY() -
                                r.y);
            }

            Point p2 = p.getViewPosition();

            p.setViewPosition(new Point(p2.x -
                                        r.x, p2.y -
                                        r.y));
        }

        // Set preferred size for the scroll pane
        Dimension d = new Dimension((int)r.getWidth(),
                                    (int)r.getHeight());

        dp.setPreferredSize(d);

        // this will cause the JDesktopPane to revalidate
        // which in turn will cause the JScrollPane to re-evaluate
        // its scroll bars...
        dp.revalidate();
    }
}
