package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

class MessageTest {

	@Test
	void showsAMessageInItsWindow() throws Exception {
		Message.show("hello from the test");
		JFrame window = Message.getMsgWindow();
		SwingUtilities.invokeAndWait(() -> { });
		try {
			assertTrue(window.isShowing());
			JScrollPane scroll = (JScrollPane) window.getContentPane().getComponent(0);
			String text = ((JTextComponent) scroll.getViewport().getView()).getText();
			assertTrue(text.contains("hello from the test"), text);
		} finally {
			Message.done();
		}
	}
}
