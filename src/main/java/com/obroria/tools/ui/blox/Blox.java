package com.obroria.tools.ui.blox;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A panel laid out by a {@link BloxLayout}: the Box of this library. Components are tiled along
 * its axis; zero-size {@link Note}s among them (sections, glue, cross-size and baseline switches)
 * steer the layout of the components that follow them.
 */
public class Blox extends JPanel {
  private static final long serialVersionUID = 1L;

  public static final int X_AXIS = BoxLayout.X_AXIS;
  public static final int Y_AXIS = BoxLayout.Y_AXIS;

  private JFrame frame;

  public Blox(int axis) {
    setLayout(new BloxLayout(this, axis));
    setOpaque(true);
  }

  public static Blox createVerticalBlox(Component... comps) {
    return new Blox(Y_AXIS).addMany(comps);
  }

  public static Blox createHorizontalBlox(Component... comps) {
    return new Blox(X_AXIS).addMany(comps);
  }

  /** add the components in order; returns this Blox for chaining */
  public Blox addMany(Component... comps) {
    for (Component c : comps) {
      add(c);
    }
    return this;
  }

  /** a note that switches cross-axis filling for the components after it */
  public static Component crossSizeFull(final boolean full) {
    class CrossFull extends Note implements CrossSizeFull {
      private static final long serialVersionUID = 1L;
      public boolean isCrossFull() { return full; }
    }
    return new CrossFull();
  }

  /** a component that takes up extra space along the tiled axis */
  public static Component glue() {
    class Glue extends Box.Filler implements GlueNote {
      private static final long serialVersionUID = 1L;
      Glue() {
        super(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
      }
    }
    return new Glue();
  }

  public static Component createHorizontalStrut(int width) {
    return Box.createHorizontalStrut(width);
  }

  public static Component createVerticalStrut(int height) {
    return Box.createVerticalStrut(height);
  }

  /** make a frame holding this Blox now and show it on the event thread */
  public void openWindow(String title) {
    frame = new JFrame(title);
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.getContentPane().add(this);
    SwingUtilities.invokeLater(() -> {
      frame.pack();
      frame.setVisible(true);
    });
  }

  /** the frame made by openWindow, or null */
  public JFrame getFrame() {
    return frame;
  }

  /** A zero-size component in a Blox that steers the layout rather than showing anything. */
  public static class Note extends JComponent {
    private static final long serialVersionUID = 1L;

    public Note() {
      Dimension none = new Dimension(0, 0);
      setMinimumSize(none);
      setPreferredSize(none);
      setMaximumSize(none);
    }

    /** called before each layout of a Blox that has this note registered */
    public void layoutPrep() {
    }
  }

  /** marks a component that takes up extra space along the tiled axis */
  public interface GlueNote {
  }

  /** switches baseline alignment for the components after it */
  public interface BaseAlignNote {
    boolean isAlignBaselines();
  }

  /** switches cross-axis filling for the components after it */
  public interface CrossSizeFull {
    boolean isCrossFull();
  }
}
