/*
 * Checks Message's window on the static state it shares across the JVM: main's demo output, a
 * prompt whose window a later message reopens once closed, and a long message growing the message
 * side of a split pane. Each case resets that state first and waits for the event thread with
 * empty invokeAndWait calls.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MessageTest {

	/** Each case starts as a program does, before any message; other tests share this JVM. */
	@BeforeEach
	void beforeAnyMessage() throws Exception {
		Message.done();
		Message.msgTimer.stop();
		// An empty invokeAndWait returns only after every event queued before it has run.
		SwingUtilities.invokeAndWait(() -> { });
		Message.msgWindow = null;
		Message.splitter = null;
		Message.msgArea = null;
		Message.promptStart = -1;
	}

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

	@Test
	void aPromptOpensTheWindowAndTheNextMessageReopensItOnceClosed() throws Exception {
		Message.prompt("Your name?");
		SwingUtilities.invokeAndWait(() -> { });
		JFrame closed = Message.getMsgWindow();
		assertTrue(closed.isShowing());
		long start = System.currentTimeMillis();
		// Closing is sent as the event a window's close button gives, on the event thread.
		SwingUtilities.invokeAndWait(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> { });
		Message.show("after closing");
		SwingUtilities.invokeAndWait(() -> { });
		try {
			// Finishing in under BACKGROUND_TIME seconds shows that the close and the next show
			// did not block the event thread.
			assertTrue(System.currentTimeMillis() - start < Message.BACKGROUND_TIME * 1000, "the event thread was held");
			assertTrue(Message.getMsgWindow().isShowing() && Message.getText().contains("after closing"));
		} finally {
			Message.done();
		}
	}

	@Test
	void aLongMessageGrowsTheMessageAreaOfTheSplitPane() throws Exception {
		JFrame frame = new JFrame();
		JSplitPane split = Message.createSplitPane(new JTextArea());
		SwingUtilities.invokeAndWait(() -> {
			frame.setContentPane(split);
			frame.setBounds(0, 0, 400, 500);
			frame.setVisible(true);
			// painted at once, so the divider starts at the bottom, before any message
			split.paintImmediately(split.getBounds());
		});
		try {
			Message.show("first");
			// its highlight expires, which puts the divider at the bottom
			SwingUtilities.invokeAndWait(() -> Message.msgTimer.getActionListeners()[0].actionPerformed(null));
			int bottom = split.getDividerLocation();
			Message.show("1\n2\n3\n4\n5\n6");
			SwingUtilities.invokeAndWait(() -> { });
			// Six lines need more room, so the divider moves up from the bottom.
			assertTrue(split.getDividerLocation() < bottom, bottom + " -> " + split.getDividerLocation());
		} finally {
			frame.dispose();
			Message.splitter = null;
		}
	}
}
