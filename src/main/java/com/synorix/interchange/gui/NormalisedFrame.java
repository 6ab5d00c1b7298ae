package com.synorix.interchange.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Window operations shared by JFrame and JInternalFrame, so code can size, place, show and dispose
 * either kind the same way. Every method except isInternal matches a signature that both Swing
 * classes already have, so implementers only add isInternal. Callers use it where the two kinds
 * must be handled differently.
 */
public interface NormalisedFrame {

    /**
     * Get the ContentPane for the Frame
     * 
     * @return The Container
     */
    Container getContentPane();

    /**
     * Set the title of the window
     * 
     * @param title The title
     */
    void setTitle(String title);

    /**
     * Packs the subcomponents of the window
     *
     */
    void pack();

    /**
     * Show the window
     */
    void show();

    /**
     * Hide the window
     */
    void hide();

    /**
     * Get the visibility of the window
     *
     * @return True if visible
     */
    boolean isVisible();

    /**
     * Get whether the window is an internal Frame
     *
     * @return True if an internal window
     */
    boolean isInternal();

    /**
     * Set the location of the Window
     *
     * @param x The x co-ordinate
     * @param y The y co-ordinate
     */
    void setLocation(int x, int y);

    /**
     * Set the size of the Window
     *
     * @param x       The width in pixels
     * @param height  The height in pixels
     */
    void setSize(int x, int height);

    /**
     * Get the location of the window
     *
     * @return The Point holding the co-ordinates
     */
    Point getLocation();

    /**
     * Get the size of the window
     *
     * @return The Dimension
     */
    Dimension getSize();

    /**
     * Get the width of the window
     * 
     * @return The width in pixels
     */
    int getWidth();

    /**
     * Get the height of the window
     *
     * @return The height in pixels
     */
    int getHeight();

    /**
     * Dispose of the window
     *
     */
    void dispose();

    /**
     * Gives this frame focus
     *
     * @return False if the focus request is certain to fail
     */
    boolean requestFocusInWindow();
}
