/*
 * Runs a bind in steps shared with a BindDelegate. The constructor fills both tabs from the
 * configuration. Connect writes every field back into the configuration and starts the delegate on
 * a new thread. The delegate is handed this dialog, whose BindListener methods queue each update
 * onto the event thread. The delegate field marks a bind in progress, so Cancel either halts it or
 * closes the dialog. Only established() sets bound and closes; failed() resets the form for
 * another try.
 */
package com.synorix.interchange.gui;

import com.synorix.interchange.BindDelegate;
import com.synorix.interchange.BindListener;
import com.synorix.interchange.Configuration;
import com.synorix.interchange.gui.activation.BrandingUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Takes the connection settings, either an identifier and password for the authentication
 * service (basic) or the SMS gateway's own settings (advanced), and binds with them.
 */
public class ConnectDialog extends JDialog implements BindListener {

    /**
     * Non-null only while a bind runs: Connect sets it, and established() or failed() clears it on
     * the event thread. Cancel uses it to choose between halting the bind and closing.
     */
    private BindDelegate delegate;
    /**
     * Written only on the event thread in established(), and read by the caller after the modal
     * dialog returns.
     */
    private boolean bound;

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox3;
    private JCheckBox jCheckBox4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPasswordField jPasswordField1;
    private JPasswordField jPasswordField2;
    private JProgressBar jProgressBar1;
    private JTabbedPane jTabbedPane1;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JTextField jTextField5;
    private JTextField jTextField6;
    // End of variables declaration

    public ConnectDialog(Frame parent, boolean modal) {
        super(parent, BrandingUtilities.getString("branding/strings/application.name", "Interchange") + ": Connect", modal);
        initComponents();

        // The remember flags are not kept in the file, so each box starts ticked when the file
        // kept what it allows.
        Configuration configuration = Configuration.getInstance();
        jTextField1.setText(configuration.getProperty("basic.authentication.identifier", ""));
        jPasswordField1.setText(configuration.getProperty("basic.authentication.password", ""));
        // The box reflects whether the key exists at all, not its value. The lookups above give ""
        // for a missing key as well, so presence is tested separately: an empty saved identifier
        // still ticks the box.
        jCheckBox1.setSelected(configuration.getProperty("basic.authentication.identifier") != null);
        // Ticking box 1 fires its item listener, which enables this box; if box 1 stays unticked,
        // this box stays disabled even when ticked.
        jCheckBox2.setSelected(configuration.getProperty("basic.authentication.password") != null);
        jTextField2.setText(configuration.getProperty("communications.host", ""));
        jTextField3.setText(configuration.getProperty("communications.port", ""));
        jTextField4.setText(configuration.getProperty("communications.system.id", ""));
        jTextField5.setText(configuration.getProperty("communications.system.type", ""));
        jPasswordField2.setText(configuration.getProperty("communications.password", ""));
        jTextField6.setText(configuration.getProperty("communications.address.msisdn", ""));
        jCheckBox3.setSelected(configuration.getProperty("communications.host") != null);
        jCheckBox4.setSelected(configuration.getProperty("communications.password") != null);
        // Opens on the Advanced tab only when gateway settings were kept and no basic identifier
        // was; otherwise the first tab stays selected.
        if (configuration.getProperty("communications.host") != null
                && configuration.getProperty("basic.authentication.identifier") == null) {
            jTabbedPane1.setSelectedIndex(1);
        }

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

    /**
     * True once the bind was established; false when the user cancelled.
     */
    public boolean bound() {
        return bound;
    }

    /**
     * Builds each tab's rows with addRow, puts the tabs, progress bar and buttons in a
     * three-column outer grid, and packs so that show() can centre by the packed size.
     */
    private void initComponents() {
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jTextField1 = new JTextField(16);
        jPasswordField1 = new JPasswordField(16);
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jTextField2 = new JTextField(16);
        jTextField3 = new JTextField(16);
        jTextField4 = new JTextField(16);
        jTextField5 = new JTextField(16);
        jPasswordField2 = new JPasswordField(16);
        jTextField6 = new JTextField(16);
        jCheckBox3 = new JCheckBox();
        jCheckBox4 = new JCheckBox();
        jProgressBar1 = new JProgressBar(0, 100);
        jButton1 = new JButton();
        jButton2 = new JButton();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        // Closing the window acts as Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE the window stays open during a bind; the close box then only
        // halts the bind, and the dialog waits for failed() or established().
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new GridBagLayout());
        addRow(jPanel1, 0, "Identifier:", jTextField1);
        addRow(jPanel1, 1, "Password:", jPasswordField1);
        jCheckBox1.setText("Remember identifier");
        jCheckBox1.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Remember password can only be chosen while Remember identifier is ticked.
                // Unticking disables it but leaves its tick, and that tick is still saved on
                // Connect.
                jCheckBox2.setEnabled(jCheckBox1.isSelected());
            }
        });
        addRow(jPanel1, 2, null, jCheckBox1);
        jCheckBox2.setText("Remember password");
        // Starts disabled; the constructor's setSelected on the box above is what enables it.
        jCheckBox2.setEnabled(false);
        addRow(jPanel1, 3, null, jCheckBox2);
        jTabbedPane1.addTab("Basic", jPanel1);

        jPanel2.setLayout(new GridBagLayout());
        addRow(jPanel2, 0, "Host:", jTextField2);
        addRow(jPanel2, 1, "Port:", jTextField3);
        addRow(jPanel2, 2, "System ID:", jTextField4);
        addRow(jPanel2, 3, "System type:", jTextField5);
        addRow(jPanel2, 4, "Password:", jPasswordField2);
        addRow(jPanel2, 5, "Own number:", jTextField6);
        jCheckBox3.setText("Remember settings");
        jCheckBox3.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Same pairing as on the Basic tab: the password box follows the tick of the
                // settings box.
                jCheckBox4.setEnabled(jCheckBox3.isSelected());
            }
        });
        addRow(jPanel2, 6, null, jCheckBox3);
        jCheckBox4.setText("Remember password");
        jCheckBox4.setEnabled(false);
        addRow(jPanel2, 7, null, jCheckBox4);
        jTabbedPane1.addTab("Advanced", jPanel2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The tabs and the progress bar span all three columns, while the buttons below use only
        // columns 1 and 2.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(8, 8, 0, 8);
        getContentPane().add(jTabbedPane1, gridBagConstraints);

        jProgressBar1.setStringPainted(true);
        // The bar's range is 0 to 100, as set at construction; this text shows until underway() or
        // failed() replaces it.
        jProgressBar1.setString("Not connected");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 8, 0, 8);
        getContentPane().add(jProgressBar1, gridBagConstraints);

        jButton1.setText("Connect");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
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
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(16, 0, 8, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(jButton2, gridBagConstraints);

        getRootPane().setDefaultButton(jButton1);
        pack();
    }

    /**
     * Adds one row to a tab: a label (none when text is null) and its field.
     */
    private void addRow(JPanel panel, int row, String text, Component field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // A null text leaves column 0 empty, so check boxes line up under the fields.
        if (text != null) {
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = row;
            gridBagConstraints.insets = new Insets(4, 8, 0, 4);
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(text), gridBagConstraints);
        }
        gridBagConstraints = new GridBagConstraints();
        // Column 1 takes all spare width, so every field on one panel stretches to the same right
        // edge.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 0, 0, 8);
        panel.add(field, gridBagConstraints);
    }

    /**
     * Puts the fields and remember flags into the configuration, then binds on a thread of its
     * own with the selected tab's mode.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        // Both tabs are saved whichever tab is selected. Passwords are copied out of their char
        // arrays into strings, and check boxes are stored as "true" or "false".
        Configuration configuration = Configuration.getInstance();
        configuration.setProperty("basic.authentication.identifier", jTextField1.getText());
        configuration.setProperty("basic.authentication.password", new String(jPasswordField1.getPassword()));
        configuration.setProperty("persist.authentication.identifier", "" + jCheckBox1.isSelected());
        configuration.setProperty("persist.authentication.password", "" + jCheckBox2.isSelected());
        configuration.setProperty("communications.host", jTextField2.getText());
        configuration.setProperty("communications.port", jTextField3.getText());
        configuration.setProperty("communications.system.id", jTextField4.getText());
        configuration.setProperty("communications.system.type", jTextField5.getText());
        configuration.setProperty("communications.password", new String(jPasswordField2.getPassword()));
        configuration.setProperty("communications.address.msisdn", jTextField6.getText());
        configuration.setProperty("persist.communications.nonvolatile", "" + jCheckBox3.isSelected());
        configuration.setProperty("persist.communications.volatile", "" + jCheckBox4.isSelected());

        // Tab 0 is Basic and tab 1 is Advanced, in the order initComponents adds them; reordering
        // the tabs would swap the bind modes.
        if (jTabbedPane1.getSelectedIndex() == 0) {
            delegate = BindDelegate.getBasicBindDelegate(this);
        } else {
            delegate = BindDelegate.getAdvancedBindDelegate(this);
        }
        // Connect and the tabs stay locked until failed() re-enables them, so a second bind cannot
        // start while delegate is set; Cancel stays live so it can halt the bind.
        jButton1.setEnabled(false);
        jTabbedPane1.setEnabled(false);
        // The bind runs off the event thread, so the dialog keeps painting and Cancel still
        // responds; results come back through the listener methods.
        new Thread(delegate).start();
    }

    /**
     * Cancel halts a bind under way; otherwise it closes the dialog unbound.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        // During a bind, Cancel only calls halt() and leaves the dialog open. It closes the dialog
        // here only after failed() has cleared delegate, or before any bind was started.
        if (delegate != null) {
            delegate.halt();
        } else {
            hide();
            dispose();
        }
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // The close box goes through the same path and passes null as the event, which the handler
        // does not use.
        jButton2ActionPerformed(null);
    }

    public void underway() {
        // The overloads pass null and -1 as the leave-unchanged values, so each updates only what
        // it is given.
        underway(null, -1);
    }

    public void underway(String message) {
        underway(message, -1);
    }

    public void underway(int progress) {
        underway(null, progress);
    }

    /**
     * Called on the bind thread. A null message or a negative progress leaves that part as it is.
     */
    public void underway(final String message, final int progress) {
        // Swing components are to be touched only on the event thread, so the update is queued
        // there. The parameters are final so that the anonymous Runnable can capture them.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (message != null) {
                    jProgressBar1.setString(message);
                }
                // Zero is a valid value: underway(0) empties the bar, and underway(40) sets it to
                // 40 and keeps its text.
                if (progress >= 0) {
                    jProgressBar1.setValue(progress);
                }
            }
        });
    }

    public void established() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Set on the event thread before hide(), so a caller blocked in the modal show()
                // sees true once it returns.
                bound = true;
                // Cleared so that Cancel and the close box no longer try to halt a finished bind.
                delegate = null;
                hide();
                dispose();
            }
        });
    }

    /**
     * Shows why the bind failed and lets the user change the settings and try again.
     */
    public void failed(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Clearing delegate turns Cancel back into closing the dialog.
                delegate = null;
                jProgressBar1.setValue(0);
                jProgressBar1.setString("Not connected");
                jButton1.setEnabled(true);
                jTabbedPane1.setEnabled(true);
                // Shown after the form is reset, so the form is usable again once the message box
                // is dismissed.
                JOptionPane.showMessageDialog(ConnectDialog.this, message, "Connection Failed", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
