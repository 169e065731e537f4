/*
 * Builds TestHTML and checks that its page comes from CheckHelp.html beside TryHTMLPane and that
 * button4 reports itself through Message. Message.done runs in finally, so it still runs when an
 * assertion fails.
 */
package com.obroria.check.tools.ui.junk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.check.tools.ui.TryHTMLPane;
import com.obroria.tools.Message;
import com.obroria.tools.ui.Embed;
import com.obroria.tools.ui.HTMLPage;

import org.junit.jupiter.api.Test;

class TestHTMLTest {

	@Test
	void showsCheckHelpWithItsButton4() {
		TestHTML test = new TestHTML();
		HTMLPage doc = (HTMLPage) test.pane.getDocument();
		assertEquals(TryHTMLPane.class.getResource("CheckHelp.html"), doc.getBase());
		try {
			doc.<Embed.EButton>getEmbed("button4").getComponent().doClick();
			assertTrue(Message.getText().contains("button 4"), Message.getText());
		} finally {
			Message.done();
		}
	}
}
