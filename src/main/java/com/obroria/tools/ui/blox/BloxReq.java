package com.obroria.tools.ui.blox;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Minimum, preferred and maximum sizes of a component along one axis,
 * used to communicate sizing hints to layout managers.
 * Subclassed for layout purposes by {@link BloxLayout.LayoutReq}.
 * <p>
 * Sizes are kept as doubles, so that sums involving very large maxima
 * do not overflow; results are clamped at {@link java.lang.Integer#MAX_VALUE}
 * when converted back to integers.
 */                                     
public class BloxReq {
    Component comp = null;

    /** Minimum size. */
    double minimum = 0;

    /** Preferred size. */
    double preferred = 0;

    /** Maximum size. */
    double maximum = 0;

    /** Whether this request, or any request added to it, contains glue. */
    protected boolean hasGlue = false;

    /** Request for the same component along the other axis. */
    protected BloxReq orthogon;


    /**
     * Convert a size, treating {@link Short#MAX_VALUE} (the usual
     * "unbounded" size) as {@link Integer#MAX_VALUE}.
     */
    public static double noShortMax(int size) {
        // Swing reports unbounded maxima as Short.MAX_VALUE; an actual size of 32767 is widened
        // the same way.
        if (size == Short.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        else {
            return size;
        }
    }

    /**
     * Does not widen minimum and maximum around the preferred size, unlike rawReqs.
     */
    public BloxReq(Component c, int min, int pref, int max) {
        comp = c;
        minimum = noShortMax(min);
        preferred = noShortMax(pref);
        maximum = noShortMax(max);
    }


    public BloxReq() {
    }

    /**
     * Reports only when dbg is non-null; returns false either way for an out-of-order request.
     */
    public boolean checkSizeOrder(PrintStream dbg, String what) {
        if (minimum <= preferred && preferred <= maximum) {
            return true;
        }
        else {
            if (dbg != null) {
                dbg.println("*** igl size nesting " + minimum + " " + preferred + " " + maximum
                            + " of " + what + " at " + BloxReq.treeAddress(comp));
            }
            return false;
        }
    }


    /**
     * Widen the minimum and maximum so that they include the preferred size.
     */
    public void expandForPreferredSize() {
        // Example: minimum 50, preferred 30, maximum 20 becomes 30, 30, 30.
        minimum = Math.min(minimum, preferred);
        maximum = Math.max(maximum, preferred);
    }


    /**
     * Accumulate layout-wise (for Container aggregates).
     * 
     * @param other request to add
     */
    void plus(BloxReq other) {
        // Sums in double, so several Integer.MAX_VALUE maxima add without overflow.
        minimum += other.minimum;
        preferred += other.preferred;
        maximum += other.maximum;
        hasGlue |= other.hasGlue;
    }


    void maximize(double min, double pref, double max) {
        // Each bound is maximized separately, so the result may combine bounds from different
        // components.
        minimum = Math.max(minimum, min);
        preferred = Math.max(preferred, pref);
        maximum = Math.max(maximum, max);
    }


    static void rawReqs(Component comp, BloxReq widths, BloxReq heights) {
        widths.comp = comp;
        // Links the two requests to each other so one axis can read the other's sizes.
        widths.orthogon = heights;
        heights.comp = comp;
        heights.orthogon = widths;

        Dimension size = comp.getMinimumSize();
        widths.minimum = noShortMax(size.width);
        heights.minimum = noShortMax(size.height);

        size = comp.getPreferredSize();
        widths.preferred = noShortMax(size.width);
        heights.preferred = noShortMax(size.height);

        size = comp.getMaximumSize();
        widths.maximum = noShortMax(size.width);
        heights.maximum = noShortMax(size.height);

        widths.expandForPreferredSize();
        heights.expandForPreferredSize();
    }


    @Override
    public String toString() {
        // Casting a double above Integer.MAX_VALUE saturates, so summed unbounded maxima print as
        // MAX.
        return "<" + (int)minimum + ":" + (int)preferred + (hasGlue ? "*" : "") + ":" + (Integer.MAX_VALUE == (int)maximum ? "MAX" : (int)maximum) + ">";
    }


    public static void beep(String msg) {
        Toolkit.getDefaultToolkit().beep();
        System.err.println("*** " + msg);
    }


    // Object ordinal IDs for identification
    private static final HashMap<Object, Integer> objMap = new HashMap<Object, Integer>();

    private static int nextID = 0;


    public static String disambiguator(Object o) {
        // IDs are given in first-seen order and entries are never removed, so an object keeps its
        // ID. The map is not synchronized.
        Integer id = objMap.get(o);
        if (id == null) {
            id = nextID++;
            objMap.put(o, id);
        }
        return "-" + id;
    }


    /**
     * Short name of an object for debug output.
     * A BloxReq is named after its component, prefixed with {@code /};
     * a named component by its name, prefixed with {@code !};
     * {@link JLabel}, {@link javax.swing.JButton JButton} and
     * {@link javax.swing.text.JTextComponent JTextComponent} by their text;
     * anything else by its simple class name and an ordinal ID.
     *
     * @param obj component to name
     * @return resulting textual shorthand
     */
    public static String objectName(Object obj) {
        if (obj instanceof BloxReq) {
            final Component comp = ((BloxReq)obj).comp;
            return "/" + (comp == null ? "(null)" : objectName(comp));
        }
        else if (obj instanceof Component && ((Component)obj).getName() != null) {
            return "!" + ((Component)obj).getName();
        }
        else if (obj instanceof JLabel) {
            return "JLabel \"" + ((JLabel)obj).getText() + "\"";
        }
        else if (obj instanceof JButton) {
            return "JButton \"" + ((JButton)obj).getText() + "\"";
        }
        else if (obj instanceof JTextComponent) {
            return "JText \"" + ((JTextComponent)obj).getText() + "\"";
        }
        return obj.getClass().getSimpleName() + disambiguator(obj);
    }


    public static String compID(Component comp) {
        return (comp == null ? "(null)" : objectName(comp) + " (" + treeAddress(comp) + ") ");
    }


    public static String treeAddress(Component comp) {
        if (comp == null) {
            return "no component";
        }
        Container parent = comp.getParent();
        if (parent == null) {
            return "";
        }

        // Searches the parent's children from the last. The address lists child indexes from the
        // outermost parent inward, as in "0 3 1", and an unparented component yields the empty
        // string.
        int index = parent.getComponentCount();
        while (--index >= 0) {
            if (comp == parent.getComponent(index)) {
                final String parentLoc = treeAddress(parent);
                return (parentLoc.isEmpty() ? "" : parentLoc + " ") + index;
            }
        }
        // The parent does not list this component.
        return "BROKEN";
    }


    public static String componentLoc(Component comp) {
        return comp.getWidth() + "x" + comp.getHeight() + "@" + comp.getX() + "," + comp.getY();
    }


    public static BloxReq findForComponent(Component want, BloxReq[] list) {
        for (BloxReq b : list) {
            // Identity comparison; the first match wins and null means none.
            if (b.comp == want) {
                return b;
            }
        }
        return null;
    }
}
