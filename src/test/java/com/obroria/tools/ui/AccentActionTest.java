/*
 * Checks that AccentAction lets a text area take ctrl+' followed by e as é.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AccentActionTest {

	static void key(JTextArea area, int id, int mods, int code, char c) {
		// redispatchEvent sends the event straight to area, so the area needs no focus or visible
		// window.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(area,
				new KeyEvent(area, id, System.currentTimeMillis(), mods, code, c));
	}

	/** ctrl+' then e, as the keyboard sends them, leaves é */
	@Test
	void ctrlQuoteThenETypesEAcute() throws Exception {
		JTextArea area = new JTextArea();
		// Key events are dispatched on the event thread, in the order a keyboard sends them.
		SwingUtilities.invokeAndWait(() -> {
			AccentAction.allowAccents(area);
			int ctrl = InputEvent.CTRL_DOWN_MASK;
			key(area, KeyEvent.KEY_PRESSED, ctrl, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
			// Ctrl+' sends only a press and a release, with no KEY_TYPED.
			key(area, KeyEvent.KEY_PRESSED, ctrl, KeyEvent.VK_QUOTE, KeyEvent.CHAR_UNDEFINED);
			key(area, KeyEvent.KEY_RELEASED, ctrl, KeyEvent.VK_QUOTE, KeyEvent.CHAR_UNDEFINED);
			key(area, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED);
			key(area, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_E, 'e');
			// Only this KEY_TYPED carries a character, which the accent turns into U+00E9.
			key(area, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'e');
			key(area, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_E, 'e');
		});
		assertEquals("\u00e9", area.getText());
	}
}
