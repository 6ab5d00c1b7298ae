package com.synorix.interchange.gui;

import java.awt.Frame;

/**
 * The contact dialog, titled for changing an existing contact.
 */
public class UpdateContactDialog extends AddContactDialog {

    public UpdateContactDialog(Frame parent, boolean modal, String alias, String msisdn) {
        super(parent, modal, alias, msisdn);
        setTitle("Update Contact");
    }
}
