/*
 * Saves and restores window location and size in Configuration under the keys
 * 'interface.positions.<name>.x', '.y', '.width' and '.height'. restore() applies saved or centred
 * geometry and registers the window, while process() records geometry when
 * 'interface.positions.remember' is on and erases it otherwise. Registered windows and internal
 * frames are listened to so geometry is saved on deactivation and close. A shutdown hook saves
 * every window still registered and stores the configuration.
 */
package com.synorix.interchange.gui;

import com.synorix.interchange.Configuration;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class WindowPositionSaver extends WindowAdapter implements Runnable, InternalFrameListener {

    // Maps names to windows and windows back to names
    protected HashMap windows = new HashMap();
    protected static WindowPositionSaver instance;

    // {{{ protected WindowPositionSaver()
    protected WindowPositionSaver() {
        // The shutdown hook calls run() at exit.
        Runtime.getRuntime().addShutdownHook(new Thread(this));
    }
    // }}}

    // {{{ public static WindowPositionSaver getInstance()
    public static WindowPositionSaver getInstance() {
        if (instance == null) {
            instance = new WindowPositionSaver();
        }
        return instance;
    }
    // }}}
    
    // {{{ public void put(String name, NormalisedFrame window)
    public void put(String name, NormalisedFrame window) {
        // Saves the current geometry and registers the window without moving it, unlike restore().
        process(name, window);
    
        windows.put(name, window);
        windows.put(window, name);
    }
    // }}}
    
    // {{{ public void process(String name, NormalisedFrame window)
    public void process(String name, NormalisedFrame window) {
        Point position = window.getLocation();
        Dimension size = window.getSize();
        
        Configuration configuration = Configuration.getInstance();
    
        int x = position.x;
        int y = position.y;
        int width = (int) size.getWidth();
        int height = (int) size.getHeight();
    
        // With remembering off, saved values are erased, so the next restore() falls back to the
        // current size centred on screen.
        if (configuration.getBooleanProperty("interface.positions.remember", false)) {
            configuration.setProperty("interface.positions." + name + ".x", "" + x);
            configuration.setProperty("interface.positions." + name + ".y", "" + y);
            configuration.setProperty("interface.positions." + name + ".width", "" + width);
            configuration.setProperty("interface.positions." + name + ".height", "" + height);
        } else {
            configuration.remove("interface.positions." + name + ".x");
            configuration.remove("interface.positions." + name + ".y");
            configuration.remove("interface.positions." + name + ".width");
            configuration.remove("interface.positions." + name + ".height");
        }
        
        // A listener is attached only when the name is not yet registered; put() and restore()
        // call this before registering, so a newly registered name gets one.
        if (windows.get(name) == null) {
            if (window instanceof JInternalFrame) {
                JInternalFrame internal = (JInternalFrame) window;
                internal.addInternalFrameListener(this);
            } else if (window instanceof JFrame) {
                JFrame real = (JFrame) window;
                real.addWindowListener(this);
            }
        }
    }
    // }}}
    
    // {{{ public void restore(String name, NormalisedFrame window)
    public void restore(String name, NormalisedFrame window) {
        Configuration configuration = Configuration.getInstance();
        
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        
        // Saved values win; otherwise the current size is kept and centred. Example: a 600x400
        // window on a 1920x1080 screen with nothing saved goes to (660, 340).
        int width = configuration.getIntProperty("interface.positions." + name + ".width", window.getWidth());
        int height = configuration.getIntProperty("interface.positions." + name + ".height", window.getHeight());
        int x = configuration.getIntProperty("interface.positions." + name + ".x", (dimension.width - width) / 2);
        int y = configuration.getIntProperty("interface.positions." + name + ".y", (dimension.height - height) / 2);
        
        window.setLocation(x, y);
        window.setSize(width, height);
        
        // Processing again writes the applied geometry back, or clears it when remembering is off.
        process(name, window);
    
        windows.put(name, window);
        windows.put(window, name);
    }
    // }}}

    // {{{ public void run()
    public void run() {
        // Only String keys are names, so each window is saved once.
        Iterator i = windows.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getKey() instanceof String) {
                process((String) entry.getKey(), (NormalisedFrame) entry.getValue());
            }
        }
        
        // A failure to store is ignored at shutdown.
        try {
            Configuration.getInstance().store();
        } catch (IOException ioe) {
            // ignore
        }
    }
    // }}}

    // {{{ public void internalFrameActivated(InternalFrameEvent e)
    public void internalFrameActivated(InternalFrameEvent e) {
    }
    // }}}

    // {{{ public void internalFrameClosed(InternalFrameEvent e)
    public void internalFrameClosed(InternalFrameEvent e) {
    }
    // }}}

    // {{{ public void internalFrameClosing(InternalFrameEvent e)
    public void internalFrameClosing(InternalFrameEvent e) {
        // Saves before forgetting the frame in both directions, so later events and the shutdown
        // save skip it.
        String key = (String) windows.get(e.getInternalFrame());
        process(key, (NormalisedFrame) e.getInternalFrame());
        windows.remove(key);
        windows.remove(e.getInternalFrame());
    }
    // }}}

    // {{{ public void internalFrameDeactivated(InternalFrameEvent e)
    public void internalFrameDeactivated(InternalFrameEvent e) {
        // Saves geometry each time a registered internal frame loses focus.
        String key = (String) windows.get(e.getInternalFrame());
        if (key != null) {
            process(key, (NormalisedFrame) e.getInternalFrame());
        }
    }
    // }}}

    // {{{ public void internalFrameDeiconified(InternalFrameEvent e)
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    // }}}

    // {{{ public void internalFrameIconified(InternalFrameEvent e)
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    // }}}

    // {{{ public void internalFrameOpened(InternalFrameEvent e)
    public void internalFrameOpened(InternalFrameEvent e) {
    }
    // }}}

    // {{{ public void windowClosed(WindowEvent e)
    public void windowClosed(WindowEvent e) {
        // Window.dispose() fires this event as well, so frames disposed by code without a closing
        // event still save here.
        String key = (String) windows.get(e.getWindow());
        // A window forgotten in windowClosing has nothing left to save.
        if (key != null) {
            process(key, (NormalisedFrame) e.getWindow());
        }
    }
    // }}}

    // {{{ public void windowClosing(WindowEvent e)
    public void windowClosing(WindowEvent e) {
        // Saves, then forgets the window in both directions.
        String key = (String) windows.get(e.getWindow());
        process(key, (NormalisedFrame) e.getWindow());
        windows.remove(key);
        windows.remove(e.getWindow());
    }
    // }}}
}
