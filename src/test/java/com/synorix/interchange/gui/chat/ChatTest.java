/*
 * Runs end-to-end chat tests against an SMSC simulator. The Transceiver connects to the simulator,
 * deliveries appear as inbound elements in chat panels, and typed messages are submitted and then
 * marked delivered or undeliverable. Setup writes two contacts, connects, and delivers one message
 * before any window exists, and only then builds the windows. All tests share the one connection,
 * home folder and set of windows. The two tests that switch a layout setting, coalesced tabs or
 * MDI, set it back and reinitialise at their end so later tests start from separate windows.
 * Arrivals come from another thread, so messages are found by polling the panel's model with
 * waitFor.
 */
package com.synorix.interchange.gui.chat;

import static com.synorix.interchange.Gui.all;
import static com.synorix.interchange.Gui.click;
import static com.synorix.interchange.Gui.later;
import static com.synorix.interchange.Gui.onEdt;
import static com.synorix.interchange.Gui.waitFor;
import static com.synorix.interchange.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.Contact;
import com.synorix.interchange.SmscSimulator;
import com.synorix.interchange.Transceiver;
import com.synorix.interchange.gui.ContactListPanel;
import com.synorix.interchange.gui.PreferencesDialog;
import com.synorix.interchange.gui.WindowManager;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.smpp.pdu.DeliverSM;
import org.smpp.util.ByteBuffer;

public class ChatTest {

    private static final String ALICE = "447700900001";
    private static final String BOB = "447700900002";
    /**
     * Set in setup. The contacts file and the default logs folder both live under it.
     */
    private static File HOME;

    private static SmscSimulator smsc;

    @BeforeClass
    public static void connectThenShowTheContacts() throws Exception {
        HOME = com.synorix.interchange.Gui.freshHome();
        Files.write(new File(HOME, "contacts").toPath(), Arrays.asList("Alice", ALICE, "Bob", BOB));
        smsc = new SmscSimulator();
        smsc.configure("secret");
        Transceiver.getInstance().connect();

        // Arrives before the contacts window exists, so it is cached until the window is up.
        smsc.deliver(ALICE, "early");
        // The pause lets the early delivery arrive before reinitialise builds the windows. Without
        // it the message could land after the windows exist, and the cached path would go
        // untested.
        Thread.sleep(500);
        onEdt(() -> WindowManager.getInstance().reinitialise());
        // No chat is requested here, so this window must have been opened by the early message
        // itself.
        window("Chat with Alice");
    }

    @AfterClass
    public static void disconnect() throws Exception {
        Transceiver.getInstance().disconnect();
        smsc.stop();
    }

    private static ChatPanel chat(String msisdn, String name) throws Exception {
        ChatPanel[] panel = new ChatPanel[1];
        onEdt(() -> panel[0] = WindowManager.getInstance().getChatPanel(msisdn, name));
        return panel[0];
    }

    /**
     * Returns the newest element. The model must not be empty.
     */
    private static Element last(ChatPanel panel) {
        return panel.model.get(panel.model.size() - 1);
    }

    /**
     * Matches only an inbound element whose originator reads "Name (number)", such as "Alice
     * (447700900001)". The whole model is scanned on each poll, because earlier messages stay in
     * it.
     */
    private static void waitForMessage(ChatPanel panel, String originator, String message) throws Exception {
        waitFor(message, () -> {
            for (int i = 0; i < panel.model.size(); i++) {
                Element element = panel.model.get(i);
                if (element.type() == ElementType.INBOUND && element.originator().equals(originator)
                        && element.message().equals(message)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Sets the text and dispatches a plain Enter key press, with modifiers 0, straight to the text
     * area. This runs whatever the area does on Enter without a real keyboard.
     */
    private static void type(ChatPanel panel, String text) throws Exception {
        JTextArea area = all(panel, JTextArea.class).get(0);
        onEdt(() -> {
            area.setText(text);
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
        });
    }

    @Test
    public void deliveriesBeforeTheContactsWindowAreShownOnceItIs() throws Exception {
        waitForMessage(chat(ALICE, "Alice"), "Alice (" + ALICE + ")", "early");
    }

    @Test
    public void oneChatPerNumberInItsOwnWindowOrInOneTabbedWindow() throws Exception {
        ChatPanel panel = chat(BOB, "Bob");
        // A second request for the same number must return the same panel, with exactly one
        // showing frame titled for Bob.
        assertSame(panel, chat(BOB, "Bob"));
        assertEquals(1, Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof javax.swing.JFrame
                        && ((javax.swing.JFrame) w).getTitle().equals("Chat with Bob")).count());

        // Coalescing plus reinitialise moves open chats into one tabbed window. The same panel
        // object must end up inside it.
        Configuration.getInstance().setProperty("interface.chat.coalesce", "true");
        onEdt(() -> WindowManager.getInstance().reinitialise());
        Window tabs = window("Interchange: Open Chats");
        assertSame(panel, chat(BOB, "Bob"));
        assertTrue(SwingUtilities.isDescendingFrom(panel, tabs));
        // A chat destroyed in the tabbed window comes back as a new tab with the next message.
        onEdt(() -> WindowManager.getInstance().destroyPanel(BOB));
        smsc.deliver(BOB, "after reopening");
        Thread.sleep(500);
        waitForMessage(chat(BOB, "Bob"), "Bob (" + BOB + ")", "after reopening");
        // Sets the layout back for the tests that follow.
        Configuration.getInstance().setProperty("interface.chat.coalesce", "false");
        onEdt(() -> WindowManager.getInstance().reinitialise());
    }

    @Test
    public void aSentMessageTurnsDeliveredOnItsReceiptOrUndeliverableWhenRefused() throws Exception {
        ChatPanel panel = chat(BOB, "Bob");
        type(panel, "Hello Bob");
        // Read as soon as type returns, so the sent element must be added while Enter is handled.
        // Its receipt comes later, hence the wait.
        Element sent = last(panel);
        assertEquals("Hello Bob", sent.message());
        waitFor("the receipt", () -> sent.type() == ElementType.OUTBOUND_DELIVERED);
        // The simulator records each submit. The latest one must be addressed to Bob.
        assertEquals(BOB, smsc.submits.get(smsc.submits.size() - 1).getDestAddr().getAddress());

        // This text must end up undeliverable rather than delivered.
        type(panel, "refuse");
        Element refused = last(panel);
        waitFor("the refusal", () -> refused.type() == ElementType.OUTBOUND_UNDELIVERABLE);

        // A message that cannot be sent at all is undeliverable at once.
        Transceiver.getInstance().disconnect();
        type(panel, "unsent");
        // Checked without waiting, so the element must be marked while Enter is handled.
        assertEquals(ElementType.OUTBOUND_UNDELIVERABLE, last(panel).type());
        // Reconnects so later tests still have a link.
        Transceiver.getInstance().connect();
    }

    @Test
    public void receivesFromAContactAndFromANewNumberInMdiAfterTheChatLostFocus() throws Exception {
        Configuration.getInstance().setProperty("interface.mdi", "true");
        onEdt(() -> WindowManager.getInstance().reinitialise());
        ChatPanel alice = chat(ALICE, "Alice");
        ChatPanel bob = chat(BOB, "Bob");
        JInternalFrame aliceFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, alice);
        JInternalFrame bobFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, bob);
        onEdt(() -> {
            try {
                // Selecting Bob's frame after Alice's must leave hers unselected. The next message
                // to Alice then arrives while her chat lacks focus.
                aliceFrame.setSelected(true);
                bobFrame.setSelected(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(!aliceFrame.isSelected());

        smsc.deliver(ALICE, "while Bob had focus");
        waitForMessage(alice, "Alice (" + ALICE + ")", "while Bob had focus");

        // This is the only unknown number delivered in this class. It must become contact "New
        // Contact 1", be saved to the contacts file and get a chat under that name.
        smsc.deliver("447700900099", "who am I");
        waitFor("the new contact", () -> ContactListPanel.getContact("447700900099") != null);
        Contact fresh = ContactListPanel.getContact("447700900099");
        assertEquals("New Contact 1", fresh.getIdentifier());
        waitForMessage(chat("447700900099", "New Contact 1"), "New Contact 1 (447700900099)", "who am I");
        assertTrue(Files.readAllLines(new File(HOME, "contacts").toPath()).contains("New Contact 1"));
        Configuration.getInstance().setProperty("interface.mdi", "false");
        onEdt(() -> WindowManager.getInstance().reinitialise());
    }

    @Test
    public void decodesAMessageWithAUserDataHeader() throws Exception {
        ByteBuffer data = new ByteBuffer(new byte[] { 5, 0, 3, 7, 1, 1, 'H', 'i', '!' });
        DeliverSM deliver = new DeliverSM();
        deliver.setSourceAddr((byte) 1, (byte) 1, ALICE);
        deliver.setDestAddr((byte) 1, (byte) 1, "447700900123");
        // The esm_class value marks the data as starting with a user data header. The chat must
        // show just "Hi!".
        deliver.setEsmClass((byte) 0x40);
        deliver.setShortMessageData(data);
        smsc.deliver(deliver);
        waitForMessage(chat(ALICE, "Alice"), "Alice (" + ALICE + ")", "Hi!");
    }

    @Test
    public void turningLoggingOnWritesEachChatToItsLogFile() throws Exception {
        // No folder is chosen, so the logs go to the default one, which does not exist yet.
        File logs = new File(HOME, "logs");
        ChatPanel alice = chat(ALICE, "Alice");
        // A message received before logging is turned on must still appear in the log file, not
        // only later ones.
        smsc.deliver(ALICE, "before logging");
        waitForMessage(alice, "Alice (" + ALICE + ")", "before logging");

        // The dialog is built with no owner and shown through later, so the test thread is free to
        // find and drive it.
        later(() -> new PreferencesDialog(null, "Interchange Preferences", false).show());
        Window preferences = window("Interchange Preferences");
        JCheckBox log = com.synorix.interchange.Gui.find(preferences, JCheckBox.class, "Log chats");
        onEdt(() -> log.setSelected(true));
        click(preferences, "OK");

        File[] written = new File[1];
        waitFor("the log file", () -> {
            // listFiles gives null while the folder does not exist yet, and that counts as not
            // written. Exactly one file named with Alice's number, an underscore and ".txt" must
            // exist.
            File[] files = logs.listFiles((dir, name) -> name.startsWith(ALICE + "_") && name.endsWith(".txt"));
            written[0] = files != null && files.length == 1 ? files[0] : null;
            return written[0] != null && new String(Files.readAllBytes(written[0].toPath())).contains("before logging");
        });
        smsc.deliver(ALICE, "after logging");
        waitFor("the appended message", () ->
                new String(Files.readAllBytes(written[0].toPath())).contains("Alice (" + ALICE + ") said:\n  after logging"));
        assertNotNull(written[0]);
    }
}
