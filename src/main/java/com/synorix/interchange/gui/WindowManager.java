/*
 * Manages the application's top-level windows and the chat panels shown in them, switching between
 * one MDI parent window and a standalone contacts window, and between one frame per chat and one
 * tabbed window for all chats. The settings 'interface.mdi' and 'interface.chat.coalesce' are read
 * from Configuration, and reinitialise() compares them with the modes last built so it rebuilds
 * only what changed. The constructor builds no top-level window; the first reinitialise() does.
 * Chat handling is delegated to a WindowManagerImpl: MultipleWindowManagerImpl gives each msisdn
 * its own frame and SingleWindowManagerImpl puts every panel in a tab. Each copy constructor
 * disposes the old implementation and adopts its panels, while WindowPositionSaver restores and
 * records geometry under keys built from the window's role and mode.
 */
package com.synorix.interchange.gui;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.Transceiver;
import com.synorix.interchange.gui.activation.BrandingUtilities;
import com.synorix.interchange.gui.chat.ChatPanel;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class WindowManager {
    private static WindowManager instance;
    
    /**
     * Top-level frames built by reinitialise(), either the MDI master frame or the contacts
     * window; each mode switch disposes and empties this set before adding the new frame.
     */
    private HashSet generalFrames = new HashSet();
    /**
     * MDI parent built by the last switch into MDI mode; SingleWindowManagerImpl puts its tab pane
     * here in place of the desktop when MDI is on.
     */
    private NormalisedJFrame masterFrame;    
    private JScrollPane scrollPane;
    /**
     * Desktop for internal chat frames, wrapped in scrollPane; both are made once and moved into
     * each new master frame.
     */
    private MdiDesktopPane desktopPane = new MdiDesktopPane();
    /**
     * Inserted into the contact list menu bar in MDI mode and taken out again in standalone mode.
     */
    private WindowMenu windowMenu;
    
    /**
     * Current chat layout strategy; reinitialise() replaces it through a copy constructor so open
     * panels carry over.
     */
    private WindowManagerImpl implementation;
    /**
     * Modes the current windows were built for, compared with the settings in reinitialise() to
     * detect a change.
     */
    private boolean mdiMode;
    private boolean coalesceMode;

    // {{{ public static WindowManager getInstance()
    public static WindowManager getInstance() {
        // Created on the first call; later calls return the same manager.
        if (instance == null) {
            instance = new WindowManager();
        }
        return instance;
    }
    // }}}

    // {{{ protected WindowManager()
    protected WindowManager() {
        // The desktop scrolls both ways with its scroll bars always shown.
        scrollPane = new JScrollPane(desktopPane);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        windowMenu = new WindowMenu(desktopPane);
        
        Configuration configuration = Configuration.getInstance();
        boolean mdi = configuration.getBooleanProperty("interface.mdi", false);
        // Inverted so that the first reinitialise() builds the frames
        mdiMode = !mdi;
        
        // Inverted like mdiMode, so the first reinitialise() also rebuilds the implementation.
        boolean coalesce = configuration.getBooleanProperty("interface.chat.coalesce", false);
        coalesceMode = !coalesce;
        
        // masterFrame is still null here, so a SingleWindowManagerImpl built now opens its own
        // tabbed window; the first reinitialise() disposes it and builds the one for the real
        // layout.
        if (coalesce) {
            implementation = new SingleWindowManagerImpl(mdi);
        } else {
            implementation = new MultipleWindowManagerImpl();
        }
    }
    // }}}

    // {{{ public synchronized ChatPanel getChatPanel(String msisdn, String name)
    public synchronized ChatPanel getChatPanel(String msisdn, String name) {
        // The MDI setting is read afresh on each call, so a chat opened after the setting changes
        // but before reinitialise() already follows the new value.
        Configuration configuration = Configuration.getInstance();
        boolean mdi = configuration.getBooleanProperty("interface.mdi", false);
        return implementation.getPanel(msisdn, name, mdi);
    }
    // }}}

    // {{{ public synchronized void destroyPanel(String msisdn)
    public synchronized void destroyPanel(String msisdn) {
        implementation.destroyPanel(msisdn);
    }
    // }}}
    
    // {{{ public synchronized void reinitialise()
    public synchronized void reinitialise() {
        Configuration configuration = Configuration.getInstance();
        boolean mdi = configuration.getBooleanProperty("interface.mdi", false);
        boolean coalesce = configuration.getBooleanProperty("interface.chat.coalesce", false);
        
        // Switching into MDI disposes the contacts window and builds the master frame with the
        // contact list on the left and the desktop in the centre. Example: setting mdi=true while
        // mdiMode=false takes this branch; mdi=false while mdiMode=true takes the next one.
        if (mdi && !mdiMode) {
            dispose(generalFrames.iterator());
            
            String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");
            
            masterFrame = new NormalisedJFrame(applicationName);
            // Closing the main window ends the application.
            masterFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            masterFrame.getContentPane().add(ContactListPanel.getInstance(), BorderLayout.WEST);
            masterFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);
            JMenuBar menu = ContactListPanel.getInstance().getMenuBar();
            // The window menu goes in at index 1 of the contact list's menu bar.
            menu.add(windowMenu, 1);
            masterFrame.setJMenuBar(menu);
            // Falls back to the bundled small icon when branding has none or its lookup throws.
            try {
                ImageIcon image = BrandingUtilities.getIcon("branding/images/icon_small.png");
                if (image == null) {
                    image = new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/icon_small.png"));
                }
                masterFrame.setIconImage(image.getImage());
            } catch (Exception ex) {
                masterFrame.setIconImage(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/icon_small.png")).getImage());
            }
            
            // Packing first gives restore() a real size to default to; a restored width under 300
            // is widened to 600 with the height kept, so 250x400 becomes 600x400.
            masterFrame.pack();
            WindowPositionSaver.getInstance().restore("mdi_parent", masterFrame);
            if (masterFrame.getWidth() < 300) {
                masterFrame.setSize(600, masterFrame.getHeight());
            }
            masterFrame.show();
            
            // Kept so the next mode switch disposes it.
            generalFrames.add(masterFrame);
            
            // Set opposite to the setting so the check below always rebuilds the implementation,
            // moving open chats into the new window layout.
            coalesceMode = !coalesce;
            mdiMode = true;
        } else if (!mdi && mdiMode) {
            // Switching out of MDI disposes the master frame and shows the contact list alone in
            // its own window.
            dispose(generalFrames.iterator());
            
            String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");
            
            NormalisedJFrame contactsWindow = new NormalisedJFrame(applicationName + ": Contacts");
            contactsWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            contactsWindow.getContentPane().add(ContactListPanel.getInstance(), BorderLayout.CENTER);
            JMenuBar menu = ContactListPanel.getInstance().getMenuBar();
            // The window menu is taken off, since the desktop is not shown in this mode.
            menu.remove(windowMenu);
            contactsWindow.setJMenuBar(menu);
            try {
                ImageIcon image = BrandingUtilities.getIcon("branding/images/icon_small.png");
                if (image == null) {
                    image = new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/icon_small.png"));
                }
                contactsWindow.setIconImage(image.getImage());
            } catch (Exception ex) {
                contactsWindow.setIconImage(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/icon_small.png")).getImage());
            }
            
            contactsWindow.pack();
            // Geometry is kept under the key 'contacts', apart from the 'mdi_parent' key.
            WindowPositionSaver.getInstance().restore("contacts", contactsWindow);
            contactsWindow.show();
            
            generalFrames.add(contactsWindow);
            
            coalesceMode = !coalesce;
            mdiMode = false;
        }
        
        // The chat implementation is rebuilt only when the coalesce setting differs from the mode
        // built; the new one disposes the old and adopts its panels. Example: coalesceMode=false
        // with the setting now true gives a SingleWindowManagerImpl holding every open chat as a
        // tab.
        if (coalesce && !coalesceMode) {
            implementation = new SingleWindowManagerImpl(implementation, mdi);
        } else if (!coalesce && coalesceMode) {
            implementation = new MultipleWindowManagerImpl(implementation, mdi);
        }
        
        // Records the mode now built, so later calls with unchanged settings rebuild nothing here.
        coalesceMode = coalesce;
    }
    // }}}

    // {{{ protected void dispose(Iterator windows)
    protected void dispose(Iterator windows) {
        // Each frame is hidden, emptied and disposed in turn.
        while (windows.hasNext()) {
            NormalisedFrame current = (NormalisedFrame) windows.next();
            current.hide();
            // Emptying the content pane detaches the shared contact list panel and desktop scroll
            // pane before a new frame takes them.
            current.getContentPane().removeAll();            
            current.dispose();
            // A disposed frame is not kept.
            windows.remove();
        }  
    }
    // }}}
    
    // {{{ public void toggleSendButton(boolean whichWayRound)
    public void toggleSendButton(boolean whichWayRound) {
        // Applies the same send-button state to every panel of the current implementation.
        Iterator panels = implementation.getPanels();
        while (panels.hasNext()) {
            ChatPanel panel = (ChatPanel) panels.next();
            panel.toggleSendButton(whichWayRound);
        }
    }
    // }}}
    
    // {{{ public void updatePanel(String oldMsisdn, String msisdn, String name)
    public void updatePanel(String oldMsisdn, String msisdn, String name) {
        // Retitles or closes the chat for oldMsisdn, as the current implementation does it.
        implementation.updatePanel(oldMsisdn, msisdn, name);
    }
    // }}}

    // {{{ protected abstract class WindowManagerImpl extends WindowAdapter implements InternalFrameListener
    protected abstract class WindowManagerImpl extends WindowAdapter implements InternalFrameListener {

        // {{{ public abstract ChatPanel getPanel(String msisdn, String name, boolean mdi)
        public abstract ChatPanel getPanel(String msisdn, String name, boolean mdi);
        // }}}
        
        // {{{ public abstract void dispose()
        public abstract void dispose();
        // }}}

        // {{{ public abstract Iterator getPanels()
        public abstract Iterator getPanels();
        // }}}

        // {{{ public abstract void updatePanel(String oldMsisdn, String msisdn, String name)
        public abstract void updatePanel(String oldMsisdn, String msisdn, String name);
        // }}}

        // {{{ public void internalFrameClosing(InternalFrameEvent e)
        public void internalFrameClosing(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public void internalFrameClosed(InternalFrameEvent e)
        public void internalFrameClosed(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public void internalFrameOpened(InternalFrameEvent e)
        public void internalFrameOpened(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public void internalFrameIconified(InternalFrameEvent e)
        public void internalFrameIconified(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public void internalFrameDeiconified(InternalFrameEvent e)
        public void internalFrameDeiconified(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public void internalFrameActivated(InternalFrameEvent e)
        public void internalFrameActivated(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public void internalFrameDeactivated(InternalFrameEvent e)
        public void internalFrameDeactivated(InternalFrameEvent e) {
        }
        // }}}

        // {{{ public abstract void destroyPanel(String msisdn)
        public abstract void destroyPanel(String msisdn);
        // }}}

        // {{{ protected NormalisedFrame getFrame(String title, boolean mdi)
        protected NormalisedFrame getFrame(String title, boolean mdi) {
            // MDI chats become internal frames on the shared desktop; otherwise a standalone
            // JFrame is built.
            if (mdi) {
                NormalisedJInternalFrame frame = new NormalisedJInternalFrame(title);
                // Closing disposes the internal frame, which takes it off the desktop.
                frame.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
                // Registering this implementation lets its internalFrameClosing override see user
                // closes.
                frame.addInternalFrameListener(this);
                // The branding icon is used when present; otherwise, or if the lookup throws, the
                // bundled chat icon is used.
                try {
                    ImageIcon image = BrandingUtilities.getIcon("branding/images/icon_small.png");
                    if (image == null) {
                        image = new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/chat_small.png"));
                    }
                    frame.setFrameIcon(image);
                } catch (Exception ex) {
                    frame.setFrameIcon(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/chat_small.png")));
                }
                // Added to the desktop but not shown; callers pack it, restore its geometry and
                // show it.
                desktopPane.add(frame);
                
                return frame;
            } else {
                // Closing disposes the JFrame; one that is shown again is made displayable anew.
                NormalisedJFrame frame = new NormalisedJFrame(title);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                // Lets a subclass windowClosing override see user closes.
                frame.addWindowListener(this);
                try {
                    ImageIcon image = BrandingUtilities.getIcon("branding/images/icon_small.png");
                    if (image == null) {
                        image = new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/chat_small.png"));
                    }
                    frame.setIconImage(image.getImage());    
                } catch (Exception ex) {
                    frame.setIconImage(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/chat_small.png")).getImage());    
                }
                
                return frame;
            }
        }
        // }}}
    }
    // }}}

    // {{{ protected class MultipleWindowManagerImpl extends WindowManagerImpl
    protected class MultipleWindowManagerImpl extends WindowManagerImpl {

        /**
         * Maps msisdn to chat frame, and the inverse of that mapping lets close events find the
         * msisdn.
         */
        protected HashMap frames;
        protected HashMap reverseFrames;
        /**
         * Maps msisdn to panel; a panel is put here before its frame is built, so every key of
         * frames is also a key here.
         */
        protected HashMap panels;

        // {{{ public MultipleWindowManagerImpl()
        public MultipleWindowManagerImpl() {
            frames = new HashMap();
            reverseFrames = new HashMap();
            panels = new HashMap();
        }
        // }}}

        // {{{ public MultipleWindowManagerImpl(WindowManagerImpl other, boolean mdi)
        public MultipleWindowManagerImpl(WindowManagerImpl other, boolean mdi) {
            // The old implementation is disposed first, so its frames save geometry and release
            // the panels from their content panes before new frames take them; its panel map is
            // left intact and read below.
            other.dispose();
            
            frames = new HashMap();
            reverseFrames = new HashMap();
            panels = new HashMap();
            
            // Each adopted panel gets a new frame titled with its stored identifier, in the mode
            // passed in.
            Iterator i = other.getPanels();
            while (i.hasNext()) {
                ChatPanel current = (ChatPanel) i.next();
                panels.put(current.msisdn(), current);
                ensureFrame(current.msisdn(), current.identifier(), current, mdi);    
            }
        }
        // }}}

        // {{{ public void windowClosing(WindowEvent e)
        public void windowClosing(WindowEvent e) {
            // A user close drops the frame, its reverse entry and the panel, so the next getPanel
            // for that msisdn builds a fresh panel and frame.
            Object frame = e.getWindow();
            Object key = reverseFrames.get(frame);
            reverseFrames.remove(frame);
            frames.remove(key);
            panels.remove(key);
        }
        // }}}

        // {{{ public void internalFrameClosing(InternalFrameEvent e)
        public void internalFrameClosing(InternalFrameEvent e) {
            // Same bookkeeping for internal frames, found through the event source.
            Object frame = e.getSource();
            Object key = reverseFrames.get(frame);
            reverseFrames.remove(frame);
            frames.remove(key);
            panels.remove(key);
        }
        // }}}

        // {{{ public void updatePanel(String oldMsisdn, String msisdn, String name)
        public void updatePanel(String oldMsisdn, String msisdn, String name) {
            NormalisedFrame frame = (NormalisedFrame) frames.get(oldMsisdn);
            ChatPanel panel = (ChatPanel) panels.get(oldMsisdn);
            if (frame != null) {
                // Same msisdn: the frame and panel are retitled. A changed msisdn closes the chat
                // instead of re-keying it, removing the transceiver listener for the old number;
                // getPanel for the new msisdn then builds a new chat.
                if (oldMsisdn.equals(msisdn)) {
                    frame.setTitle("Chat with " + name);
                    panel.setIdentifier(name);
                } else {
                    Transceiver.getInstance().removeTransceiverListener(oldMsisdn);
                    panels.remove(oldMsisdn);
                    frames.remove(oldMsisdn);
                    reverseFrames.remove(frame);
                    frame.hide();
                    frame.dispose();
                }
            }
        }
        // }}}

        // {{{ public void destroyPanel(String msisdn)
        public void destroyPanel(String msisdn) {
            // The listener is removed even when no chat is open; with no frame, null is removed
            // from reverseFrames, which holds no null key, so nothing changes.
            Transceiver.getInstance().removeTransceiverListener(msisdn);
            panels.remove(msisdn);
            NormalisedFrame frame = (NormalisedFrame) frames.remove(msisdn);
            reverseFrames.remove(frame);
            if (frame != null) {
                frame.hide();
                frame.dispose();
            }
        }
        // }}}

        // {{{ public synchronized ChatPanel getPanel(String msisdn, String name, boolean mdi)
        public synchronized ChatPanel getPanel(String msisdn, String name, boolean mdi) {
            // An existing panel is reused with its state; ensureFrame runs on every call so a
            // repeated request shows or selects the frame.
            ChatPanel panel = (ChatPanel) panels.get(msisdn);
            if (panel == null) {
                panel = new ChatPanel(msisdn, name);
                panels.put(msisdn, panel);
            }
            
            ensureFrame(msisdn, name, panel, mdi);

            return panel;
        }
        // }}}

        // {{{ protected void ensureFrame(String msisdn, String name, ChatPanel panel, boolean mdi)
        protected void ensureFrame(String msisdn, String name, ChatPanel panel, boolean mdi) {
            NormalisedFrame frame = (NormalisedFrame) frames.get(msisdn);

            // The geometry key is 'chat.' plus the msisdn, with '.mdi' for internal frames, e.g.
            // msisdn 123 in MDI gives 'chat.123.mdi'.
            String mdiBit = "";
            if (mdi) {
                mdiBit = ".mdi";
            }
            
            // A kept but hidden frame is reused: the panel is reset and the frame repacked,
            // restored and shown again.
            if (frame != null && !frame.isVisible()) {
                panel.reset();
                frame.pack();
                WindowPositionSaver.getInstance().restore("chat." + msisdn + mdiBit, frame);
                frame.show();
                // Selecting brings the internal frame forward; a veto is ignored.
                if (frame instanceof JInternalFrame) {
                    try {
                        ((JInternalFrame) frame).setSelected(true);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                return;
            } else if (frame != null) {
                if (frame instanceof JInternalFrame) {
                    try {
                        ((JInternalFrame) frame).setSelected(true);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                return;
            }
        
            // No frame yet: one is built holding the panel, with the activation listener that
            // matches its type.
            frame = getFrame("Chat with " + name, mdi);
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            if (frame instanceof JFrame) {
                ((JFrame) frame).addWindowListener(panel.getWindowActivationListener());
            } else if (frame instanceof JInternalFrame) {
                ((JInternalFrame) frame).addInternalFrameListener(panel.getInternalWindowActivationListener());
            }
            // Packed before restore() so geometry with nothing saved defaults to the preferred
            // size, centred.
            frame.pack();
            WindowPositionSaver.getInstance().restore("chat." + msisdn + mdiBit, frame);
            frame.show();
            // Both directions are recorded so close events can find the msisdn.
            frames.put(msisdn, frame);
            reverseFrames.put(frame, msisdn);
        }
        // }}}

        // {{{ public void dispose()
        public void dispose() {
            // The key suffix follows the mode the frames were built in, as restore() used it: MDI
            // chat frames are internal frames. The setting may already hold the new mode.
            boolean mdi = !frames.isEmpty() && frames.values().iterator().next() instanceof JInternalFrame;
            
            String mdiBit = "";
            if (mdi) {
                mdiBit = ".mdi";
            }
            
            // Each frame saves its geometry before being hidden and disposed; the maps are not
            // cleared, so getPanels() still returns the panels for a successor.
            Iterator i = frames.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry current = (Map.Entry) i.next();
                String msisdn = (String) current.getKey();
                NormalisedFrame frame = (NormalisedFrame) current.getValue();
                WindowPositionSaver.getInstance().process("chat." + msisdn + mdiBit, frame);
                frame.hide();
                // Releases the panel so another container can take it.
                frame.getContentPane().removeAll();            
                frame.dispose();
            }
        }
        // }}}

        // {{{ public Iterator getPanels()
        public Iterator getPanels() {
            return panels.values().iterator();
        }
        // }}}
    }
    // }}}

    // {{{ protected class SingleWindowManagerImpl extends WindowManagerImpl
    protected class SingleWindowManagerImpl extends WindowManagerImpl {

        /**
         * Own tabbed window, or null when the tabs sit in masterFrame.
         */
        protected NormalisedFrame frame;
        protected JTabbedPane tabbedPane;
        protected HashMap panels;
        /**
         * True once the own window has been packed, so later tabs do not reset its size to the
         * preferred one.
         */
        protected boolean packed;
        /**
         * Mode this implementation was built for; dispose() keys geometry on it.
         */
        protected boolean mdi;

        // {{{ public SingleWindowManagerImpl(boolean mdi)
        public SingleWindowManagerImpl(boolean mdi) {
            tabbedPane = new JTabbedPane();
            this.mdi = mdi;
            
            // With an MDI master frame, the tab pane replaces the desktop scroll pane in its
            // centre and no separate window is made.
            if (mdi && masterFrame != null) {
                masterFrame.remove(scrollPane);
                masterFrame.getContentPane().add(BorderLayout.CENTER, tabbedPane);
                tabbedPane.revalidate();
                masterFrame.repaint();
            } else {
                String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");

                // Otherwise a standalone JFrame is made even when mdi is true, as happens before
                // the first master frame exists.
                frame = getFrame(applicationName + ": Open Chats", false);
                frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
                packed = false;
            }
            
            panels = new HashMap();
        }
        // }}}

        // {{{ public void updatePanel(String oldMsisdn, String msisdn, String name)
        public void updatePanel(String oldMsisdn, String msisdn, String name) {
            ChatPanel panel = (ChatPanel) panels.get(oldMsisdn);
            if (panel != null) {
                // -1 when the panel has no tab, e.g. after the window was closed and its tabs
                // cleared; then nothing changes.
                int componentIndex = tabbedPane.indexOfComponent(panel);
                if (componentIndex != -1) {
                    if (oldMsisdn.equals(msisdn)) {
                        // Only the tab title changes here.
                        tabbedPane.setTitleAt(componentIndex, name);
                    } else {
                        // A changed msisdn closes the tab and drops the panel rather than
                        // re-keying it.
                        Transceiver.getInstance().removeTransceiverListener(oldMsisdn);
                        tabbedPane.removeTabAt(componentIndex);
                        panels.remove(oldMsisdn);
                    }
                }
            }
        }
        // }}}

        // {{{ public void destroyPanel(String msisdn)
        public void destroyPanel(String msisdn) {
            ChatPanel panel = (ChatPanel) panels.get(msisdn);
            if (panel != null) {
                int componentIndex = tabbedPane.indexOfComponent(panel);
                // The listener and panel are removed only when the panel still has a tab, so
                // destroying an already-closed chat does nothing.
                if (componentIndex != -1) {
                    Transceiver.getInstance().removeTransceiverListener(msisdn);
                    tabbedPane.removeTabAt(componentIndex);
                    panels.remove(msisdn);
                }
            }
        }
        // }}}

        // {{{ public SingleWindowManagerImpl(WindowManagerImpl other, boolean mdi)
        public SingleWindowManagerImpl(WindowManagerImpl other, boolean mdi) {
            // Disposing the old implementation first releases the panels from its frames.
            other.dispose();
            
            tabbedPane = new JTabbedPane();
            this.mdi = mdi;
            
            if (mdi && masterFrame != null) {
                masterFrame.remove(scrollPane);
                masterFrame.getContentPane().add(BorderLayout.CENTER, tabbedPane);
                tabbedPane.revalidate();
                masterFrame.repaint();
            } else {
                String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");
                
                frame = getFrame(applicationName + ": Open Chats", false);
                frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
                packed = false;
            }
            
            panels = new HashMap();
            
            // Each adopted panel becomes a tab through ensureFrame, which also shows the window.
            Iterator i = other.getPanels();
            while (i.hasNext()) {
                ChatPanel current = (ChatPanel) i.next();
                panels.put(current.msisdn(), current);
                ensureFrame(current.msisdn(), current.identifier(), current, mdi);    
            }
        }
        // }}}

        // {{{ public synchronized ChatPanel getPanel(String msisdn, String name, boolean mdi)
        public synchronized ChatPanel getPanel(String msisdn, String name, boolean mdi) {
            ChatPanel panel = (ChatPanel) panels.get(msisdn);
            if (panel == null) {
                panel = new ChatPanel(msisdn, name);
                panels.put(msisdn, panel);    
            }
            
            // Unlike the one-frame-per-chat form, the panel becomes a tab here.
            ensureFrame(msisdn, name, panel, mdi);
            
            return panel;
        }
        // }}}
        
        // {{{ protected void ensureFrame(String msisdn, String name, ChatPanel panel, boolean mdi)
        protected void ensureFrame(String msisdn, String name, ChatPanel panel, boolean mdi) {
            // Reapplied on each call so the tab pane stays in the master frame's centre.
            if (mdi && masterFrame != null) {
                masterFrame.remove(scrollPane);
                masterFrame.getContentPane().add(BorderLayout.CENTER, tabbedPane);
                tabbedPane.revalidate();
                masterFrame.repaint();
            } else
            if (!frame.isVisible()) {
                // A closed own window is disposed with no bookkeeping here, so its old tabs are
                // cleared and only chats requested from now on are shown; e.g. closing with tabs A
                // and B, then opening C shows C alone while A and B stay in panels.
                tabbedPane.removeAll();
            }
        
            int componentIndex = tabbedPane.indexOfComponent(panel);
            if (componentIndex == -1) {
                // A new tab is appended and selected.
                tabbedPane.addTab(name, panel);
                tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
                // The own window is packed only on its first tab.
                if (!mdi && !packed) {
                    frame.pack();
                    packed = true;                    
                }
                tabbedPane.revalidate();
                
                if (!mdi) {
                    frame.setSize(frame.getWidth(), frame.getHeight());
                }
            } else {
                tabbedPane.setSelectedIndex(componentIndex);
            }
        
            // frame is null when the tabs live in the master frame, so this is skipped then.
            if (frame != null && !frame.isVisible()) {
                String mdiBit = "";
                if (mdi) {
                    mdiBit = ".mdi";
                }
                
            
                // Key 'chat.singleton', with '.mdi' only when mdi is on but the tabs sit in an own
                // window.
                WindowPositionSaver.getInstance().restore("chat.singleton" + mdiBit, frame);
                frame.show();        
                frame.requestFocusInWindow();
            }
        }
        // }}}

        // {{{ public void dispose()
        public void dispose() {
            // The key suffix follows the mode this implementation was built for, as ensureFrame
            // used it; the setting may already hold the new mode.
            String mdiBit = "";
            if (mdi) {
                mdiBit = ".mdi";
            }
            
            // Geometry is saved only while at least one panel is registered.
            if (frame != null && panels.size() > 0) {
                WindowPositionSaver.getInstance().process("chat.singleton" + mdiBit, frame);
            }
            // Clearing the tabs releases the panels for a successor.
            tabbedPane.removeAll();
            if (frame != null) {
                frame.hide();
                frame.getContentPane().removeAll();            
                frame.dispose();
            } else {
                // No own window: the desktop scroll pane goes back where the tab pane was.
                masterFrame.remove(tabbedPane);
                masterFrame.getContentPane().add(BorderLayout.CENTER, scrollPane);
                tabbedPane.revalidate();
                masterFrame.repaint();
            }
        }
        // }}}

        // {{{ public Iterator getPanels()
        public Iterator getPanels() {
            return panels.values().iterator();
        }
        // }}}
    }
    // }}}
}
