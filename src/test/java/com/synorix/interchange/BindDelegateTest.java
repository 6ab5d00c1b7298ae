/*
 * Tests the two bind paths of BindDelegate against the in-process SMSC simulator, running each
 * delegate synchronously with run() on the test thread. The advanced delegate binds with gateway
 * settings already in Configuration. The basic delegate first posts the stored identifier and
 * password to a sign-in service and binds with the settings in its reply. An Outcome listener
 * records whether the delegate reported success or which failure message it gave. The simulator
 * and the Transceiver singleton are shared by the whole class, and the last part drives the
 * connect dialog against a service that drops every connection.
 */
package com.synorix.interchange;

import static com.synorix.interchange.Gui.answer;
import static com.synorix.interchange.Gui.click;
import static com.synorix.interchange.Gui.later;
import static com.synorix.interchange.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.synorix.interchange.gui.ConnectDialog;

import java.awt.Window;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BindDelegateTest {

    /**
     * Shared by both tests; its port is fixed at construction, and the basic test's sign-in reply
     * hands that port to the delegate.
     */
    private static SmscSimulator smsc;

    @BeforeClass
    public static void startGateway() throws Exception {
        // The constructor already starts listening, so the tests can bind without a separate start
        // call.
        smsc = new SmscSimulator();
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        // The Transceiver singleton outlives this class, so its session is closed here before the
        // simulator drops its client connections.
        Transceiver.getInstance().disconnect();
        smsc.stop();
    }

    /** Records what the delegate reports. */
    static class Outcome implements BindListener {
        /**
         * Set only by established(), so false means the delegate never reported success.
         */
        boolean established;
        /**
         * Holds the message from failed(), or null when no failure was reported.
         */
        String failure;
        /**
         * Progress callbacks are ignored; the tests check only the final result.
         */
        public void underway() {}
        public void underway(String message) {}
        public void underway(int progress) {}
        public void underway(String message, int progress) {}
        public void established() { established = true; }
        public void failed(String message) { failure = message; }
    }

    @Test
    public void advancedBindsWithTheGatewaySettingsAndFailsOnAWrongPassword() throws Exception {
        Outcome outcome = new Outcome();
        // The simulator's account is not expected to accept "wrong", so this run should end in
        // failed() with a "Bind failed" message.
        smsc.configure("wrong");
        BindDelegate.getAdvancedBindDelegate(outcome).run();
        assertFalse(outcome.established);
        // The failure text doubles as the assertion message, so a mismatch shows what the delegate
        // actually said.
        assertTrue(outcome.failure, outcome.failure.startsWith("Bind failed"));

        outcome = new Outcome();
        smsc.configure("secret");
        BindDelegate.getAdvancedBindDelegate(outcome).run();
        // Passing failure as the message means a failed bind reports its reason instead of a bare
        // assertion error.
        assertTrue(outcome.failure, outcome.established);
        assertTrue(Transceiver.getInstance().session.isBound());

        // Disconnecting both checks that the session unbinds and leaves the singleton free for the
        // next test.
        Transceiver.getInstance().disconnect();
        assertFalse(Transceiver.getInstance().session.isBound());
    }

    @Test
    public void basicSignsInAndBindsWithTheSettingsItIsGiven() throws Exception {
        // The sign-in service: demo/demo gets the simulator's settings.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every path, so the "/authenticate.php" in the configured
        // location reaches this handler.
        server.createContext("/", exchange -> {
            // The body is URL-decoded and compared as a whole string, so only the exact field
            // order identifier then password, with both set to demo, is accepted.
            String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8);
            // The successful reply is in properties form and carries the simulator's real port and
            // password, which replace the wrong ones configured below.
            String reply = form.equals("identifier=demo&password=demo")
                    ? "authenticated=true\ncommunications.port=" + smsc.port + "\ncommunications.password=secret\n"
                    : "authenticated=false\n";
            // reply.length() serves as the byte count because the reply is plain ASCII.
            exchange.sendResponseHeaders(200, reply.length());
            exchange.getResponseBody().write(reply.getBytes());
            exchange.close();
        });
        server.start();
        try {
            Configuration configuration = Configuration.getInstance();
            smsc.configure("wrong");
            // The wrong gateway password and port 1 mean a bind can only succeed if the delegate
            // takes its settings from the sign-in reply.
            configuration.setProperty("communications.port", "1");
            configuration.setProperty("authentication.location",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/authenticate.php");
            configuration.setProperty("basic.authentication.identifier", "demo");
            // With "bad" the service answers authenticated=false, so no bind should be tried and
            // the fixed authentication message is expected.
            configuration.setProperty("basic.authentication.password", "bad");
            Outcome outcome = new Outcome();
            BindDelegate.getBasicBindDelegate(outcome).run();
            assertEquals("Authentication failed: bad username and/or password", outcome.failure);

            configuration.setProperty("basic.authentication.password", "demo");
            outcome = new Outcome();
            BindDelegate.getBasicBindDelegate(outcome).run();
            assertTrue(outcome.failure, outcome.established);
        } finally {
            // Stops the sign-in service at once so its port is released before the next part.
            server.stop(0);
        }

        // A service that accepts and closes at once: the dialog shows the failure and lets the user retry.
        try (ServerSocket closing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Accepts and immediately closes every connection, so the HTTP request gets no
            // response; the loop ends when the try-with-resources closes the socket and accept
            // throws.
            new Thread(() -> {
                try {
                    while (true) {
                        closing.accept().close();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            Configuration.getInstance().setProperty("authentication.location",
                    "http://127.0.0.1:" + closing.getLocalPort() + "/authenticate.php");
            // Started with invokeLater so the test thread stays free to find and work the dialog.
            later(() -> new ConnectDialog(null, false).show());
            Window connect = window("Interchange: Connect");
            click(connect, "Connect");
            // answer dismisses the error pane with OK and returns its text.
            assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Authentication request error"));
            // After the failure the Connect button is expected to be enabled again, so the user
            // can retry.
            assertTrue(Gui.find(connect, JButton.class, "Connect").isEnabled());
        }
    }
}
