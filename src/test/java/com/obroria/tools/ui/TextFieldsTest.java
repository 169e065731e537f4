/*
 * Checks that a TextFields over an HTMLPane loaded with a test page rejects edits in fixed text,
 * edits that cross a field's start, and writes to a field made read-only. It then accepts an
 * insert at a field's start, a setText, and inserts passed through a per-field DocumentFilter.
 * Pages are compared as trimmed text with whitespace collapsed.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import org.junit.jupiter.api.Test;

class TextFieldsTest {

	static String text(Document doc) throws BadLocationException {
		// Collapsing whitespace runs makes the comparisons ignore how the page's spacing lands in
		// the document.
		return doc.getText(0, doc.getLength()).trim().replaceAll("\\s+", " ");
	}

	@Test
	void editsOnlyInsideWritableFieldsThroughTheirFilters() throws Exception {
		HTMLPane pane = new HTMLPane();
		pane.loadDocument("testfiles/textfieldTest.html");
		TextFields fields = new TextFields(pane);
		Document doc = pane.getDocument();
		// Offsets come from this snapshot taken before any edit, so later searches must read the
		// text again.
		String page = doc.getText(0, doc.getLength());
		String before = text(doc);

		doc.insertString(page.indexOf("anything"), "x", null);      // fixed text
		// Starting 2 characters before "edit me" and removing 4 spans fixed text and the field's
		// first two characters.
		doc.remove(page.indexOf("edit me") - 2, 4);                // across the field's start
		fields.getField("user").setWritable(false);
		fields.getField("user").setText("x");
		assertEquals(before, text(doc));

		doc.insertString(page.indexOf("edit me"), "<", null);      // at the start: inside
		// setText replaces the whole field, including the "<" just inserted, so the expected page
		// shows "ok" for "edit me".
		fields.getField("f0").setText("ok");
		fields.getField("dot").setFieldFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
				// Only strings without a word character pass, so "a" is dropped and "," is
				// inserted.
				if (!s.matches(".*\\w.*"))
					fb.insertString(offset, s, a);
			}
		});
		// "only: " is 6 characters long, so the offset lands on the dot and both inserts go before
		// it.
		int dot = doc.getText(0, doc.getLength()).indexOf("only: .") + 6;
		doc.insertString(dot, "a", null);
		doc.insertString(dot, ",", null);
		assertEquals(before.replace("edit me", "ok").replace("only: .", "only: ,."), text(doc));
	}
}
