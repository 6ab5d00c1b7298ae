package com.synorix.interchange.gui;

import javax.swing.JDesktopPane;

/**
 * The desktop holding the internal chat frames in MDI mode. Its MdiDesktopManager grows it to fit
 * every frame, so the surrounding scroll pane reaches frames moved past its edge.
 */
public class MdiDesktopPane extends JDesktopPane {

    public MdiDesktopPane() {
        setDesktopManager(new MdiDesktopManager());
    }
}
