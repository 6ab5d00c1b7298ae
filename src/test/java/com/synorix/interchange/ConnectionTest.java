/*
 * Runs a full connect through the connect dialog against the simulator. It types gateway settings
 * into the dialog's second tab with "Remember settings" ticked, fails once on a wrong password,
 * then binds with the right one and checks the values kept in Configuration. It then shows the
 * contacts window and expects its status label to follow the simulator being stopped and
 * restarted, with the program rebinding on its own.
 */
package com.synorix.interchange;

import static com.synorix.interchange.Gui.all;
import static com.synorix.interchange.Gui.answer;
import static com.synorix.interchange.Gui.click;
import static com.synorix.interchange.Gui.later;
import static com.synorix.interchange.Gui.onEdt;
import static com.synorix.interchange.Gui.waitFor;
import static com.synorix.interchange.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synorix.interchange.gui.ConnectDialog;
import com.synorix.interchange.gui.WindowManager;

import java.awt.Window;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

public class ConnectionTest {

    @Test
    public void connectsWithTheGatewaySettingsThenShowsAndKeepsTheConnectionState() throws Exception {
        Gui.freshHome();
        SmscSimulator smsc = new SmscSimulator();
        // A one-element array lets the lambda run later on the event thread hand the dialog back
        // to the test.
        ConnectDialog[] dialog = new ConnectDialog[1];
        later(() -> {
            dialog[0] = new ConnectDialog(null, false);
            dialog[0].show();
        });
        Window connect = window("Interchange: Connect");
        // Text fields are collected once in tree order; the first two belong before the gateway
        // fields, so the values below go into fields 2 to 7.
        List<JTextField> fields = all(connect, JTextField.class);
        onEdt(() -> {
            all(connect, JTabbedPane.class).get(0).setSelectedIndex(1);
            // Values in field order: host, port, system id, system type, password, MSISDN; "wrong"
            // is the password.
            String[] values = { "127.0.0.1", "" + smsc.port, "interchange", "interchange", "wrong", "447700900123" };
            for (int i = 0; i < values.length; i++) {
                fields.get(2 + i).setText(values[i]);
            }
            Gui.find(connect, JCheckBox.class, "Remember settings").setSelected(true);
        });
        click(connect, "Connect");
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Bind failed"));

        // Field 6 is the password slot, the fifth gateway value.
        onEdt(() -> fields.get(6).setText("secret"));
        click(connect, "Connect");
        // The dialog closing is the only outward sign that the bind succeeded.
        waitFor("the bind", () -> !connect.isShowing());
        assertTrue(dialog[0].bound());
        assertEquals("447700900123", Configuration.getInstance().getProperty("communications.address.msisdn"));
        // Ticking "Remember settings" is expected to have set this flag.
        assertEquals("true", Configuration.getInstance().getProperty("persist.communications.nonvolatile"));

        onEdt(() -> WindowManager.getInstance().reinitialise());
        // The label is found while it reads "Connected" and kept, so later polls watch its text
        // change.
        JLabel state = Gui.find(window("Interchange: Contacts"), JLabel.class, "Connected");
        smsc.stop();
        // Stopping the simulator drops the connection; the label should switch, and after start()
        // the program should rebind within the twenty-second wait.
        waitFor("the lost connection", () -> state.getText().equals("Not Connected"));
        smsc.start();
        waitFor("the rebind", () -> state.getText().equals("Connected"));
        Transceiver.getInstance().disconnect();
        smsc.stop();
    }
}
