/*
 * Shows the user's contacts in a sorted Swing list, with menus and buttons to add, edit, delete
 * and chat with them, and a label that follows the connection state. Contacts are loaded at
 * construction from a text file under the user's home directory that holds alternating identifier
 * and mobile-number lines, and each change is written back to that file. Two maps index the same
 * Contact objects by identifier and by number, and the list model is rebuilt from the identifier
 * map after each change, so the list stays in key order. One shared instance is created lazily.
 * Its constructor starts a background thread that registers the panel as a Transceiver state
 * listener and, after a pause, asks the Transceiver to process cached deliveries, while chat,
 * update and delete actions call WindowManager to open, rename or close the matching chat panel.
 */
package com.synorix.interchange.gui;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.Contact;
import com.synorix.interchange.Transceiver;
import com.synorix.interchange.TransceiverStateListener;
import com.synorix.interchange.gui.activation.ActivationDialog;
import com.synorix.interchange.gui.activation.BrandingUtilities;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A container for all of the buddies in the user's list.
 */
public class ContactListPanel extends JPanel
    implements TransceiverStateListener
{

    /**
     * The single shared panel, created on the first getInstance call.
     */
    private static ContactListPanel instance;

    /**
     * Builds the panel on the first call, which also loads the contacts file and starts the
     * listener thread, and returns that same object on every later call.
     */
    public static ContactListPanel getInstance()
    {
        if (instance != null)
        {
            return instance;
        }
        instance = new ContactListPanel();
        return instance;
    }

    /**
     * Accepts either a contact name or a mobile number. The identifier map is tried first and the
     * number map second, and the result is null when neither holds the key. For example, a stored
     * number misses the identifier map, unless some identifier happens to equal it, and is then
     * found in msisdns.
     */
    public static Contact getContact(String identifier)
    {
        ContactListPanel instance = getInstance();

        Contact contact = (Contact) instance.identifiers.get(identifier);
        if (contact != null)
        {
            return contact;
        }

        return (Contact) instance.msisdns.get(identifier);
    }

    /**
     * The model shown by jList1. fillModel rebuilds it from identifiers, so its order follows the
     * TreeMap keys.
     */
    protected DefaultListModel model;
    /**
     * Contacts keyed by identifier. As a TreeMap it iterates in natural String order, which is
     * case-sensitive, so "Bob" sorts before "alice".
     */
    protected TreeMap identifiers;
    /**
     * The same Contact objects keyed by mobile number, updated together with identifiers on every
     * add, update and delete.
     */
    protected HashMap msisdns;

    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JList jList1;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    private JMenuItem jMenuItem6;
    private JMenuItem jMenuItem7;
    private JMenuItem jMenuItem8;
    private JMenuItem jMenuItem9;
    private JMenuItem jMenuItem10;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;

    /**
     * Creates new ContactListPanel
     */
    protected ContactListPanel()
    {
        // The components must exist before the model is attached and before the button constraints
        // are read further down.
        initComponents();

        model = new DefaultListModel();
        identifiers = new TreeMap();
        msisdns = new HashMap();
        BufferedReader in;
        try
        {
            in = new BufferedReader(new InputStreamReader
                (new FileInputStream(System.getProperty("user.home")
                    + "/interchange/contacts")));
            String line = "";
            // The file is read as pairs of lines, the identifier first and then the number. A
            // trailing odd line has no partner and is dropped. A later pair with a repeated
            // identifier or number replaces the earlier map entry. A missing or unreadable file
            // ends up in the catch below and leaves the list empty.
            while ((line = in.readLine()) != null)
            {
                String lineTwo = in.readLine();
                if ((line != null) && (lineTwo != null))
                {
                    Contact contact = new Contact(line, lineTwo);
                    identifiers.put(line, contact);
                    msisdns.put(lineTwo, contact);
                }
            }
            in.close();
        }
        catch (IOException ioe)
        {
        }

        fillModel(identifiers.values().iterator());
        jList1.setModel(model);

        // The Chat and add buttons share the same grid cell, row 2 spanning two columns, and the
        // add button is anchored west. Padding Chat on both sides by the add button's width plus
        // twice its 4-pixel left inset keeps the centred Chat button clear of it. For example, a
        // 30-pixel add button gives insets of 38 on each side. GridBagLayout.getConstraints
        // returns a copy, so setConstraints is needed for the change to take effect.
        GridBagConstraints constraints = ((GridBagLayout) getLayout()).getConstraints(jButton2);
        GridBagConstraints otherConstraints = ((GridBagLayout) getLayout()).getConstraints(jButton3);
        constraints.insets.left = jButton3.getPreferredSize().width + otherConstraints.insets.left * 2;
        constraints.insets.right = jButton3.getPreferredSize().width + otherConstraints.insets.left * 2;
        ((GridBagLayout) getLayout()).setConstraints(jButton2, constraints);
        // Pins the minimum size so GridBagLayout does not shrink the padded button below its
        // preferred size when the panel narrows.
        jButton2.setMinimumSize(jButton2.getPreferredSize());

        // Listener registration and the three-second wait run on their own thread, so the
        // constructor returns without waiting for them.
        Thread trigger = new Thread(new Trigger());
        trigger.start();
    }

    /**
     * Creates the popup menu, the menu bar, the list, both buttons and the status label. It
     * connects each listener to its handler method and places the components in a GridBagLayout.
     */
    private void initComponents()
    {
        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem3 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem5 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jMenuItem7 = new JMenuItem();
        jMenuItem8 = new JMenuItem();
        jMenuItem9 = new JMenuItem();
        jMenuItem10 = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList()
        {
            // The tooltip shows "identifier: number" only over an actual cell. locationToIndex
            // returns the nearest cell even for empty space below the last one, so the bounds
            // check is what rules that space out.
            public String getToolTipText(MouseEvent event)
            {
                int index = locationToIndex(event.getPoint());
                if (index != -1)
                {
                    if (getCellBounds(index, index).contains(event.getPoint()))
                    {
                        Contact under = (Contact) getModel().getElementAt(index);
                        return under.getIdentifier() + ": " + under.getMsisdn();
                    }
                }

                return null;
            }
        };
        jButton2 = new JButton();
        jButton3 = new JButton();
        jLabel1 = new JLabel();

        // Both popup items act on the currently selected contact, which the mouse-press handler
        // sets before the popup appears.
        jMenuItem1.setText("Update");
        jMenuItem1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem1ActionPerformed(evt);
            }
        }
        );

        jPopupMenu1.add(jMenuItem1);

        jMenuItem2.setText("Delete");
        jMenuItem2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem2ActionPerformed(evt);
            }
        }
        );

        jPopupMenu1.add(jMenuItem2);

        // The menu title comes from branding and falls back to the default name.
        jMenu1.setText(BrandingUtilities.getString("branding/strings/application.name", "Interchange"));
        jMenu1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenu1ActionPerformed(evt);
            }
        }
        );

        jMenuItem3.setText("Preferences");
        jMenuItem3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem3ActionPerformed(evt);
            }
        }
        );

        jMenu1.add(jMenuItem3);

        jMenuItem10.setText("Add Contact");
        jMenuItem10.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem10ActionPerformed(evt);
            }
        }
        );

        jMenu1.add(jMenuItem10);

        jMenu1.addSeparator();

        jMenuItem4.setText("Quit");
        jMenuItem4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem4ActionPerformed(evt);
            }
        }
        );

        jMenu1.add(jMenuItem4);

        jMenuBar1.add(jMenu1);

        jMenu2.setText("Help");
        jMenuItem9.setText("Open Help Site");
        jMenuItem9.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem9ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem9);

        jMenuItem7.setText("Activate");
        jMenuItem7.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem7ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem7);

        jMenu2.addSeparator();
        jMenuItem8.setText("View License");
        jMenuItem8.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem8ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem8);

        jMenuItem6.setText("About");
        jMenuItem6.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jMenuItem6ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem6);

        jMenuBar1.add(jMenu2);

        setLayout(new GridBagLayout());

        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setMinimumSize(new Dimension(150, 100));
        jScrollPane1.setPreferredSize(new Dimension(250, 350));
        // This listener forwards to a handler with an empty body.
        jScrollPane1.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                jScrollPane1MousePressed(evt);
            }
        }
        );

        // Single selection, because update, delete and chat each act on exactly one selected
        // contact.
        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A non-null tooltip registers the list with the tooltip manager, so the overridden
        // getToolTipText above is called.
        jList1.setToolTipText("");
        jList1.setCellRenderer(new ContactListCellRenderer());
        jList1.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                jList1ValueChanged(evt);
            }
        }
        );

        jList1.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent evt)
            {
                jList1MousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt)
            {
                jList1MouseReleased(evt);
            }

            public void mouseClicked(MouseEvent evt)
            {
                jList1MouseClicked(evt);
            }
        }
        );

        jScrollPane1.setViewportView(jList1);

        // The list occupies row 1 across both columns and takes all spare width and height.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        add(jScrollPane1, gridBagConstraints);

        jButton2.setText("Chat");
        jButton2.setIcon(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/chat_start.png")));
        jButton2.setToolTipText("Start a Chat");
        // When the configuration marks OS X, the button paints no content area, and the same
        // applies to the add button below.
        if (Configuration.getInstance().getBooleanProperty("is_os_x", false) == true)
        {
            jButton2.setContentAreaFilled(false);
        }
        // Chat starts disabled; jList1ValueChanged enables it once a contact is selected.
        jButton2.setEnabled(false);
        jButton2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton2ActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(4, 0, 4, 0);
        add(jButton2, gridBagConstraints);

        jButton3.setText("");
        jButton3.setIcon(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/add_contact.png")));
        jButton3.setToolTipText("Add a Contact");
        if (Configuration.getInstance().getBooleanProperty("is_os_x", false) == true)
        {
            jButton3.setContentAreaFilled(false);
        }
        jButton3.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton3ActionPerformed(evt);
            }
        }
        );

        // Same cell as Chat but anchored west; the constructor's padding on Chat keeps the two
        // from overlapping.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        add(jButton3, gridBagConstraints);

        // The label reads "Not Connected" until the first Transceiver callback changes it.
        jLabel1.setText("Not Connected");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(jLabel1, gridBagConstraints);
    }

    /**
     * The About dialog is modal, so show blocks until it closes. The temporary frame serves only
     * as an owner that carries the icon, and it is disposed once the dialog returns.
     */
    private void jMenuItem6ActionPerformed(ActionEvent evt)
    {
        JFrame haxor = new JFrame();
        haxor.setIconImage(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/about.png")).getImage()); // NOI18N
        AboutDialog dialog = new AboutDialog(haxor, true);
        dialog.show();
        haxor.dispose();
    }

    /**
     * Runs the activation dialog. On success it merges the branding configuration into
     * Configuration and stores it, then adds each branding contact pair, then reinitialises the
     * windows. An IOException in either step is caught and ends that step early, leaving any
     * earlier work in place.
     */
    private void jMenuItem7ActionPerformed(ActionEvent evt)
    {
        ActivationDialog activator = new ActivationDialog(null, true);
        activator.show();
        boolean activated = activator.activated();

        if (activated == true)
        {
            // activation was a success, incorporate any patches
            BrandingUtilities.getString("branding/strings/application.name", "Interchange");
            try
            {
                Properties configurationPatch = BrandingUtilities.getProperties("branding/configuration");
                if (configurationPatch != null)
                {
                    Configuration.getInstance().putAll(configurationPatch);
                }
                Configuration.getInstance().store();
            }
            catch (IOException ioe)
            {
            }

            try
            {
                // Uses the same two-line pair format as the contacts file. Each generateContact
                // call rebuilds the model and rewrites the contacts file.
                InputStream in = BrandingUtilities.getInputStream("branding/contacts");
                if (in != null)
                {
                    BufferedReader bin = new BufferedReader(new InputStreamReader(in));
                    ContactListPanel contacts = getInstance();
                    String line = "";
                    while ((line = bin.readLine()) != null)
                    {
                        String lineTwo = bin.readLine();
                        if ((line != null) && (lineTwo != null))
                        {
                            contacts.generateContact(line, lineTwo);
                        }
                    }
                }

            }
            catch (IOException ioe)
            {
            }
            // Runs after any successful activation, even if a branding step above stopped on an
            // IOException.
            WindowManager.getInstance().reinitialise();
        }
    }

    /**
     * The license dialog uses the same temporary-owner-frame pattern as About.
     */
    private void jMenuItem8ActionPerformed(ActionEvent evt)
    {
        JFrame haxor = new JFrame();
        haxor.setIconImage(new ImageIcon(getClass().getResource("/com/synorix/interchange/gui/resources/about.png")).getImage()); // NOI18N
        LicenseDialog dialog = new LicenseDialog(haxor, true);
        dialog.show();
        haxor.dispose();
    }

    /**
     * Any failure to open the help page in the browser is printed to standard error and otherwise
     * ignored.
     */
    private void jMenuItem9ActionPerformed(ActionEvent evt)
    {
        try
        {
            BrowserLauncher.openURL("http://www.help-site.example/interchange/help");
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The connection is closed before exiting, and System.exit runs even if disconnect throws.
     */
    private void jMenuItem4ActionPerformed(ActionEvent evt)
    {
        try
        {
            Transceiver.getInstance().disconnect();
        }
        catch (IOException ioe)
        {
            System.err.println("Unbind failed: " + ioe.getMessage());
            ioe.printStackTrace();
        }
        System.exit(0);
    }

    private void jMenuItem3ActionPerformed(ActionEvent evt)
    {
        // The dialog title is the branded application name followed by " Preferences".
        String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");
        PreferencesDialog dialog = new PreferencesDialog(null, applicationName + " Preferences", true);
        dialog.show();
    }

    private void jMenuItem10ActionPerformed(ActionEvent evt)
    {
        doAddContact();
    }

    private void jMenu1ActionPerformed(ActionEvent evt)
    {
    }

    private void jList1MouseReleased(MouseEvent evt)
    {
        maybeShowPopup(evt);
    }

    private void jScrollPane1MousePressed(MouseEvent evt)
    {
    }

    /**
     * Selects the cell under the pointer for any button, so a right-click popup acts on the
     * clicked contact. The popup check runs on both press and release because platforms differ on
     * which event reports isPopupTrigger.
     */
    private void jList1MousePressed(MouseEvent evt)
    {

        int index = jList1.locationToIndex(evt.getPoint());
        if (index != -1)
        {
            if (jList1.getCellBounds(index, index).contains(evt.getPoint()))
            {
                jList1.setSelectedIndex(index);
            }
        }

        maybeShowPopup(evt);
    }

    /**
     * Shows the popup only for a platform popup trigger that lands inside a real cell, not in
     * empty space below the list.
     */
    private void maybeShowPopup(MouseEvent e)
    {
        int index = jList1.locationToIndex(e.getPoint());
        if (e.isPopupTrigger() && index != -1)
        {
            if (jList1.getCellBounds(index, index).contains(e.getPoint()))
            {
                jPopupMenu1.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Reopens the update dialog until the user saves values with no clash or cancels, which the
     * dialog signals with a null field. Each retry starts again from the contact's original
     * values. The uniqueness check is case-insensitive against every other contact, checks the
     * name before the number, and skips number checks once any clash has been flagged. For
     * example, renaming a contact to "ann" while "Ann" exists shows the name error and reopens the
     * dialog.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt)
    {
        Contact selected = (Contact) jList1.getSelectedValue();
        boolean valid = false;
        String alias = selected.getIdentifier();
        String msisdn = selected.getMsisdn();
        while (valid == false)
        {
            UpdateContactDialog dialog = new UpdateContactDialog(null, true, alias, msisdn);
            dialog.show();
            String newAlias = dialog.alias();
            String newMsisdn = dialog.msisdn();
            if ((newAlias != null) && (newMsisdn != null))
            {
                // check for uniqueness
                Enumeration existing = model.elements();
                boolean problem = false;
                while (existing.hasMoreElements())
                {
                    Contact existant = (Contact) existing.nextElement();
                    // Skips the contact being edited, so keeping its own name or number does not
                    // count as a clash.
                    if (existant != selected)
                    {
                        if (existant.getIdentifier().equalsIgnoreCase(newAlias))
                        {
                            JOptionPane.showMessageDialog(this, "The contact name/alias that you entered is already present in your contact list, please choose another", "Could Not Update Contact", JOptionPane.ERROR_MESSAGE);
                            problem = true;
                        }
                        if (problem == false)
                        {
                            if (existant.getMsisdn().equalsIgnoreCase(newMsisdn))
                            {
                                JOptionPane.showMessageDialog(this, "The mobile number that you entered is already present in your contact list, please choose another", "Could Not Update Contact", JOptionPane.ERROR_MESSAGE);
                                problem = true;
                            }
                        }
                    }
                }

                if (problem == false)
                {
                    // The Contact is changed in place. Both maps are then re-keyed, removing the
                    // old keys saved before the loop, because the object no longer reports them.
                    selected.setIdentifier(newAlias);
                    selected.setMsisdn(newMsisdn);

                    valid = true;

                    identifiers.remove(alias);
                    identifiers.put(newAlias, selected);
                    msisdns.remove(msisdn);
                    msisdns.put(newMsisdn, selected);

                    // Rebuilt because a new name can move the contact to a different sorted
                    // position.
                    fillModel(identifiers.values().iterator());

                    storeContacts();

                    // WindowManager receives the old number to find any open chat panel, plus the
                    // new number and name to apply to it.
                    WindowManager.getInstance().updatePanel(msisdn, newMsisdn, newAlias);
                }
            }
            else
            {
                valid = true;
            }
        }

    }

    /**
     * Needs a selected row, which the press handler sets before the popup that offers Delete is
     * shown.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt)
    {
        int outcome = JOptionPane.showConfirmDialog(this, "Are you sure you wish to (permanently) remove this contact?", "Confirm Deletion", JOptionPane.YES_NO_OPTION);
        if (outcome == JOptionPane.YES_OPTION)
        {
            // The contact is read before removal because its name and number are needed to remove
            // the map keys and to find its chat panel.
            Contact contact = (Contact) model.elementAt(jList1.getSelectedIndex());
            identifiers.remove(contact.getIdentifier());
            msisdns.remove(contact.getMsisdn());
            model.removeElementAt(jList1.getSelectedIndex());

            // Written after the model change, since storeContacts saves whatever the model holds.
            storeContacts();

            WindowManager.getInstance().destroyPanel(contact.getMsisdn());
        }
    }

    private void jButton3ActionPerformed(ActionEvent evt)
    {
        doAddContact();
    }

    /**
     * Overwrites the contacts file from the model in list order, two lines per contact, in the
     * format the constructor reads, creating the directory first if it is absent. Write errors are
     * caught and ignored, so the list in memory and the file can differ afterwards.
     */
    protected void storeContacts()
    {
        PrintStream out;
        try
        {
            File checker = new File(System.getProperty("user.home") + "/interchange");
            if (checker.exists() == false)
            {
                if (checker.mkdirs() == false)
                {
                    // the directory could not be created; writing is attempted anyway
                }
            }
            else
            {
                if (!checker.isDirectory() || !checker.canWrite() || checker.canRead())
                {
                    // no action is taken here; writing is attempted anyway
                }
            }

            out = new PrintStream(new FileOutputStream
                (System.getProperty("user.home")
                + "/interchange/contacts"));
            Enumeration existing = model.elements();
            while (existing.hasMoreElements())
            {
                Contact existant = (Contact) existing.nextElement();
                out.println(existant.getIdentifier());
                out.println(existant.getMsisdn());
                out.flush();
            }
            out.close();
        }
        catch (IOException ioe)
        {
        }
    }

    /**
     * Opens or brings up the chat panel for the selected contact; with no selection nothing
     * happens.
     */
    private void jButton2ActionPerformed(ActionEvent evt)
    {
        Contact selected = (Contact) jList1.getSelectedValue();
        if (selected != null)
        {
            WindowManager.getInstance().getChatPanel(selected.getMsisdn(), selected.getIdentifier());
        }
    }

    /**
     * A left double-click inside a cell opens a chat. The press handler has already selected that
     * cell, so the selected value is the clicked contact. Any other click goes on to the popup
     * check.
     */
    private void jList1MouseClicked(MouseEvent evt)
    {
        if ((evt.getClickCount() == 2) && (evt.getButton() == MouseEvent.BUTTON1))
        {
            int index = jList1.locationToIndex(evt.getPoint());
            if (index != -1)
            {
                if (jList1.getCellBounds(index, index).contains(evt.getPoint()))
                {
                    Contact selected = (Contact) jList1.getSelectedValue();
                    WindowManager.getInstance().getChatPanel(selected.getMsisdn(), selected.getIdentifier());
                }
            }
        }
        else
        {
            maybeShowPopup(evt);
        }
    }

    /**
     * Keeps the Chat button enabled only while a contact is selected.
     */
    private void jList1ValueChanged(ListSelectionEvent evt)
    {
        int[] selectedIndices = jList1.getSelectedIndices();
        if (selectedIndices.length > 0)
        {
            jButton2.setEnabled(true);
        }
        else
        {
            jButton2.setEnabled(false);
        }
    }

    /**
     * The Transceiver calls these state methods once the Trigger thread has registered the panel;
     * each one only changes the status label text.
     */
    public void established()
    {
        jLabel1.setText("Connected");
    }

    public void failed(String reason)
    {
        jLabel1.setText("Not Connected");
    }

    public void lost(String reason)
    {
        jLabel1.setText("Not Connected");
    }

    public void underway()
    {
        jLabel1.setText("Connecting");
    }

    /**
     * The progress value and message are ignored, so every underway variant shows the same text.
     */
    public void underway(int percentage)
    {
        jLabel1.setText("Connecting");
    }

    public void underway(String message)
    {
        jLabel1.setText("Connecting");
    }

    public void underway(String message, int percentage)
    {
        jLabel1.setText("Connecting");
    }

    /**
     * Returns the menu bar built here so that a frame can install it; the panel does not install
     * it itself.
     */
    public JMenuBar getMenuBar()
    {
        return jMenuBar1;
    }

    /**
     * Adds a contact without any uniqueness check, so an existing name or number key is replaced
     * in its map. It then rebuilds the model, saves the file and returns the new contact.
     */
    public Contact generateContact(String identifier, String msisdn)
    {
        Contact fresh = new Contact(identifier, msisdn);
        msisdns.put(msisdn, fresh);
        identifiers.put(identifier, fresh);

        fillModel(identifiers.values().iterator());
        storeContacts();

        return fresh;
    }

    /**
     * Clears the model and adds the iterator's contacts in iteration order, then revalidates the
     * scroll pane so the list's layout is refreshed for the new rows.
     */
    protected void fillModel(Iterator contacts)
    {
        model.clear();

        while (contacts.hasNext())
        {
            Contact current = (Contact) contacts.next();
            model.addElement(current);
        }

        jScrollPane1.revalidate();
    }

    /**
     * Registers the listener before waiting, so state changes during or after cached-delivery
     * processing reach the label. An interrupt only ends the three-second wait early.
     */
    private class Trigger implements Runnable
    {
        public void run()
        {
            Transceiver.getInstance().addTransceiverStateListener(ContactListPanel.this);

            try
            {
                Thread.sleep(3000);
            }
            catch (InterruptedException ie)
            {
            }

            Transceiver.getInstance().processCachedDeliveries();
        }
    }

    /**
     * Works like the update loop, but each retry reopens the dialog with the values just entered
     * so they can be corrected. A null field means the user cancelled. For example, with "Ann"
     * already listed under number 555, entering a new contact with number 555 passes the name
     * check and fails the number check.
     */
    protected void doAddContact()
    {
        boolean valid = false;
        String alias = null;
        String msisdn = null;
        while (valid == false)
        {
            AddContactDialog dialog = new AddContactDialog(null, true, alias, msisdn);
            dialog.show();
            alias = dialog.alias();
            msisdn = dialog.msisdn();
            if ((alias != null) && (msisdn != null))
            {
                Contact fresh = new Contact(alias, msisdn);
                // check for uniqueness
                Enumeration existing = model.elements();
                boolean problem = false;
                while (existing.hasMoreElements())
                {
                    Contact existant = (Contact) existing.nextElement();
                    if (existant.getIdentifier().equalsIgnoreCase(alias))
                    {
                        JOptionPane.showMessageDialog(this, "The contact name/alias that you entered is already present in your contact list, please choose another", "Could Not Add Contact", JOptionPane.ERROR_MESSAGE);
                        problem = true;
                    }
                    if (problem == false)
                    {
                        if (existant.getMsisdn().equalsIgnoreCase(msisdn))
                        {
                            JOptionPane.showMessageDialog(this, "The mobile number that you entered is already present in your contact list, please choose another", "Could Not Add Contact", JOptionPane.ERROR_MESSAGE);
                            problem = true;
                        }
                    }
                }

                if (problem == false)
                {
                    // fillModel below rebuilds the model from the maps in sorted order and drops
                    // the element added here.
                    model.addElement(fresh);
                    valid = true;

                    msisdns.put(msisdn, fresh);
                    identifiers.put(alias, fresh);

                    fillModel(identifiers.values().iterator());
                    storeContacts();
                }
            }
            else
            {
                valid = true;
            }
        }
    }
}
