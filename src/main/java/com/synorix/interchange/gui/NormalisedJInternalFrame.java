/*
 * Internal frame serving the NormalisedFrame interface; isInternal always reports true.
 */
package com.synorix.interchange.gui;

import javax.swing.JInternalFrame;

public class NormalisedJInternalFrame extends JInternalFrame implements NormalisedFrame {

    public NormalisedJInternalFrame(String s) {

        // The four flags make it resizable, closable, maximizable and iconifiable.
        super(s, true, true, true, true);
    }

    public boolean isInternal() {

        return true;
    }
}
