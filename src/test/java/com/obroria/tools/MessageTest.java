package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MessageTest {

	@Test
	void showsAMessageInItsWindow() throws Exception {
		Message.show("hello from the test");
		SwingUtilities.invokeAndWait(() -> { });
		try {
			assertTrue(Message.getMsgWindow().isShowing());
			assertTrue(Message.getText().contains("hello from the test"), Message.getText());
		} finally {
			Message.done();
		}
	}
}
