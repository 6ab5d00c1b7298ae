/*
 * Lists Contact values by handing the default renderer each contact's identifier in place of the
 * object, keeping the usual selection look; every list element must be a non-null Contact for the
 * cast to succeed.
 */
package com.synorix.interchange.gui;

import com.synorix.interchange.Contact;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each contact in the list by its identifier.
 */
public class ContactListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, ((Contact) value).getIdentifier(), index,
                isSelected, cellHasFocus);
    }
}
