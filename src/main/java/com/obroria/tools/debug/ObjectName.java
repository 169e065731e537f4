package com.obroria.tools.debug;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.PaintEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * This class produces a "nice" name for any object. It has specific methods to
 * handle AWT/Swing components and their events.
 * 
 */
public class ObjectName extends JPanel {
	private static final long serialVersionUID = 1L;

    // methods for human readable names of AWT/Key/Mouse events

    private ObjectName() {
        // do not instantiate this class
    }

    /**
     * List all the event ids
     * 
     * @param id
     *            id code of an AWT event
     * @return suitable name for the event type
     */
    public static String eventID(int id) {
        // Java rejects duplicate case constants, so a new id must not equal one already listed.
        // Two different constants here both map to the name ANCESTOR_MOVED.
        switch (id) {
        case AncestorEvent.ANCESTOR_ADDED:
            return "ANCESTOR_ADDED";

        case AncestorEvent.ANCESTOR_REMOVED:
            return "ANCESTOR_REMOVED";

        case AncestorEvent.ANCESTOR_MOVED:
            return "ANCESTOR_MOVED";

        case ComponentEvent.COMPONENT_MOVED:
            return "COMPONENT_MOVED";

        case ComponentEvent.COMPONENT_RESIZED:
            return "COMPONENT_RESIZED";

        case ComponentEvent.COMPONENT_SHOWN:
            return "COMPONENT_SHOWN";

        case ComponentEvent.COMPONENT_HIDDEN:
            return "COMPONENT_HIDDEN";

        case WindowEvent.WINDOW_OPENED:
            return "WINDOW_OPENED";

        case WindowEvent.WINDOW_CLOSING:
            return "WINDOW_CLOSING";

        case WindowEvent.WINDOW_CLOSED:
            return "WINDOW_CLOSED";

        case WindowEvent.WINDOW_ICONIFIED:
            return "WINDOW_ICONIFIED";

        case WindowEvent.WINDOW_DEICONIFIED:
            return "WINDOW_DEICONIFIED";

        case WindowEvent.WINDOW_ACTIVATED:
            return "WINDOW_ACTIVATED";

        case WindowEvent.WINDOW_DEACTIVATED:
            return "WINDOW_DEACTIVATED";

        case WindowEvent.WINDOW_GAINED_FOCUS:
            return "WINDOW_GAINED_FOCUS";

        case WindowEvent.WINDOW_LOST_FOCUS:
            return "WINDOW_LOST_FOCUS";

        case WindowEvent.WINDOW_STATE_CHANGED:
            return "WINDOW_STATE_CHANGED";

        case ContainerEvent.COMPONENT_ADDED:
            return "COMPONENT_ADDED";

        case ContainerEvent.COMPONENT_REMOVED:
            return "COMPONENT_REMOVED";

        case KeyEvent.KEY_TYPED:
            return "KEY_TYPED";

        case KeyEvent.KEY_PRESSED:
            return "KEY_PRESSED";

        case KeyEvent.KEY_RELEASED:
            return "KEY_RELEASED";

        case MouseEvent.MOUSE_CLICKED:
            return "MOUSE_CLICKED";

        case MouseEvent.MOUSE_PRESSED:
            return "MOUSE_PRESSED";

        case MouseEvent.MOUSE_RELEASED:
            return "MOUSE_RELEASED";

        case MouseEvent.MOUSE_MOVED:
            return "MOUSE_MOVED";

        case MouseEvent.MOUSE_ENTERED:
            return "MOUSE_ENTERED";

        case MouseEvent.MOUSE_EXITED:
            return "MOUSE_EXITED";

        case MouseEvent.MOUSE_DRAGGED:
            return "MOUSE_DRAGGED";

        case MouseEvent.MOUSE_WHEEL:
            return "MOUSE_WHEEL";

        case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED:
            return "ADJUSTMENT_VALUE_CHANGED";

        case ItemEvent.ITEM_STATE_CHANGED:
            return "ITEM_STATE_CHANGED";

        case PaintEvent.PAINT:
            return "PAINT";

        case PaintEvent.UPDATE:
            return "UPDATE";

        case TextEvent.TEXT_VALUE_CHANGED:
            return "TEXT_VALUE_CHANGED";

        case ActionEvent.ACTION_PERFORMED:
            return "ACTION_PERFORMED";

        case FocusEvent.FOCUS_GAINED:
            return "FOCUS_GAINED";

        case FocusEvent.FOCUS_LOST:
            return "FOCUS_LOST";

        case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
            return "INPUT_METHOD_TEXT_CHANGED";

        case InputMethodEvent.CARET_POSITION_CHANGED:
            return "CARET_POSITION_CHANGED";

        case InvocationEvent.INVOCATION_DEFAULT:
            return "INVOCATION_DEFAULT";

        case HierarchyEvent.HIERARCHY_CHANGED:
            return "HIERARCHY_CHANGED";

        case HierarchyEvent.ANCESTOR_MOVED:
            return "ANCESTOR_MOVED";

        case HierarchyEvent.ANCESTOR_RESIZED:
            return "ANCESTOR_RESIZED";

        case InternalFrameEvent.INTERNAL_FRAME_OPENED:
            return "INTERNAL_FRAME_OPENED";

        case InternalFrameEvent.INTERNAL_FRAME_CLOSING:
            return "INTERNAL_FRAME_CLOSING";

        case InternalFrameEvent.INTERNAL_FRAME_CLOSED:
            return "INTERNAL_FRAME_CLOSED";

        case InternalFrameEvent.INTERNAL_FRAME_ICONIFIED:
            return "INTERNAL_FRAME_ICONIFIED";

        case InternalFrameEvent.INTERNAL_FRAME_DEICONIFIED:
            return "INTERNAL_FRAME_DEICONIFIED";

        case InternalFrameEvent.INTERNAL_FRAME_ACTIVATED:
            return "INTERNAL_FRAME_ACTIVATED";

        case InternalFrameEvent.INTERNAL_FRAME_DEACTIVATED:
            return "INTERNAL_FRAME_DEACTIVATED";

        default:
            // Unlisted ids print as the number in angle brackets, e.g. "<12345>".
            return "<" + id + ">";
        }
    }

    /*
     * State bits: normal: 0x00 iconified: 0x01 maximized horiz: 0x02 maximized
     * vert: 0x04 max horiz & vert: 0x06
     */
    static String stateToString(int state) {
        if (state == Frame.NORMAL)
            return "NORMAL";

        // Iconified is tested first and wins over any maximized bits; for example 0x07 yields
        // "ICONIFIED".
        if ((state & Frame.ICONIFIED) != 0)
            return "ICONIFIED";

        // The both-bits test must precede the single-bit tests, otherwise 0x06 would report only
        // MAXIMIZED_VERT.
        if ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
            return "MAXIMIZED_BOTH";

        if ((state & Frame.MAXIMIZED_VERT) != 0)
            return "MAXIMIZED_VERT";

        if ((state & Frame.MAXIMIZED_HORIZ) != 0)
            return "MAXIMIZED_HORIZ";

        return "UNKNOWN";
    }

    private static final String DIGITS = "0123456789ABCDEF";

    private static char hexDigit(int ch) {
        return DIGITS.charAt(ch & 0xF);
    }

    private static String getHexCode(char ch) {
        // Four nibbles from most to least significant; hexDigit masks each shift to its low 4
        // bits, so 0x00A9 yields "00A9".
        return new String(new char[] { hexDigit(ch >>> 12),
                hexDigit(ch >>> 8), hexDigit(ch >>> 4), hexDigit(ch) });
    }

    /**
     * Convert a unicode value into a name suitable for printing
     */
    public static String unicodeToString(char ch) {
        switch (ch) {
        case ' ':
            return "(space)";
        case '\b':
            return "\\b";
        case '\t':
            return "\\t";
        case '\n':
            return "\\n";
        case '\f':
            return "\\f";
        case '\r':
            return "\\r";
        case '\'':
            // special meaning in a char literal
            return "\\'";
        case '"':
            // special meaning in a string literal
            return "\\\"";
        case '\\':
            return "\\\\";
        }

        // Escapes handled in the switch above take precedence, so a tab shows as \t rather than
        // ^I. Otherwise 0x01 gives "^A" and 0x1B gives "^[".
        if (ch < 0x20) {
            // caret notation: ^@ for 0x00, ^A for 0x01, ...
            return "^" + (char) ('@' + ch);
        }

        if (ch > 0x7e) {
            return "\\u" + getHexCode(ch);
        }

        return String.valueOf(ch);
    }

    /**
     * Return a suitable display of a KeyEvent
     * 
     * @param ke
     *            the key event
     * @return a name for the key event
     */
    public static String keyDescription(KeyEvent ke) {
        // Only KEY_TYPED events carry a meaningful key char. Pressed and released events are
        // described by key code plus modifier text instead, such as "Ctrl-A".
        if (ke.getID() == KeyEvent.KEY_TYPED) {
            return unicodeToString(ke.getKeyChar());
        }

        String keyCode = KeyEvent.getKeyText(ke.getKeyCode());
        String mods = KeyEvent.getKeyModifiersText(ke.getModifiers());
        // The dash is added only when some modifier is present, so a bare key prints as just its
        // key text.
        return (mods.length() > 0 ? (mods + "-") : "") + keyCode;
   }

    /**
     * Return a string representing an AWT event
     * 
     * @param e
     *            the AWT event
     * @return a nice name for this event
     */
    public static String awtEvent(AWTEvent e) {
        if (e == null) {
            return "null";
        }

        String nm = eventID(e.getID());
        String src = "@" + object(e.getSource());

        // KeyEvent and MouseEvent are both InputEvent subclasses, so they must be tested before
        // the InputEvent branch or they would lose their key text and coordinates.
        if (e instanceof KeyEvent) {
            return nm + src + ":" + keyDescription((KeyEvent) e);
        } else if (e instanceof MouseEvent) {
            // Mouse events put the coordinates before the source, as in MOUSE_CLICKED<10,20>@name.
            return nm + "<" + ((MouseEvent) e).getX() + ","
                    + ((MouseEvent) e).getY() + ">" + src;
        } else if (e instanceof InputEvent) {
            return nm + src + "("
                    + InputEvent.getModifiersExText(((InputEvent) e)
                            .getModifiersEx()) + ")";
        } else if (e instanceof WindowEvent) {
            int oldS = ((WindowEvent) e).getOldState();
            int newS = ((WindowEvent) e).getNewState();
            return nm + src + "(was " + stateToString(oldS) + " now "
                    + stateToString(newS) + ")";
        }

        if (nm == null) {
            // probably an Event class lower in the class hierarchy
            return e.getClass().getSimpleName() + src;
        }

        return nm + src;
    }

    /**
     * Return a string representing an Exeption.
     * 
     * @param ex
     * @return the exception's name
     */
    public static String throwable(Throwable ex) {
        if (ex == null) {
            return "null";
        }
        String simpleName = ex.getClass().getSimpleName();
        String msg = ex.getLocalizedMessage();
        StackTraceElement[] trace = ex.getStackTrace();
        String where = "";
        // An exception can have an empty stack trace, in which case no location is shown.
        if (trace.length > 0) {
            where = "@" + trace[0].getFileName() + ":"
                    + trace[0].getLineNumber();
        }
        String sCause = "";
        Throwable cause = ex.getCause();
        if (cause != null) {
            sCause = " (due to " + throwable(cause) + ")";
        }
        // Only the top stack frame is shown. A null message prints as "null" inside the quotes,
        // and each cause is appended recursively as a nested "(due to ...)".
        return simpleName + where + " \"" + msg + "\"" + sCause;
    }

    // generic method to return a name for an object

    // objMap provides sequential numbers instead of pseudo-random hashCodes.
    static HashMap<Object, Integer> objMap = new HashMap<Object, Integer>();
    private static int nextID = 0;

    /**
     * Get a default name for an object, using a sequential ID
     * 
     * @param o
     *            the object
     * @return a default name for the object
     */
    public static String defaultName(Object o) {

        // a sequential id is easier to read than a hashCode
        Integer id = objMap.get(o);
        // Ids start at 0 and increase by one per new object. Lookup goes through equals and
        // hashCode, so two equal objects, such as two equal Rectangles, share one id.
        if (id == null) {
            id = nextID++;
            objMap.put(o, id);
        }

        return "-" + id;
    }

    /**
     * Get a name for the object's class
     * 
     * @param o
     *            an object
     * @return the class's name (actually canonical name + [superclass name for
     *         anonymous classes]
     */
    public static String className(Object o) {
        Class<?> c = o.getClass();
        // Anonymous classes have an empty simple name, so the superclass name is appended in angle
        // brackets to tell them apart.
        return c.getCanonicalName()
                + (c.getSimpleName().length() > 0 ? "" : ("<" + c.getSuperclass()
                        .getName() + ">"));
    }

    /**
     * Find a name for a given component
     * 
     * @param comp
     *            an AWT/Swing component
     * @return its name, if available, or its class name and default name
     */
    public static String component(Component comp) {

        if (comp == null) {
            return "null Component";
        }

        int w = comp.getWidth();
        int h = comp.getHeight();
        // Width and height come from the current bounds, so a component not yet laid out shows
        // 0x0.
        String dim = " (" + w + "x" + h + ")";

        // use a user-supplied name, if there is one
        String name = comp.getName();
        if (name != null && name.length() > 0) {
            // A user-supplied name is shown after a colon. A name beginning with "-" is one this
            // method stored earlier and is appended directly.
            return comp.getClass().getName()
                    + (name.startsWith("-") ? "" : ":") + name + dim;
        }

        // else, try to get a suitable name from the object
        String text = null;

        // get text for button labels
        if (comp instanceof AbstractButton) {
            text = ((AbstractButton) comp).getText();
            if (text == null || text.length() == 0) {
                // possibly an icon-only button
                Icon ic = ((AbstractButton) comp).getIcon();
                if (ic == null) {
                    text = "null";
                } else if (ic instanceof ImageIcon) {
                    text = ((ImageIcon) ic).getDescription();
                } else if (ic instanceof Icon) {
                    text = "(" + ic.getIconWidth() + "x" + ic.getIconHeight()
                            + ")";
                } else {
                    text = object(ic);
                }
            }
        } else if (comp instanceof Label) {
            text = ((Label) comp).getText();
        } else if (comp instanceof Button) {
            text = ((Button) comp).getLabel();
        } else if (comp instanceof JLabel) {
            text = ((JLabel) comp).getText();
            if (text == null || text.length() == 0) {
                Icon ic = ((JLabel) comp).getIcon();
                if (ic instanceof ImageIcon) {
                    text = ((ImageIcon) ic).getDescription();
                } else if (ic != null) {
                    text = "(" + ic.getIconWidth() + "x" + ic.getIconHeight()
                            + ")";
                }
            }
        } else if (comp instanceof Box.Filler) {
            Box.Filler f = (Box.Filler) comp;
            text = "(" + f.getWidth() + "x" + f.getHeight() + ")";
        } else if (comp instanceof Frame) {
            text = ((Frame) comp).getTitle();
        } else if (comp instanceof Dialog) {
            text = ((Dialog) comp).getTitle();
        } else if (comp instanceof JTextComponent) {
            // no name is derived from the text of a text component
        }

        // don't print 100 line strings!
        if (text != null && text.length() > 25) {
            // 22 characters plus "..." caps the text at 25, matching the test above; a
            // 30-character label keeps its first 22.
            text = text.substring(0, 22) + "...";
        }

        if (text == null || text.length() == 0) {
            // no name is defined, get a default name
            text = defaultName(comp);
        } else {
            // name is defined or derived; save it
            text = "-\"" + text + "\"";
        }
        // Storing the derived name sends later calls into the getName branch above. Because it
        // starts with "-", no colon is added, and the component keeps this name even if its text
        // or label changes later.
        comp.setName(text);

        return className(comp) + text + dim;
    }

    /**
     * Return the name of a document element
     * 
     * @param e
     *            document element
     * @return the element name
     */
    public static String element(Element e) {
        if (e == null) {
            return "null";
        }

        String name = ":" + className(e) + defaultName(e);

        AttributeSet attrs = e.getAttributes();
        name += attributeSet(attrs);
        int start = e.getStartOffset();
        int end = e.getEndOffset();

        // Branch elements show only their offset range; only leaves have their text fetched. The
        // end offset is exclusive, so end - start is the length.
        if (!e.isLeaf()) {
            return name + "(" + start + "," + end + ")";
        }

        Document doc = e.getDocument();

        String text;
        try {
            text = doc.getText(start, end - start);
        } catch (BadLocationException ex) {
            text = "<unfetchable>";
        }
        int len = text.length();
        if (len > 22) {
            // Long leaf text keeps its first 17 and last 5 characters around "...", 25 in all;
            // text of exactly 22 characters is left whole.
            text = text.substring(0, 17) + "..." + text.substring(len - 5);
        }

        return name + " \"" + text + "\"";
    }

    /**
     * Get the name of a particular attrubute set
     * 
     * @param as
     *            a set of attributes
     * @return the attribute set's name
     */
    public static String attributeSet(AttributeSet as) {
        // An empty set yields an empty string, not "[]". Each pair is padded by a space on both
        // sides, so two pairs look like "[ a=1  b=2 ]".
        Enumeration<?> attrNames = as.getAttributeNames();
        StringBuilder name = new StringBuilder();
        if (attrNames.hasMoreElements()) {
            name.append("[");
            while (attrNames.hasMoreElements()) {
                Object key = attrNames.nextElement();
                Object val = as.getAttribute(key);
                name.append(" ").append(key).append("=").append(val)
                        .append(" ");
            }
            name.append("]");
        }

        return name.toString();
    }

    /**
     * Determine an appropriate name for a general object
     * 
     * @param o
     *            an object
     * @return a suitable name
     */
    public static String object(Object o) {
        if (o == null)
            return "null";

        // MenuItem is not a Component, so it cannot reach component() and is named by its label
        // here.
        if (o instanceof MenuItem)
            return ((MenuItem) o).getLabel();

        // A button with non-empty text returns that text directly, before component() runs, so it
        // gets no size suffix and its name is never stored with setName.
        if (o instanceof AbstractButton) {
            String t = ((AbstractButton) o).getText();
            if (t != null && t.length() > 0)
                return t;
        }

        if (o instanceof Component) {
            return component((Component) o);
        }
        if (o instanceof AWTEvent) {
            return awtEvent((AWTEvent) o);
        }
        // Rectangle extends Rectangle2D, so this test must stay ahead of the Rectangle2D one to
        // keep the "Rect" form.
        if (o instanceof Rectangle) {
            Rectangle r = (Rectangle) o;
            return "Rect" + defaultName(o) + "@" + r.x + "," + r.y + "("
                    + r.width + "x" + r.height + ")";
        }
        if (o instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) o;
            // The casts truncate toward zero, so an x of 2.9 prints as 2 and -2.9 as -2.
            return "Rect2D" + defaultName(o) + "@" + (int) r.getX() + ","
                    + (int) r.getY() + "(" + (int) r.getWidth() + "x"
                    + (int) r.getHeight() + ")";
        }
        if (o instanceof Throwable) {
            return throwable((Throwable) o);
        }
        if (o instanceof Element) {
            return element((Element) o);
        }
        if (o instanceof View) {
            return className(o) + defaultName(o) + "("
                    + element(((View) o).getElement()) + ")";
        }
        return className(o) + defaultName(o);
    }

    // classes for special document handling

    public interface ObjectHandler {
        /**
         * @param o
         *            object to display
         * @param oW
         *            place to write the name to
         * @param indent
         *            any leading space, such as for executing write(indent);
         *            object()
         * @return true if the class was handled and no further processing is
         *         required.
         * @throws java.io.IOException
         */
        boolean dumpObject(Object o, Writer oW, String indent)
                throws java.io.IOException;
    }

    /**
     * Handlers are tried in the order they were added; the first one returning true ends the dump
     * of that object.
     */
    protected static ArrayList<ObjectHandler> oHandlers = new ArrayList<ObjectHandler>();

    /**
     * Add an object handler.
     * 
     * @param oh
     *            an object handler
     */
    public static void addObjectHandler(ObjectHandler oh) {
        oHandlers.add(oh);
    }

    /**
     * Remove an object handler
     * 
     * @param oh
     */
    public static void removeObjectHandler(ObjectHandler oh) {
        oHandlers.remove(oh);
    }

    /**
     * Dump an entire component tree
     * 
     * @param o
     *            the AWT component (such as the root of the document tree)
     * @param ow
     *            the output writer
     * @param indent
     *            any space to indent with on the output
     * @throws IOException
     */
    public static void dumpComponentTree(Component o, Writer ow, String indent)
            throws IOException {
        ow.write(indent);
        ow.write(component(o));
        ow.write("\n");

        if (!(o instanceof Container))
            return;

        // Text components are Containers, so this test must follow the Container check. Their
        // Document replaces their child components, and only the first root element is dumped.
        if (o instanceof JTextComponent) {
            // show the text component's Document tree instead of its children
            Document doc = ((JTextComponent) o).getDocument();
            dumpElementTree(doc.getRootElements()[0], ow, indent + "|  ");
            return;
        }

        // normal component contents
        Container can = (Container) o;

        // Each level adds three spaces to the indent, the same width as the "|  " used for a
        // Document tree.
        for (int i = 0; i < can.getComponentCount(); i++) {
            dumpComponentTree(can.getComponent(i), ow, indent + "   ");
        }
    }

    /**
     * Dump a document element tree
     * 
     * @param e
     *            document element (like the root element
     * @param ow
     *            output writer
     * @param indent
     *            amount to indent output
     * @throws IOException
     */
    public static void dumpElementTree(Element e, Writer ow, String indent)
            throws IOException {
        ow.write(indent);
        ow.write(element(e));
        ow.write("\n");

        if (e.isLeaf()) {
            return;
        }

        int eltCnt = e.getElementCount();
        for (int i = 0; i < eltCnt; i++) {
            dumpElementTree(e.getElement(i), ow, indent + "   ");
        }
    }

    // default stream when Writer is not provided
    protected static OutputStreamWriter osw = null;

    static Writer getOutputStreamWriter() {
        // The writer wraps System.out once, on first use, and is never closed, so System.out stays
        // open after a dump.
        if (osw == null) {
            osw = new OutputStreamWriter(System.out);
        }
        return osw;
    }

    /**
     * Dump the tree to System.out when no Writer is given
     * 
     * @param o
     *            object to dump
     * @param indent
     *            bias with which to begin
     */
    public static void dumpTree(Object o, String indent) {
        try {
            dumpTree(o, getOutputStreamWriter(), indent);
            // OutputStreamWriter buffers its output, so without this flush the dump might not
            // appear.
            getOutputStreamWriter().flush();
        } catch (IOException ex) {
            System.err.println("DumpTree failed writing to System.out");
        }
    }

    /**
     * Dump an array of objects
     * 
     * @param oa
     *            object array
     * @param ow
     *            output stream
     * @param indent
     *            bias
     * @throws IOException
     */
    public static void dumpTree(Object[] oa, Writer ow, String indent)
            throws IOException {
        ow.write(object(oa) + "[" + oa.length + "]:\n");

        // Only the first and last elements are dumped; anything between is summarized by " ...". A
        // single element is written on the same line as its "[0]:" label.
        switch (oa.length) {
        case 0:
            return;

        case 1:
            ow.write(indent + "[0]:");
            dumpTree(oa[0], ow, indent + "    ");
            ow.write('\n');
            return;

        default:
            ow.write(indent + "[0]:\n");
            dumpTree(oa[0], ow, indent + "    ");
            ow.write(" ...\n");
            int last = oa.length - 1;
            ow.write(indent + "[" + last + "]:\n");
            dumpTree(oa[last], ow, indent + "    ");
            ow.write('\n');
        }
    }

    /**
     * Dump a general object or component
     * 
     * @param o
     *            object to dump
     * @param ow
     *            output
     * @param indent
     *            bias
     * @throws IOException
     */
    public static void dumpTree(Object o, Writer ow, String indent)
            throws IOException {
        if (o instanceof Object[]) {
            dumpTree((Object[]) o, ow, indent);
            return;
        }

        if (o instanceof Element) {
            dumpElementTree((Element) o, ow, indent);
            return;
        }

        if (o instanceof Component) {
            dumpComponentTree((Component) o, ow, indent);
            return;
        }

        // Handlers see only objects that are not arrays, Elements or Components, since those are
        // dispatched above.
        for (ObjectHandler oh : oHandlers) {
            if (oh.dumpObject(o, ow, indent)) {
                return;
            }
        }

        // A plain object line ends without a newline; the array dump above supplies it.
        ow.write(indent);
        ow.write(object(o));
    }

    // watch focus travel
    static String focusPrefix = "        ";

    public static class DebugFocus extends DefaultKeyboardFocusManager {
        @Override
        public boolean dispatchEvent(AWTEvent e) {
            int id = e.getID();
            // Mouse moves and drags arrive too often to log, so they are dispatched without a
            // message.
            if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
                return super.dispatchEvent(e);
            }

            String ename = eventID(id);
            System.err.println(focusPrefix + "for " + object(e.getSource())
                    + " dispatch " + ename);
            // The prefix grows by four spaces for the duration of the nested dispatch, so events
            // dispatched from within this one print indented under it.
            focusPrefix += "    ";
            boolean val = super.dispatchEvent(e);
            focusPrefix = focusPrefix.substring(4);
            return val;
        }
    }

    /**
     * Test out the generic properties of ObjectName
     * 
     * @param args
     */
    public static void main(String[] args) {
        // test keyboard event
        AWTEvent e1 = new KeyEvent(new JPanel(), KeyEvent.KEY_RELEASED,
                0L, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a');
        System.out.println("e1 is " + object(e1));

        // test some components
        Component c1 = new Label("Label c1");
        c1.setName("lblc1");
        System.out.println("c1 is " + object(c1));

        Exception x1 = new NullPointerException("oops");
        System.out.println("x1 is " + object(x1));

        ArrayList<Exception> a1 = new ArrayList<Exception>();
        System.out.println("a1 is " + object(a1));

        Exception x2 = new IllegalArgumentException("cannot argue w/ that", x1);
        System.out.println("x2 is " + throwable(x2));

        // get keyboard focus
        final JPanel subject = new JPanel() {
			private static final long serialVersionUID = 1L;
			
			{
                // An event mask of -1 has every bit set, so processEvent below receives every
                // event type.
                enableEvents(-1);
                setFocusable(true);
            }

            @Override
            public void processEvent(AWTEvent evt) {
                System.out.println("Process Event " + awtEvent(evt));

                super.processEvent(evt);
            }
        };
        // The frame is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("FoxTest");
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setContentPane(subject);
            frame.setPreferredSize(new Dimension(400, 300));
            frame.pack();
            frame.setVisible(true);
        });
    }
}
