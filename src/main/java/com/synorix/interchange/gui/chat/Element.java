/*
 * Holds one chat entry: its sender label, its text, its delivery state and its creation time, plus
 * whether the timestamp is shown. It also carries layout data (height, y position and wrapped
 * lines) and a flag that Model sets once the entry has been written to the conversation log.
 */
package com.synorix.interchange.gui.chat;

import java.util.Iterator;
import java.util.LinkedList;

class Element {
    long timeStamp;
    ElementType type;
    String originator;
    String message;
    boolean showTimeStamp;

    /**
     * Layout values set through the setters. They start at 0, with an empty line list.
     */
    int height;
    int y;
    LinkedList lines;

    /**
     * Set by Model after writing the entry to the log, so that setPersist does not write it a
     * second time.
     */
    boolean persisted;

    /**
     * Used for live messages. The entry is stamped with the current time, and its timestamp stays
     * hidden until Model decides to show it.
     */
    public Element(ElementType type, String originator, String message) {
        timeStamp = System.currentTimeMillis();
        this.type = type;
        this.originator = originator;
        this.message = message;
        showTimeStamp = false;

        lines = new LinkedList();

        persisted = false;
    }

    /**
     * Used for entries with a known time. The timestamp is shown by default.
     */
    public Element(long timeStamp, ElementType type, String originator, String message) {
        this.timeStamp = timeStamp;
        this.type = type;
        this.originator = originator;
        this.message = message;
        showTimeStamp = true;

        lines = new LinkedList();

        persisted = false;
    }

    public long timeStamp() {
        return timeStamp;
    }

    public String originator() {
        return originator;
    }

    public String message() {
        return message;
    }

    public void setType(ElementType type) {
        this.type = type;
    }

    public ElementType type() {
        return type;
    }

    public boolean showTimeStamp() {
        return showTimeStamp;
    }

    public void showTimeStamp(boolean showTimeStamp) {
        this.showTimeStamp = showTimeStamp;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int height() {
        return height;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int y() {
        return y;
    }

    /**
     * Replaces the list, so lineIterator walks whichever list was set last.
     */
    public void setLines(LinkedList lines) {
        this.lines = lines;
    }

    public Iterator lineIterator() {
        return lines.iterator();
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }
}
