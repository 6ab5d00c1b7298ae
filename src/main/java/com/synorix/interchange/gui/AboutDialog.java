package com.synorix.interchange.gui;

import com.synorix.interchange.Version;
import com.synorix.interchange.gui.activation.BrandingUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A dialog showing the application name and version
 */
public class AboutDialog extends JDialog {

    /** The JButton */
    private JButton jButton1;

    /** The application name */
    private JLabel  jLabel1;

    /** The version */
    private JLabel  jLabel2;

    /** The JPanel */
    private JPanel  jPanel1;

    /** The JPanel */
    private JPanel  jPanel2;

    /**
     * Creates a new About dialog
     *
     * @param parent     The parent Frame
     * @param modal      True for modal
     */
    public AboutDialog(Frame parent, boolean modal) {

        super(parent, modal);

        String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");

        setTitle("About " + applicationName);

        initComponents();

        jLabel1.setText(applicationName);
        jLabel2.setText("Version " + Version.asString());
        pack();
    }

    /**
     * Override to centre the dialog on the screen
     */
    public void show() {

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
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        }
        );

        jPanel1.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
        jButton1.setText("Dismiss");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        }
        );

        jPanel1.add(jButton1);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        jPanel2.setLayout(new GridLayout(2, 1, 0, 8));
        jPanel2.setBorder(new EmptyBorder(new Insets(16, 32, 8, 32)));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setFont(jLabel1.getFont().deriveFont(Font.BOLD, 18f));
        jPanel2.add(jLabel1);
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel2.add(jLabel2);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        getRootPane().setDefaultButton(jButton1);
        setResizable(false);
    }

    /**
     * Handles user button click
     *
     * @param evt The ActionEvent
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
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
