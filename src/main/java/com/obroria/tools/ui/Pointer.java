package com.obroria.tools.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

/**
 * An arrow from the centre of one DragRect to the centre of another, following them as they
 * move. The rectangles may lie on other containers than the pointer's parent.
 */
public class Pointer extends Arrow {
	private static final long serialVersionUID = 1L;

	final DragRect from, to;

	public Pointer(DragRect from, DragRect to) {
		super(0, 0, 0, 0);
		this.from = from;
		this.to = to;
		ComponentAdapter follow = new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e) {
				follow();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				follow();
			}
		};
		from.addComponentListener(follow);
		to.addComponentListener(follow);
		addComponentListener(follow);
	}

	void follow() {
		if (getParent() == null)
			return;
		Point p = centre(from);
		x0 = p.x;
		y0 = p.y;
		p = centre(to);
		setHead(p.x, p.y);
	}

	Point centre(DragRect dr) {
		Rectangle r = new Rectangle();
		dr.copyRectInto(r);
		Point c = new Point((int) r.getCenterX(), (int) r.getCenterY());
		return (dr.getParent() == null) ? c : SwingUtilities.convertPoint(dr.getParent(), c, this);
	}
}
