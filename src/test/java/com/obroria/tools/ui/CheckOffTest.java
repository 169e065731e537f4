/*
 * Checks CheckOff.ask by answering its dialog from another thread, as a person would, and reading
 * back the checked item.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CheckOffTest {

	/**
	 * Searches the component tree depth first for the first JButton with this text, or returns
	 * null.
	 */
	static JButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			JButton b = (k instanceof Container) ? button((Container) k, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/** a person checks "beta" and presses OK in the dialog that ask() shows */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void askReturnsWhatIsCheckedOnOk() throws Exception {
		CheckOff co = CheckOff.create(null, "test CheckOff", "Which one?");
		co.setList("alpha,beta,gamma");
		co.setModal(false);
		JDialog dialog = co.createDialog();
		Thread asker = Thread.currentThread();
		Thread person = new Thread(() -> {
			try {
				// Waits until the dialog shows and the test thread is blocked inside ask.
				while (!dialog.isShowing() || asker.getState() != Thread.State.WAITING)
					Thread.sleep(20);
				SwingUtilities.invokeAndWait(() -> {
					// Index 1 is beta, the second item in the list.
					co.getCheckBoxes()[1].doClick();
					button(dialog, "OK").doClick();
				});
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		person.start();
		// ask blocks until OK is pressed and then reports true.
		assertTrue(co.ask());
		assertArrayEquals(new String[] { "beta" }, co.getCheckedStrings());
		assertTrue(!dialog.isDisplayable());
		// CheckOff's shared root frame is disposed so that no window outlives the test.
		SwingUtilities.invokeAndWait(CheckOff.getRootFrame()::dispose);
	}
}
