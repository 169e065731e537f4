package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MessageTest {

	@Test
	void mainShowsItsMessagesInItsWindow() throws Exception {
		Message.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
		try {
			assertTrue(Message.getMsgWindow().isShowing());
			String text = Message.getText();
			for (String shown : new String[] { "test beep", "test dialog box", "EXCEPTION: no such file", "Really long message" })
				assertTrue(text.contains(shown), shown + ":\n" + text);
			assertFalse(text.contains("This is a prompt"), "the next message replaces a prompt:\n" + text);
		} finally {
			Message.done();
		}
	}
}
