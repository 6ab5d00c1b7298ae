package com.synorix.interchange.gui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class provides a simple document that limits the number of characters permitted to be put
 * into it. This allows data to be easily written into the document up to the maximum length and then, when the
 * maximum length is exceeded, the data written will simply be truncated.
 */
public class SizeLimitedDocument extends PlainDocument {

    /** Text character count. */
    private int textLength;
    /** Maximum permitted character count. */
    private int maxTextLength;

    /**
     * With the default limit of 0, any non-empty string is cut to an empty one.
     */
    public SizeLimitedDocument() {
        super();
        textLength = 0;
        maxTextLength = 0;
    }

    public SizeLimitedDocument(AbstractDocument.Content content) {
        super(content);
        // The count starts from the supplied content's length, less the implied newline that
        // every content holds; the limit is still 0.
        textLength = content.length() - 1;
        maxTextLength = 0;
    }

    /**
     * Create a new SizeLimitedDocument limited in size to the specified number of character bytes.
     *
     * @param maxLength The maximum size the document will be permitted to grow to in bytes (characters).
     */
    public SizeLimitedDocument(int maxLength) {
        super();
        textLength = 0;
        maxTextLength = maxLength;
    }

    public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
        if (string == null) {
            return;
        }

        // Simply increment our character count by the size of the string and test againt our size limit
        int oldLength = textLength;
        // The count is kept separately from the document's own length, so every insert and remove
        // must update it.
        textLength += string.length();
        if (textLength > maxTextLength) {
            // If we are going to exceed our size limit then truncate the string first
            string = string.substring(0, maxTextLength - oldLength);
            textLength = maxTextLength;
        }

        // Pass the possibly truncated string on
        super.insertString(offset, string, attributes);
    }

    public void remove(int offset, int length) throws BadLocationException {
        // We can simply decrease our finite total by however many characters we removed
        textLength -= length;
        super.remove(offset, length);
    }
}
