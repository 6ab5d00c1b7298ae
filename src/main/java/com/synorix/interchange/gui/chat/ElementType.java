/*
 * A fixed set of message states, each with a name, a char code and the colour it is drawn in. Code
 * can compare instances by identity, and getInstance turns a stored code back into its constant.
 */
package com.synorix.interchange.gui.chat;

import java.awt.Color;
import java.io.Serializable;

final class ElementType
        implements Serializable {
    /**
     * Pending is the state of a send awaiting reports. Model later moves it to delivered or
     * undeliverable.
     */
    public static final ElementType OUTBOUND_PENDING = new ElementType("OUTBOUND_PENDING", (char) 0, new Color(221, 221, 221));
    public static final ElementType OUTBOUND_DELIVERED = new ElementType("OUTBOUND_DELIVERED", (char) 1, new Color(136, 204, 255));
    public static final ElementType OUTBOUND_UNDELIVERABLE = new ElementType("OUTBOUND_UNDELIVERABLE", (char) 2, new Color(187, 46, 49));
    public static final ElementType INBOUND = new ElementType("INBOUND", (char) 3, new Color(255, 255, 255));

    protected String type;
    final public char constant;
    final public Color colour;

    protected ElementType(String type, char constant, Color colour) {
        this.type = type;
        this.constant = constant;
        this.colour = colour;
    }

    /**
     * Maps a code back to its constant: (char) 2 gives OUTBOUND_UNDELIVERABLE, and any code above
     * 3 gives null.
     */
    public static ElementType getInstance(char value) {
        switch (value) {
        case 0:
            return OUTBOUND_PENDING;
        case 1:
            return OUTBOUND_DELIVERED;
        case 2:
            return OUTBOUND_UNDELIVERABLE;
        case 3:
            return INBOUND;
        default:
            return null;
        }
    }

    /**
     * toString adds the class prefix, while toShortString returns only the name.
     */
    public String toString() {
        return "ElementType." + type;
    }

    public String toShortString() {
        return type;
    }
}
