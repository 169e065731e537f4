/*
 * Debugging aids for Swing programs: a mouse event logger that throttles repeated moves and drags,
 * and caller chains formatted from the stack. It also reports a component's minimum, preferred and
 * maximum sizes next to the sizes it would compute itself, and compares two text files line by
 * line. Each instance holds its own output stream and mouse throttling state, and getDefault
 * returns one shared instance. main puts three buttons on a panel in a frame to exercise the mouse
 * logging, size tracing and ElapsedTime key event printing.
 */
package com.obroria.tools.debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputListener;

public class DebugTools {

    /**
     * Target of logMouseEvent; null makes logMouseEvent print nothing, while createStddbg falls
     * back to System.out.
     */
    PrintStream stream = System.out;
    
    static DebugTools defaultTools = new DebugTools();

    public static DebugTools getDefault() { return defaultTools; }
    
    public void setStream( PrintStream dest) { stream = dest; }

    /**
     * The log that checks print to: this instance's stream, else System.out.
     */
    public PrintStream createStddbg() { return (stream != null) ? stream : System.out; }

    /**
     * "no errors", "1 error" or "N errors".
     */
    public static String errorcntstr( int n) {
        return (n == 0) ? "no errors" : (n == 1) ? "1 error" : n +" errors";
    }

    /**
     * Target, event id and time of the last logged mouse event, used by logMouseEvent to drop
     * repeats; skipInterval is in milliseconds.
     */
    int priorMouseEventID = 0;
    Component priorTarget = null;
    long lasttime = 0;
    long skipInterval = 1000L;

    public long getSkipInterval() { return skipInterval; }

    public void setSkipInterval( long interval) { skipInterval = interval; }

    /**
     * Uses prefix "handle" with no redelivered event, so source and target coincide and no
     * redirect text is added.
     */
    public void logMouseEvent( MouseEvent e) { logMouseEvent( e, "handle", null); }

    /**
     * Logs a mouse event. Repeated moves or drags to the same target within
     * skipInterval milliseconds are not logged.
     */
    public void logMouseEvent( MouseEvent e, String prefix, MouseEvent deliverE) {
        if (this.stream == null) return;
        int id = e.getID();
        Object source = e.getSource();
        String originalEvent = ObjectName.awtEvent(e);
        // The event source is cast to Component, so an event from a non-component source throws
        // ClassCastException.
        Component target = (Component) source;
        int targID = id;
        // When deliverE is given it is the event as redelivered; its source and id decide
        // throttling, and the log adds " as <id> to <target>".
        if (deliverE != null) {
            target = (Component) deliverE.getSource();
            targID = deliverE.getID();
        }
        // Only moves or drags repeating on the same target are throttled. With skipInterval 1000,
        // a second MOUSE_MOVED on one panel 300 ms after the last logged one is dropped. Skipped
        // events leave lasttime untouched, so a steady stream of moves logs about once a second.
        if ((target == this.priorTarget)
        && (targID == this.priorMouseEventID)
        && (targID == MouseEvent.MOUSE_MOVED || targID == MouseEvent.MOUSE_DRAGGED)) {
            if (System.currentTimeMillis() - this.lasttime < this.skipInterval) return;
        }
        // Any logged event of any kind becomes the new comparison point, so a click between two
        // moves lets the second move through.
        this.priorTarget = target;
        this.priorMouseEventID = targID;
        this.lasttime = System.currentTimeMillis();
        String redirectEvent = "";
        if (target != source)
            redirectEvent = " as "+ ObjectName.eventID( targID)
                          +" to "+ ObjectName.component( target);
        this.stream.println("    "+ prefix +" "+originalEvent+redirectEvent);
    }

    /**
     * Logs every callback with prefix "log" and then calls a no-op hook such as clicked or moved,
     * which subclasses override to act on the event.
     */
    public class MouseLoggingAdapter implements MouseInputListener {
        public void mouseClicked( MouseEvent e)  { logMouseEvent( e, "log", null); clicked( e); }
        public void mousePressed( MouseEvent e)  { logMouseEvent( e, "log", null); pressed( e); }
        public void mouseReleased( MouseEvent e) { logMouseEvent( e, "log", null); released( e); }
        public void mouseEntered( MouseEvent e)  { logMouseEvent( e, "log", null); entered( e); }
        public void mouseExited( MouseEvent e)   { logMouseEvent( e, "log", null); exited( e); }
        public void mouseDragged( MouseEvent e)  { logMouseEvent( e, "log", null); dragged( e); }
        public void mouseMoved( MouseEvent e)    { logMouseEvent( e, "log", null); moved( e); }
        void mouseWheelMoved( MouseEvent e)      { logMouseEvent( e, "log", null); wheelMoved( e); }
        public void clicked( MouseEvent e) {}
        public void pressed( MouseEvent e) {}
        public void released( MouseEvent e) {}
        public void entered( MouseEvent e) {}
        public void exited( MouseEvent e) {}
        public void dragged( MouseEvent e) {}
        public void moved( MouseEvent e) {}
        public void wheelMoved( MouseEvent e) {}
    }
    
    public String callers( int n) { return callers( false, n); }

    /**
     * Frame 0 is this method, and start picks the first frame named: 1 with doself, 2 otherwise,
     * so through callers(int) frame 2 is the method that asked. The loop stops before index n+2,
     * so with doself false and n = 3, frames 3 and 4 follow as " from Class.method[line]" with the
     * package stripped.
     */
    public String callers( boolean doself, int n) {
        String val = "";
        StackTraceElement[] elements = new Exception().getStackTrace();
        int start = (doself ? 1 : 2);
        // A stack too shallow to hold the first frame yields an empty string.
        if (elements.length < start + 1)
            return val;
        val += elements[start].getMethodName()
            +"["+ elements[start].getLineNumber() +"]";
        int max = Math.min( elements.length, n+2);
        for (int i = start+1; i < max; i++) {
            String dotted = elements[i].getClassName();
            int dotx = dotted.lastIndexOf('.');
            if (dotx >= 0)
                dotted = dotted.substring( dotx+1);
            val += " from "+ dotted +"."+ elements[i].getMethodName()
                 +"["+ elements[i].getLineNumber() +"]";
        }
        return val;
    }

    /**
     * Writes the two common size limits by name, so 32767 prints as SMax and 2147483647 as IMax;
     * other values print as plain numbers.
     */
    public static String deMax( int v) {
        if (v == Integer.MAX_VALUE)
            return "IMax";
        else if (v == Short.MAX_VALUE)
            return "SMax";
        else
            return ""+v;
    }

    public static String naturalSize(Dimension dim) {
        return "("+ deMax(dim.width) +", "+ deMax(dim.height) +")";
    }

    /**
     * Formats " (minW,prefW,maxW)x(minH,prefH,maxH)". For each size that was explicitly set, it
     * briefly clears that setting to read the size the component would compute, then restores the
     * saved value. A button with preferred size set to 100x30 might add "   nat pref (75, 25)".
     */
    public static String sizeList(Component vic) {
        Dimension min = vic.getMinimumSize();
        Dimension pref = vic.getPreferredSize();
        Dimension max = vic.getMaximumSize();
        boolean minSet = vic.isMinimumSizeSet();
        boolean prefSet = vic.isPreferredSizeSet();
        boolean maxSet = vic.isMaximumSizeSet();
        String val
            = " ("+ deMax(min.width) +","+ deMax(pref.width) +","+ deMax(max.width) +")"
            + "x("+ deMax(min.height) +","+ deMax(pref.height) +","+ deMax(max.height) +")";
        if (minSet) {
            vic.setMinimumSize(null); 
            val += "   nat min "+ naturalSize( vic.getMinimumSize());
            vic.setMinimumSize(min); 
        }
        if (prefSet) {
            vic.setPreferredSize(null);
            val += "   nat pref "+ naturalSize( vic.getPreferredSize());
            vic.setPreferredSize(pref);
        }
        if (maxSet) { 
            vic.setMaximumSize(null); 
            val += "   nat max "+ naturalSize(vic.getMaximumSize());
            vic.setMaximumSize(max); 
        }
        return val;
    }
    
    /**
     * Compares two text files line by line and prints whether they match or the first line where
     * they differ; a file that can't be read is reported too.
     *
     * @return true when both files hold the same lines
     */
    public static boolean compareTwoFiles( String expected, String actual) {
        List<String> exp, act;
        try {
            exp = Files.readAllLines( Paths.get( expected));
            act = Files.readAllLines( Paths.get( actual));
        } catch (IOException ex) {
            System.out.println("compareTwoFiles: cannot read " + ex.getMessage());
            return false;
        }
        // Runs to the longer file's length, and a missing line reads as "<end of file>", so a file
        // that is a prefix of the other fails at the first line past its end.
        for (int i = 0; i < Math.max( exp.size(), act.size()); i++) {
            String e = i < exp.size() ? exp.get(i) : "<end of file>";
            String a = i < act.size() ? act.get(i) : "<end of file>";
            if ( ! e.equals(a)) {
                System.out.println(actual + " differs from " + expected + " at line " + (i+1)
                                   + ":\n  expected: " + e + "\n  actual:   " + a);
                // Stops at the first difference, so at most one mismatch is printed.
                return false;
            }
        }
        System.out.println(actual + " matches " + expected);
        return true;
    }

    /**
     * Prints one line per component and recurses into containers, indenting four more spaces per
     * level; a frame is a container, so its root pane and the panes inside it are listed too.
     */
    public void traceSize( Component vic, String indent) {
        System.out.println(indent + ObjectName.component(vic) + sizeList(vic));
        if ( ! (vic instanceof Container))
            return;
        for (Component c : ((Container) vic).getComponents())
            traceSize( c, indent+"    ");
    }
    
    public static void main( String[] args) {
        ElapsedTime etime = new ElapsedTime();
        DebugTools db = new DebugTools();
        JPanel subject = new JPanel();
        // The adapter goes on the panel as a motion listener only, so moves and drags over it are
        // logged with prefix "log".
        MouseLoggingAdapter mla = db.new MouseLoggingAdapter();
        subject.addMouseMotionListener(mla);
        for (final String op : new String[] { "Hide", "Dispose", "Exit" }) {
            final JButton jb = new JButton(op);
            // Hide hides the frame and then adds the logging adapter to that button as a mouse
            // listener. Dispose disposes the frame, which fires windowClosed, and Exit ends the
            // JVM with status 2.
            jb.addActionListener((ActionEvent e) -> {
                final JFrame win = (JFrame) SwingUtilities.getWindowAncestor(jb);
                switch (op) {
                    case "Hide":
                        win.setVisible(false);
                        jb.addMouseListener(mla);
                        break;
                    case "Dispose":
                        win.dispose();
                        break;
                    case "Exit":
                        System.exit(2);
                        break;
                }
            });
            subject.add(jb);
            // Key presses on a focused button print with the time since etime was created, taken
            // from the event's own timestamp.
            jb.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    etime.printEvent(e);
                }
            });
       }      
        // Called before the panel is placed in a frame, so only the panel and its buttons exist at
        // this point.
        ObjectName.dumpTree( subject, "subject tree:   ");
        // The frame is built on the event dispatch thread. traceSize runs after pack so the sizes
        // reflect the completed layout, and the elapsed-time prints bracket pack and setVisible.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame( "DebugToolsTest");
            // HIDE_ON_CLOSE hides without disposing, so closing the window prints W CLOSING, while
            // the Dispose button is what leads to W CLOSED.
            frame.setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.out.println("W CLOSING ");
                }

                @Override
                public void windowClosed(WindowEvent e) {
                    System.out.println("W CLOSED " + ObjectName.awtEvent(e));
                }
            });
            frame.setContentPane( subject);
            etime.print("seconds since start of application, before pack");
            frame.setLocation(91, 91);
            frame.pack();
            db.traceSize( frame, "*  ");
            etime.print("seconds since start of application, before setVisibile");
            frame.setVisible(true);
            etime.print("seconds since start of application, after setVisibile");
        });
    }
}
