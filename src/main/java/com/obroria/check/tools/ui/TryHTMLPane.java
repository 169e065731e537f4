package com.obroria.check.tools.ui;

import com.obroria.tools.Message;
import com.obroria.tools.SSColor;
import com.obroria.tools.debug.DebugTools;
import com.obroria.tools.ui.Embed;
import com.obroria.tools.ui.HTMLPage;
import com.obroria.tools.ui.HTMLPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * creates the test HTMLPane used to test HTMLPage and so on
 *
 */
public class TryHTMLPane extends HTMLPane implements ActionListener {
    HTMLPage doc;
    HTMLPane.ChoiceGroup choices;
    String filename = "HTMLtest.html";
    JPanel dragHolder;
    JTextField colorField;
    JPopupMenu colorPopup;
    Embed targetEmbed;
    JButton target;

    TryHTMLPane() throws MalformedURLException {
        super();
        // doc is captured before loadDocument. Every later lookup goes through this same document
        // object.
        doc = (HTMLPage) getDocument();
        // A failed load is only reported. The constructor goes on to look up embeds in whatever
        // the document holds.
        if (!loadDocument(TryHTMLPane.class, filename)) {
            setText("Cannot find " + filename);
            Message.beep("Cannot find " + filename);
        }
        System.out.println("doc BASE is " + doc.getBase().toExternalForm());
        doc.addActionListener(this);

        // The "drag" embed supplies the panel that hosts the drag test component at 150 by 150.
        dragHolder = (JPanel)doc.getEmbed("drag").getComponent();
        TestDragRectAndArrows tdraa = new TestDragRectAndArrows();
        tdraa.setPreferredSize(new Dimension(150,150));
        dragHolder.add(tdraa);

        // The target button is kept in fields because the color popup and several actions all act
        // on it.
        targetEmbed = doc.getEmbed("button");
        target = (JButton) targetEmbed.getComponent();

        Embed.ETextComponent buttonColor = doc.getEmbed("buttoncolor");
        colorField = (JTextField)buttonColor.getComponent();
        // The field starts empty, which applyColorToBUTTON treats as a transparent button.
        colorField.setText("");

        SSColor.PopupForTextField.create(colorField, ae ->
        {
            // The popup applies whatever text the field holds when it fires, not a value captured
            // here.
            applyColorToBUTTON(target, colorField.getText());
        });

        choices = doc.getChoiceGroup("mainTabs");
        Embed.EComboBox buttonchoice = doc.getEmbed("buttonchoice");
        JComboBox<String> choicesBox = buttonchoice.getComponent();
        // Items follow the group's order. With no choices, setSelectedIndex(0) throws
        // IllegalArgumentException.
        choices.getChoices().forEach(c -> choicesBox.addItem(c.getName()));
        choicesBox.setSelectedIndex(0);
    }

    /**
     * Actions which can be sent by one of the buttons in the simple page.
     *
     * @param e action from an embedded something
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // Only Embed sources that carry an id are handled.
        if (!(e.getSource() instanceof Embed)) return;
        Embed emb = (Embed) e.getSource();

        String id = HTMLPage.getAttrString(emb.getAttributes(), "id");
        if (id == null) return;

        // find the <tr> enclosing the target button
        Element tr;
        // The loop body is empty. tr ends at the nearest enclosing tr, or null if there is none.
        for (tr = targetEmbed.getElt(); tr != null && !tr.getName().equals("tr") ; tr = tr.getParentElement()) ;
        try {
            switch (id) {
                case "textareaA":
                case "buttonslash": {
                    Element hidden = doc.getElement("ImHidden");
                    AttributeSet attrs = hidden.getAttributes();
                    Object hattr = attrs.getAttribute("hidden");
                    // Any value but "true", including an absent attribute, becomes "true". The
                    // first toggle therefore hides an element lacking the attribute.
                    hattr = "true".equals(hattr) ? "false" : "true";
                    doc.setElementAttribute(hidden, "hidden", hattr);
                    }
                    break;

                case "buttonchoice": {
                    ChoiceGroup cg = doc.getChoiceGroup("mainTabs");
                    Embed.EComboBox buttonchoice = doc.getEmbed("buttonchoice");
                    JComboBox<String> choicesBox = buttonchoice.getComponent();
                    String choiceName = (String) choicesBox.getSelectedItem();
                    cg.makeVisible(choiceName);
                    break;
                }
                /*
                Dump the HTML to a file and compare it with the expected dump.
                 */
                case "buttonh":
                    HTMLPane.dumpHTML("testoutput/htmlDump.html", doc.getDefaultRootElement());
                    DebugTools.compareTwoFiles("testfiles/expectedHtmlDump.html", "testoutput/htmlDump.html");
                    break;
                case "buttonv": {
                    // Dump the view tree and compare it with the expected dump.
                    View bodyV = getUI().getRootView(this);
                    HTMLPane.dumpViewTree("testoutput/viewDump.txt", bodyV);
                    DebugTools.compareTwoFiles("testfiles/expectedViewDump.txt", "testoutput/viewDump.txt");
                    }
                    break;

                case "buttond":
                    target.setEnabled(false);
                    break;

                case "buttonf":
                    // Repeated clicks append repeated footnote cells, while buttonc removes one at
                    // a time.
                    doc.insertBeforeEnd(tr, "<td class='footnoteTD'>this is a note</td>");
                    ((AbstractDocument.AbstractElement)doc.getElement("button2table")).dump(System.out, 4);
                    break;

                case "buttonc":
                    target.setEnabled(true);
                    // Restore the background given by the buttonbackground attribute, if any.
                    int bg = HTMLPage.getAttrInt(targetEmbed.getAttributes(), "buttonbackground");
                    if (bg != -999) {
                        // new Color(int) uses the low 24 bits as RGB with full alpha.
                        target.setBackground(new Color(bg));
                        target.setOpaque(true);
                    }

                    // Now let's revert the footnote <td>
                    Element footnoteTD = null;
                    // Index 1 is the cell after the first. A branch element returns null when the
                    // row has fewer children, so nothing is removed.
                    if (tr != null) footnoteTD = tr.getElement(1);
                    if (footnoteTD != null) doc.removeElement(footnoteTD);


                    break;
            }
        } catch (BadLocationException | IOException ex) {
            Message.exception("TestHTMLPane handling event from '" + id, ex);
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
        HTMLPane.dumpHTML("testoutput/copyorig.html", cho);
        DebugTools.compareTwoFiles("testfiles/expectedCopyorig.html", "testoutput/copyorig.html");
        /*
        Now create a new doc where this is to go, copy into it and compare
        the dump with the expected output.
         */


        HTMLPage copyHome = new HTMLPage();
        HTMLDocument.BlockElement dest = (HTMLDocument.BlockElement) copyHome.getDefaultRootElement();
        // The destination sits two levels below the new page's root, and the cast requires a block
        // element there.
        dest = (HTMLDocument.BlockElement) dest.getChildAt(0).getChildAt(0);
        HTMLPage.copyElement(cho, dest);
        HTMLPane.dumpHTML("testoutput/copycopy.html", dest);
        DebugTools.compareTwoFiles( "testfiles/expectedCopycopy.html", "testoutput/copycopy.html");
    }

    /**
     * Given a color specification, apply it to the background of a JButton. It
     * may also set the button to be opaque.
     *
     * @param target   a JButton, presumably in the doc
     * @param colorSpec in the SSColor format; empty makes the button non-opaque,
     *                  an unrecognized color gives pink
     */
    void applyColorToBUTTON(JButton target, String colorSpec) {
        // An empty spec makes the button transparent and still sets a background.
        if (colorSpec.isEmpty()) {
            target.setOpaque(false);
            target.setBackground(SSColor.from("pink*50%"));
        } else {
            target.setOpaque(true);
            SSColor klr = SSColor.from(colorSpec);
            // This is a reference comparison, so only the DEFAULT_COLOR instance itself is
            // replaced by pink.
            if (klr == SSColor.DEFAULT_COLOR) klr = SSColor.from("pink");
            target.setBackground(klr);
        }
    }

    public static JFrame[] openWindows() {
        TryHTMLPane testPane = null;
        // If the constructor throws, testPane stays null and the frame shows an empty scroll pane.
        // If only testCopy throws, the pane is still shown.
        try {
            testPane = new TryHTMLPane();
            testPane.testCopy();

        } catch (BadLocationException  | MalformedURLException ex) {
            Message.exception("testing copying html", ex);
            }
        JFrame f = new JFrame("test HTMLPane");

        JScrollPane scroller = new JScrollPane(testPane,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        f.add(scroller);

        f.pack();
        // Explicit bounds override the packed size.
        f.setBounds(10, 10, 400, 750);
        SwingUtilities.invokeLater(() -> f.setVisible(true));

        return new JFrame[] {f};
    }

    public static void main(String[] args) throws BadLocationException, MalformedURLException {
        JFrame[] flist = openWindows();
        // The close operation is set after openWindows has already queued the frame to be shown.
        flist[0].setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    }
}
