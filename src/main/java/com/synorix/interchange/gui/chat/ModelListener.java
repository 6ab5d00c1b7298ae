/*
 * Told by Model of each entry added and each entry whose state changed.
 */
package com.synorix.interchange.gui.chat;

interface ModelListener {
    void elementAdded(Element element);
    
    void elementUpdated(Element element);
}
