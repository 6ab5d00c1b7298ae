package com.synorix.interchange.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

/**
 * A dialog displaying the License Agreement
 */
public class LicenseDialog extends JDialog {

    /** The JButton */
    private JButton     jButton1;

    /** The JPanel */
    private JPanel      jPanel1;

    /** The JPanel */
    private JPanel      jPanel2;

    /** The JScrollPane */
    private JScrollPane jScrollPane1;

    /** A JTextPane for the content */
    private JTextPane   jTextPane1;

    /**
     * Creates a new License dialog
     *
     * @param parent     The parent Frame
     * @param modal      True for modal
     */
    public LicenseDialog(Frame parent, boolean modal) {

        super(parent, modal);

        setTitle("License Agreement");

        // initComponents must run first, because it creates jTextPane1, which the next statement
        // loads into.
        initComponents();

        try {

            // getResource gives null when the file is not on the classpath, and setPage then
            // throws IOException, so the catch below also covers a missing file.
            jTextPane1.setPage(getClass().getResource("/com/synorix/interchange/gui/resources/license.html"));
        } catch (IOException ioe) {

            jTextPane1.setText("Error: cannot find license agreement!");
        }
    }

    /**
     * Override to centre the dialog on the screen
     */
    public void show() {

        // Centres using the size that pack() set in initComponents; e.g. a 1280x1024 screen and a
        // 520x560 dialog give a location of (380, 232).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size       = getSize();

        setLocation((screenSize.width - size.width) / 2,
                    (screenSize.height - size.height) / 2);

        super.show();
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents() {
        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextPane1 = new JTextPane();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        }
        );

        jPanel1.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
        jButton1.setText("Dismiss");
        jButton1.setSelected(true);
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        }
        );

        jPanel1.add(jButton1);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jPanel2.setLayout(new BorderLayout());

        jPanel2.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
        // This preferred size drives the dialog size that pack() computes.
        jScrollPane1.setPreferredSize(new Dimension(500, 500));
        jTextPane1.setEditable(false);
        jTextPane1.setToolTipText("License Agreement");
        jScrollPane1.setViewportView(jTextPane1);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        // Must stay last so every panel counts toward the packed size.
        pack();
    }

    /**
     * Handles user button click
     * 
     * @param evt The ActionEvent
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        // The button and the window close behave the same: hide, then release native resources.
        setVisible(false);
        dispose();
    }

    /**
     * Closes the dialog
     * 
     * @param evt The WindowEvent
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

}
