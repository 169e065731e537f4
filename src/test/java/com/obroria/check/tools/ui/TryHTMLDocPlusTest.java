/*
 * Checks HTMLDocPlus pages. Embedded controls act on the loaded document: a button hides an
 * element, and a combo box shows one tab of a choice group and hides the others. A JList embed
 * with nothing selected reports null. Copied elements are written to files that must match the
 * expected ones.
 */
package com.obroria.check.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.debug.DebugTools;
import com.obroria.tools.ui.HTMLDocPlus;

import java.io.ByteArrayInputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

class TryHTMLDocPlusTest {

    /**
     * The div's choice element's hidden attribute, read as a string such as true or false.
     */
    static String hidden(HTMLDocPlus.ChoiceDiv d) {
        return (String) d.getChoice().getAttributes().getAttribute("hidden");
    }

    @Test
    void embedsActOnTheLoadedPage() throws Exception {
        TryHTMLDocPlus t = new TryHTMLDocPlus();
        // a button: "/" hides ImHidden
        ((JButton) t.doc.getEmbed("buttonslash").getComponent()).doClick();
        assertEquals("true", t.doc.getElement("ImHidden").getAttributes().getAttribute("hidden"));
        // a combo box: choosing a tab shows it and hides the others
        ((JComboBox<?>) t.doc.getEmbed("buttonchoice").getComponent()).setSelectedItem("Second");
        // Once Second is selected, First is hidden and Second is shown, each recorded as the
        // string value of hidden.
        HTMLDocPlus.ChoiceGroup cg = t.doc.getChoiceGroup("mainTabs");
        assertEquals("true", hidden(cg.getDiv("First")));
        assertEquals("false", hidden(cg.getDiv("Second")));
    }

    @Test
    void listWithoutSelectionHasNoSelectedString() {
        JEditorPane jed = new JEditorPane();
        // No base is given, and the markup is a single input tag; the editor's document is then an
        // HTMLDocPlus, as the cast below needs.
        HTMLDocPlus.loadDocumentFromStream(jed, null,
                new ByteArrayInputStream("<input id=\"list\" embed=\"JList\" text=\"a,b\">".getBytes()));
        HTMLDocPlus.EmbedList list = ((HTMLDocPlus) jed.getDocument()).getEmbed("list");
        assertNull(list.getSelectedString());
    }

    @Test
    void copyElementDumpsAsExpected() throws Exception {
        // testCopy writes the original and the copy under testoutput, and each is compared with
        // its expected file.
        new TryHTMLDocPlus().testCopy();
        assertTrue(DebugTools.compareTwoFiles("testfiles/expectedCopyorig.html", "testoutput/copyorig.html"));
        assertTrue(DebugTools.compareTwoFiles("testfiles/expectedCopycopy.html", "testoutput/copycopy.html"));
    }
}
