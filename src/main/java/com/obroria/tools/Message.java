package com.obroria.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

/** Manage messages to user.  Initially these are displayed in a separate message window,
 *  or to System.out if useSysout(true) was called.  If Message.createSplitPane() is called,
 *  the scrollable message area is placed in the lower portion of the returned JSplitPane,
 *  and the user has the ability to display the message scroll
 *  or not by dragging the divider in the JSplitPane.  However, it will also attempt to 
 *  grow when a message is displayed in order to make that display visible, or shrink when
 *  a message disappears (4 seconds after its display) if the user hasn't claimed ownership
 *  of the divider by dragging it.
 */
public class Message {
	
	private static final boolean DEBUG = false;
	
	/** If dumpToOutput is true, we bypass all the sophisticated stuff and just dump 
	 *  to System.out
	 */
	private static boolean dumpToOutput = false;
	
	/** 20 points for a message line
	 */
	public static final int MESSAGE_LINE_HEIGHT = 20;
	
	/** one line of the message area as a "minimum size" for scrollMessage
	 */
	static Dimension oneLine = new Dimension(999, MESSAGE_LINE_HEIGHT);
	
	/** Set via setInitialScrollHeight to tell how big the message pane should be in the bottom of the
	 *  window when the window first comes up.  This is so that the JSplitPane panes will be
	 *  the desired sizes before the first message is printed to them.  After the first divider
	 *  placement, value goes to -1 so that normal behavior resumes.
	 */
	static int initialScrollHeight = -1;
	
	/** All the messages get displayed in this component
	 */
	static JTextPane msgArea = null;
	
	/** This is the JSplitPane we build for displaying the messages.  It may be null if
	 *  createSplitPane has not yet been called.
	 */
	static JSplitPane splitter = null;
	
	/** This is the container for msgArea that gets put into the splitter.
	 */
	static JScrollPane scrollMessage;
	
	/** This is the window used if no splitter exists
	 */
	static JFrame msgWindow = null;
	
	/** If the user has dragged the splitter divider recently with the intention of
	 *  arranging the appearance of the window, and thus does not want us messing
	 *  with the divider location, this is set true.
	 */
	static boolean userMovedDivider = false;
	
	/** We will be moving the divider on our own so the divider listener will
	 *  know how to distinguish one set by user
	 */
	static boolean iAmMovingDivider = false;
	
	/** background color when no message is being displayed
	 */
	static Color normalBkgd = Color.WHITE;
	/** color for msg display
	 */
	static Color msgBkgd = new Color(0xff, 0xee, 0x77);
	
	/** Number of seconds a new message keeps the highlighted background.
	 */
	final static int BACKGROUND_TIME = 4;
	
	static final Highlighter bodyHighs = new DefaultHighlighter();
	static final Color HILIT_PINK = new Color(0xff, 0xaa, 0xbb);
	public static final Highlighter.HighlightPainter pinkPainter = 
		new DefaultHighlighter.DefaultHighlightPainter(HILIT_PINK);
	static final Color HILIT_GREEN = new Color(0xbb, 0xff, 0xaa);
	public static final Highlighter.HighlightPainter greenPainter = 
		new DefaultHighlighter.DefaultHighlightPainter(HILIT_GREEN);
	
	/** Document offset where the current prompt begins, so the prompt can be removed
	 *  instead of appending a newline before the next message; -1 if no prompt is showing.
	 */
	static int promptStart = -1;
	
	/** true if we need to append a newline character before adding more messages.
	 */
	static boolean needNewline = false;
	
	/** timer to remove display illumination
	 */
	static final Timer msgTimer = new Timer(BACKGROUND_TIME * 1000, new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
        	// If a prompt is pending, it is removed when the highlight expires; otherwise the
        	// current line is ended.
        	appendNewline();
        	needNewline = false;
        	msgArea.setBackground(normalBkgd);
        	msgTimer.stop();
        	maybeShrinkMsgArea();
        }
    });
	
	static {
		// The timer fires once per start. show() restarts it for every message, so the highlight
		// lasts four seconds after the latest one.
		msgTimer.setRepeats(false);
	}
	
	/** Listens to divider location changes: adjusts the scrollbars of the message
	 *  area and keeps track of whether the user has taken charge of the divider.
	 */
	static class SplitChanger implements PropertyChangeListener {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	int loc = (Integer)(evt.getNewValue());
	    	int maxLoc = splitter.getMaximumDividerLocation();
	    	
	    	// if the divider is adjacent to the bottom of the splitter, there should be
	    	// no vertical or horizontal scroll.  Otherwise, we should have both scrolls.
	    	// The 20 pixel fudge factor allows for the
	    	// space to right of horizontal scrollbar.
	    	if (loc >= maxLoc - 20) {
	    		// too low: turn off scrolls, so we can see all of the text
	    		scrollMessage.setVerticalScrollBarPolicy(
	    				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    		scrollMessage.setHorizontalScrollBarPolicy(
	    				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    	} else {
	    		// we're popped up again; reset scroll on, so we can see
	    		scrollMessage.setVerticalScrollBarPolicy(
	    				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    		scrollMessage.setHorizontalScrollBarPolicy(
	    				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    	}
	    		
	    	// note that we keep track of whether user has hand in divider matter
	    	userMovedDivider = splitter.getLastDividerLocation() != -1 && !iAmMovingDivider;
	    	
	    	int spH = splitter.getHeight();
	    	int dL = splitter.getDividerLocation();
	    	// For a 500-pixel splitter, a divider at 470 or beyond counts as back at the bottom.
	    	if (dL >= spH - MESSAGE_LINE_HEIGHT - 10) {
	    		// we're at the bottom again; turn off userMovedDivider so we're 
	    		// free to shrink the message area when needed (else it grows forever, since nothing
	    		// shrinks it)
	    		userMovedDivider = false;
		    	int y = msgArea.getHeight()-1;
		    	// make little rectangle 1 pixel high against bottom
		    	final Rectangle lastChar = new Rectangle(0, y, 1, 1);
		    	// tell text area it is ok to scroll down
		    	EventQueue.invokeLater(new Runnable() {
		    		public void run() {
		    			msgArea.scrollRectToVisible(lastChar);
		    		}
		    	});
	    	}
	    }
	}

	private Message() {
		// can't instantiate
	}
	
	/** Set the initial height of the scroller for dallying
	 * with the divider.
	 * 
	 * @param height number of pixels for desired scroller region
	 */
	public static void setInitialScrollHeight(int height) {
		 initialScrollHeight = height;
	}
	
	/** Create the message TextArea component and the scroll to contain it.  ONLY
	 *  ONE OF THESE SHOULD BE CREATED IN AN APP
	 */
	static void createMessageScroll() {
		msgArea = new JTextPane( new DefaultStyledDocument());
		msgArea.setEditable(false);
		// Installing the shared bodyHighs makes the highlights that show() adds through it paint
		// on this pane.
		msgArea.setHighlighter(bodyHighs);
		scrollMessage = new JScrollPane(msgArea);
		// Maintain the height of the scroller so it always shows
		// one message.
		scrollMessage.setMinimumSize(oneLine);
		scrollMessage.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollMessage.setBorder(
			BorderFactory.createEmptyBorder(2,3,2,3));
	}
	
	/** called when we get a closing window message.  Forgets the message window
	 *  at once, so the next message opens a new one.
	 */
	private static void closing() {
		msgWindow = null;			
	}
	
	/** Construct the window that displays the messages and make it visible.
	 */
	static void showScrollInFrame() {
		if (msgArea == null) {
			createMessageScroll();
		}
		msgWindow = new JFrame("M E S S A G E S");
		msgWindow.add(scrollMessage);
		msgWindow.addWindowListener(new WindowAdapter() {
	          @Override
	          public void windowClosing(WindowEvent e) {
	        	  closing();
	          }
	          @Override
	          public void windowClosed(WindowEvent e) {
	        	  closing();
	          }
	        });
		msgWindow.pack();

		// Setting the size after pack() replaces the packed size.
		msgWindow.setSize(400,200);
		// With DISPOSE_ON_CLOSE, both windowClosing and windowClosed are delivered, so closing()
		// runs for each.
		msgWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Shown later on the event thread, so this method returns before the window appears.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				msgWindow.setVisible(true);
			};
		});
	}
	
	/** @return the text of all messages shown so far, "" before any message
	 */
	public static String getText() {
		if (msgArea == null) {
			return "";
		}
		try {
			return msgArea.getDocument().getText(0, msgArea.getDocument().getLength());
		} catch (BadLocationException ex) {
			return "";
		}
	}

	/** @return the scroll pane holding the message area
	 */
	public static JScrollPane getMsgScroll() {
		return scrollMessage;
	}

	/** Return the frame in which the messages are displayed.  If no frame
	 *  was previously created to hold messages, create one.  This returns
	 *  immediately; the frame is made visible later on the event thread.
	 *  
	 * @return the frame that Message is using as a window.  It is, or will become,
	 *          visible.
	 */
	public static JFrame getMsgWindow() {
		if (msgWindow == null) {
			showScrollInFrame();
		}
		return msgWindow;
	}
	
	/** Construct a split pane containing the specified component on top, with the message
	 *  scroll below.  The messages will be displayed in this scroll.  The user might drag
	 *  the divider to any setting.  The caller must put the returned pane somewhere on the screen, 
	 *  perhaps in the center region
	 *      
	 * @param top      guts to be plugged into the top component of the splitpane.
	 * @return JSplitPane to be positioned somewhere.
	 */
	public static JSplitPane createSplitPane(final JComponent top) {
		// An existing msgArea is reused. Its separate window is disposed because scrollMessage is
		// about to go into the splitter, and a Swing component has only one parent.
		if (msgArea == null) {
			createMessageScroll();
		}else if (msgWindow != null) {
			// dispose of the separate window if we're going to put it in a split window
			msgWindow.dispose();
			msgWindow = null;
		}
		splitter = 
			new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, scrollMessage) {
			private static final long serialVersionUID = 1L;

			// Every divider placement is clamped so the scroller's minimum height (one 20-pixel
			// line) stays below it. For example, with height 500 and divider size 4 the limit is
			// 500-20-4-1 = 475. A pending initialScrollHeight is applied once: with 120 the limit
			// becomes 375, and the value then reverts to -1.
			@Override
			public void setDividerLocation(int v) {
				int totH = splitter.getHeight();
				int msgH = scrollMessage.getMinimumSize().height;
				int div = Math.min(v, totH - msgH - splitter.getDividerSize() - 1);
				// if the user has set a very large initial size for msg pane, honor it
				if (Message.initialScrollHeight != -1) {
					div = Math.min(div, totH - 
							Message.initialScrollHeight - splitter.getDividerSize() - 1);
					Message.initialScrollHeight = -1;
				}
				super.setDividerLocation(div);
			} 
			};
		// Extra height from a resize goes to the top component, so the message area keeps its
		// size.
		splitter.setResizeWeight(1.0);
		splitter.setDividerSize(4);
		splitter.setOneTouchExpandable(false);
		splitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, 
				new SplitChanger());
		return splitter;
	}

	/** mark if we want messages to be dumped to standard output; by default
	 *  the window method is used
	 *  
	 * @param yes  if true, print messages to System.out
	 */
	public static void useSysout(boolean yes) {
		dumpToOutput = yes;
	}
	
	/** This must be called before the program exits, so the message window will
	 *  be disposed.  Otherwise window will remain, showing latest message, likely
	 *  to be confused with the fact that the program ended.
	 */
	public static void done() {
		if (msgWindow != null) {
			msgWindow.dispose();
		}
	}
	
	/** Enlarge the message area in the splitter unless the user has taken
	 *  charge of the divider.
	 */
	static void maybeGrowMsgArea() {
		if (splitter != null && !userMovedDivider) {
			// JSplitPane fires the divider property change inside setDividerLocation, so raising
			// this flag around the call keeps SplitChanger from counting the move as the user's.
			iAmMovingDivider = true;
			// Leaves about 80 pixels below the divider for messages. The splitter must already
			// have a parent.
			splitter.setDividerLocation(splitter.getParent().getHeight()-80 
					- splitter.getDividerSize() -1);
			iAmMovingDivider = false;
		}
	}
	
	/** Shrink the message area back to the bottom of the splitter unless the
	 *  user has taken charge of the divider.
	 */
	static void maybeShrinkMsgArea() {
		if (splitter != null && !userMovedDivider) {
			// unless user has taken charge, stay at bottom.
			iAmMovingDivider = true;
			// Asking for the full height sends the divider to the bottom. The override in
			// createSplitPane then clamps it so one message line stays visible.
			splitter.setDividerLocation(splitter.getHeight());
			iAmMovingDivider = false;
		}
	}
	
	/** put a newline at the bottom of the message area, or remove the pending
	 *  prompt if there is one
	 */
	static void appendNewline() {
		Document doc = msgArea.getDocument();
		int doclen = doc.getLength();
		try {
		if (promptStart >= 0) {
			// Everything from promptStart to the end is removed, so the prompt must still be the
			// last text in the document.
			msgArea.getDocument().remove(promptStart, doclen - promptStart);
			promptStart = -1;
		} else {
			msgArea.getDocument().insertString(doclen, "\n", null);
		}
		} catch (BadLocationException ex) {
			System.err.println("Message.appendNewLine() failed in removing prompt");
		}
	}
	
	
	/** try to ensure the message starting at firstPos is visible, growing
	 *  the msgArea if the new text is taller than the area.  This is
	 *  invokeLater'd, so it runs after all accounting is done for
	 *  the new message.
	 */
	private static void beNice(int firstPos) throws BadLocationException {
		// firstPos-2 is the character before the newline that precedes this message, so firstPos
		// must be at least 3.
		if (msgArea == null || msgArea.getDocument().getLength() == 0 
				|| firstPos <= 2 || !msgArea.isVisible()) {
			return;
		}
		Rectangle r = msgArea.modelToView(firstPos-2);
		if (r == null) {
			return;
		}
		scrollMessage.scrollRectToVisible(r);
		// A separate window has no divider, so the message is only scrolled into view.
		if (splitter == null) {
			return;
		}
		int hgt = scrollMessage.getViewport().getHeight();
		
		int yBefore = r.y;
		r = msgArea.modelToView(msgArea.getDocument().getLength()-1);
		if (r == null) {
			return;
		}
		// if the new text covers more than the message area height, we've
		// run out of space; ask to expand the message area.
		int yAfter = r.y;
		// Grows only when the distance from the message start to the last character exceeds
		// the height of the visible part of msgArea.
		if (yAfter - yBefore > hgt) {
			maybeGrowMsgArea();
		}
	}
	
	/** Show the specified string in the message window, or on
	 *  System.out if useSysout(true) was called.
	 *  
	 * @param msg the string to be presented to the user
	 */
	public static void show(String msg) {
		show(msg, (Highlighter.HighlightPainter)null);
	}
	
	/** Show the specified string in the message window, or on
	 *  System.out if useSysout(true) was called.
	 *  
	 * @param msg the string to be presented to the user
	 * @param option  if JOptionPane.ERROR_MESSAGE, highlight the message in pink
	 */
	public static void show(String msg, int option) {
		// Any option other than ERROR_MESSAGE is shown unhighlighted.
		if (option == JOptionPane.ERROR_MESSAGE) {
			show(msg, pinkPainter);
		} else {
			show(msg, (Highlighter.HighlightPainter)null);
		}
	}
	
	/** Show the specified string in the message window, or on
	 *  System.out if useSysout(true) was called.
	 *  
	 * @param msg the string to be presented to the user
	 * @param color  Highlighter.HighlightPainter for coloring this message.  If null,
	 *               no highlight.
	 */
	public static synchronized void show(String msg, final Highlighter.HighlightPainter color) {
		// In this mode no Swing component is created or touched.
		if (dumpToOutput) {
			System.out.println(":::" + msg);
			return;
		}
		if (msgWindow == null && splitter == null) {
			// create the "scrollMessage" object if need be and display in frame; also after the
			// user closed the message window
			showScrollInFrame();
		}
		
		// if lit, turn off and replenish timer to start over with new message
		if (msgTimer.isRunning()) {
			msgTimer.stop();
			maybeGrowMsgArea();
		}
		// remove trailing newline, if any
		String msgNoNL;
		if (msg.endsWith("\n")) {
			msgNoNL = msg.substring(0, msg.length()-1);
		} else {
			msgNoNL = msg;
		}
		// The trailing space lets the highlight below stop one character short and still cover the
		// whole text: "abc\n" becomes "abc ", and the highlight spans the three letters.
		msgNoNL += " ";
		// start a new line, or remove a pending prompt
		appendNewline();
		// The newline or prompt removal has to come first, so that textLen is the offset where
		// this message begins.
		int textLen = msgArea.getDocument().getLength();
		try {
			msgArea.getDocument().insertString(textLen, msgNoNL, null);
		} catch (BadLocationException ex) {
			System.err.println("bad doc in msgArea");
		}
		if (color != null) {
			try {
				// The end offset is one before the end of the inserted text, so the trailing space
				// stays unpainted.
				bodyHighs.addHighlight(textLen, textLen + msgNoNL.length() - 1, color);
			} catch (BadLocationException ex) {
				System.err.println("Message: bad loc for coloring");
			}

		}
		needNewline = true;
		msgArea.setBackground(msgBkgd);
		msgTimer.start();
		// Deferred until the inserted text is laid out, since modelToView can return null before
		// that.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Since we could be shrinking, use invokeLater to coordinate these actions
				try {
					beNice(textLen);
				} catch (BadLocationException ex) {
					exception("bigMsg", ex);
				}
			}
		});
	}

	/** Put the prompt message at the current position to display a 
	 *  prompt.
	 */
	public static void prompt(String msg) {
		// Removes any earlier pending prompt first. This runs before show() could create msgArea,
		// so it is created here if no message has been shown yet.
		if (msgArea == null) {
			createMessageScroll();
		}
		appendNewline();
		int tps = msgArea.getDocument().getLength();
		show(msg);
		// promptStart is set only after show() returns, because show() calls appendNewline, which
		// would otherwise remove the new prompt at once. tps lies before the newline that show()
		// adds, so removing the prompt later removes that newline too.
		promptStart = tps;
	}
	
	/** Beep at the user.
	 */
	public static void beep() {
			Toolkit.getDefaultToolkit().beep();
	}

	/** Beep at the user and show a highlighted message in the Message window.
	 *  @param msg  the string to be displayed after the beep.
	 */
	public static void beep(String msg) {
		beep();
		show(msg, JOptionPane.ERROR_MESSAGE);
	}

	/** Present the exception msg to the user as a beep plus show,
	 *  and print the stack trace.
	 *  
	 *  @param msg text explaining what happened
	 *  @param ex the problem posed by the exception
	 */
	public static void exception(String msg, Exception ex) {
		beep("EXCEPTION: "+msg + "   ("+ex.getLocalizedMessage()+")");
		ex.printStackTrace();
	}

	/** Report a file IO exception to the user as a beep plus show,
	 *  without a stack trace.
	 */
	public static void fileException(String msg, Exception ex) {
		beep("EXCEPTION: "+msg + "   ("+ex.getLocalizedMessage()+")");
	}

	/** This has reported error; issue message plus ignorance
	 */
	public static void ignoreFileException(String msg, String fileName) {
		// A null msg leaves only the file name.
		beep("Ignoring IO error for "+ fileName +
				((msg == null)?"":":  "+msg));
	}
	
	/** Silently ignore the exception.
	 */
	public static void ignoreException(Exception ex) {
		// intentionally does nothing
	}
	
	/** Report a condition that should never occur, on System.out.
	 * @param msg description of the condition
	 */
	public static void impossible(String msg) {
		System.out.println("The impossible has happened: "+msg);
	}

	/** Report a mistake in the program itself as a beep plus show.
	 * @param msg description of the mistake
	 */
	public static void programmerError(String msg) {
		beep("PROGRAMMER ERROR: "+msg);
	}

	/** main method for testing one class
	 */
	public static void main(String[] args) {

		boolean split = false;
		
		Message.beep("test beep");
		Message.show("test dialog box");
		File f = new File("nosuchfile");
		try {
			new FileInputStream(f);
		} catch (FileNotFoundException ex) {
			Message.fileException("no such file", ex);
		}
		Message.impossible("nothing is happening");
		
		if (split) {
			JTextArea app = new JTextArea();
			app.setText("very long \nlong \nlong \nlong "+
					"\nlong \nlong \nlong \nlong \nlong \nlong \ntext \n");
			JFrame frame = new JFrame();
			frame.setTitle("Test Message manager");
			frame.setDefaultCloseOperation(
					WindowConstants.EXIT_ON_CLOSE);
			JSplitPane jsp = Message.createSplitPane(app);
			frame.setContentPane(jsp);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				frame.pack();
				frame.setBounds(10, 0, 400, 500);
				frame.setVisible(true);
				}}
			);
		}
		
		Message.prompt("This is a prompt");
		Message.show("Really long message taking multiple lines even though it has nothing interesting to say in order to try to occupy those lines");
	}

}
