package com.obroria.check.tools.ui;

import com.obroria.tools.ui.Arrow;
import com.obroria.tools.ui.DragRect;
import com.obroria.tools.ui.Pointer;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A small panel (150 by 150 where TryHTMLPane puts it) with two DragRects, a Pointer between
 * their centres and a fixed Arrow.
 */
public class TestDragRectAndArrows extends JPanel {
	private static final long serialVersionUID = 1L;

	DragRect upper = new DragRect(this);
	DragRect lower = new DragRect(this);
	Pointer pointer = new Pointer(upper, lower);
	Arrow arrow = new Arrow(10, 140, 60, 90).setColor(Color.BLUE);

	public TestDragRectAndArrows() {
		setBackground(Color.WHITE);
		upper.setRect(new Rectangle(10, 10, 50, 30));
		upper.getTitleLabel().setText("A");
		lower.setRect(new Rectangle(85, 100, 50, 30));
		lower.setColor(Color.GREEN.darker());
		lower.getTitleLabel().setText("B");
		upper.setOn(true);
		lower.setOn(true);
		add(pointer);
		pointer.overlayParent();
		add(arrow);
		arrow.overlayParent();
	}
}
