/*
 * Collects a name and a mobile number. The constructor builds the form and fills in any starting
 * values, and OK checks the fields and copies their text into alias and msisdn. Every way of
 * closing disposes the dialog. The caller shows it and then reads alias() and msisdn(), which stay
 * null unless OK succeeded.
 */
package com.synorix.interchange.gui;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for a contact's name and mobile number. OK gives the entered values; Cancel or closing the
 * window gives null for both.
 */
public class AddContactDialog extends JDialog {

    /**
     * Stays null until OK passes its checks, and is set together with msisdn, so the two are
     * either both null or both set.
     */
    private String alias;
    private String msisdn;

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField jTextField1;
    private JTextField jTextField2;
    // End of variables declaration

    /**
     * @param alias   The name to start with, or null for an empty field
     * @param msisdn  The mobile number to start with, or null for an empty field
     */
    public AddContactDialog(Frame parent, boolean modal, String alias, String msisdn) {
        super(parent, "Add Contact", modal);
        initComponents();

        // The documents are in place before the text goes in, so their limits apply to it.
        if (alias != null) {
            jTextField1.setText(alias);
        }
        if (msisdn != null) {
            jTextField2.setText(msisdn);
        }

        setResizable(false);
    }

    /**
     * Centres the dialog on the screen using the size set by pack().
     */
    public void show() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = this.getSize();
        // Each coordinate is the integer half of the spare space: a 300-pixel-wide dialog on a
        // 1280-pixel-wide screen starts at x = (1280 - 300) / 2 = 490.
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
        super.show();
    }

    /**
     * Null unless OK was accepted.
     */
    public String alias() {
        return alias;
    }

    public String msisdn() {
        return msisdn;
    }

    /**
     * Lays out a three-row grid: labels go in column 0, fields span columns 1 and 2, and the last
     * row holds Cancel in column 1 beside OK in column 2. The pack() at the end sets the size that
     * show() centres by.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jTextField1 = new JTextField(20);
        jLabel2 = new JLabel();
        jTextField2 = new JTextField(20);
        jButton1 = new JButton();
        jButton2 = new JButton();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText("Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(8, 8, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(jLabel1, gridBagConstraints);

        jTextField1.setDocument(new SizeLimitedDocument(64));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 4, 8);
        getContentPane().add(jTextField1, gridBagConstraints);

        jLabel2.setText("Mobile number:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 8, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(jLabel2, gridBagConstraints);

        // A '+' and up to 15 digits: a full international number.
        jTextField2.setDocument(new MsisdnDocument(16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 8);
        getContentPane().add(jTextField2, gridBagConstraints);

        jButton1.setText("OK");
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
        // Cancel cannot become the default button, so Enter stays with OK, which is made the
        // default below.
        jButton2.setDefaultCapable(false);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // Only Cancel's cell takes spare width on this row, and with its east anchor the two
        // buttons sit together at the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(16, 0, 8, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(jButton2, gridBagConstraints);

        getRootPane().setDefaultButton(jButton1);
        pack();
    }

    /**
     * An empty field is named to the user and the dialog stays open.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        // The name is checked after trimming, so spaces alone count as empty, but the value stored
        // below keeps its spaces.
        if (jTextField1.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please enter a name for the contact", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The number is only checked for being non-empty; it is not trimmed.
        if (jTextField2.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please enter a mobile number for the contact", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Both values are set only after both checks pass, just before closing, so a caller
        // reading them after show() sees both values or neither.
        alias = jTextField1.getText();
        msisdn = jTextField2.getText();
        hide();
        dispose();
    }

    /**
     * Cancel stores nothing, so both getters keep returning null.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        hide();
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Closing the window stores nothing either, the same as Cancel.
        setVisible(false);
        dispose();
    }
}
