package com.obroria.tools.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An arrow from a tail to a head point, drawn by a component that covers its parent
 * ({@link #overlayParent()}), so the points are in the parent's coordinates. Only the head
 * takes mouse presses; elsewhere the mouse reaches what lies beneath. An optional label sits
 * beside the middle of the arrow, on its left or right as seen looking from tail to head.
 */
public class Arrow extends JComponent {
	private static final long serialVersionUID = 1L;

	int x0, y0, x1, y1;
	int arrowWidth;
	int headLen, headWid;
	boolean tailEnd = false, headEnd = true;
	boolean labelOnLeft = true;
	JLabel label;
	Color color = Color.BLACK;
	boolean overlay;

	public Arrow(int x0, int y0, int x1, int y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
		setPreferredSize(new Dimension());
		setMinimumSize(new Dimension());
		setMaximumSize(new Dimension());
		setArrowWidth(2);
	}

	/** Cover the parent, now and whenever it is resized or laid out. */
	public void overlayParent() {
		overlay = true;
		if (getParent() != null)
			setBounds(0, 0, 0, 0);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (overlay)
			setBounds(0, 0, 0, 0);
		getParent().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (overlay)
					setBounds(0, 0, 0, 0);
			}
		});
	}

	@Override
	@SuppressWarnings("deprecation")
	public void reshape(int x, int y, int w, int h) {
		Container dad = getParent();
		if (overlay && dad != null)
			super.reshape(0, 0, dad.getWidth(), dad.getHeight());
		else
			super.reshape(x, y, w, h);
	}

	/** Only points within reach of the head belong to the arrow. */
	@Override
	public boolean contains(int x, int y) {
		int reach = Math.max(headLen, 6);
		return (x - x1) * (x - x1) + (y - y1) * (y - y1) <= reach * reach;
	}

	public Arrow setColor(Color c) {
		color = c;
		repaint();
		return this;
	}

	/** Set the shaft width; the head size follows it, within 0..15. */
	public Arrow setArrowWidth(int w) {
		arrowWidth = w;
		headLen = Math.min(15, 3 * w + 3);
		headWid = Math.min(15, 2 * w + 5);
		changed();
		return this;
	}

	public Arrow setLabelOnLeft(boolean left) {
		labelOnLeft = left;
		changed();
		return this;
	}

	public Arrow setLabel(JLabel lbl) {
		if (label != null)
			remove(label);
		label = lbl;
		add(label);
		changed();
		return this;
	}

	/** @return width: the head's width; height: the head's length */
	public Dimension getHeadSize() {
		return new Dimension(headWid, headLen);
	}

	public void setHeadSize(int len, int wid) {
		headLen = len;
		headWid = wid;
		repaint();
	}

	/** Choose which ends carry an arrowhead. */
	public void setArrowEnds(boolean tail, boolean head) {
		tailEnd = tail;
		headEnd = head;
		repaint();
	}

	public void setHead(int x, int y) {
		x1 = x;
		y1 = y;
		changed();
	}

	void changed() {
		if (label != null) {
			Dimension d = label.getPreferredSize();
			double len = Math.max(1, Math.hypot(x1 - x0, y1 - y0));
			double nx = (y1 - y0) / len, ny = (x0 - x1) / len;  // left of the tail-to-head direction
			if (!labelOnLeft) {
				nx = -nx;
				ny = -ny;
			}
			double off = (Math.abs(nx) * d.width + Math.abs(ny) * d.height) / 2 + arrowWidth / 2.0 + 2;
			label.setBounds((int) ((x0 + x1) / 2.0 + nx * off - d.width / 2.0),
					(int) ((y0 + y1) / 2.0 + ny * off - d.height / 2.0), d.width, d.height);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		double len = Math.hypot(x1 - x0, y1 - y0);
		if (len == 0)
			return;
		double ux = (x1 - x0) / len, uy = (y1 - y0) / len;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(arrowWidth));
		double s0 = tailEnd ? headLen : 0, s1 = headEnd ? headLen : 0;
		g2.draw(new Line2D.Double(x0 + ux * s0, y0 + uy * s0, x1 - ux * s1, y1 - uy * s1));
		if (headEnd)
			g2.fill(head(x1, y1, ux, uy));
		if (tailEnd)
			g2.fill(head(x0, y0, -ux, -uy));
		g2.dispose();
	}

	/** A head with its tip at (x, y), pointing along (ux, uy). */
	Shape head(double x, double y, double ux, double uy) {
		double bx = x - ux * headLen, by = y - uy * headLen, hw = headWid / 2.0;
		Path2D.Double p = new Path2D.Double();
		p.moveTo(x, y);
		p.lineTo(bx - uy * hw, by + ux * hw);
		p.lineTo(bx + uy * hw, by - ux * hw);
		p.closePath();
		return p;
	}
}
