/*
 * Edits user preferences held in the shared Configuration instance: the constructor loads each
 * boolean key into a checkbox, and the OK handler writes every checkbox back, stores the
 * configuration and asks the WindowManager to rebuild. Cancel and the title-bar close box dispose
 * the dialog without writing anything. On Windows, a Desktop panel controls two shortcut files.
 * handleWindowsShortcuts creates or deletes them by copying Interchange.lnk from the parent of the
 * working directory, first with the stored flags when the dialog is built and again with the box
 * states on OK. The log directory lives in a field that the folder chooser updates and that OK
 * persists only while logging is ticked.
 */
package com.synorix.interchange.gui;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.WindowsEnvironmentHelper;
import com.synorix.interchange.gui.activation.BrandingUtilities;
import com.synorix.interchange.gui.chat.ModelFactory;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog for editing the interface, logging and desktop shortcut preferences.
 */
public class PreferencesDialog extends JDialog {

    /**
     * Log directory being edited. It starts as the stored log.directory or, when that is absent,
     * user.home plus /interchange/logs. It is replaced when the folder chooser is approved, and
     * reaches the configuration only when OK is pressed with logging ticked.
     */
    String directory;

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JCheckBox jCheckBox1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox3;
    private JCheckBox jCheckBox4;
    private JCheckBox jCheckBox5;
    private JCheckBox jCheckBox6;
    private JCheckBox jCheckBox7;
    private JCheckBox jCheckBox8;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    // End of variables declaration

    public PreferencesDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        // Must run before any checkbox is touched below, since it creates every component the
        // constructor sets.
        initComponents();

        Configuration configuration = Configuration.getInstance();
        // Each key defaults to false when absent, so a fresh configuration opens with all these
        // boxes clear.
        jCheckBox1.setSelected(configuration.getBooleanProperty("interface.mdi", false));
        jCheckBox2.setSelected(configuration.getBooleanProperty("interface.chat.coalesce", false));
        jCheckBox3.setSelected(configuration.getBooleanProperty("interface.positions.remember", false));
        jCheckBox5.setSelected(configuration.getBooleanProperty("interface.chat.send_button.show", false));
        jCheckBox6.setSelected(configuration.getBooleanProperty("interface.beep_on_message_receipt", false));
        boolean desktopShortcut = configuration.getBooleanProperty("interface.desktop_shortcut", false);
        boolean startupShortcut = configuration.getBooleanProperty("interface.start_at_login", false);
        try
        {
            // handleWindowsShortcuts never writes to the all-users Desktop folder. When
            // Interchange.lnk is present there, the box is shown ticked and disabled, and the
            // stored flag is not shown.
            File desktopCheck = new File(WindowsEnvironmentHelper.getEnvironmentVariable("ALLUSERSPROFILE") + "/Desktop/Interchange.lnk");
            if (desktopCheck.exists())
            {
                jCheckBox7.setSelected(true);
                jCheckBox7.setEnabled(false);
            } else {
                jCheckBox7.setSelected(desktopShortcut);
            }

            // Same rule for the all-users Startup folder: a shortcut present there forces the
            // login box on and locks it.
            File startupCheck = new File(WindowsEnvironmentHelper.getEnvironmentVariable("ALLUSERSPROFILE") + "/Start Menu/Programs/Startup/Interchange.lnk");
            if (startupCheck.exists())
            {
                jCheckBox8.setSelected(true);
                jCheckBox8.setEnabled(false);
            } else {
                jCheckBox8.setSelected(startupShortcut);
            }
        } catch (Exception | LinkageError e)
        {
            // do nothing
        }
        // A failure above, including a LinkageError from the environment helper, leaves any box
        // not yet set unticked. Shortcuts are then reconciled with the stored flags rather than
        // the box states, so the files follow the saved preferences each time the dialog is built.
        handleWindowsShortcuts(desktopShortcut, startupShortcut);
        
        // Selecting the box here also fires its item listener, and the explicit enable below gives
        // the same result: the folder button is usable only while logging is on.
        jCheckBox4.setSelected(configuration.getBooleanProperty("log", false));
        if (jCheckBox4.isSelected()) {
            jButton3.setEnabled(true);
        }
        // Read after the shortcut work so the field holds a value even when that block fails.
        directory = configuration.getProperty("log.directory", System.getProperty("user.home") + "/interchange/logs");


        setResizable(false);
    }

    /**
     * Centres the dialog on the screen before showing it. For example, a 1920x1080 screen and a
     * 400x300 dialog put the top-left corner at (760, 390). The size comes from pack() in
     * initComponents.
     */
    public void show() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = this.getSize();
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
        super.show();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jButton1 = new JButton();
        jButton2 = new JButton();
        jLabel2 = new JLabel();
        jPanel1 = new JPanel();
        jCheckBox1 = new JCheckBox();
        jCheckBox2 = new JCheckBox();
        jCheckBox3 = new JCheckBox();
        jComboBox1 = new JComboBox();
        jLabel1 = new JLabel();
        jCheckBox5 = new JCheckBox();
        jPanel2 = new JPanel();
        jButton3 = new JButton();
        jCheckBox4 = new JCheckBox();
        jCheckBox6 = new JCheckBox();
        jCheckBox7 = new JCheckBox();
        jCheckBox8 = new JCheckBox();
        jPanel3 = new JPanel();
        GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new GridBagLayout());

        // Closing from the title bar behaves like Cancel: nothing is written.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jButton1.setText("OK");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Bottom row is row 3: OK sits in column 2 and Cancel in column 1.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(24, 0, 8, 8);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(jButton1, gridBagConstraints);

        jButton2.setText("Cancel");
        // Keeps Cancel from being picked as the dialog's default button.
        jButton2.setDefaultCapable(false);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(24, 0, 8, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        getContentPane().add(jButton2, gridBagConstraints);

        // jLabel2 fills column 0 of the button row with weight 1.0, taking all spare width so both
        // buttons are pushed to the right edge.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jLabel2, gridBagConstraints);

        // The Interface panel stacks its checkboxes in rows 0 to 4, each spanning two columns.
        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new TitledBorder("Interface"));
        jCheckBox1.setText("Dock all windows (MDI)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jCheckBox1, gridBagConstraints);

        jCheckBox2.setText("Use only one window for all open chats");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jCheckBox2, gridBagConstraints);

        jCheckBox3.setText("Remember window positions");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jCheckBox3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 0, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        jLabel1.setText("Chat font:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        gridBagConstraints.anchor = GridBagConstraints.EAST;

        jCheckBox5.setText("Show a \"Send\" button in chat windows");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        jPanel1.add(jCheckBox5, gridBagConstraints);

        jCheckBox6.setText("Play a sound when messages are received");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(jCheckBox6, gridBagConstraints);

        // The Interface panel spans all three content columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 8, 0, 8);
        getContentPane().add(jPanel1, gridBagConstraints);

        jPanel2.setLayout(new GridBagLayout());

        jPanel2.setBorder(new TitledBorder("Logging"));
        jButton3.setText("...");
        // Disabled until logging is ticked; the constructor and the item listener enable it.
        jButton3.setEnabled(false);
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel2.add(jButton3, gridBagConstraints);

        jCheckBox4.setText("Log chats");
        // The listener keeps the folder button's enabled state equal to this box's selection.
        jCheckBox4.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jCheckBox4ItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 4, 4, 0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel2.add(jCheckBox4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 8, 0, 8);
        getContentPane().add(jPanel2, gridBagConstraints);

        // Matches any os.name containing windows in any case, so Windows 10 gives true and Linux
        // false; handleWindowsShortcuts repeats the same test.
        boolean onWindows = (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1);
        jPanel3.setLayout(new GridBagLayout());
        jPanel3.setBorder(new TitledBorder("Desktop"));
        
        jCheckBox7.setText("Show a shortcut to Interchange on the Desktop");
        // Reuses the constraints object already handed to the Logging panel. GridBagLayout keeps
        // its own copy at add time, so changing it here does not move that panel.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Off Windows, the two shortcut boxes are created and loaded but never shown, and the
        // Desktop panel is not added; OK still writes their states.
        if (onWindows)
        {
            jPanel3.add(jCheckBox7, gridBagConstraints);
        }

        jCheckBox8.setText("Start Interchange when you log in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 4, 4, 4);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        if (onWindows)
        {
            jPanel3.add(jCheckBox8, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(4, 8, 0, 8);
            getContentPane().add(jPanel3, gridBagConstraints);
        }        

        // Sizes the dialog to its contents; show() centres it using this size.
        pack();
    }

    /**
     * Seeds the chooser with the current directory only when it exists, is a directory, and is
     * both readable and writable; otherwise the chooser gets an empty start path. The filter
     * accepts only directories and replaces the accept-all choice.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }

            public String getDescription() {
                return "Directories/Folders";
            }
        };
        File checker = new File(directory);
        String location = "";
        if (checker.exists() && checker.isDirectory() && checker.canRead() && checker.canWrite()) {
            location = directory;
        }
        JFileChooser chooser = new JFileChooser(location);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(filter);
        chooser.addChoosableFileFilter(filter);

        int returnValue = chooser.showDialog(null, "Select Directory");
        // Only an approved selection changes the field; cancelling keeps the previous directory.
        // The canonical form resolves relative parts, so /home/u/logs/../chat is kept as
        // /home/u/chat.
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try {
                directory = file.getCanonicalPath();
            } catch (IOException ioe) {
                // When the path cannot be resolved, the error is reported under the branded
                // application name and the field keeps its old value.
                String applicationName =
                        BrandingUtilities.getString("branding/strings/application.name", "Interchange");
                JOptionPane.showMessageDialog(null, applicationName + " was unable to select the specified directory:\n" + ioe.getMessage(), applicationName + " Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Cancel drops every change: nothing is written to the configuration and no shortcut file is
     * touched.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        hide();
        dispose();
    }

    /**
     * Writes each checkbox as the string true or false, then applies side effects. Order matters:
     * handleWindowsShortcuts uses the new box states, and setModelPersistance reads log back from
     * the configuration, so it must follow the log write below.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        Configuration configuration = Configuration.getInstance();
        configuration.setProperty("interface.mdi", "" + jCheckBox1.isSelected());
        configuration.setProperty("interface.chat.coalesce", "" + jCheckBox2.isSelected());
        configuration.setProperty("interface.positions.remember", "" + jCheckBox3.isSelected());
        configuration.setProperty("interface.chat.send_button.show", "" + jCheckBox5.isSelected());
        configuration.setProperty("interface.beep_on_message_receipt", "" + jCheckBox6.isSelected());
        configuration.setProperty("interface.desktop_shortcut", "" + jCheckBox7.isSelected());
        configuration.setProperty("interface.start_at_login", "" + jCheckBox8.isSelected());
        handleWindowsShortcuts(jCheckBox7.isSelected(), jCheckBox8.isSelected());
        // Pushes the send-button setting to the WindowManager straight away.
        WindowManager.getInstance().toggleSendButton(jCheckBox5.isSelected());
        // The directory is written, and created if missing, only while logging is on. Turning
        // logging off leaves the previously stored directory in place.
        if (jCheckBox4.isSelected()) {
            configuration.setProperty("log", "true");
            configuration.setProperty("log.directory", directory);
            // Creates the directory together with any missing parents; an existing directory is
            // left as it is.
            new File(directory).mkdirs();
        } else {
            configuration.setProperty("log", "false");
        }
        ModelFactory.setModelPersistance(configuration.getBooleanProperty("log", false));
        // A failed store is swallowed, so the new values stay in the in-memory configuration for
        // this session but may not survive a restart.
        try {
            configuration.store();
        } catch (IOException ioe) {
            // ignored
        }
        // The dialog is hidden before the WindowManager reinitialises and is disposed only
        // afterwards.
        hide();
        WindowManager.getInstance().reinitialise();
        dispose();
    }

    private void jCheckBox4ItemStateChanged(ItemEvent evt) {
        if (jCheckBox4.isSelected()) {
            jButton3.setEnabled(true);
        } else {
            jButton3.setEnabled(false);
        }
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Copies or deletes the per-user Desktop and Startup shortcuts to match the two flags. It acts
     * only on Windows, and only when the source Interchange.lnk is between 1 and 16384 bytes.
     * Otherwise, for example with a missing or 20000-byte source, it changes nothing, deletions
     * included.
     */
    protected void handleWindowsShortcuts(boolean desktopShortcut, boolean startupShortcut)
    {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1)
        {
            try
            {
                File sourceFile = new File(System.getProperty("user.dir") + "/../Interchange.lnk");
                // A missing file reports length 0 and so falls outside the accepted range.
                int length = (int) sourceFile.length();
                int readLength = 0;
                if ((length > 0) && (length <= 16384) && (sourceFile.exists()))
                {
                    byte buffer[] = new byte[length];

                    FileInputStream in = new FileInputStream(sourceFile);
                    // A single read may return fewer bytes than asked for, so the loop keeps
                    // reading until the buffer is full or the stream ends.
                    for (int offset = 0; offset < length && (readLength = in.read(buffer, offset, length - offset)) != -1; offset += readLength);
                    in.close();

                    // The all-users copies are only checked here, never written or deleted.
                    File desktopCheck = new File(WindowsEnvironmentHelper.getEnvironmentVariable("ALLUSERSPROFILE") + "/Desktop/Interchange.lnk");
                    File startupCheck = new File(WindowsEnvironmentHelper.getEnvironmentVariable("ALLUSERSPROFILE") + "/Start Menu/Programs/Startup/Interchange.lnk");
                    // A copy goes into the user's folder only when it is wanted and no all-users
                    // copy exists. In every other case the user's copy is deleted, so with an
                    // all-users shortcut present the user's copy is removed even when the box is
                    // ticked.
                    if (!desktopCheck.exists() && desktopShortcut)
                    {
                        try
                        {
                            File destinationFile = new File(System.getProperty("user.home") + "/Desktop/Interchange.lnk");
                            FileOutputStream out = new FileOutputStream(destinationFile);
                            out.write(buffer);
                            out.close();
                        } catch (IOException ioe)
                        {
                            // A failed write is logged and does not stop the Startup shortcut from
                            // being handled.
                            System.err.println(ioe.getMessage());
                            ioe.printStackTrace();
                        }
                    } else {
                        File destinationFile = new File(System.getProperty("user.home") + "/Desktop/Interchange.lnk");
                        destinationFile.delete();
                    }
                    // Same rule for the Startup folder under user.home.
                    if (!startupCheck.exists() && startupShortcut)
                    {
                        try
                        {
                            File destinationFile = new File(System.getProperty("user.home") + "/Start Menu/Programs/Startup/Interchange.lnk");
                            FileOutputStream out = new FileOutputStream(destinationFile);
                            out.write(buffer);
                            out.close();
                        } catch (IOException ioe)
                        {
                            System.err.println(ioe.getMessage());
                            ioe.printStackTrace();
                        }
                    } else {
                        File destinationFile = new File(System.getProperty("user.home") + "/Start Menu/Programs/Startup/Interchange.lnk");
                        destinationFile.delete();
                    }
                }
            } catch (IOException ioe)
            {
                // Only a failure while opening or reading the source ends up here, since write
                // failures are caught inside; it skips both shortcuts.
                System.err.println(ioe.getMessage());
                ioe.printStackTrace();
            }
        }
    }
}
