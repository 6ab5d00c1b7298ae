/*
 * Drives the Help menu of the contact list window through the live Swing UI. It checks the About
 * dialog, the license page, and activation against a local HTTP server that first refuses the key
 * and is then gone. It also checks the branding resource lookups. The class gets a fresh home
 * folder once, before any test runs, and each menu test opens its item through choose.
 */
package com.synorix.interchange.gui;

import static com.synorix.interchange.Gui.all;
import static com.synorix.interchange.Gui.answer;
import static com.synorix.interchange.Gui.click;
import static com.synorix.interchange.Gui.find;
import static com.synorix.interchange.Gui.later;
import static com.synorix.interchange.Gui.onEdt;
import static com.synorix.interchange.Gui.waitFor;
import static com.synorix.interchange.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.synorix.interchange.Configuration;
import com.synorix.interchange.gui.activation.BrandingUtilities;

import java.awt.Window;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.Test;

public class HelpMenuTest {

    @org.junit.BeforeClass
    public static void newUser() throws Exception {
        com.synorix.interchange.Gui.freshHome();
    }

    /**
     * Calls getInstance on the event thread first, so any first-time construction of the panel
     * happens there. The click is queued with later, not run with onEdt, because the item may open
     * a dialog that holds the event thread until it is dismissed. A synchronous click would then
     * stall the test before it could look for the window.
     */
    private static void choose(String item) throws Exception {
        onEdt(() -> ContactListPanel.getInstance());
        JMenu help = find(ContactListPanel.getInstance().getMenuBar(), JMenu.class, "Help");
        JMenuItem menuItem = find(help.getPopupMenu(), JMenuItem.class, item);
        later(() -> menuItem.doClick());
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        choose("About");
        Window about = window("About Interchange");
        find(about, javax.swing.JLabel.class, "Interchange");
        // The label must match exactly, so a change of version number needs this string changed
        // too.
        find(about, javax.swing.JLabel.class, "Version 1.1.0");
        click(about, "Dismiss");
        waitFor("About to close", () -> !about.isShowing());
    }

    @Test
    public void viewLicenseLoadsTheLicensePage() throws Exception {
        choose("View License");
        Window license = window("License Agreement");
        // Takes the first text pane in the dialog. The page fills in after the window appears, so
        // waitFor polls until the heading text is present.
        JTextPane page = all(license, JTextPane.class).get(0);
        waitFor("the page", () -> page.getText().contains("License Agreement"));
        // The page must not contain the not-found text, which shows the license resource itself
        // was loaded.
        assertFalse(page.getText().contains("cannot find license agreement"));
        click(license, "Dismiss");
    }

    @Test
    public void activationRefusedByTheServerActivatesAndMergesNothing() throws Exception {
        // Collects each request body the server receives, in order. A list printing as
        // "[key=ABCD-1234]" means exactly one request with that body.
        List<String> posted = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the activation URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes()));
            // Every request is answered with this body, so any key is refused.
            byte[] reply = "activated=false\n".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The context is "/", so the server answers whatever path the configured URL names.
        Configuration.getInstance().setProperty("activation.location",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/activate.php");
        try {
            choose("Activate");
            Window dialog = window("Interchange Activation");
            onEdt(() -> all(dialog, JTextField.class).get(0).setText("ABCD-1234"));
            click(dialog, "Activate");
            assertEquals("The activation key was refused", answer(JOptionPane.OK_OPTION));
            assertEquals("[key=ABCD-1234]", posted.toString());
            // After a refusal the dialog stays open, so the second attempt can be made from the
            // same dialog.
            assertTrue(dialog.isShowing());

            // With the server stopped, the second attempt cannot connect, which must give a
            // different message from the refusal.
            server.stop(0);
            click(dialog, "Activate");
            assertEquals("Could not connect to the activation server", answer(JOptionPane.OK_OPTION));
            click(dialog, "Cancel");
            waitFor("the dialog to close", () -> !dialog.isShowing());
            // The pause gives any work still running from the two attempts time to finish, so the
            // check below would catch a contact merged late.
            Thread.sleep(300);
            assertNull(ContactListPanel.getContact("Branded"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void brandingFallsBackToTheDefaultsAndReadsResourcesThatArePresent() throws Exception {
        // The name must come out as "Interchange", which is also the default handed in.
        assertEquals("Interchange", BrandingUtilities.getString("branding/strings/application.name", "Interchange"));
        // Resources that are absent must give null rather than an exception.
        assertNull(BrandingUtilities.getIcon("branding/images/icon_small.png"));
        assertNull(BrandingUtilities.getProperties("branding/missing"));
        // The configuration resource is present on the test class path and is read as properties.
        assertEquals("http://127.0.0.1/help",
                BrandingUtilities.getProperties("branding/configuration").getProperty("help.location"));
        assertNotNull(BrandingUtilities.getInputStream("branding/contacts"));
    }
}
