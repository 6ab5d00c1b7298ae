/*
 * Checks an activation key over HTTP. initComponents builds a one-field form, and Activate posts
 * the key to the address in the configuration and decides from the reply whether to close.
 * activated() reports the outcome after the dialog closes. The request is made on the event
 * thread, inside the button handler.
 */
package com.synorix.interchange.gui.activation;

import com.synorix.interchange.Configuration;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for an activation key and has the activation server check it. Only the server's
 * "activated=true" counts as activated.
 */
public class ActivationDialog extends JDialog {

    /**
     * False until a reply grants activation; Cancel and the close box leave it false.
     */
    private boolean activated;

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JTextField jTextField1;
    // End of variables declaration

    public ActivationDialog(Frame parent, boolean modal) {
        super(parent, BrandingUtilities.getString("branding/strings/application.name", "Interchange") + " Activation", modal);
        activated = false;
        initComponents();
        setResizable(false);
    }

    /**
     * Centres the dialog on the screen using the size set by pack().
     */
    public void show() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = this.getSize();
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
        super.show();
    }

    public boolean activated() {
        return activated;
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        jTextField1 = new JTextField(24);
        jButton1 = new JButton();
        jButton2 = new JButton();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText("Activation key:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(8, 8, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 4, 8);
        getContentPane().add(jTextField1, gridBagConstraints);

        jButton1.setText("Activate");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(16, 0, 8, 8);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(jButton1, gridBagConstraints);

        jButton2.setText("Cancel");
        jButton2.setDefaultCapable(false);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(16, 0, 8, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(jButton2, gridBagConstraints);

        getRootPane().setDefaultButton(jButton1);
        pack();
    }

    /**
     * Posts the key to the activation server and reads its reply as properties. A refusal or an
     * unreachable server is shown, and the dialog stays open.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        // Holds the message for whichever way the attempt ended; every path through the try
        // assigns it before use.
        String problem;
        try {
            // The key is URL-encoded as UTF-8 into a single form field, so "ab c" is sent as
            // key=ab+c. getBytes then uses the platform charset, which leaves this ASCII text
            // unchanged.
            byte[] parameters = ("key=" + URLEncoder.encode(jTextField1.getText(), "UTF-8")).getBytes();
            // A configured activation.location overrides the built-in address.
            String location = Configuration.getInstance().getProperty("activation.location",
                    "http://auth.example/interchange/activate.php");
            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // The length counts the encoded bytes, for example 8 for key=ab+c.
            connection.setRequestProperty("Content-Length", String.valueOf(parameters.length));
            OutputStream out = connection.getOutputStream();
            out.write(parameters);
            // The body has to be written and closed before getResponseCode(), which sends the
            // request and waits for the reply.
            out.close();
            // Any status but 200, including another success code, is reported as a server problem
            // and leaves activated unchanged.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                problem = "The activation server could not process the request";
            } else {
                Properties reply = new Properties();
                reply.load(connection.getInputStream());
                // A missing activated key reads as "false". Boolean.valueOf accepts "true" in any
                // letter case, so TRUE also activates.
                activated = Boolean.valueOf(reply.getProperty("activated", "false")).booleanValue();
                // Set without checking the result; it is shown only when activated is still false.
                problem = "The activation key was refused";
            }
        } catch (IOException ioe) {
            // A bad address, a failed connection and a failed read all end here with the same
            // message.
            problem = "Could not connect to the activation server";
        }
        // Success closes the dialog; every failure leaves it open with the key still in the field
        // for another try.
        if (activated) {
            hide();
            dispose();
        } else {
            JOptionPane.showMessageDialog(this, problem, "Activation Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        hide();
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
