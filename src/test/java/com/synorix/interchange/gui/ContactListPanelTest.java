/*
 * Drives the contacts window built from a contacts file written before the class runs, which lists
 * three contacts out of name order. One test expects the list sorted by name with a
 * name-and-number tooltip. The other works the add dialog, the right-click Update and Delete
 * items, and the Interchange menu's Add Contact with Cancel, checking both the list model and the
 * file. The file is expected to hold each contact as a name line followed by its number line, in
 * name order. Both tests share the static list and the WindowManager singleton.
 */
package com.synorix.interchange.gui;

import static com.synorix.interchange.Gui.all;
import static com.synorix.interchange.Gui.answer;
import static com.synorix.interchange.Gui.anywhere;
import static com.synorix.interchange.Gui.click;
import static com.synorix.interchange.Gui.find;
import static com.synorix.interchange.Gui.later;
import static com.synorix.interchange.Gui.onEdt;
import static com.synorix.interchange.Gui.waitFor;
import static com.synorix.interchange.Gui.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synorix.interchange.Contact;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.GapContent;

import org.junit.BeforeClass;
import org.junit.Test;

public class ContactListPanelTest {

    /**
     * Read back as alternating name and number lines.
     */
    private static final File CONTACTS = new File(System.getProperty("user.home"), "interchange/contacts");

    private static JList list;

    /**
     * Captured right after loading, before the other test can change the list, since JUnit does
     * not fix test order.
     */
    private static List<String> loaded;

    @BeforeClass
    public static void showContacts() throws Exception {
        com.synorix.interchange.Gui.freshHome();
        // Written as Zed, Amy, Max so sorting on load can be seen.
        Files.write(CONTACTS.toPath(), Arrays.asList("Zed", "447700900003", "Amy", "447700900001", "Max", "447700900002"));
        onEdt(() -> WindowManager.getInstance().reinitialise());
        list = all(window("Interchange: Contacts"), JList.class).get(0);
        loaded = names();
    }

    /**
     * Reads each Contact's identifier from the list model in display order.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(((Contact) list.getModel().getElementAt(i)).getIdentifier());
        }
        return names;
    }

    /** Fills the showing contact dialog and presses OK. */
    private static void enter(String title, String name, String number) throws Exception {
        Window dialog = window(title);
        // In tree order the first field takes the name and the second the number.
        List<JTextField> fields = all(dialog, JTextField.class);
        onEdt(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText(number);
        });
        click(dialog, "OK");
    }

    private static void popup(String name, String item) throws Exception {
        // Cell bounds of the named contact's row; the press goes 5 px in from its left and halfway
        // down it.
        Rectangle row = list.getCellBounds(names().indexOf(name), names().indexOf(name));
        Point at = new Point(row.x + 5, row.y + row.height / 2);
        // A right-button press flagged as a popup trigger, dispatched on the event thread, so the
        // list opens its context menu.
        onEdt(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                at.x, at.y, 1, true, MouseEvent.BUTTON3)));
        // The popup menu may sit in its own window, so every showing window is searched.
        JMenuItem menuItem = anywhere(JMenuItem.class, item);
        // Clicked with invokeLater because the item can open a modal dialog.
        later(() -> menuItem.doClick());
    }

    private static List<String> file() throws Exception {
        return Files.readAllLines(CONTACTS.toPath());
    }

    @Test
    public void loadsTheContactsFileSortedByName() throws Exception {
        assertEquals(Arrays.asList("Amy", "Max", "Zed"), loaded);
        Rectangle row = list.getCellBounds(0, 0);
        // The tooltip for a point inside the first row is expected as name, colon and number.
        assertEquals("Amy: 447700900001", list.getToolTipText(new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0,
                row.x + 5, row.y + 2, 0, false)));
    }

    @Test
    public void addsUpdatesAndDeletesContactsRefusingClashesAndEmptyFields() throws Exception {
        // The Add button is found by its tooltip; if several match, the last one is kept.
        JButton add = null;
        for (JButton button : all(list.getTopLevelAncestor(), JButton.class)) {
            if ("Add a Contact".equals(button.getToolTipText())) {
                add = button;
            }
        }
        // A final copy so the lambda can use it.
        JButton addButton = add;
        later(() -> addButton.doClick());

        // Nothing goes in front of a number's leading '+'; a document built on content starts empty.
        JTextField number = all(window("Add Contact"), JTextField.class).get(1);
        // With the caret before the '+', typing "5" is expected to be refused, leaving "+44".
        onEdt(() -> {
            number.setText("+44");
            number.setCaretPosition(0);
            number.replaceSelection("5");
        });
        assertEquals("+44", number.getText());
        MsisdnDocument fromContent = new MsisdnDocument(new GapContent());
        fromContent.insertString(0, "4", null);
        assertEquals(0, fromContent.getLength());
        // An empty name is refused first, even with a free number.
        enter("Add Contact", "", "447700900009");
        assertEquals("Please enter a name for the contact", answer(JOptionPane.OK_OPTION));
        // "amy" is expected to clash with "Amy", so the name check ignores case.
        enter("Add Contact", "amy", "447700900009");
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("The contact name/alias that you entered is already present"));
        // This number belongs to Max, so the number clash is reported.
        enter("Add Contact", "Bob", "447700900002");
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("The mobile number that you entered is already present"));
        enter("Add Contact", "Bob", "447700900004");
        waitFor("Bob to be added", () -> names().contains("Bob"));
        // After the add the whole file is rewritten in name order, Bob's pair sitting between Amy
        // and Max.
        waitFor("the file to list Bob", () -> file().equals(Arrays.asList("Amy", "447700900001", "Bob",
                "447700900004", "Max", "447700900002", "Zed", "447700900003")));

        popup("Bob", "Update");
        // 447700900004 is Bob's own number, so only the name clash with Max is expected.
        enter("Update Contact", "Max", "447700900004");
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("The contact name/alias that you entered is already present"));
        // The dialog stays open after a refusal, so the corrected values go into the same window.
        enter("Update Contact", "Bobby", "447700900005");
        waitFor("Bob to be renamed", () -> names().contains("Bobby"));
        assertEquals(Arrays.asList("Amy", "Bobby", "Max", "Zed"), names());
        waitFor("the file to list Bobby", () -> file().size() == 8
                && file().subList(2, 4).equals(Arrays.asList("Bobby", "447700900005")));

        popup("Zed", "Delete");
        // Delete asks for confirmation, answered yes.
        answer(JOptionPane.YES_OPTION);
        waitFor("Zed to be deleted", () -> !names().contains("Zed"));
        waitFor("the file to lose Zed", () -> file().size() == 6 && !file().contains("Zed"));

        JMenu menu = find(list.getTopLevelAncestor(), JMenu.class, "Interchange");
        // The item is found in the menu's popup without opening the menu.
        JMenuItem menuItem = find(menu.getPopupMenu(), JMenuItem.class, "Add Contact");
        later(() -> menuItem.doClick());
        click(window("Add Contact"), "Cancel");
        // Nothing changes after Cancel, so there is no event to wait for; a fixed pause precedes
        // checking that the list is unchanged.
        Thread.sleep(300);
        assertEquals(Arrays.asList("Amy", "Bobby", "Max"), names());
    }
}
