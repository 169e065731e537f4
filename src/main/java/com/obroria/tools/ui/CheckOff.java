package com.obroria.tools.ui;

import com.obroria.tools.Message;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.OptionPaneUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import javax.swing.text.JTextComponent;

public class CheckOff extends JOptionPane {

	private final boolean debug = false;

	// the values getValue can return
	public static final String OK_VALUE = "OK";
	public static final String NO_VALUE = "No";
	public static final String CANCEL_VALUE = "Cancel";
	public static final String CLOSED_VALUE = "Closed";
	public static final String NULL_VALUE = "";
	/**
	 * -9 differs from every standard JOptionPane result (-1 to 2).
	 */
	public static final int FAILURE_VALUE = -9;

	/*
	 * layout gaps and offsets
	 */
	static final int ROW_GAP = 5;
	static final int TOP_GAP = 10;
	static final int OFFSET = 30;
	final static Object WRITEIN_FLAG = "WriteIn";
	protected Component parent;
	protected CheckOffUI coui = new CheckOffUI();
	private Object[] objectList = new String[0];// List of options to check
	private JCheckBox[] checkBoxes = new JCheckBox[0];// the check boxes shown
	private JTextArea queryField = new JTextArea("");// The question to answer
	private String title = "";// Window title
	private boolean multiSelect = true;// Allow users to pick several?
	JTextField writeInField = new JTextField(10);// Area to write in a response
													// too
	private boolean allowWriteIn = false;// Allow writeins?
	private boolean modal = true;// make this the modal window?
	protected JDialog dialog = null;// the dialog being shown
	protected DocumentListener writeInEar = null;// listens to the write in box

	static ImageIcon pagesIcon = null;
	static {
		try {
			URL pageURL = CheckOff.class.getResource("images/pages.png");
			Image pagesImage = ImageIO.read(pageURL);
			pagesIcon = new ImageIcon(pagesImage);
		}
		catch (IOException nf) {
			// swallow, pagesIcon stays at null
		}
	}

	public static CheckOff create(Component pa, String ttl, String query) {
		CheckOff val = new CheckOff();
		val.parent = pa;
		val.title = ttl;
		val.setQueryField(query);
		val.setMessageType(JOptionPane.QUESTION_MESSAGE);// more icon
		val.setOptionType(JOptionPane.OK_CANCEL_OPTION);// minimal buttons
		val.setIcon(pagesIcon);// default icon for the box
		return val;
	}

	private CheckOff() {
		// JOptionPane's own setUI is bypassed here because the override below ignores every call.
		// Any later setUI, including one from updateUI, leaves CheckOffUI installed.
		super.setUI(coui);
	}

	Box buildTopBox(JLabel iconField, JTextArea queryField) {
		int iconH = iconField.getPreferredSize().height;
		int queryH = getQueryField().getPreferredSize().height;
		// This strut centers the query beside the icon. Icon 48 and query 20 give a strut of 14; a
		// taller query gives 0.
		int queryStrutH = Math.max(0, (iconH - queryH) / 2);
		Box queryBox = Box.createVerticalBox();
		queryBox.add(Box.createVerticalStrut(queryStrutH));
		queryBox.add(queryField);

		JComponent iconPanel = new JPanel();
		iconPanel.add(iconField);

		Box topBox = Box.createHorizontalBox();
		topBox.add(iconPanel);
		topBox.add(Box.createHorizontalStrut(TOP_GAP));
		topBox.add(queryBox);
		return topBox;
	}

	public static String makeString(Object o) {
		String text = null;
		if (o instanceof String) text = (String)o;
		else if (o instanceof File) text = ((File)o).getName();
		else if (o instanceof Path) text = ((Path)o).getFileName()
			.toString();
		else if (o instanceof JTextComponent)
			text = ((JTextComponent)o).getText();
		else if (o instanceof Action) {
			Object v = ((Action)o).getValue(Action.NAME);
			if (v instanceof String) text = (String)v;
		}
		else if (o instanceof Label) text = ((Label)o).getText();
		else if (o instanceof Button) text = ((Button)o).getLabel();

		else if (o instanceof JLabel) {
			// Text of exactly two characters falls through to the icon's description.
			String t = ((JLabel)o).getText();
			// a 2-character string is likely an emoji

			if (t != null && t.length() != 2) text = t;
			else {
				// image thing with description?
				Icon ic = ((JLabel)o).getIcon();
				if (ic instanceof ImageIcon)
					text = ((ImageIcon)ic).getDescription();
			}
		}
		else if (o instanceof AbstractButton) {
			String t = ((AbstractButton)o).getText();
			// a 2-character string is likely an emoji
			if (t != null && t.length() != 2) text = t;
			else {
				// image thing with description?
				Icon ic = ((AbstractButton)o).getIcon();
				if (ic instanceof ImageIcon)
					text = ((ImageIcon)ic).getDescription();
			}
		}

		if (text != null && !text.isEmpty()) return text;
		// o must not be null. Empty text from the cases above falls back to toString.
		text = o.toString();
		// toString is used only if it has 1 to 254 characters. Longer or empty ones get an
		// invented name.
		if (!text.isEmpty() && text.length() < 255) return text;

		// invented name time
		String name = nameMap.get(o);
		if (name == null) {
			// For example "JPanel0". The map returns the same name for an equal object on every
			// call, and entries are never removed.
			name = o.getClass().getSimpleName() + objCnt++;
			nameMap.put(o, name);
		}
		return name;
	}

	public static final FileSystem fileSys = FileSystems.getDefault();

	// Time to make a map for objects to unique names
	static HashMap<Object, String> nameMap = new HashMap<>();
	static int objCnt = 0;

	JCheckBox createCheckBox(Object o, ButtonGroup bg) {
		JCheckBox cb = new JCheckBox(makeString(o));
		cb.setOpaque(false);
		if (bg != null) bg.add(cb);
		return cb;
	}

	protected JScrollPane buildScrolledList() {
	// Build the check marked list for the center
		// button group if single select
		ButtonGroup group = null;
		if (!isMultiSelect()) group = new ButtonGroup();

		// Turn the object array into a CheckBox array
		int cOffLen = objectList.length + (isAllowWriteIn() ? 1 : 0);
		checkBoxes = new JCheckBox[cOffLen];
		for (int i = 0; i < objectList.length; i++)
			checkBoxes[i] = createCheckBox(objectList[i], group);
		// now we should be able to get the count at any time from the boxes
		// array

		// Build the list of stuff that we have
		// The vertical lister for all the objects
		Box listBox = Box.createVerticalBox();
		listBox.setOpaque(false);
		for (int i = 0; i < objectList.length; i++)
			listBox.add(checkBoxes[i]);

		// if they want to write in an option, make sure bindings for it work
		if (isAllowWriteIn()) {
			checkBoxes[cOffLen - 1] = createCheckBox("Other", group);
			Box writeInBox = Box.createHorizontalBox();
			writeInBox.add(checkBoxes[cOffLen - 1]);
			writeInBox.add(writeInField);
			listBox.add(writeInBox);
			listenToWriteIn(checkBoxes[cOffLen - 1]);
		}

		// Put in a center area with the list to make it look maybe a little
		// better
		JPanel listPane = new JPanel();
		listPane.setOpaque(false);
		listPane.add(listBox);

		// Artificial but dynamic scroll pane
		JScrollPane scroller = new JScrollPane(
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.setBorder(null);
		scroller.getViewport().setView(listPane);
		scroller.getViewport().setOpaque(false);
		scroller.setOpaque(false);
		return scroller;
	}

	public void setOptions(Object[] opts) {
		super.setOptions(opts);
		// opts must hold at least one element; its first entry becomes the initial selection.
		super.setInitialSelectionValue(opts[0]);
	}

	protected void listenToWriteIn(JCheckBox cBox) {
		// The old listener is dropped so a rebuilt dialog toggles only the new "Other" box.
		if (writeInEar != null)
			writeInField.getDocument().removeDocumentListener(writeInEar);

		DocumentListener ear = new DocumentListener() {
			int oldLength = 0;

			void maybeToggle(DocumentEvent e) {
				int newLen = writeInField.getText().length();
				// Toggles only when the field goes from empty to non-empty or back. doClick goes
				// through the button group and any action listeners.
				if (oldLength == 0 && newLen != 0 && !cBox.isSelected())// set
					cBox.doClick();
				else if (oldLength != 0 && newLen == 0 && cBox.isSelected())// unset
					cBox.doClick();
				oldLength = newLen;
			}

			public void insertUpdate(DocumentEvent e) {
				maybeToggle(e);
			}

			public void removeUpdate(DocumentEvent e) {
				maybeToggle(e);
			}

			public void changedUpdate(DocumentEvent e) {
				maybeToggle(e);
			}
		};
		writeInField.getDocument().addDocumentListener(ear);
		writeInEar = ear;
	}

	public JDialog createDialog() {
		// The built dialog is cached until ask disposes it and sets dialog back to null. The next
		// call rebuilds the check boxes, so earlier check marks are lost.
		if (dialog != null) return dialog;
		dialog = createDialog(parent, title);
		dialog.setModalityType(isModal() ? Dialog.ModalityType.DOCUMENT_MODAL
			: Dialog.ModalityType.MODELESS);
		dialog.setResizable(true);
		// whew, now get the pieces back together
		// Now we can do our own layout, after some very specific pieces
		// Stick the icon up at the TOP just in case

		JLabel iconField = new JLabel(getIcon());
		iconField.setName("OptionPane.iconLabel");
		iconField.setVerticalAlignment(SwingConstants.TOP);
		Box topBox = buildTopBox(iconField, getQueryField());

		JScrollPane scroller = buildScrolledList();
		JPanel buttonArea = coui.createButtonArea();
		// colors and opacity of the areas
		setBackground(new Color(245, 245, 228));
		iconField.setOpaque(false);
		scroller.setOpaque(true);
		scroller.setBackground(new Color(221, 238, 255));
		buttonArea.setOpaque(false);

		// Clears the layout of any earlier build so a rebuilt dialog does not stack a second form.
		removeAll();
		// put together the main form
		Box wholeBox = Box.createVerticalBox();
		wholeBox.setOpaque(true);
		wholeBox.add(topBox);
		wholeBox.add(Box.createVerticalStrut(ROW_GAP));
		wholeBox.add(scroller);
		wholeBox.add(Box.createVerticalStrut(ROW_GAP));
		wholeBox.add(buttonArea);

		add(wholeBox);
		revalidate();
		Dimension topWant = topBox.getPreferredSize();
		Dimension listWant = scroller.getViewport()
			.getView()
			.getPreferredSize();
		Dimension butWant = buttonArea.getPreferredSize();
		Insets insets = this.getInsets();
		Insets frIn = dialog.getInsets();
		Rectangle screenBounds = this.getGraphicsConfiguration()
			.getBounds();

		// size to the wanted sizes, but at most 85% of the screen
		topBox.setMaximumSize(topWant);
		buttonArea.setMaximumSize(butWant);
		int width = Math.max(topWant.width, butWant.width);
		width = Math.max(width, listWant.width);
		// The widest row plus pane and frame insets, capped at 85% of the screen. On a 1920-wide
		// screen the cap is 1632.
		width = Math.min(
			width + insets.left + insets.right + frIn.left + frIn.right,
			(int)(screenBounds.width * 0.85));
		// TOP_GAP's 10 pixels equal the two 5-pixel ROW_GAP struts. Example: 60 + 200 + 40 + 10 +
		// insets, at most 918 on a 1080-high screen.
		int height = Math.min((int)(screenBounds.height * 0.85), topWant.height
			+ listWant.height + butWant.height + TOP_GAP + insets.top
			+ insets.bottom + frIn.top + frIn.bottom);

		// Center over the parent if it is showing, otherwise center on the
		// screen; keep the dialog on the screen.
		int left, top;
		if (parent != null && parent.isShowing()) {
			Rectangle parentBounds = parent.getBounds();
			left = parentBounds.x + (parentBounds.width - width) / 2;
			left = Math.max(0, left);
			// A dialog wider than its parent centers to the left of it. Example: parent x=100,
			// width 400, dialog 600 gives left 0, then 130 if 730 fits on screen.
			if (left < parentBounds.x + OFFSET
				&& parentBounds.x + width + OFFSET < screenBounds.width)// too
																			// far
																			// left
			// move over to the right by 30 pixels
				left = parentBounds.x + OFFSET;
			if (left + width > screenBounds.width)
				// move overall to the left to give the whole thing room
				left = screenBounds.width - width;

			top = parentBounds.y + (parentBounds.height - height) / 2;
			top = Math.max(0, top);
			if (top < parentBounds.y + OFFSET
				&& parentBounds.y + OFFSET + height < screenBounds.height)// too
																				// far
																				// up
			// move down by 30 pixels
				top = parentBounds.y + OFFSET;
			if (top + height > screenBounds.height)
				// move overall up to give the silly thing room
				top = screenBounds.height - height;
		}
		else {
			left = (screenBounds.width - width) / 2;
			top = (screenBounds.height - height) / 2;
		}
		dialog.setBounds(left, top, width, height);
		return dialog;
	}

	public boolean ask() {
		JDialog chat = createDialog();
		chat.setAlwaysOnTop(true);

		// Set up the synchronization listeners.
		PropertyChangeListener pListen = event -> {
			// The pane sets its value to UNINITIALIZED_VALUE when shown, so only a real choice or
			// a null counts as settled.
			if (event.getSource() == CheckOff.this
				&& event.getPropertyName()
					.equals(JOptionPane.VALUE_PROPERTY)
				&& event.getNewValue() != null
				&& event.getNewValue() != JOptionPane.UNINITIALIZED_VALUE)
				synchronized (chat) {
					// Notify the dialog that the value is settled.
					chat.notify();
				}
		};
		WindowListener wListen = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				synchronized (chat) {
					// Notify the dialog.
					chat.notify();
				}
			}

			public void windowClosed(WindowEvent e) {
				synchronized (chat) {
					// Notify the dialog
					chat.notify();
				}
				// Also removed here, so a dialog that closes without a value change leaves no
				// listener behind.
				removePropertyChangeListener(pListen);
			}
		};

		// Only a non-modal dialog needs these listeners. A modal setVisible already blocks until
		// the dialog is hidden.
		if (!dialog.isModal()) {
			addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, pListen);
			chat.addWindowListener(wListen);
		}

		chat.setVisible(true);

		// Sleep if not modal.
		if (!chat.isModal()) {
			// Wait for somebody to set the value property.
			synchronized (chat) {
				// Will sleep until one of the listeners fires and notifies
				// the dialog object (singular)
				while (true) {
					// An interrupt does not end the wait; only a notify from a listener does.
					try {
						chat.wait();
						break;
					} catch (InterruptedException ie) {
						continue;
					}
				}
				removePropertyChangeListener(pListen);
				chat.removeWindowListener(wListen);
			}
		}
		else {
			// close the dialog, keeping the value that was chosen
			Object val = super.getValue();
			chat.dispatchEvent(
				new WindowEvent(chat, WindowEvent.WINDOW_CLOSING));
			super.setValue(val);
		}

		dialog.dispose();
		dialog = null;

		// With custom options this is always true. Otherwise only index 0 (OK) is true; Cancel,
		// Closed or FAILURE_VALUE give false.
		if (getOptions() != null) return true;
		else return getValueIndex() == 0;
	}

	public Object getMessage() {
		return null;
	}

	/**
	 * Ignored on purpose, so a look-and-feel change cannot replace CheckOffUI and rebuild the
	 * layout made in createDialog.
	 */
	public void setUI(OptionPaneUI ui) {
	}

	public void setMessage(Object newMessage) {
	}

	public JTextArea getQueryField() {
		return queryField;
	}

	public void setQueryField(JTextArea qField) {
		this.queryField = qField;
		qField.setOpaque(false);
	}

	public void setQueryField(String query) {
		setQueryField(new JTextArea(query));
		queryField.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isWrittenIn() {
		return allowWriteIn
			&& checkBoxes[objectList.length].isSelected();
	}

	public String getWriteIn() {
		return writeInField.getText();
	}

	public void setWriteIn(String writeInValue) {
		this.writeInField.setText(writeInValue);
		setAllowWriteIn(true);
	}

	public boolean isAllowWriteIn() {
		return allowWriteIn;
	}

	public void setAllowWriteIn(boolean allowWriteIn) {
		this.allowWriteIn = allowWriteIn;
	}

	public boolean isModal() {
		return modal;
	}

	public void setModal(boolean startModal) {
		modal = startModal;
	}

	public Object getValue() {
		// convert the integral value to string names
		Object jopValue = super.getValue();
		// A null value means the window was closed without a choice.
		if (jopValue == null) return CLOSED_VALUE;// closed

		Object[] localOptions = getOptions();
		// Without custom options the int result becomes one of the string constants. With them,
		// the chosen option object comes back as is.
		if (localOptions == null) { // convert the int return to a string ending
			if (!(jopValue instanceof Integer)) {
				return NULL_VALUE;
			}
			int v = ((Integer)jopValue);
			switch (v) {
				case JOptionPane.OK_OPTION:
					return OK_VALUE;
				case JOptionPane.NO_OPTION:
					return NO_VALUE;
				case JOptionPane.CANCEL_OPTION:
					return CANCEL_VALUE;
				case JOptionPane.CLOSED_OPTION:
					return CLOSED_VALUE;
				default:
					return NULL_VALUE;
			}
		}
		else return jopValue;
	}

	public int getValueIndex() {
		// Get the JOP return value
		Object v = super.getValue();
		// Get the list of buttons, if there are any
		Object[] buttons = getOptions();
		// if null then convert the return into a standard button index
		if (buttons == null) {
			if (!(v instanceof Integer)) return FAILURE_VALUE;
			return ((Integer)v).intValue();
		}
		else for (int bx = 0; bx < buttons.length; bx++)
			if (buttons[bx].equals(v)) return bx;
		return FAILURE_VALUE;
	}

	public Object[] getList() {
		return objectList;
	}

	public void setList(Object[] objectList) {
		this.objectList = objectList;
	}

	public void setList(String csl) {
		// No trimming is done: "a, b" gives "a" and " b". Trailing empty items are dropped, and ""
		// gives one empty entry.
		objectList = csl.split(",");
	}

	protected boolean startList(File dir) {
		// The list is cleared first, so a rejected folder leaves an empty list.
		setList(new Object[0]);
		if (!dir.isAbsolute())
			Message.beep("Tried to access an incompletely specified folder: "
				+ dir.getPath());
		else if (dir.isDirectory()) return true;
		else Message.beep("Tried to list files in a non-directory: "
			+ dir.getPath());
		return false;
	}

	public void setList(File dir, FileFilter fFilter) {
		if (startList(dir)) setSortedList(dir.listFiles(fFilter));
	}

	public void setList(File dir, String globorregex) {
		if (!globorregex.startsWith("glob:")
			&& !globorregex.startsWith("regex:"))
			globorregex = "glob:" + globorregex;// default to "glob"
		if (!startList(dir)) return;
		Path pdir = dir.toPath();
		PathMatcher mat = fileSys.getPathMatcher(globorregex);
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(pdir)) {
			ArrayList<File> files = new ArrayList<>();
			for (Path p : stream)
				if (mat.matches(p.getFileName())) {
					files.add(p.toFile());
				}
			setSortedList(files.toArray());
		}
		catch (Exception ex) {
			// fall back to the dumb version
			Message.exception(
				"CheckOff could not prune the list for Directory " + dir.getPath(),
				ex);
			// On any failure the folder is listed without filtering.
			setSortedList(dir.listFiles());
		}
	}

	public void setList(File dir) {
		if (startList(dir)) setSortedList(dir.listFiles());
	}

	public void setSortedList(Object[] list) {
		// listFiles gives null for a folder that cannot be read: an empty list
		if (list == null) list = new Object[0];
		// Sort!
		java.util.Collections.sort(Arrays.asList(list),
			(Object o1, Object o2) -> makeString(o1).compareTo(makeString(o2)));
		objectList = list;
	}

	public void setSortedList(Object[] list, Comparator<Object> comparr) {
		// Sort using the customizable comparator
		java.util.Collections.sort(Arrays.asList(list), comparr);
		objectList = list;
	}

	public Object[] getCheckedObjects() {
		int nSel = 0;
		// The count includes the write-in box, leaving the last slot for writeInField itself.
		for (JCheckBox box : checkBoxes)
			if (box.isSelected()) nSel++;
		Object[] checkedList = new Object[nSel];
		// Now get the checked items into the array
		int destx = 0;
		for (int i = 0; i < objectList.length; i++)
			if (checkBoxes[i].isSelected()) checkedList[destx++] = objectList[i];
		if (isAllowWriteIn() && checkBoxes[objectList.length].isSelected())
			checkedList[destx] = writeInField;// get back the box
		return checkedList;
	}

	public File[] getCheckedFiles() {
		Object[] objs = getCheckedObjects();
		File[] files = new File[objs.length];
		// Copy the list over, editing the write ins if necessary
		if (isWrittenIn()) {
			// The write-in entry is last, so it is turned into a File from the field text.
			System.arraycopy(objs, 0, files, 0, objs.length - 1);
			files[objs.length - 1] = new File(writeInField.getText());
		}
		else System.arraycopy(objs, 0, files, 0, objs.length);
		return files;
	}

	public void setCheckMarks(Object[] list) {
		// Turn on all the boxes which are in the given list
		for (int j = 0; j < objectList.length; j++) {
			boolean found = false;
			// see if it shows up in the given array
			for (Object o : list)
				if (o == objectList[j]) {
					found = true;
					break;
				}
			checkBoxes[j].setSelected(found);
		}
	}

	public JCheckBox[] getCheckBoxes() {
		return checkBoxes;
	}

	public String[] getCheckedStrings() {
		Object[] ckdlist = getCheckedObjects();
		String[] val = new String[ckdlist.length];
		int dest = 0;
		for (Object o : ckdlist)
			val[dest++] = makeString(o);
		return val;
	}

	protected class CheckOffUI extends BasicOptionPaneUI {
		/**
		 * Overridden so CheckOff can call it. The inherited method is protected in another
		 * package.
		 */
		protected JPanel createButtonArea() {
			return (JPanel)super.createButtonArea();
		}

		/**
		 * Left empty so the UI adds no message, icon or buttons of its own. createDialog assembles
		 * all of them.
		 */
		@Override
		protected void installComponents() {
		}

		/**
		 * No limit, so the UI never wraps message lines itself.
		 */
		protected int getMaxCharactersPerLineCount() {
			return Integer.MAX_VALUE;
		}
	}

	public static void main(String[] args) {
		File[] list = new File[3];
		for (int j = 0; j < list.length; j++)
			list[j] = new File("choice " + j);
		CheckOff co = CheckOff.create(null,
			"test CheckOff",
			"How old are you today \n(vis a vis yesterday)?");
		co.setList(list);
		co.setMultiSelect(true);
		co.setAllowWriteIn(true);
		co.setModal(false);
		co.createDialog();
		if (!co.ask())
			System.out.println("no choice made");
		else {
			String[] vals = co.getCheckedStrings();
			String out = "";
			if (vals != null) for (String s : vals)
				out += ", " + s;
			out += " ";
			System.out.println("result:" + out.substring(1));
		}
		// Disposes the shared frame that owns dialogs with a null parent, so the program can exit.
		SwingUtilities.invokeLater(getRootFrame()::dispose);
	}
}
