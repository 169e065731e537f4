package com.obroria.tools.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

/**
 * A rectangle drawn on a host container (a Blox, JPanel, JScrollPane or JLayeredPane), in the
 * host's coordinates. Dragging its body moves it; dragging its lower right corner resizes it.
 * Listeners hear of each move or resize when the mouse is released. It is hidden until
 * {@link #setOn(boolean)}.
 * <p>
 * It sits on top of the host's other children and keeps its own bounds whatever the host's
 * layout does.
 */
public class DragRect extends JComponent {
	private static final long serialVersionUID = 1L;
	static final int CORNER = 8;

	final Rectangle rect = new Rectangle(0, 0, 50, 30);
	Color color = Color.RED;
	Color fillColor;
	Color xColor;
	Stroke stroke = new BasicStroke(1);
	Stroke xStroke;
	final JLabel title = new JLabel();

	public DragRect(Container host) {
		setPreferredSize(new Dimension());
		setMinimumSize(new Dimension());
		setMaximumSize(new Dimension());
		setVisible(false);
		add(title);
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		MouseAdapter mouser = new MouseAdapter() {
			Point start;
			Rectangle startRect;
			boolean sizing;

			@Override
			public void mousePressed(MouseEvent e) {
				start = new Point(e.getX() + getX(), e.getY() + getY());
				startRect = new Rectangle(rect);
				sizing = e.getX() >= rect.width - CORNER && e.getY() >= rect.height - CORNER;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				int dx = e.getX() + getX() - start.x, dy = e.getY() + getY() - start.y;
				if (sizing)
					rect.setSize(Math.max(CORNER, startRect.width + dx), Math.max(CORNER, startRect.height + dy));
				else
					rect.setLocation(startRect.x + dx, startRect.y + dy);
				setBounds(rect);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				ActionEvent ae = new ActionEvent(DragRect.this, ActionEvent.ACTION_PERFORMED, getName());
				for (ActionListener ear : listenerList.getListeners(ActionListener.class))
					ear.actionPerformed(ae);
				// the host repaints whatever the listeners changed beneath the rectangle too
				getParent().repaint();
			}
		};
		addMouseListener(mouser);
		addMouseMotionListener(mouser);
		// a layered pane keeps overlapping children painted in order only when given a layer
		host.add(this, (host instanceof JLayeredPane) ? JLayeredPane.PALETTE_LAYER : null, 0);
	}

	/** Layouts cannot move it: its bounds are always its rectangle. */
	@Override
	@SuppressWarnings("deprecation")
	public void reshape(int x, int y, int w, int h) {
		super.reshape(rect.x, rect.y, rect.width, rect.height);
	}

	@Override
	public void doLayout() {
		title.setBounds(new Rectangle(new Point(2, 2), title.getPreferredSize()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		int w = getWidth() - 1, h = getHeight() - 1;
		if (fillColor != null) {
			g2.setColor(fillColor);
			g2.fillRect(0, 0, w, h);
		}
		if (xColor != null || xStroke != null) {
			g2.setColor(xColor != null ? xColor : color);
			g2.setStroke(xStroke != null ? xStroke : stroke);
			g2.drawLine(0, 0, w, h);
			g2.drawLine(0, h, w, 0);
		}
		g2.setColor(color);
		g2.setStroke(stroke);
		g2.drawRect(0, 0, w, h);
		g2.fillRect(w - 4, h - 4, 5, 5);
		g2.dispose();
	}

	public void setRect(Rectangle r) {
		rect.setBounds(r);
		setBounds(rect);
	}

	public void copyRectInto(Rectangle r) {
		r.setBounds(rect);
	}

	/** Listeners hear each move or resize; the event's source is this DragRect. */
	public void addActionListener(ActionListener ear) {
		listenerList.add(ActionListener.class, ear);
	}

	public void setColor(Color c) {
		color = c;
		repaint();
	}

	/** Colour filling the rectangle; none by default. */
	public void setFillColor(Color c) {
		fillColor = c;
		repaint();
	}

	/** Colour of the diagonals; the diagonals are drawn once this or the X stroke is set. */
	public void setXColor(Color c) {
		xColor = c;
		repaint();
	}

	public void setStroke(Stroke s) {
		stroke = s;
		repaint();
	}

	public void setXStroke(Stroke s) {
		xStroke = s;
		repaint();
	}

	/** The label shown in the top left corner, empty at first. */
	public JLabel getTitleLabel() {
		return title;
	}

	/** Show (and let the user drag) the rectangle, or hide it. */
	public void setOn(boolean on) {
		setVisible(on);
	}

	public static String fmtRect(String name, Rectangle r) {
		return name + ": " + r.x + "," + r.y + " " + r.width + "x" + r.height;
	}
}
