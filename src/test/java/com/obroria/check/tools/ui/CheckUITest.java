/*
 * Drives the UI check window from the test thread as a user would: it answers modal dialogs by
 * pressing their buttons, then works each cell's controls on the event thread. Finally it chooses
 * File > Help with the focus in the arrow cell. The 60 s timeout runs on a separate thread, so a
 * dialog that never closes cannot hang the build through the polling loops.
 */
package com.obroria.check.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.ui.ChoosableFileField;
import com.obroria.tools.ui.HTMLPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class CheckUITest {

	/**
	 * Depth-first search for the first component that is a cls and passes p, checking a parent
	 * before its children; returns null when nothing in the subtree matches.
	 */
	static <T> T find(Component c, Class<T> cls, Predicate<T> p) {
		if (cls.isInstance(c) && p.test(cls.cast(c)))
			return cls.cast(c);
		for (Component k : (c instanceof Container) ? ((Container) c).getComponents() : new Component[0]) {
			T t = find(k, cls, p);
			if (t != null)
				return t;
		}
		return null;
	}

	/**
	 * The first button under c whose text is exactly text, or null.
	 */
	static AbstractButton button(Component c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * The text of the first text area under c; this throws if there is none.
	 */
	static String log(Component c) {
		return find(c, JTextArea.class, t -> true).getText();
	}

	/** presses opener, whose dialog is modal, then the dialog's answer button */
	static void answer(AbstractButton opener, String answer) throws Exception {
		// invokeLater is used because a modal dialog blocks the click that opens it until the
		// dialog closes; invokeAndWait would block this thread too.
		SwingUtilities.invokeLater(opener::doClick);
		JDialog[] dlg = {null};
		// Polls every 50 ms on the event thread until a dialog is showing; if more than one is
		// showing, the last one found is used.
		while (dlg[0] == null) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dlg[0] = (JDialog) w;
			});
		}
		// again until it closes: an option pane clears its value when the dialog's shown event comes
		while (dlg[0].isShowing()) {
			SwingUtilities.invokeAndWait(() -> button(dlg[0], answer).doClick());
			Thread.sleep(50);
		}
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void cellsDoWhatTheirButtonsSay() throws Exception {
		JFrame f = CheckUI.openWindows()[0];
		try {
			SwingUtilities.invokeAndWait(() -> { });          // built and shown
			CheckUI ui = (CheckUI) f.getContentPane().getComponent(0);
			assertEquals("Test UI Components", f.getTitle());
			assertEquals(10, ui.getComponentCount());

			answer(button(find(ui, CheckUI.CheckOffPane.class, p -> true), "Ask me"), "Cancel");
			assertTrue(log(find(ui, CheckUI.CheckOffPane.class, p -> true)).endsWith("No Choice made\n"));
			answer(button(ui, "Pick file"), "Cancel");
			assertTrue(log(find(ui, CheckUI.HelpfulFileChooserPane.class, p -> true)).endsWith("Returned 1\n"));

			// Every step here reads or changes Swing components, so the whole block runs in one
			// pass on the event thread.
			SwingUtilities.invokeAndWait(() -> {
				CheckUI.ArrowTest arrow = find(ui, CheckUI.ArrowTest.class, p -> true);
				arrow.width.setValue(1);
				assertEquals(6, arrow.hdLen.getValue());       // the head follows the width

				ChoosableFileField cff = find(ui, ChoosableFileField.class, p -> true);
				JTextField name = find(cff, JTextField.class, t -> true);
				name.setText("pom.xml");
				// postActionEvent fires the field's action as Enter would, and the pane logs the
				// chosen file by its absolute path.
				name.postActionEvent();
				assertTrue(log(cff.getParent()).endsWith("choice made: " + new File("pom.xml").getAbsolutePath() + "\n"));

				assertFalse(find(ui, CheckUI.HelpPane.class, p -> true).getText().contains("could not be loaded"));

				CheckUI.DragRectPane drag = find(ui, CheckUI.DragRectPane.class, p -> true);
				// A press and then a release at 5,5 on the cyan frame is enough for the drag log
				// to name it.
				for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
					drag.frCyan.dispatchEvent(new MouseEvent(drag.frCyan, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				assertTrue(drag.dragLog.text.getText().contains("Cyan"));

				HTMLPane fields = find(find(ui, CheckUI.TextFieldsPane.class, p -> true), HTMLPane.class, p -> true);
				assertTrue(fields.getText().contains(System.getProperty("user.name")));

				Component numbers = find(ui, CheckUI.INumberPane.class, p -> true);
				button(numbers, "tests").doClick();
				assertTrue(log(numbers).contains("=>"), log(numbers));
				assertFalse(log(numbers).contains("FAIL") || log(numbers).contains("NPE") || log(numbers).contains("NO NUMBER"), log(numbers));
			});
			// File > Help, chosen as a user does, scrolls the help to the focused cell's anchor
			JTextField width = find(find(ui, CheckUI.ArrowTest.class, p -> true), JTextField.class, t -> true);
			SwingUtilities.invokeAndWait(width::requestFocus);              // the window too: it may have lost the focus with the dialogs
			while (!width.isFocusOwner())
				Thread.sleep(50);
			JMenu file = f.getJMenuBar().getMenu(0);
			SwingUtilities.invokeAndWait(file::doClick);
			while (!(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JRootPane))
				Thread.sleep(50);                                           // the open menu has taken the focus for a while
			SwingUtilities.invokeAndWait(() -> {
				// Only a release is sent to the Help item, where a user's click would end, so the
				// cell that had the focus before the menu opened chooses the anchor.
				for (Component m : file.getMenuComponents())
					if ("Help".equals(((JMenuItem) m).getText()))
						m.dispatchEvent(new MouseEvent(m, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			});
			SwingUtilities.invokeAndWait(() -> { });
			// atTop stays null if no showing Help frame is found, and the assertion below then
			// fails.
			String atTop = null;
			for (Frame w : Frame.getFrames()) {
				if ("Help".equals(w.getTitle()) && w.isShowing()) {
					HTMLPane viewer = find(w, HTMLPane.class, p -> true);
					// Reads 9 characters at the model position of the visible area's top-left
					// corner, which is where the help was scrolled to; The arrow is 9 characters
					// long.
					atTop = viewer.getDocument().getText(viewer.viewToModel2D(viewer.getVisibleRect().getLocation()), 9);
					w.dispose();
				}
			}
			assertEquals("The arrow", atTop);
		} finally {
			// Disposes the UI window, the help and any dialog a failed step left open.
			for (Window w : Window.getWindows())
				w.dispose();
		}
	}
}
