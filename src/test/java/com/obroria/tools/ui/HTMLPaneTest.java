package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.check.tools.ui.TryHTMLPane;

import org.junit.jupiter.api.Test;

class HTMLPaneTest {

    @Test
    void loadDocumentReadsIntoTheSamePage() {
        HTMLPane pane = new HTMLPane();
        HTMLPage doc = (HTMLPage) pane.getDocument();

        assertTrue(pane.loadDocument(TryHTMLPane.class, "HTMLtest.html"));
        assertSame(doc, pane.getDocument());
        assertEquals(TryHTMLPane.class.getResource("HTMLtest.html"), doc.getBase());
        assertEquals(3, doc.getChoiceGroup("mainTabs").nChoices());

        // a second page replaces the first
        assertTrue(pane.loadDocument(TryHTMLPane.class, "resource:CheckHelp.html"));
        assertSame(doc, pane.getDocument());
        assertNotNull(doc.getElement("button4"));
        assertNull(doc.getElement("button"));

        assertFalse(pane.loadDocument(TryHTMLPane.class, "NoSuchPage.html"));
        assertNotNull(doc.getBase());
    }
}
