package com.synorix.interchange.gui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Accepts digits with an optional leading '+'; the first digit may not be zero.
 */
public class MsisdnDocument extends SizeLimitedDocument {

    /**
     * Create a MsisdnDocument with a size limit of 4 characters.
     */
    public MsisdnDocument() {
        super(4);
    }

    /**
     * Create a MsisdnDocument using the given content.
     *
     * @param existingContent  The document content.
     */
    public MsisdnDocument(AbstractDocument.Content existingContent) {
        super(existingContent);
    }

    /**
     * Creates a new MsisdnDocument with a given size limit.
     *
     * @param limit  The size limit.
     */
    public MsisdnDocument(int limit) {
        super(limit);
    }


    /**
     * Insert a string into the document.
     *
     *
     * @param offs                 The offset.
     * @param str                  The string.
     * @param attributes           The attributes.
     * @exception BadLocationException
     */
    public void insertString(int offs, String str, AttributeSet attributes)
                      throws BadLocationException {

        // A null insert is ignored rather than passed on.
        if (str == null) {
            return;
        }

        // Rejected characters are dropped silently, so an insert can shrink to an empty string.
        str = filter(offs, str);

        super.insertString(offs, str, attributes);
    }


    /**
     * Removes some content from the document.
     *
     * @param offs  The offset.
     * @param len   The number of characters to remove.
     * @exception BadLocationException
     */
    public void remove(int offs, int len) throws BadLocationException {
        super.remove(offs, len);
    }

    /**
     * Filters an msisdn (removes illegal chars) depending on the validation taking place for each position.
     * 
     * @param offset position of change (limits legality)
     * @param str String to filter
     * @return The filtered string
     */
    protected String filter(int offset, String str) {

        // Filter
        char[]       charArray = str.toCharArray();
        StringBuffer stringBuffer  = new StringBuffer(charArray.length);

        boolean hasPlus = false;
        try {
            // Whether a '+' already leads the text decides the rules for position 1; if the read
            // fails, it stays false.
            hasPlus = (getLength() >= 1 && getText(0, 1).equals("+"));
        }
        catch (BadLocationException e) {
            // ignore
        }

        // Nothing may go in front of a leading '+'.
        if (offset == 0 && hasPlus) {
            return "";
        }

        char current;

        for (int index = 0; index < charArray.length; ++index) {

            current = charArray[index];

            // Position 0 takes a '+' or 1-9.
            if (offset == 0 && !hasPlus) {

                if (current == '+' || (current >= '1' && current <= '9')) {

                    stringBuffer.append(current);
                }
            }
            else if (offset == 1){
                // After a '+' the first digit must be 1-9; without one, position 1 holds the
                // second digit and may be 0.
                if (hasPlus && current >= '1' && current <= '9') {
                    stringBuffer.append(current);
                }
                else if (!hasPlus && current >= '0' && current <= '9') {
                    stringBuffer.append(current);
                }
            }
            else {
                // From position 2 on, any digit is allowed.
                if (current >= '0' && current <= '9') {
                    stringBuffer.append(current);
                }
            }

            offset++;
        }

        return stringBuffer.toString();
    }

}
