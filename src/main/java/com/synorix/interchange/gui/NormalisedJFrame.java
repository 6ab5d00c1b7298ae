/*
 * Top-level Swing window behind the NormalisedFrame interface; isInternal always reports false.
 */
package com.synorix.interchange.gui;

import javax.swing.JFrame;

public class NormalisedJFrame extends JFrame implements NormalisedFrame {

    public NormalisedJFrame(String s) {

        super(s);
    }

    public boolean isInternal() {

        return false;
    }
}
