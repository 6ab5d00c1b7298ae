/*
 * Checks that the Preferences dialog writes its checkboxes to the configuration file in the home
 * folder and applies them straight away. Applying MDI docks chats into one master window with a
 * Window menu, and the other checkbox adds a Send button to chats. A second test checks that
 * window positions are saved while remembering is on and removed when it is off. Setup makes a
 * fresh home, writes a contacts file and reinitialises the window manager on the event thread so
 * both contacts are loaded. stored re-reads the file on every call, so assertions see what reached
 * disk rather than values held in memory.
 */
package com.synorix.interchange.gui;

import static com.synorix.interchange.Gui.all;
import static com.synorix.interchange.Gui.click;
import static com.synorix.interchange.Gui.find;
import static com.synorix.interchange.Gui.later;
import static com.synorix.interchange.Gui.onEdt;
import static com.synorix.interchange.Gui.waitFor;
import static com.synorix.interchange.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.Gui;
import com.synorix.interchange.gui.chat.ChatPanel;

import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreferencesDialogTest {

    /**
     * Set once in setup, and every later read of the configuration file goes under it.
     */
    private static File home;

    @BeforeClass
    public static void showContacts() throws Exception {
        home = Gui.freshHome();
        // Lines alternate name then number, giving two contacts.
        Files.write(new File(home, "contacts").toPath(), Arrays.asList("Alice", "447700900001", "Bob", "447700900002"));
        onEdt(() -> WindowManager.getInstance().reinitialise());
    }

    /**
     * Loads a new Properties from disk on each call, so a key removed from the file shows up as
     * null.
     */
    private static Properties stored() throws Exception {
        Properties file = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, "configuration"))) {
            file.load(in);
        }
        return file;
    }

    /** Opens Preferences from the menu, sets the named boxes and presses OK. */
    private static void preferences(String... ticks) throws Exception {
        JMenu menu = find(ContactListPanel.getInstance().getMenuBar(), JMenu.class, "Interchange");
        JMenuItem item = find(menu.getPopupMenu(), JMenuItem.class, "Preferences");
        later(() -> item.doClick());
        Window dialog = window("Interchange Preferences");
        onEdt(() -> {
            // Takes the arguments as pairs of label and "true" or "false". For example ("Dock all
            // windows (MDI)", "false") unticks that box. parseBoolean gives false for anything but
            // "true" in any case, and an odd number of arguments fails at ticks[i + 1]. With no
            // arguments the loop does nothing and OK is pressed with the current settings.
            for (int i = 0; i < ticks.length; i += 2) {
                find(dialog, JCheckBox.class, ticks[i]).setSelected(Boolean.parseBoolean(ticks[i + 1]));
            }
        });
        click(dialog, "OK");
        waitFor("the preferences to close", () -> !dialog.isShowing());
        onEdt(() -> { }); // OK applies the settings after hiding the dialog
    }

    private static ChatPanel chat(String msisdn, String name) throws Exception {
        // A one-element array lets the lambda pass the panel back from the event thread, since a
        // lambda can only capture effectively final locals.
        ChatPanel[] panel = new ChatPanel[1];
        onEdt(() -> panel[0] = WindowManager.getInstance().getChatPanel(msisdn, name));
        return panel[0];
    }

    @Test
    public void okStoresAndAppliesMdiWithItsWindowMenuAndTheSendButton() throws Exception {
        ChatPanel alice = chat("447700900001", "Alice");
        // Waits for Alice's own chat window first, so switching to MDI has an existing window to
        // move into the master.
        window("Chat with Alice");
        preferences("Dock all windows (MDI)", "true", "Show a \"Send\" button in chat windows", "true");
        assertEquals("true", stored().getProperty("interface.mdi"));
        assertEquals("true", stored().getProperty("interface.chat.send_button.show"));
        preferences(); // a second OK with the box still ticked keeps the Send button

        Window master = window("Interchange");
        // Once docked, the chat panel must sit inside an internal frame that descends from the
        // master window.
        JInternalFrame aliceFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, alice);
        assertTrue(SwingUtilities.isDescendingFrom(aliceFrame, master));
        // An outline drag moves the frame when it ends.
        JDesktopPane desktop = aliceFrame.getDesktopPane();
        Point from = aliceFrame.getLocation();
        onEdt(() -> {
            desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
            desktop.getDesktopManager().beginDraggingFrame(aliceFrame);
            desktop.getDesktopManager().dragFrame(aliceFrame, from.x + 30, from.y + 20);
            desktop.getDesktopManager().endDraggingFrame(aliceFrame);
        });
        // The frame ends at the last drag point. A start of (12, 8), for example, ends at (42,
        // 28).
        assertEquals(new Point(from.x + 30, from.y + 20), aliceFrame.getLocation());
        assertTrue(all(alice, JButton.class).stream().anyMatch(b -> b.getText().equals("Send")));

        ChatPanel bob = chat("447700900002", "Bob");
        // The menu is opened before its popup is searched. It must list one item per open chat,
        // and choosing Alice's item must select her frame.
        JMenu windows = find(master, JMenu.class, "Window");
        onEdt(() -> windows.doClick());
        JMenuItem choice = find(windows.getPopupMenu(), JMenuItem.class, "Chat with Alice");
        find(windows.getPopupMenu(), JMenuItem.class, "Chat with Bob");
        onEdt(() -> choice.doClick());
        waitFor("Alice's chat to be selected", () -> aliceFrame.isSelected());

        // With MDI off, the contacts and Bob's chat must be separate windows again and the master
        // hidden. Asking for Alice's chat must return the same panel object, not a new one.
        preferences("Dock all windows (MDI)", "false");
        window("Interchange: Contacts");
        window("Chat with Bob");
        assertSame(alice, chat("447700900001", "Alice"));
        assertFalse(master.isShowing());
    }

    @Test
    public void windowPositionsAreKeptWhileRememberedAndDroppedWhenNot() throws Exception {
        WindowPositionSaver saver = WindowPositionSaver.getInstance();
        NormalisedJFrame[] frame = new NormalisedJFrame[1];
        onEdt(() -> {
            frame[0] = new NormalisedJFrame("moved");
            frame[0].setSize(320, 240);
            // The frame is restored under the name "test.window". That name becomes part of the
            // keys, such as interface.positions.test.window.x.
            saver.restore("test.window", frame[0]);
        });
        Configuration.getInstance().setProperty("interface.positions.remember", "true");
        onEdt(() -> frame[0].setLocation(101, 123));
        // run is called directly on the test thread, so the file is written before stored reads
        // it.
        saver.run();
        assertEquals("101", stored().getProperty("interface.positions.test.window.x"));

        NormalisedJFrame again = new NormalisedJFrame("restored");
        // A new frame restored under the same name must take the saved x 101, y 123 and width 320.
        saver.restore("test.window", again);
        assertEquals(101, again.getX());
        assertEquals(123, again.getY());
        assertEquals(320, again.getWidth());

        Configuration.getInstance().setProperty("interface.positions.remember", "false");
        // With remembering off, the same run must remove the saved keys rather than leave them.
        saver.run();
        assertNull(stored().getProperty("interface.positions.test.window.x"));
    }
}
