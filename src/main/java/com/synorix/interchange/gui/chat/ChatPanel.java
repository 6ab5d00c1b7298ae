/*
 * Builds the body of a chat window for one phone number. A scrolling RenderPanel shows the
 * conversation held in a Model, and below it sit a text box with a counter of characters left and
 * an optional Send button. The constructor creates the Model, passes it to the RenderPanel and
 * registers it with the Transceiver under the number, so replies and delivery reports reach the
 * view through the model. Enter or the button calls sendMessage, which clears the box and passes
 * the text to Model.sendMessage. The document listener methods keep the counter and the button's
 * enabled state in step with the box's length, and unhook drops the Transceiver registration when
 * the frame closes.
 */
package com.synorix.interchange.gui.chat;

import com.synorix.interchange.Configuration;
import com.synorix.interchange.Transceiver;
import com.synorix.interchange.gui.SizeLimitedDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChatPanel
        extends JPanel
        implements DocumentListener {
    /**
     * Number the conversation is with. It keys the Transceiver registration, so changing it has to
     * go through setMsisdn.
     */
    protected String msisdn;
    protected String identifier;

    /**
     * Holds the conversation. It is built in the constructor from the starting number and shared
     * with renderPanel, which draws it.
     */
    protected Model model;
    protected RenderPanel renderPanel;

    /**
     * Listener for a top-level window, created with this panel and handed out by
     * getWindowActivationListener for the window to register.
     */
    protected WindowActivationListener activationListener;

    /**
     * Listener for an enclosing internal frame. It refocuses the text box when the frame opens or
     * activates, and calls unhook when the frame is closing.
     */
    protected InternalWindowActivationListener internalActivationListener;

    public ChatPanel(String msisdn, String identifier) {
        // Must run first, because it creates jPanel2, jButton2 and the text box that the rest of
        // the constructor uses.
        initComponents();

        // initComponents builds jButton2 but does not place it. It is added beside the input box
        // only when the configuration turns the Send button on, and the default is off.
        if (Configuration.getInstance().getBooleanProperty("interface.chat.send_button.show", false) && !jPanel2.isAncestorOf(jButton2)) {
            int rightPadding = 4;

            String osName = System.getProperty("os.name");
            // Mac OS X gets 16 pixels of right padding around the button instead of 4.
            if (osName.equalsIgnoreCase("mac os x")) {
                rightPadding = 16;
            }

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            // Column 1 puts the button to the right of the bordered input box, which sits in
            // column 0.
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(4, 0, 4, rightPadding);
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            jPanel2.add(jButton2, gridBagConstraints);
        } else if (jPanel2.isAncestorOf(jButton2)) {
            jPanel2.remove(jButton2);
        }

        this.msisdn = msisdn;
        this.identifier = identifier;

        // The model also registers itself with ModelFactory under this number.
        model = new Model(msisdn);
        renderPanel = new RenderPanel(model);

        jScrollPane1.setViewportView(renderPanel);

        // From here on, incoming messages and delivery reports for this number go to the model
        // until unhook or setMsisdn removes the registration.
        Transceiver.getInstance().addTransceiverListener(msisdn, model);

        this.setMinimumSize(new Dimension(300, 200));
        this.setPreferredSize(new Dimension(300, 200));

        jTextArea1.requestFocusInWindow();

        activationListener = new WindowActivationListener(this);
        internalActivationListener = new InternalWindowActivationListener(this);
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);

        jTextArea1.requestFocusInWindow();
    }

    /**
     * Called by the activation listeners, so focus returns to the text box whenever the frame
     * gains focus.
     */
    void triggerRequestFocusInWindow() {
        jTextArea1.requestFocusInWindow();
    }

    /**
     * Drops the Transceiver registration for the current number. The internal frame listener calls
     * this when the frame is closing, and the model keeps its contents.
     */
    void unhook() {
        Transceiver.getInstance().removeTransceiverListener(msisdn);
    }

    public WindowActivationListener getWindowActivationListener() {
        return activationListener;
    }

    public InternalWindowActivationListener getInternalWindowActivationListener() {
        return internalActivationListener;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jButton2 = new JButton();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextArea1 = new JTextArea(3, 25);
        jButton2.setText("Send");
        // Starts disabled because the box starts empty. The document listener methods enable it
        // once text is present.
        jButton2.setEnabled(false);
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        setLayout(new GridBagLayout());

        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Because the vertical bar is always shown, the viewport width stays the same whether or
        // not the conversation overflows.
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setViewportBorder(new EmptyBorder(new Insets(2, 2, 2, 2)));
        jScrollPane1.setBackground(Color.WHITE);
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        add(jScrollPane1, gridBagConstraints);

        jPanel2.setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        // The bordered jPanel1 holds both the text area and the counter label, so the two look
        // like one text field.
        jPanel1.setBorder((Border) UIManager.get("TextField.border"));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // Starts at the full 160 characters left. The document listener methods rewrite it on
        // every change.
        jLabel1.setText("160");
        jLabel1.setMaximumSize(new Dimension(32, 16));
        jLabel1.setMinimumSize(new Dimension(32, 16));
        jLabel1.setPreferredSize(new Dimension(32, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabel1, gridBagConstraints);

        // The document is built with a size of 160, which matches the counter's starting value.
        jTextArea1.setDocument(new SizeLimitedDocument(160));
        jTextArea1.setFont(new Font("Dialog", 0, 12));
        jTextArea1.setLineWrap(true);
        jTextArea1.setRows(1);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // Added after setDocument so that it listens to the size-limited document rather than the
        // default document it replaced.
        jTextArea1.getDocument().addDocumentListener(this);
        jTextArea1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextArea1KeyPressed(evt);
            }
        });

        jTextArea1.requestDefaultFocus();

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jTextArea1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        jPanel2.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // jPanel2 spans the full width under the conversation but takes no extra height, so
        // resizing the panel grows only the conversation area.
        add(jPanel2, gridBagConstraints);

    }//GEN-END:initComponents

    private void jTextArea1KeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTextArea1KeyPressed
        // Shift+Enter appends a line break to the end of the text instead of sending, and the
        // event is left unconsumed.
        if ((evt.getKeyCode() == KeyEvent.VK_ENTER) && ((evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0)) {
            jTextArea1.setText(jTextArea1.getText() + "\n");
        } else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            sendMessage();
            evt.consume();
        }

    }//GEN-LAST:event_jTextArea1KeyPressed

    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        sendMessage();
    }//GEN-LAST:event_jButton2ActionPerformed

    protected void sendMessage() {
        String message = jTextArea1.getText();
        // Empty text sends nothing and leaves the box and the button as they are.
        if (message.length() > 0) {
            // Clearing the box fires removeUpdate, which disables the button and resets the
            // counter to 160 before the message goes out.
            jTextArea1.setText("");

            // Uses the current number, so after setMsisdn messages go to the new number.
            model.sendMessage(message, msisdn);
            jButton2.setEnabled(false);
        }
    }

    /**
     * Empties the model's entries and its maps of unacknowledged sends, as well as the input box.
     * Reports that arrive later for earlier sends then match nothing.
     */
    public void reset() {
        model.clear();
        jTextArea1.setText("");
    }

    /**
     * Attribute changes leave the length as it is, yet the button and counter are still refreshed
     * the same way.
     */
    public void changedUpdate(DocumentEvent e) {
        // Send is enabled only while the box holds at least one character.
        if (e.getDocument().getLength() > 0) {
            jButton2.setEnabled(true);
        } else {
            jButton2.setEnabled(false);
        }

        // Shows the characters left out of 160. With 25 characters typed, the label reads 135.
        jLabel1.setText("" + (160 - e.getDocument().getLength()));
    }

    /**
     * Same refresh as changedUpdate, run for typed or pasted text.
     */
    public void insertUpdate(DocumentEvent e) {
        if (e.getDocument().getLength() > 0) {
            jButton2.setEnabled(true);
        } else {
            jButton2.setEnabled(false);
        }

        jLabel1.setText("" + (160 - e.getDocument().getLength()));
    }

    /**
     * Same refresh, run for deletions, including the clear in sendMessage.
     */
    public void removeUpdate(DocumentEvent e) {
        if (e.getDocument().getLength() > 0) {
            jButton2.setEnabled(true);
        } else {
            jButton2.setEnabled(false);
        }

        jLabel1.setText("" + (160 - e.getDocument().getLength()));
    }

    /**
     * Adds or removes the Send button at runtime. revalidate makes the already-shown jPanel2 lay
     * out again. When the button is already as asked, only the revalidate runs.
     */
    public void toggleSendButton(boolean toggle) {
        // Uses the same constraints as the constructor, so the button lands in the same spot
        // whether it is shown at start or added later.
        if (toggle && !jPanel2.isAncestorOf(jButton2)) {
            int rightPadding = 4;

            String osName = System.getProperty("os.name");
            if (osName.equalsIgnoreCase("mac os x")) {
                rightPadding = 16;
            }

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(4, 0, 4, rightPadding);
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            jPanel2.add(jButton2, gridBagConstraints);
        } else if (!toggle && jPanel2.isAncestorOf(jButton2)) {
            jPanel2.remove(jButton2);
        }

        jPanel2.revalidate();
    }

    public String msisdn() {
        return msisdn;
    }

    /**
     * Moves the Transceiver registration from the old number to the new one, and does nothing if
     * the number is the same. The model keeps the number it was built with, which names its
     * ModelFactory entry and its log file.
     */
    public void setMsisdn(String msisdn) {
        if (!this.msisdn.equals(msisdn)) {
            Transceiver.getInstance().removeTransceiverListener(this.msisdn);
            this.msisdn = msisdn;
            Transceiver.getInstance().addTransceiverListener(this.msisdn, model);
        }
    }

    public String identifier() {
        return identifier;
    }

    /**
     * Only stores the value; within this panel it is read back only through identifier().
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    //GEN-BEGIN:variables
    private JButton jButton2;
    /**
     * Counter of characters left, rewritten by the document listener methods.
     */
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Message input. Its key listener and document listener are attached in initComponents.
     */
    private JTextArea jTextArea1;
    //GEN-END:variables

}
