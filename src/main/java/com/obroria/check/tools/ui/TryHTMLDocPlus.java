/*
 * Loads HTMLtest.html into a JTextPane as an HTMLDocPlus and exercises it through the components
 * embedded in that page. The constructor collects the page's choice groups, registers this object
 * as the document's action listener and fills the "buttonchoice" combo box with the names of the
 * "mainTabs" choices. actionPerformed dispatches on the id of the embed that fired. Those actions
 * toggle a hidden element, switch the visible choice, dump and compare HTML, change the "button"
 * embed, or add and remove a footnote cell. main runs testCopy before the window is shown.
 */
package com.obroria.check.tools.ui;

import com.obroria.tools.Message;
import com.obroria.tools.SSColor;
import com.obroria.tools.debug.DebugTools;
import com.obroria.tools.ui.HTMLDocPlus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * create, use and test an HTMLDocPlus element
 *
 */
public class TryHTMLDocPlus implements ActionListener {
    JTextPane text = new JTextPane();
    HTMLDocPlus doc;
    HTMLDocPlus.ChoiceGroup choices;

    TryHTMLDocPlus() throws MalformedURLException {
        // The cast on the next line relies on loadDocument having installed an HTMLDocPlus as the
        // pane's document.
        HTMLDocPlus.loadDocument(text, "file:HTMLtest.html");
        doc = (HTMLDocPlus) text.getDocument();

        doc.extractChoices();
        // getChoiceGroup is only called after extractChoices has run on the loaded document.
        choices = doc.getChoiceGroup("mainTabs");

        doc.addActionListener(this);

        // The cast assumes the embed with id "textareaA" wraps a JTextArea.
        JTextArea textareaA = (JTextArea)doc.getEmbed("textareaA").getComponent();
        textareaA.setBorder(BorderFactory.createEtchedBorder(Color.RED, Color.YELLOW));

        HTMLDocPlus.ChoiceGroup cg = doc.getChoiceGroup("mainTabs");
        HTMLDocPlus.EmbedComboBox buttonchoice = doc.getEmbed("buttonchoice");
        JComboBox<String> choicesBox = buttonchoice.getComponent();
        // Adds one item per choice, in getChoices order; setSelectedIndex(0) throws
        // IllegalArgumentException if the group has no choices.
        cg.getChoices().forEach(c -> choicesBox.addItem(c.getName()));
        choicesBox.setSelectedIndex(0);
    }

    /**
     * Actions which can be sent by one of the buttons in the simple page
     *
     * @param e action from an embedded something
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Events from anything but an embed, or from an embed without an id, are ignored.
        if (!(e.getSource() instanceof HTMLDocPlus.Embed)) return;
        HTMLDocPlus.Embed emb = (HTMLDocPlus.Embed) e.getSource();

        String id = HTMLDocPlus.getAttrString(emb.getAttributes(), "id");
        if (id == null) return;
        // Whichever embed fired, the component acted on is always the one with id "button".
        HTMLDocPlus.Embed targetEmbed = doc.getEmbed("button");
        JButton target = (JButton) targetEmbed.getComponent();

        // find the <tr> enclosing the target button
        Element tr;
        // The empty-bodied loop climbs parent elements until it reaches a "tr"; tr stays null if
        // the button is not inside a row.
        for (tr = targetEmbed.getElt(); tr != null && !tr.getName().equals("tr") ; tr = tr.getParentElement()) ;
        try {
            switch (id) {
                case "textareaA":
                case "buttonslash":
                    {
                        Element hidden = doc.getElement("ImHidden");
                        AttributeSet attrs = hidden.getAttributes();
                        Object hattr = attrs.getAttribute("hidden");
                        // Any value other than the string "true", including a missing attribute
                        // (null), becomes "true". For example, null gives "true", then "true"
                        // gives "false".
                        hattr = "true".equals(hattr) ? "false" : "true";
                        doc.setElementAttribute(hidden, "hidden", hattr);
                    }
                    break;
                case "buttonchoice": {
                    HTMLDocPlus.ChoiceGroup cg = doc.getChoiceGroup("mainTabs");
                    HTMLDocPlus.EmbedComboBox buttonchoice = doc.getEmbed("buttonchoice");
                    JComboBox<String> choicesBox = buttonchoice.getComponent();
                    String choiceName = (String) choicesBox.getSelectedItem();
                    // The selected combo item is the choice name, matching the names added in the
                    // constructor.
                    cg.makeVisible(choiceName);
                    break;
                }
                /*
                Dump the HTML to a file and compare it with the expected dump.
                 */
                case "buttonh":
                    HTMLDocPlus.dumpHTML("testoutput/htmlDump.html", doc.getDefaultRootElement());
                    DebugTools.compareTwoFiles("testfiles/expectedHtmlDump.html", "testoutput/htmlDump.html");
                    break;
                case "buttond":
                    target.setEnabled(false);
                    break;

                case "buttonf":
                    // Appends the note cell as the row's last child. "buttonc" later removes child
                    // 1 of the same row, which is this cell when the row held one cell beforehand.
                    doc.insertBeforeEnd(tr, "<td class='footnoteTD'>this is a note</td>");
                    ((AbstractDocument.AbstractElement)doc.getElement("button2table")).dump(System.out, 4);
                    break;

                case "buttoncolor": {
                    String colorName = ((JTextField) emb.getComponent()).getText();
                    // With empty text, the button is made non-opaque.
                    if (colorName.isEmpty()) {
                        target.setOpaque(false);
                        target.setBackground(SSColor.from("red*0%"));
                    } else {
                        target.setOpaque(true);
                        // Spaces are stripped and the text lowercased before parsing, so "Light
                        // Blue" becomes "lightblue".
                        colorName = colorName.replace(" ", "").toLowerCase();
                        target.setBackground(SSColor.from(colorName));
                    }
                }
                break;

                case "buttonc":
                    target.setEnabled(true);
                    // Restore the background given by the buttonbackground attribute, if any.
                    int bg = HTMLDocPlus.getAttrInt(targetEmbed.getAttributes(), "buttonbackground");
                    if (bg != -999) {
                        // Color(int) takes the low 24 bits as RGB, so 0xFF0000 gives red.
                        target.setBackground(new Color(bg));
                        target.setOpaque(true);
                    }

                    // Now let's revert the footnote <td>
                    Element footnoteTD = null;
                    // If the row has a single child, getElement(1) returns null and nothing is
                    // removed.
                    if (tr != null) footnoteTD = tr.getElement(1);
                    if (footnoteTD != null) doc.removeElement(footnoteTD);


                    break;
            }
        } catch (BadLocationException | IOException ex) {
            // Only BadLocationException and IOException are reported, tagged with the id; other
            // exceptions propagate to the caller.
            Message.exception("TestHTMLDocPlus handling event from '" + id, ex);
        }
    }

    /**
     * Test deep copying of an element of the document.
     */
    void testCopy() throws BadLocationException, MalformedURLException {
        /*
        Find an element elsewhere in the doc to copy. In this case it is the one with id 'ImHidden'.
         */
        HTMLDocument.BlockElement cho = (HTMLDocument.BlockElement) doc.getElement("ImHidden");
        HTMLDocPlus.dumpHTML("testoutput/copyorig.html", cho);
        DebugTools.compareTwoFiles("testfiles/expectedCopyorig.html", "testoutput/copyorig.html");
        /*
        Now create a new doc where this is to go, copy into it and compare
        the dump with the expected output.
         */


        HTMLDocPlus copyHome = new HTMLDocPlus();
        // Copies into a fresh, empty HTMLDocPlus. The casts assume the root and its first child's
        // first child are block elements.
        HTMLDocument.BlockElement dest = (HTMLDocument.BlockElement) copyHome.getDefaultRootElement();
        dest = (HTMLDocument.BlockElement) dest.getChildAt(0).getChildAt(0);
        HTMLDocPlus.copyElement(cho, dest);
        HTMLDocPlus.dumpHTML("testoutput/copycopy.html", dest);
        DebugTools.compareTwoFiles( "testfiles/expectedCopycopy.html", "testoutput/copycopy.html");
    }

    /**
     * The constructor and testCopy run before the window exists, and their exceptions end main.
     * setBounds overrides the packed size with 400x650 at (10,10), and the frame is shown on the
     * event dispatch thread.
     */
    public static void main(String[] args) throws BadLocationException, MalformedURLException {
        TryHTMLDocPlus test = new TryHTMLDocPlus();

        test.testCopy();

        JFrame f = new JFrame("test HTMLDocPlus");
        f.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(test.text);
        panel.add(scroll);
        f.add(panel);

        f.pack();
        f.setBounds(10, 10, 400, 650);
        SwingUtilities.invokeLater(() -> f.setVisible(true));
    }
}
