/*
 * Builds a demo panel with one labelled cell for each entry in the components table, then opens it
 * in a frame that has a File menu and F1 help. Each cell holds a small pane that exercises one
 * library widget (Arrow, CheckOff, DragRect, TextFields, INumber, DateParser, HelpBox and others)
 * and usually writes outcomes into a Log scroll pane. The two HelpBox fields are the shared state:
 * createCheckUI and the inner panes register components with both boxes through registerLink and
 * registerTree. Several panes are non-static inner classes for that reason, so they can only be
 * built inside a CheckUI instance. openWindows builds the whole panel later on the event thread.
 */
package com.obroria.check.tools.ui;

import com.obroria.tools.IOUtils;
import com.obroria.tools.debug.ObjectName;
import com.obroria.tools.ui.AccentAction;
import com.obroria.tools.ui.Arrow;
import com.obroria.tools.ui.CheckOff;
import com.obroria.tools.ui.ChoosableFileField;
import com.obroria.tools.ui.DateParser;
import com.obroria.tools.ui.DragRect;
import com.obroria.tools.ui.HTMLPage;
import com.obroria.tools.ui.HTMLPane;
import com.obroria.tools.ui.HelpBox;
import com.obroria.tools.ui.HelpfulFileChooser;
import com.obroria.tools.ui.INumber;
import com.obroria.tools.ui.Pointer;
import com.obroria.tools.ui.TextFields;
import com.obroria.tools.ui.blox.Blox;
import com.obroria.tools.ui.blox.BloxSection;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class CheckUI extends JPanel {
	/**
	 * Preferred size used by most panes; openWindows also computes the frame size from it, so
	 * changing it resizes the whole window.
	 */
	public static final Dimension STD_SIZE = new Dimension(300, 250); // std component size
	public static final String HELP_LOCATOR = "resource:CheckHelp.html";

	/**
	 * Both boxes load the same help resource; globalBox is wired to the File menu and F1 in
	 * openWindows, while paneHelpBox is shown inside the grid by HelpBoxPane.
	 */
	HelpBox globalBox = HelpBox.create(CheckUI.class, HELP_LOCATOR, null);
	HelpBox paneHelpBox = HelpBox.create(CheckUI.class, HELP_LOCATOR, null);

	/**
	 * Registers the component under the same anchor name in both boxes, so either box can resolve
	 * it.
	 */
	void registerLink(Component comp, String name) {
		globalBox.sensitize(comp, name);
		paneHelpBox.sensitize(comp, name);
	}

	/**
	 * Same as registerLink but hands the component to sensitizeTree on both boxes, so the
	 * registration reaches the component's tree.
	 */
	void registerTree(Component comp, String name) {
		globalBox.sensitizeTree(comp, name);
		paneHelpBox.sensitizeTree(comp, name);
	}

	/**
	 * One grid cell description: label is shown above the cell and, lowercased with "pane"
	 * appended, becomes the cell's help anchor; a null registerName means the item itself gets no
	 * tree registration.
	 */
	static class ComponentItem {
		String label;
		ComponentMaker maker;
		String registerName;

		ComponentItem(String lbl, String regAs, ComponentMaker cm) {
			label = lbl;
			maker = cm;
			registerName = regAs;
		}
	}

	/**
	 * Defers construction so each pane is built only when createCheckUI walks the table.
	 */
	interface ComponentMaker {
		JComponent create();
	}

	/**
	 * Instance field rather than static, because the lambdas capture this: inner panes such as
	 * CheckOffPane need an enclosing CheckUI, and HelpBoxPane needs paneHelpBox. Cells are added
	 * in this order.
	 */
	ComponentItem[] components = new ComponentItem[]{
			new ComponentItem("Arrow Smithy", "arrowtestpane", () -> new ArrowTest()),
			new ComponentItem("CheckOff", null, () -> new CheckOffPane()),
			new ComponentItem("ChoosableFileField", null, () -> new ChoosableFileFieldPane()),
			new ComponentItem("HelpfulFileChooser", null, () -> new HelpfulFileChooserPane()),
			new ComponentItem("AccentAction", null, () -> new AccentActionPane()),
			new ComponentItem("DragRect", null, () -> new DragRectPane()),
			new ComponentItem("TextFields", null, () -> new TextFieldsPane()),
			new ComponentItem("INumberPane", "inumberpane", () -> new INumberPane()),
			new ComponentItem("DateParserPane", "dateparserpane", () -> new DateParserPane()),
			new ComponentItem("HelpBox", null, () -> new HelpBoxPane(paneHelpBox)),
	};

	/**
	 * Builds the table's panes one by one; for example "CheckOff" is registered as "checkoffpane"
	 * and "INumberPane" as "inumberpanepane". Cells flow in the panel's default layout, and
	 * openWindows sizes the frame for four cells across and three rows.
	 */
	public static CheckUI createCheckUI() {

		CheckUI val = new CheckUI();

		val.setBackground(new Color(0xCCFFAA));

		for (ComponentItem ci : val.components) {
			// A fresh component per call, so calling createCheckUI twice gives independent panes.
			JComponent item = ci.maker.create();
			if (ci.registerName != null) {
				val.registerTree(item, ci.registerName);
			}
			Blox cell = Blox.createVerticalBlox()
					.addMany(new JLabel(ci.label), item);
			// The whole cell, label included, is registered, separately from any tree registration
			// of the item inside it.
			val.registerLink(cell, ci.label.toLowerCase()+"pane");

			val.add(cell);
		}

		return val;
	}

	/**
	 * Private so callers go through createCheckUI, which fills in the cells.
	 */
	private CheckUI() {
	}

	/**
	 * Append-only text log in a scroll pane; each entry becomes one line.
	 */
	static class Log extends JScrollPane {
		JTextArea text = new JTextArea();
		PlainDocument doc = (PlainDocument) text.getDocument();

		Log(String initial) {
			setViewportView(text);
			text.setLineWrap(true);
			entry(initial);
			setPreferredSize(STD_SIZE);
			setMinimumSize(new Dimension(100, 150));
		}

		/**
		 * Inserts at the current document length so text is always appended, then moves the caret
		 * to the end so the view scrolls to the newest line.
		 */
		void entry(String addend) {
			try {
				doc.insertString(doc.getLength(), addend + "\n", null);
				text.setCaretPosition(text.getDocument().getLength());
			} catch (BadLocationException e) {

			}
		}
	}

	/**
	 * Prints every component event with the source's ObjectName to standard output.
	 */
	static class CompListener implements ComponentListener {

		@Override
		public void componentResized(ComponentEvent e) {
			System.out.println("Component resized " + ObjectName.component((Component) e.getSource()));

		}

		@Override
		public void componentMoved(ComponentEvent e) {
			System.out.println("Component moved " + ObjectName.component((Component) e.getSource()));

		}

		@Override
		public void componentShown(ComponentEvent e) {
			System.out.println("Component shown " + ObjectName.component((Component) e.getSource()));

		}

		@Override
		public void componentHidden(ComponentEvent e) {
			System.out.println("Component hidden " + ObjectName.component((Component) e.getSource()));

		}

	}

	/**
	 * Read-only HTML viewer; the placeholder text naming the locator stays visible unless
	 * loadDocument replaces it, and the caret is reset to 0 so the view opens at the top.
	 */
	public static class HelpPane extends HTMLPane {

		public HelpPane(String locator) {
			setText("<html><body>File \"" + locator + "\" could not be loaded</body></html>");
			loadDocument(locator);
			setEditable(false);
			getCaret().setDot(0);
		}
	}

	public class Text extends JTextArea {
		public Text() {
			super("This is editable text.");
			setPreferredSize(STD_SIZE);
			setBorder(BorderFactory.createLineBorder(Color.decode("0xBF00FF"), 4));
		}
	}

	/**
	 * Playground for Arrow: spinners set shaft width and head size, checkboxes choose which ends
	 * get heads and which side the label sits on, and dragging moves the arrow's head.
	 */
	public static class ArrowTest extends JPanel {
		Arrow anArrow;

		JCheckBox wantLeft = new JCheckBox("<html>&nbsp;&nbsp;&nbsp;&nbsp;Label<br>&nbsp;&nbsp;&nbsp;&nbsp;on left</html>", false);
		JLabel headlabel = new JLabel("<html>&nbsp;&nbsp;</html>", IOUtils.loadIconResource(getClass(), "arrowhead.png"), SwingConstants.LEFT);
		JCheckBox headarrow = new JCheckBox("", true);
		JLabel taillabel = new JLabel("<html>&nbsp;&nbsp;</html>", IOUtils.loadIconResource(getClass(), "arrowtail.png"), SwingConstants.LEFT);
		JCheckBox tailarrow = new JCheckBox("", false);
		JLabel widthlabel = new JLabel("Width");
		/**
		 * Only these values are selectable; anything passed to a LabelledSpinner's setValue must
		 * be in this list, since SpinnerListModel rejects other values with
		 * IllegalArgumentException.
		 */
		List<Integer> widths = Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20);

		JLabel instruction = new JLabel("Drag the outer arrow end");

		/**
		 * Horizontal caption plus spinner over the shared widths list; inner class so it can read
		 * widths.
		 */
		class LabelledSpinner extends Blox {
			JLabel lab;
			JSpinner spinner;

			public LabelledSpinner(String caption) {
				super(X_AXIS);
				setOpaque(false);
				lab = new JLabel(caption);
				spinner = new JSpinner(new SpinnerListModel(widths));
				lab.setLabelFor(spinner);
				add(lab);
				add(spinner);
				JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) spinner.getEditor();
				// Two columns fit every value in widths, the largest being 20.
				editor.getTextField().setColumns(2);
			}

			int getValue() {
				// The cast holds because the model only holds the Integers from widths.
				return (Integer) spinner.getValue();
			}

			void setValue(int val) {
				spinner.setValue(val);
			}

			/**
			 * Adapts the spinner's ChangeListener to an ActionListener and passes a null event, so
			 * listeners given here must not use their argument.
			 */
			void addListener(ActionListener ear) {
				spinner.addChangeListener((e) -> {
					ear.actionPerformed(null);
				});
			}

		}

		LabelledSpinner width = new LabelledSpinner("Width");
		LabelledSpinner hdWidth = new LabelledSpinner("HdWid");
		LabelledSpinner hdLen = new LabelledSpinner("HdLen");

		ArrowTest() {
			setPreferredSize(STD_SIZE);

			setBackground(new Color(250, 250, 125));
			// With STD_SIZE 300x250 the arrow runs from (150,125) to (280,125); the label is an
			// anonymous JLabel made opaque pink in its instance initializer.
			anArrow = new Arrow(STD_SIZE.width / 2, STD_SIZE.height / 2, STD_SIZE.width - 20, STD_SIZE.height / 2)
					.setColor(Color.red).setArrowWidth(4)
					.setLabelOnLeft(false).setLabel(new JLabel("<html>x<sub>0</sub><html>") {
						{
							setOpaque(true);
							setBackground(Color.pink);
						}
					});

			// After a width change the arrow's derived head size is copied into the head spinners.
			// Setting hdLen fires adjustHead while hdWidth still holds its old value; setting
			// hdWidth then fires it again with both new values, so the arrow ends up consistent. A
			// spinner whose value does not change fires nothing.
			width.addListener((e) -> {
				anArrow.setArrowWidth(width.getValue());
				Dimension hdsz = anArrow.getHeadSize();
				hdLen.setValue(hdsz.height);
				hdWidth.setValue(hdsz.width);
			});
			// Done after the listener is attached and differs from the spinner's initial 0, so the
			// listener runs once and syncs the head spinners with the arrow.
			width.setValue(4);

			wantLeft.setHorizontalTextPosition(SwingConstants.LEFT);
			wantLeft.addActionListener((e) -> {
				anArrow.setLabelOnLeft(wantLeft.isSelected());
			});

			taillabel.setHorizontalTextPosition(SwingConstants.LEFT);
			taillabel.setLabelFor(tailarrow);
			// Both end checkboxes go through setEnds, which reads both states on every click.
			tailarrow.addActionListener((e) -> {
				setEnds();
			});
			headlabel.setLabelFor(headarrow);
			headlabel.setHorizontalTextPosition(SwingConstants.LEFT);
			headarrow.addActionListener((e) -> {
				setEnds();
			});

			add(width);

			add(wantLeft);
			add(taillabel);
			add(tailarrow);
			add(headlabel);
			add(headarrow);

			hdWidth.addListener((e) -> {
				adjustHead();
			});
			hdLen.addListener((e) -> {
				adjustHead();
			});

			add(hdWidth);
			add(hdLen);

			add(instruction);
			add(anArrow);
			// Drag coordinates are in the arrow's own coordinate space and are passed straight to
			// setHead.
			anArrow.addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					anArrow.setHead(e.getX(), e.getY());
					anArrow.repaint();
				}
			});
			anArrow.overlayParent();
		}

		/**
		 * Applies both end checkbox states together, whichever one was clicked.
		 */
		void setEnds() {
			anArrow.setArrowEnds(tailarrow.isSelected(), headarrow.isSelected());
		}

		/**
		 * Reads both head spinners, so either one changing re-applies the full head size.
		 */
		void adjustHead() {
			anArrow.setHeadSize(hdLen.getValue(), hdWidth.getValue());
		}
	}

	/**
	 * Inner class because it calls registerLink and registerTree. Top: scrolled HTML listing of
	 * the available accents; bottom: a text area with AccentAction enabled for trying them.
	 */
	public class AccentActionPane extends Blox {
		public AccentActionPane() {
			super(Y_AXIS);

			setPreferredSize(STD_SIZE);

			String instructionsLocator = "asset:com.obroria.tools/AccentsAvailable.html";
			HelpPane instructions = new HelpPane(instructionsLocator);
			instructions.setBackground(Color.yellow);
			registerLink(instructions, "accentactioninstructions");
			JScrollPane scrollInstructions = new JScrollPane(instructions);
			JScrollBar insvert = scrollInstructions.getVerticalScrollBar();
			// Both scroll areas register their vertical scroll bars under the same help anchor.
			registerTree(insvert, "accentactionsscrollbars");

			JTextArea accentarea = new JTextArea();
			accentarea.setFont(new Font("Times New Roman", Font.PLAIN, 20));
			AccentAction.allowAccents(accentarea);
			// Half the standard height, leaving the rest of the cell to the instructions.
			accentarea.setPreferredSize(new Dimension(STD_SIZE.width, STD_SIZE.height / 2));
			registerLink(accentarea, "accentactiontestarea");
			JScrollPane scrollAccentArea = new JScrollPane(accentarea);
			registerTree(scrollAccentArea.getVerticalScrollBar(), "accentactionsscrollbars");

			addMany(Blox.crossSizeFull(true), scrollInstructions, scrollAccentArea);
		}
	}

	/**
	 * Text area that logs key binding lookups: bare Ctrl and Alt presses return false without
	 * logging, any other stroke is printed with its binding and then dispatched by hand.
	 */
	static class VerboseTextArea extends JTextArea {

		@Override
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

			// An empty InputMap or ActionMap is installed if none exists, so the lookups below
			// never run against null maps.
			InputMap map = getInputMap(condition);
			if (map == null) {
				map = new InputMap();
				setInputMap(condition, map);
			}

			ActionMap am = getActionMap();
			if (am == null) {
				am = new ActionMap();
				setActionMap(am);
			}

			// Matches on KeyStroke.toString text; "ctrl pressed CONTROL" is what pressing the
			// Control key alone produces.
			switch (ks.toString()) {
				case "ctrl pressed CONTROL":
					return false;
				case "alt pressed ALT":
					return false;
				default:
					System.out.println("ks is " + ks + " and maps to " + map.get(ks) + " cond " + condition);

					// Disabled components consume nothing, and returning false lets other handlers
					// see the key.
					if (!isEnabled()) {
						return false;
					}

					// Only the map for the condition being processed is consulted; a stroke is
					// consumed only when it has both a binding and an action for that binding.
					Object binding = map.get(ks);
					if (binding != null) {
						Action action = am.get(binding);
						if (action != null) {
							return SwingUtilities.notifyAction(action, ks, e, this, e.getModifiers());
						}
					}

					return false;
			}
		}
	}

	/**
	 * On release of Ctrl+S, writes the whole text area as UTF-8 to testout.txt in the working
	 * directory, replacing any earlier file; every other non-modifier release is only logged.
	 */
	static class SavingKeyListener implements KeyListener {
		JTextArea text;

		SavingKeyListener(JTextArea t) {
			text = t;
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
			int code = e.getKeyCode();
			// VK_SHIFT through VK_ALT are 16 to 18 (Shift, Control, Alt), so releasing a bare
			// modifier is ignored entirely.
			if ((code >= KeyEvent.VK_SHIFT) && (code <= KeyEvent.VK_ALT)) {
				return;
			}

			if ((code == KeyEvent.VK_S) && ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)) {
				// try-with-resources closes the writer, which flushes it; a write failure only
				// prints its message.
				try (BufferedWriter bwtr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("testout.txt"), "UTF-8"))) {
					bwtr.write(text.getText());
				} catch (IOException ex) {
					System.out.println(ex.getLocalizedMessage());
				}
			}

			System.out.println("relsd " + code + " (" + KeyEvent.getKeyText(code) + ") [" + KeyEvent.getKeyModifiersText(e.getModifiers()) + "]");
		}
	}

	/**
	 * Inner class for registerLink. The button opens a single-select CheckOff that allows
	 * write-ins, listing File objects built from plain phrases, and logs the answer.
	 */
	public class CheckOffPane extends Blox {
		public CheckOffPane() {
			super(Y_AXIS);
			add(Blox.crossSizeFull(true));

			setPreferredSize(STD_SIZE);
			setBorder(BorderFactory.createLineBorder(new Color(0x88FFFF), 4));

			Log results = new Log("View output here");

			JButton askHowAreYou = new JButton("Ask me");
			askHowAreYou.addActionListener((e) -> {
				CheckOff co = CheckOff.create(null, "test CheckOff", "How are you today \n(vis a vis yesterday)?");
				co.setList(new File[]{new File("as good"), new File("better"), new File("yecch")});
				co.setMultiSelect(false);
				co.setAllowWriteIn(true);

				// createDialog runs before ask so the dialog exists and can be registered with
				// both help boxes.
				JDialog dg = co.createDialog();
				registerLink(dg, "checkoffpopupwindow");

				if (!co.ask()) {
					results.entry("No Choice made");
				} else {
					String[] vals = co.getCheckedStrings();
					// Each value is prefixed with ", " and a space is added at the end;
					// substring(1) then drops the leading comma. For ["better"] this gives
					// "result: better "; with null or no values it gives "result:".
					String out = "";
					if (vals != null) {
						for (String s : vals) {
							out += ", " + s;
						}
					}
					out += " ";
					results.entry("result:" + out.substring(1));
				}

			});
			add(askHowAreYou);
			add(results);
		}
	}

	/**
	 * Inner class for registerLink; logs the chosen file's absolute path, or "(null)" when there
	 * is none, and then calls adjustBorder on the field.
	 */
	public class ChoosableFileFieldPane extends Blox {
		public ChoosableFileFieldPane() {
			super(Y_AXIS);

			setPreferredSize(STD_SIZE);
			setBorder(BorderFactory.createLineBorder(new Color(0xFF88FF), 4));

			Log results = new Log("View ChoosableFileField output here");

			// The field starts at the working directory "."; the 22 and 2 are passed through to
			// ChoosableFileField.create.
			ChoosableFileField cff = ChoosableFileField.create(".", 22, 2);
			registerLink(cff.getChooser(), "choosablefilefieldpopup");
			cff.addActionListener((e) -> {
				File selectedFile = cff.getFile();
				String val = selectedFile == null ? "(null)" : selectedFile.getAbsolutePath();
				results.entry("choice made: " + val);
				cff.adjustBorder();
			});

			addMany(Blox.crossSizeFull(true), cff, results);
		}
	}

	/**
	 * Plain target panel that DragRectPane uses as one of its DragRect hosts; all of its mouse
	 * handlers are empty.
	 */
	static class OtherPanel extends JPanel implements MouseListener {
		OtherPanel() {
			// Color(int) takes only the low 24 bits, so the top byte here is dropped and the
			// background is opaque.
			setBackground(new Color(0xAADDFFDD));

			addMouseListener(this);
		}

		@Override
		public void mouseClicked(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {

		}

		@Override
		public void mouseReleased(MouseEvent e) {

		}

		@Override
		public void mouseEntered(MouseEvent e) {

		}

		@Override
		public void mouseExited(MouseEvent e) {

		}
	}

	/**
	 * Puts DragRects on four different hosts: this pane, the side panel, the log, and the window's
	 * layered pane. All of them report to one RectListener, which logs each rectangle's bounds.
	 */
	public static class DragRectPane extends Blox {
		Log dragLog = new Log("Rectangle bounds");
		JPanel other = new OtherPanel();

		DragRect frGreen;
		DragRect frRed;
		DragRect frBlue;
		DragRect frCyan;
		ActionListener ear = new RectListener();

		public DragRectPane() {
			super(X_AXIS);

			setPreferredSize(STD_SIZE);
			setBorder(BorderFactory.createLineBorder(new Color(0xEECCFF), 4));
			// The log takes 75% of the width and the side panel 25%.
			addMany(Blox.crossSizeFull(true), BloxSection.percent(75), dragLog, BloxSection.percent(25), other);

			// The rectangles' coordinates are relative to the container they are given, so (7,50)
			// for Blue means inside the log.
			frCyan = new DragRect(this);
			frCyan.setRect(new Rectangle(66, 100, 175, 50));
			frCyan.addActionListener(ear);
			frCyan.setName("Cyan");
			frCyan.setColor(Color.CYAN);
			JLabel cyanTitle = frCyan.getTitleLabel();
			cyanTitle.setText("Cyan");
			cyanTitle.setOpaque(true);
			cyanTitle.setBackground(Color.ORANGE);

			frGreen = new DragRect(other);
			frGreen.setRect(new Rectangle(0, 0, 35, 25));
			frGreen.addActionListener(ear);
			frGreen.setName("Green");
			frGreen.setColor(Color.GREEN);
			frGreen.getTitleLabel().setText("Green");
			frGreen.setFillColor(new Color(255, 128, 128, 100));
			frGreen.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{4, 4}, 0));
			frGreen.setXStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1));

			frBlue = new DragRect(dragLog);
			frBlue.setRect(new Rectangle(7, 50, 40, 15));
			frBlue.addActionListener(ear);
			frBlue.setName("Blue");
			frBlue.setColor(Color.BLUE);
			frBlue.getTitleLabel().setText("Blue");
		}

		@Override
		public void addNotify() {
			super.addNotify();
			// wait until root pane is valid so we can find a layered pane to attach to
			SwingUtilities.invokeLater(() -> {
				frRed = new DragRect(getRootPane().getLayeredPane());
				// Layered-pane coordinates are relative to the window, so with the default frame
				// size Red sits over later grid cells rather than inside this pane.
				frRed.setRect(new Rectangle(677, 510, 300, 65));
				frRed.addActionListener(ear);
				frRed.setName("Red");
				frRed.setXColor(Color.MAGENTA);
				frRed.getTitleLabel().setText("Redtangle");
				frRed.getTitleLabel().setToolTipText("This is a red rectangle");
				// All four rectangles are switched on together here, once Red exists, so none is
				// shown before the deferred setup runs.
				frRed.setOn(true);
				frBlue.setOn(true);
				frGreen.setOn(true);
				frCyan.setOn(true);

				// Links Red and Blue and lives in the layered pane, so it can draw across cells.
				Pointer redBlue = new Pointer(frRed, frBlue);
				redBlue.overlayParent();
				getRootPane().getLayeredPane().add(redBlue);
			});
		}

		public class RectListener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast holds because ear is registered only on DragRects in this class.
				DragRect src = (DragRect) e.getSource();
				Rectangle er = new Rectangle();
				// Copies into a fresh Rectangle, so the log gets the bounds as they were at the
				// event.
				src.copyRectInto(er);
				dragLog.entry(DragRect.fmtRect(src.getName(), er));
			}
		}
	}

	/**
	 * Each click builds a new chooser with image and text filters plus accept-all; it logs the
	 * selected path on approval, or the raw return code otherwise (for example 1 for cancel, -1
	 * for error).
	 */
	public static class HelpfulFileChooserPane extends Blox {
		public HelpfulFileChooserPane() {
			super(Y_AXIS);

			setPreferredSize(STD_SIZE);
			setBorder(BorderFactory.createLineBorder(new Color(0xDDEEDD), 4));

			Log results = new Log("View output here");

			JButton askForFile = new JButton("Pick file");
			askForFile.addActionListener((e) -> {
				HelpfulFileChooser hfc = new HelpfulFileChooser();
				hfc.addChoosableFileFilter(new FileNameExtensionFilter("Image files", "gif", "png", "jpg"));
				hfc.addChoosableFileFilter(new FileNameExtensionFilter("Text files", "txt", "ini"));
				hfc.setAcceptAllFileFilterUsed(true);
				hfc.setAllowNewDirs(true);

				// A null parent means the dialog is not tied to this window's position.
				int returnVal = hfc.showOpenDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					results.entry("Selected  " + hfc.getSelectedFile().getAbsolutePath());
				} else {
					results.entry("Returned " + returnVal);
				}
			});

			addMany(askForFile, results);
		}
	}

	/**
	 * Three-column grid of the TextFields labels in field order; GridLayout(0, 3) adds rows as
	 * needed.
	 */
	private static class CaptionsPane extends JPanel {

		private static CaptionsPane create(TextFields flds) {
			CaptionsPane cpane = new CaptionsPane();
			for (TextFields.Field f : flds.getFields()) {
				JLabel lbl = f.getLabel();
				// Two empty cells go in before the label of the field named "f$", so it and every
				// later label move two cells along the grid.
				if (f.getName().equals("f$")) {
					cpane.add(new JLabel(""));
					cpane.add(new JLabel(""));
				}
				cpane.add(lbl);
			}
			return cpane;
		}

		CaptionsPane() {
			super(new GridLayout(0, 3));
		}
	}

	/**
	 * Loads an editable HTML page, wraps it in TextFields, limits the "dot" field to
	 * non-alphanumeric text, and shows a caption grid above the page.
	 */
	public static class TextFieldsPane extends Blox {

		public TextFieldsPane() {
			super(Y_AXIS);
			JTextArea instructions = new JTextArea("Edit the yellow highlit fields. \nThe middle one must be punctuation.");

			HTMLPane area = new HTMLPane();
			area.loadDocument(CheckUI.class, "testfiles/textfieldTest.html");
			area.setEditable(true);

			TextFields subject = new TextFields(area);
			TextFields.Field dot = subject.getField("dot");

			dot.setFieldFilter(new DocumentFilter() {

				// True when no character is a letter or digit; an empty string passes, and "a." is
				// rejected as a whole rather than trimmed.
				boolean isOk(String s) {
					for (Character c : s.toCharArray()) {
						if (Character.isLetterOrDigit(c)) {
							return false;
						}
					}
					return true;
				}

				// Deletions always pass, so the field can be emptied.
				public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
					fb.remove(offset, length);
				}

				public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
					// allow the insert only if it contains no letters or digits
					if (isOk(text)) {
						fb.insertString(offset, text, attr);
					}
				}

				public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
					// allow the replace only if the new text contains no letters or digits
					if (isOk(text)) {
						fb.replace(offset, length, text, attrs);
					}
				}

			});

			// Stacked top to bottom; the glue takes up any spare height below the page.
			addMany(instructions, CaptionsPane.create(subject), area, Blox.glue());

			// test initialization and basic formatting
			TextFields.Field dotField = subject.getField("f0");
			dotField.setArrowColor(Color.ORANGE);
			dotField.setArrowWidth(5.0);
			dotField.setHiColor(new Color(0xEEDDAA));

			// test settable fields
			TextFields.Field userField = subject.getField("user");
			// The field is writable only for the setText call and left not writable afterward.
			userField.setWritable(true);
			userField.setText(System.getProperty("user.name"));
			userField.setWritable(false);
		}

	}

	/**
	 * Inner class. currNum is the number last parsed, and lastParsedEntry is the entry text it
	 * came from; the buttons use both so they only re-parse when the text has changed.
	 */
	public class INumberPane extends Blox {
		String lastParsedEntry = "";
		JTextField entry = new JTextField(15);
		JTextField value = new JTextField(15);
		Log show = new Log("running log of results");
		INumber currNum = null;

		String fmtNum(INumber val) {
			if (val == null) {
				return "(null)";
			}
			return val.getFormatName() + ": " + val.toString();
		}

		/**
		 * currNum may be null, in which case the value field shows "null" from string
		 * concatenation while the log shows "(null)" through fmtNum. lastParsedEntry is not set
		 * here; callers do that.
		 */
		void parse(String s) {
			currNum = INumber.parseNumb(s);
			value.setText("" + currNum);
			show.entry(s + " => " + fmtNum(currNum));
		}

		/**
		 * Passes only when both the parsed prefix and value match; for example "A-0" must give
		 * prefix "A-" and value 0.
		 */
		void testString(String s, String expectedPrefix, int expected) {
			INumber val = INumber.parseNumb(s);
			if (val == null) {
				show.entry(s + " NO NUMBER FOUND ");
				return;
			}
			if (val.getPrefix().equals(expectedPrefix) && (val.getVal() == expected)) {
				show.entry(s + " =>" + fmtNum(val));
			} else {
				show.entry(s + " FAIL => " + fmtNum(val));
			}
		}

		public INumberPane() {
			super(Y_AXIS);

			setPreferredSize(STD_SIZE);

			JButton parse = new JButton("parse");
			JButton incr = new JButton("incr");

			JButton toarabic = new JButton("arabic");
			JButton toroman = new JButton("roman");

			JButton tests = new JButton("tests");

			Blox row1 = Blox.createHorizontalBlox(entry, value);
			Blox row2 = Blox.createHorizontalBlox(parse, incr, toarabic, toroman, tests);

			entry.setToolTipText("type a prefix and number here");
			value.setToolTipText("view output");
			parse.setToolTipText("click to parse the number");
			incr.setToolTipText("click to increment the number");
			toarabic.setToolTipText("show as arabic");
			toroman.setToolTipText("show as roman");
			tests.setToolTipText("click to run builtin tests");

			entry.setFont(new Font("Times New Roman", Font.PLAIN, 20));
			value.setFont(new Font("Times New Roman", Font.PLAIN, 20));
			AccentAction.allowAccents(entry);

			addMany(Blox.crossSizeFull(true), row1, row2, show);

			entry.addActionListener((e) -> {
				lastParsedEntry = entry.getText();
				parse(lastParsedEntry);
			});
			parse.addActionListener((e) -> {
				lastParsedEntry = entry.getText();
				parse(lastParsedEntry);
			});
			incr.addActionListener((e) -> {
				maybeAutoParse();
				if (currNum != null) {
					String before = currNum.toString();
					// Changes currNum in place without touching lastParsedEntry, so repeated
					// clicks keep counting up instead of re-parsing the entry text.
					currNum.incr();
					value.setText("" + currNum);
					show.entry(before + " + 1 => " + fmtNum(currNum));
				}
			});
			toarabic.addActionListener((e) -> {
				maybeAutoParse();
				if (currNum == null) {
					return;
				}

				// The number's prefix is kept and only its value is re-rendered, using the digit
				// character passed to toArabic.
				String arabic = currNum.getPrefix() + INumber.toArabic(currNum.getVal(), '\u0661');
				value.setText(arabic);
				show.entry("" + currNum + " in Arabic: " + arabic);
			});

			toroman.addActionListener((e) -> {
				maybeAutoParse();
				if (currNum == null) {
					return;
				}

				String roman = currNum.getPrefix() + INumber.toRoman(currNum.getVal());
				value.setText(roman);
				show.entry("" + currNum + " in Roman: " + roman);
			});

			tests.addActionListener((e) -> {
				// Logs the length and hex code of each character, then increments the parsed
				// result; this relies on parseNumb finding a number in the string.
				String anumb = "\u0669\u0661";
				show.entry("strlen " + anumb.length() + " \\u" + Integer.toHexString(anumb.charAt(0)) + " \\u" + Integer.toHexString(anumb.charAt(1)));
				INumber n = INumber.parseNumb(anumb);
				n.incr();
				show.entry("    incremented by 1 is " + n);
				testString("0", "", 0);
				testString("A-0", "A-", 0);
				testString("-88", "", -88);
				testString("Arabic.\u0669\u0661\u0661\u0662\u06F3\u06F4", "Arabic.", 911234);
				testString("Roman-mMDCCCLXXXiv", "Roman-", 2884);
			});
		}

		/**
		 * If the entry value and last parsed value differ, parse it. Do before acting on the current number entered, and next
		 * time, the entered val is the last parsed val so no infinite loop.
		 */
		void maybeAutoParse() {
			String currEntry = entry.getText();
			// parse does not set lastParsedEntry, so it is updated here.
			if (!lastParsedEntry.equals(currEntry)) {
				parse(currEntry);
				lastParsedEntry = currEntry;
			}
		}
	}

	/**
	 * Inner class; each button parses the entry text and logs it through a different formatter.
	 */
	public class DateParserPane extends Blox {
		static final int BAD = TestDateParser.BAD;

		JTextField entry = new JTextField(15);
		JTextField value = new JTextField(15);
		Log show = new Log("running log of results");

		/**
		 * The conversion function gets whatever toCalendar returns for s; its output goes to both
		 * the value field and the log.
		 */
		void process(String s, Function<Calendar, String> convert) {
			Calendar cal = DateParser.toCalendar(s);
			String out = convert.apply(cal);
			value.setText(out);
			show.entry(s + " => " + out);
		}

		/**
		 * Make sure that the input parses to a date-time with values corresponding to the first parameters. Write the
		 * result to the log widget
		 *
		 * @param offset Numb hours offset for GMT
		 */
		private void checkParse(int yr, int mon, int day, int hr, int min, int sec, int offset, String orig) {
			String result = "";
			String merit = "OK";

			try {
				// The offset is written with a sign and two digits, for example -5 as "-05:00" and
				// 0 as "+00:00", and this string must equal DateParser.toString of the parsed
				// calendar.
				String stringDate = String.format("%04d-%02d-%02d %02d:%02d:%02d %+03d:00", yr, mon, day, hr, min, sec, offset);
				// The cast selects the toCalendar overload that takes a String array.
				Calendar cal = DateParser.toCalendar(orig, (String[]) null);
				result = DateParser.toString(cal);

				// For BAD cases only the year is checked: it passes when the parsed calendar
				// carries BAD as its year.
				if (yr == BAD) {
					merit = (cal.get(Calendar.YEAR) == yr) ? "OK" : "***FAIL***";
				} else if (!stringDate.equals(DateParser.toString(cal))) {
					merit = "***FAIL***";
				}
			} catch (NullPointerException ex) {
				merit = "***NPE***";
			}

			show.entry(orig + " => " + result + "  " + merit);

		}

		public DateParserPane() {
			super(Y_AXIS);

			setPreferredSize(STD_SIZE);

			JButton parse = new JButton("parse");
			JButton toPDF = new JButton("to PDF");
			JButton to8601 = new JButton("to 8601");
			JButton tests = new JButton("tests");
			JButton fmts = new JButton("fmts");

			Blox row = Blox.createHorizontalBlox(parse, toPDF, to8601, tests, fmts);

			entry.setToolTipText("type a date string");
			value.setToolTipText("view output");
			parse.setToolTipText("click to parse the number; output via toString");
			toPDF.setToolTipText("view output in PDF format");
			to8601.setToolTipText("view output in ISO 8601 format");
			tests.setToolTipText("click to run builtin tests");
			fmts.setToolTipText("click to list accepted date/time formats");

			entry.setFont(new Font("Times New Roman", Font.PLAIN, 20));
			value.setFont(new Font("Times New Roman", Font.PLAIN, 20));
			AccentAction.allowAccents(entry);

			addMany(Blox.crossSizeFull(true), entry, row, value, show);

			entry.addActionListener((e) -> {
				process(entry.getText(), (cal) -> {
					return DateParser.toString(cal);
				});
			});

			parse.addActionListener((e) -> {
				process(entry.getText(), (cal) -> {
					return DateParser.toString(cal);
				});
			});

			toPDF.addActionListener((e) -> {
				process(entry.getText(), (cal) -> {
					return DateParser.toPDFString(cal);
				});
			});

			to8601.addActionListener((e) -> {
				process(entry.getText(), (cal) -> {
					return DateParser.toISO8601(cal);
				});
			});

			// The method reference must match the parameter shape TestDateParser.cases expects,
			// which is checkParse's parameter list.
			tests.addActionListener((e) -> TestDateParser.cases(this::checkParse));

			fmts.addActionListener((e) -> {
				String[] datefmts = DateParser.getFormats();
				for (String s : datefmts) {
					show.entry(s);
				}
			});

		}
	}

	/**
	 * Demo a HelpBox containing a HTMLPane.
	 */
	public static class HelpBoxPane extends Blox {

		/**
		 * The cast assumes the help viewer's document is an HTMLPage; its base is printed only to
		 * trace where relative help links resolve.
		 */
		public HelpBoxPane(HelpBox box) {
			super(Y_AXIS);

			HTMLPage doc = (HTMLPage) box.getHelpViewer().getDocument();
			System.out.println("HelpBoxPane: base " + doc.getBase());

			// Twice the standard width (600), so this cell spans two columns in the flow of cells.
			setPreferredSize(new Dimension(2 * STD_SIZE.width, STD_SIZE.height));
			add(Blox.crossSizeFull(true));
			add(box);
		}
	}

	/**
	 * Open a window demoing all the components
	 */
	public static JFrame[] openWindows() {
		// Returns as soon as the frame object exists; the panel, menu and sizing are built later
		// on the event thread, so callers get a frame that is not yet populated or visible.
		JFrame jfr = new JFrame("Test UI Components");
		jfr.setLayout(new BorderLayout());

		// Closing disposes only this frame and does not exit the JVM.
		jfr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		SwingUtilities.invokeLater(() -> {
			CheckUI demo = createCheckUI();

			// Name the main helpboxes for debugging output
			demo.globalBox.setName("globalBox");
			demo.paneHelpBox.setName("paneHelpBox");

			JMenuBar bar = new JMenuBar();
			JMenu fileMenu = new JMenu("File");
			JMenuItem nothing = new JMenuItem("Nothing");
			nothing.addActionListener((l) -> System.out.println("Nothing Happened"));
			fileMenu.add(nothing);
			// globalBox supplies the help item in the File menu and the F1 binding on the root
			// pane; paneHelpBox has neither.
			demo.globalBox.addHelpMenuItem(fileMenu);
			demo.globalBox.addF1(jfr.getRootPane());

			JMenuItem dumpGlobalAnchors = new JMenuItem("Dump Global Help Anchors");
			dumpGlobalAnchors.addActionListener((e) -> {
				demo.globalBox.dumpAnchorTable(System.out);
			});
			fileMenu.add(dumpGlobalAnchors);

			JMenuItem dumpLocalAnchors = new JMenuItem("Dump Local Help Anchors");
			dumpLocalAnchors.addActionListener((e) -> {
				demo.paneHelpBox.dumpAnchorTable(System.out);
			});
			fileMenu.add(dumpLocalAnchors);

			JMenuItem exit = new JMenuItem("Exit");
			exit.addActionListener((e) -> jfr.dispose());
			fileMenu.add(exit);
			bar.add(fileMenu);
			jfr.setJMenuBar(bar);

			jfr.getContentPane().add(demo);
			// Width is 4*(300+10)=1240. The height allows three rows of cells with their labels:
			// if a label is 16 high and the menu bar 25, it is 3*(250+10+16)+25+30=883.
			Dimension rootPreferred = new Dimension(
					4 * (STD_SIZE.width + 10),
					3 * (STD_SIZE.height + 10 + (new JLabel("xxx").getPreferredSize().height)) + bar.getPreferredSize().height + 30);
			jfr.setPreferredSize(rootPreferred);
			jfr.pack();
			jfr.setLocation(100, 100);
			jfr.setVisible(true);
		});

		return new JFrame[]{jfr};
	}

	public static void main(String[] args) {
		// If Nimbus cannot be set, the default look and feel stays in place and nothing is
		// reported.
		String lafClass = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

		try {
			UIManager.setLookAndFeel(lafClass);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			// Use default L&F if you can't get what you asked for
		}

		openWindows();
	}
}
