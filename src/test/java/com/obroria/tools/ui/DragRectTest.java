/*
 * Drags the two rectangles of a Pointer in TestDragRectAndArrows, then checks their bounds, the
 * action events heard and the pointer's end points.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.check.tools.ui.TestDragRectAndArrows;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DragRectTest {

	/**
	 * Sends a press at (x, y), then a drag and a release at (x + dx, y + dy).
	 */
	static void drag(Component c, int x, int y, int dx, int dy) {
		int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED};
		for (int i = 0; i < 3; i++) {
			int d = (i == 0) ? 0 : 1;
			c.dispatchEvent(new MouseEvent(c, ids[i], 0, InputEvent.BUTTON1_DOWN_MASK,
					x + d * dx, y + d * dy, 1, false, MouseEvent.BUTTON1));
		}
	}

	@Test
	void dragMovesAndResizesAndPointerFollows() throws Exception {
		JFrame frame = new JFrame();
		Pointer[] ptr = new Pointer[1];
		ArrayList<Object> heard = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			TestDragRectAndArrows panel = new TestDragRectAndArrows();
			panel.setPreferredSize(new Dimension(150, 150));
			frame.add(panel);
			frame.pack();
			frame.setVisible(true);
			for (Component c : panel.getComponents())
				if (c instanceof Pointer)
					ptr[0] = (Pointer) c;
			// Only from is listened to, so heard records only its action events.
			ptr[0].from.addActionListener(e -> heard.add(e.getSource()));
		});
		SwingUtilities.invokeAndWait(() -> {           // once the window is laid out
			drag(ptr[0].from, 20, 15, 30, 20);           // body: moves
			drag(ptr[0].to, 48, 28, 10, 6);              // lower right corner: resizes
		});
		Rectangle from = new Rectangle(), to = new Rectangle();
		SwingUtilities.invokeAndWait(() -> {           // after the queued component events
			ptr[0].from.copyRectInto(from);
			ptr[0].to.copyRectInto(to);
		});
		try {
			// Moved by (30, 20) with its size kept, from is now at (40, 30), so it started at (10,
			// 10) at 50 by 30.
			assertEquals(new Rectangle(40, 30, 50, 30), from);
			assertEquals(new Rectangle(85, 100, 60, 36), to);
			assertEquals(from.getBounds(), ptr[0].from.getBounds());
			// The move fired exactly one action event, from from.
			assertEquals(java.util.List.of(ptr[0].from), heard);
			Pointer p = ptr[0];
			// Each end is a rectangle's center: 40 + 50/2 = 65, 30 + 30/2 = 45, 85 + 60/2 = 115,
			// and 100 + 36/2 = 118.
			assertArrayEquals(new int[] {65, 45, 115, 118}, new int[] {p.x0, p.y0, p.x1, p.y1});
		} finally {
			frame.dispose();
		}
	}
}
