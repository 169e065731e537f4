/*
 * Opens the HTML pane window and clicks its embedded buttons on the event thread. One button
 * writes a view dump that must match the expected file, and others add and remove children of the
 * first row of a table. A colour field then sets the target's background, either from a popup
 * entry or, for text it cannot read as a colour, to pink.
 */
package com.obroria.check.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.SSColor;
import com.obroria.tools.debug.DebugTools;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;

import org.junit.jupiter.api.Test;

class TryHTMLPaneTest {

    /**
     * Clicks the button embedded under id and waits on the event thread until its action has run.
     */
    static void click(TryHTMLPane p, String id) throws Exception {
        SwingUtilities.invokeAndWait(() -> ((JButton) p.doc.getEmbed(id).getComponent()).doClick());
    }

    @Test
    void embedsActOnThePage() throws Exception {
        JFrame f = TryHTMLPane.openWindows()[0];
        try {
            // The pane is the view of the scroll pane that fills the frame.
            TryHTMLPane p = (TryHTMLPane) ((JScrollPane) f.getContentPane().getComponent(0)).getViewport().getView();
            SwingUtilities.invokeAndWait(() -> { });    // shown and laid out
            click(p, "buttonv");
            assertTrue(DebugTools.compareTwoFiles("testfiles/expectedViewDump.txt", "testoutput/viewDump.txt"));

            // tr is the first child of the button2table element, and the counts below are its
            // children.
            Element tr = p.doc.getElement("button2table").getElement(0);
            click(p, "buttonf");
            assertEquals(2, tr.getElementCount());
            // After buttonf the row has 2 children; buttond and then buttonc bring it back to 1,
            // and the target is still enabled.
            click(p, "buttond");
            click(p, "buttonc");
            assertEquals(1, tr.getElementCount());
            assertTrue(p.target.isEnabled());

            // colours: a name from the popup, and pink for a spec that names no colour
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Component c : p.colorField.getComponentPopupMenu().getComponents()) {
                    if (c instanceof JMenuItem && "red".equals(((JMenuItem) c).getText())) ((JMenuItem) c).doClick();
                }
            });
            assertEquals(Color.RED.getRGB(), p.target.getBackground().getRGB());
            SwingUtilities.invokeAndWait(() -> {
                p.colorField.setText("nosuchcolour");
                p.colorField.postActionEvent();
            });
            assertEquals(SSColor.from("pink").getRGB(), p.target.getBackground().getRGB());
        } finally {
            f.dispose();
        }
    }
}
