/*
 * Keeps one conversation's entries in order and follows each sent message through its reports,
 * telling every ModelListener when an entry is added or changes. sendMessage transmits through the
 * Transceiver, which returns a sequence number. messageTransmitted then links that sequence to a
 * message id, and messageDelivered or messageFailed settle the entry by that id. When logging is
 * on, received and delivered messages are appended to a text file named after the identifier and
 * the model's creation time. Methods touching shared state are synchronized, and listeners are
 * called while the lock is held.
 */
package com.synorix.interchange.gui.chat;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.Transceiver;
import com.synorix.interchange.TransceiverListener;
import com.synorix.interchange.gui.ContactListPanel;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

class Model
        implements TransceiverListener {
    protected HashSet listeners;
    protected LinkedList elements;
    /**
     * Sent entries waiting for messageTransmitted, keyed by the transmit sequence number written
     * as a string.
     */
    protected HashMap submissions;
    /**
     * Transmitted entries waiting for a delivery report, keyed by message id.
     */
    protected HashMap pending;
    /**
     * Time of the last entry that showed its timestamp. It starts at 0.
     */
    protected long lastTimeStamp;

    protected String identifier;
    protected boolean persisting;
    /**
     * Creation time of the model, used in the log file name so that each model writes its own
     * file.
     */
    protected long timeStamp;

    public Model(String identifier) {
        listeners = new HashSet();
        elements = new LinkedList();
        submissions = new HashMap();
        pending = new HashMap();

        this.identifier = identifier;
        timeStamp = System.currentTimeMillis();

        // Logging starts as the configuration's "log" flag says, off by default, and setPersist
        // can change it later.
        persisting = Configuration.getInstance().getBooleanProperty("log", false);

        ModelFactory.addInstance(identifier, this);
    }

    public synchronized void addListener(ModelListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(ModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are not told of the clear.
     */
    public synchronized void clear() {
        elements.clear();
        submissions.clear();
        pending.clear();
    }

    public synchronized void sendMessage(String message, String msisdn) {
        Element element = null;
        int sequence = 0;

        try {
            sequence = Transceiver.getInstance().transmit(message, "ISO-8859-1", msisdn);

            // Only a successful transmit creates a pending entry and registers it in submissions.
            element = new Element(ElementType.OUTBOUND_PENDING, "You", message);

            submissions.put("" + sequence, element);
        } catch (IOException ioe) {
            // The message never left, so it is undeliverable at once and awaits no response.
            element = new Element(ElementType.OUTBOUND_UNDELIVERABLE, "You", message);
        }

        // Shows the timestamp on the first entry, or when more than 5 minutes (300000 ms) have
        // passed since the previous entry or since the last shown timestamp. For example, with a
        // stamp shown at minute 0 and entries at minutes 4 and 8, the entry at 8 shows a stamp
        // because 8 > 0 + 5, even though 8 < 4 + 5.
        if (elements.size() == 0 || element.timeStamp() > ((Element) elements.getLast()).timeStamp() + (5 * 60 * 1000) || element.timeStamp() > lastTimeStamp + (5 * 60 * 1000)) {
            element.showTimeStamp(true);
            lastTimeStamp = element.timeStamp();
        }

        // A sent message is not logged here. It is written when it is delivered.
        elements.add(element);

        Iterator targets = listeners.iterator();
        while (targets.hasNext()) {
            ModelListener target = (ModelListener) targets.next();

            target.elementAdded(element);
        }
    }

    public synchronized void messageReceived(String msisdn, String message, String encoding) {
        // The sender label joins the contact's identifier from ContactListPanel with the number in
        // parentheses.
        String identifier = ContactListPanel.getInstance().getContact(msisdn).getIdentifier();

        Element element = new Element(ElementType.INBOUND, identifier + " (" + msisdn + ")", message);

        if (elements.size() == 0 || element.timeStamp() > ((Element) elements.getLast()).timeStamp() + (5 * 60 * 1000) || element.timeStamp() > lastTimeStamp + (5 * 60 * 1000)) {
            element.showTimeStamp(true);
            lastTimeStamp = element.timeStamp();
        }

        elements.add(element);

        // Logged before listeners are told. persist does nothing while logging is off.
        persist(element);

        Iterator targets = listeners.iterator();
        while (targets.hasNext()) {
            ModelListener target = (ModelListener) targets.next();

            target.elementAdded(element);
        }

        // Beeps only if the configuration turns this on; the default is off.
        if (Configuration.getInstance().getBooleanProperty("interface.beep_on_message_receipt", false)) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public synchronized void messageTransmitted(String msisdn, int sequence, String messageId) {
        // A sequence that is not in submissions, because it was already handled or removed by
        // clear, is ignored.
        Element element = (Element) submissions.get("" + sequence);

        if (element != null) {
            submissions.remove("" + sequence);

            // A null message id marks the entry undeliverable at once. Otherwise the entry waits
            // in pending for a delivery report, and listeners are told in both cases.
            if (messageId == null) {
                element.setType(ElementType.OUTBOUND_UNDELIVERABLE);
            } else {
                pending.put(messageId, element);
            }

            Iterator targets = listeners.iterator();
            while (targets.hasNext()) {
                ModelListener target = (ModelListener) targets.next();

                target.elementUpdated(element);
            }
        }
    }

    public synchronized void messageDelivered(String msisdn, String messageId) {
        // Ids that are not in pending are ignored.
        Element element = (Element) pending.get(messageId);

        if (element != null) {
            pending.remove(messageId);
            element.setType(ElementType.OUTBOUND_DELIVERED);

            // Outbound text is logged only here, on delivery.
            persist(element);

            Iterator targets = listeners.iterator();
            while (targets.hasNext()) {
                ModelListener target = (ModelListener) targets.next();

                target.elementUpdated(element);
            }
        }
    }

    public synchronized void messageFailed(String msisdn, String messageId, String error) {
        Element element = (Element) pending.get(messageId);

        if (element != null) {
            pending.remove(messageId);
            element.setType(ElementType.OUTBOUND_UNDELIVERABLE);

            Iterator targets = listeners.iterator();
            while (targets.hasNext()) {
                ModelListener target = (ModelListener) targets.next();

                target.elementUpdated(element);
            }
        }
    }

    /**
     * Iterates the model's own list, not a copy.
     */
    public synchronized Iterator iterator() {
        return elements.iterator();
    }

    public synchronized int size() {
        return elements.size();
    }

    public synchronized Element get(int index) {
        return (Element) elements.get(index);
    }

    /**
     * Turning logging on writes every entry not yet logged, whatever its state, to the same file
     * that persist appends to. Turning it off only stops later writes.
     */
    public synchronized void setPersist(boolean persist) {
        persisting = persist;

        if (persisting) {
            try {
                // The file is log.directory/identifier_creationTime.txt, opened for appending.
                File output = new File(Configuration.getInstance().getProperty("log.directory") + "/" + identifier + "_" + timeStamp + ".txt");
                PrintStream out = new PrintStream(new FileOutputStream(output, true));

                Iterator elementI = elements.iterator();
                while (elementI.hasNext()) {
                    Element current = (Element) elementI.next();

                    if (!current.isPersisted()) {
                        // Each entry is written as "originator said:", then the text indented by
                        // two spaces, then a blank line.
                        out.println(current.originator() + " said:\n  " + current.message() + "\n");
                        current.setPersisted(true);
                    }
                }

                out.flush();
                out.close();
            } catch (IOException ioe) {
                // If the file cannot be opened, the error is printed and no entry is marked, so a
                // later setPersist(true) tries them again.
                System.err.println(ioe.getMessage());
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Appends one entry in the same format and marks it as logged. It does nothing while logging
     * is off.
     */
    private void persist(Element element) {
        if (persisting) {
            try {
                File output = new File(Configuration.getInstance().getProperty("log.directory") + "/" + identifier + "_" + timeStamp + ".txt");
                PrintStream out = new PrintStream(new FileOutputStream(output, true));

                out.println(element.originator() + " said:\n  " + element.message() + "\n");
                out.flush();

                out.close();

                element.setPersisted(true);
            } catch (IOException ioe) {
                System.err.println(ioe.getMessage());
                ioe.printStackTrace();
            }
        }
    }
}
