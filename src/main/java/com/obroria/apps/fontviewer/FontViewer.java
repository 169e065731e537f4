package com.obroria.apps.fontviewer;

import com.obroria.tools.StringMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Position;

/**
 * Provide a font sampling utility.
 * <p>
 * This utility displays font names and a sample in each of those fonts.
 * Per font, you can choose bold or italic.
 * To be applied to each font is a selected size.
 * Optionally, you can type your own sample text.
 * Per font, you can directly enter a category and/or user-notes, 
 * and you can read more through the load-categories-file mechanism
 * <p>
 * The panel is generally embedded in a JFrame to act as an app,
 * but it can be embedded in a GUI elsewhere.
 */
public class FontViewer extends JPanel {

    // <editor-fold defaultstate="collapsed" desc="ID and housekeeping">
    /**
     * List of all available fonts.
     * Used widely through the program.
     */
    static final Font[] FONT_LIST;

    static {
        // Order of this array fixes the table's model row order.
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        FONT_LIST = gEnv.getAllFonts();
    }

    /**
     * Set when we're running under Java WebStart. Disables saves to the locked-down local disk.
     */
    static final boolean IS_IN_WEBSTART;

    static {
        // Presence of the JNLP ServiceManager class is taken to mean running under WebStart.
        boolean isin = false;
        try {
            Class.forName("javax.jnlp.ServiceManager");
            isin = true;
        } catch (ClassNotFoundException e) {
        }
        IS_IN_WEBSTART = isin;
    }

    /**
     * The default toolkit.
     */
    static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    /**
     * Shortcut to current clipboard.
     */
    static final Clipboard CLIPBOARD = TOOLKIT.getSystemClipboard();

    /**
     * Address of the app's web site.
     */
    static final String SITE_URL = "http://fontviewer.example/Java/apps/fontviewer";

    /**
     * Look up an image among the app's resources, falling back to the web site.
     *
     * @param name base name of the image, without folder info
     * @return the image, or null if it cannot be located
     */
    static Image getImage(String name) {
        // The leading slash makes the path absolute from the classpath root.
        URL imageURL = FontViewer.class.getResource("/com/obroria/apps/fontviewer/images/" + name); 
        if (imageURL == null) { // not packaged with the classes; try the web site
            try { 
                imageURL = new URI(SITE_URL + "/images/" + name).toURL(); 
            } catch (URISyntaxException | MalformedURLException ex) { /* OK, image is really null*/
            } 
        }
        // The image loads lazily, so a URL that cannot be fetched still yields a non-null Image.
        return imageURL == null ? null : TOOLKIT.createImage(imageURL);
    }

    static final Image LOGO16 = getImage("FV16.png");
    static final Image LOGO32 = getImage("FV32.png");
    static final Image LOGO64 = getImage("FV64.png");

    /**
     * With a null icon the dialogs show no icon.
     */
    static final ImageIcon ICON64 = LOGO64 == null? null : new ImageIcon(LOGO64);
    // </editor-fold>

    /* ---------------------Size noodging--------------------------*/
    static final int INITIALFONTSIZE = 12; // starting font size
    /**
     * SLIVER is also the spinner minimum and the visibility margin in refontTheSamples.
     */
    static final int SLIVER = 6; //minimum dimension in a cell: height also used in vertical maths
    /**
     * Row height is max(8, size) + 8, e.g. 20 for size 12.
     */
    static final int ADDFORROWHEIGHT = 8; //adjustment on a sample-size when asigning row heights

    /**
     * Cell borders without and with focus.
     */
    static final Border
            CELL_BORDER = BorderFactory.createEmptyBorder(0, 3, 0, 0),
            BORDER_BLUE = BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.BLUE),
                    BorderFactory.createEmptyBorder(0, 2, 0, 0));

    static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 14);
    static final Font STYLES_FONT = new Font("Serif", Font.PLAIN, 14);
    static final Font HEADER_FONT = new Font("Dialog", Font.BOLD, 14);
    static final Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 14);
    /* Values and their names must be in sync */
    static final String[] STYLE_NAMES = {"Plain", "Bold", "Italic", "Bold Italic"};
    /**
     * Indexed by the styles combo's selected index, so order must match STYLE_NAMES.
     */
    static final int[] STYLE_VALUES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};

    static final String DEFAULT_SAMPLE = "The quick brown fox filled a theater playing his father's jazz improvisations.";

    final JComboBox<String> styles = new JComboBox<>(STYLE_NAMES);
    /**
     * Arrows only step within 6..40, so from 12 they reach 8 down and 40 up in steps of 4; 6 can
     * only be typed.
     */
    final SpinnerNumberModel sizeModel = new SpinnerNumberModel(INITIALFONTSIZE, SLIVER, 40, 4);
    final JSpinner sizes;
    SampleText sampleEditor;
    FontsTable mainTable;
    final JScrollPane scrollTable;
    /**
     * -1 until the column is appended; listeners and refontTheSamples compare against these.
     */
    int styleColIndex = -1, catColIndex = -1, fontColIndex = -1, chkColIndex = -1, sampleColIndex = -1;
    final String[] columnToolTips = new String[12];

    /**
     * The map read from the categories file or any other.
     * Also see `autoSaving`.
     */
    StringMap catsMap = new StringMap();
    /**
     * List of sources successfully read into the categories hash.
     * See `loadCategories`.
     */
    ArrayList<String> categorySources = new ArrayList<>();

    private FontViewer() {
        super();
        catsMap.setAutosaving(true);
        sizes = new JSpinner(sizeModel);
        sizes.setFont(LABEL_FONT);
        // mainTable is read when the event fires, not now, so it only has to exist by the first
        // change.
        sizes.addChangeListener(e -> mainTable.refontTheSamples());

        styles.setFont(STYLES_FONT);
        styles.addItemListener(e -> mainTable.refontTheSamples());

        // With no horizontal scroll bar the columns must fit the width; the wide sample column
        // absorbs it.
        scrollTable = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mainTable = createFontsTable();
        scrollTable.setViewportView(mainTable);
        // The corner panel matches the header's background and bottom line above the vertical
        // scroll bar.
        scrollTable.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JPanel() {
            {
                setOpaque(true);
                setBackground(mainTable.normalHeaderBkgd);
            }

            @Override
            protected void paintBorder(Graphics g) {
                g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
            }
        });

        // The renderer and SampleFont.toString read sampleEditor, which create() sets right after
        // this constructor.
        mainTable.reviseSamples();
        mainTable.refontTheSamples();
    }

    /**
     * Set up all contents of the FontViewer panel.
     *
     * @return a JPanel with all subcomponents
     */
    public static FontViewer create() {
        FontViewer viewer = new FontViewer();
        // Must be set before the table paints, since the sample renderer reads its text.
        viewer.sampleEditor = viewer.createSampleText(FontViewer.DEFAULT_SAMPLE);
        // SampleText fires only when the text actually changed, so this refresh is skipped for
        // no-op commits.
        viewer.sampleEditor.addActionListener(e -> viewer.mainTable.reviseSamples()); // redisplay the samples

        viewer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        viewer.setLayout(new BorderLayout(6, 6));

        Box top = Box.createHorizontalBox();
        top.add(Box.createHorizontalStrut(12));
        top.add(createTitledWidget("Font Size", viewer.sizes, true));
        top.add(Box.createHorizontalStrut(12));
        top.add(createTitledWidget("Font Style", viewer.styles, true));
        top.add(Box.createHorizontalStrut(12));
        top.add(createTitledWidget("Sample Text", viewer.sampleEditor, false));
        top.add(Box.createHorizontalStrut(12));

        viewer.add(top, BorderLayout.NORTH);
        viewer.add(viewer.scrollTable, BorderLayout.CENTER);

        return viewer;
    }

    public static void printFontList(PrintStream ps) {
        for (Font f : FONT_LIST) {
            ps.println(f.getFontName());
        }
    }

    /**
     * Do the final wrap-up of the FontViewer when it's about to go out of use.
     * If category data is unsaved, ask the user whether and where to save it.
     *
     * @return true if the panel may be closed
     */
    public boolean closePanel() {
        // Commit any cell edit first so it reaches the model, and through the listener catsMap,
        // before flushing.
        mainTable.finishEditing();
        // A successful flush means nothing is left unsaved, so no dialog is needed.
        if (catsMap.flush()) {
            return true;
        }
        JButton help = new JButton("Help");
        help.setFont(BUTTON_FONT);
        help.addActionListener(butev -> browseGuide("categoriesfile"));
        Object[] buttons = {"Save & Exit", "Exit without save", "Do not exit", help};
        JTextField dest = new JTextField(FontViewer.DEFAULT_CATSMAP, 40);
        int opt = talkToUser("Unsaved Category Data",
                "Data unsaved. Would you like to store it? If so, where?",
                dest, buttons);
        // opt is the index into buttons; the Help button does not close the dialog, so the default
        // covers "Do not exit" and a closed dialog (CLOSED_OPTION, -1).
        switch (opt) {
            case 0: // save
                String msg = setSaveFile(dest.getText());
                if (msg != null) {
                    tellUser("Final categories save failed", msg);
                    return false;
                }
                break; // save succeeded
            case 1:
                return true; // don't save now, yet return success
            default:
                return false;
        }
        return true;
    }

    public JFrame wrapWithJFrame() {
        JFrame frame = new JFrame(" Font Viewer");
        frame.setContentPane(this);

        if (LOGO64 != null) {
            ArrayList<Image> icons = new ArrayList<>();
            icons.add(LOGO16);
            icons.add(LOGO32);
            icons.add(LOGO64);
            frame.setIconImages(icons);
        }

        JMenuBar menuBar = new JMenuBar();
        insertMenuItems(menuBar);
        frame.setJMenuBar(menuBar);

        // With the default close operation the window would vanish even when the user picks "Do
        // not exit".
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);  // the listener below will do this instead
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                if (closePanel()) {
                    we.getWindow().dispose(); // close only if closePanel() allows it
                }
            }
        });
        return frame;
    }

    public static class TitledWidget extends JPanel { // for grouping title with combo-box below
        private TitledWidget() {
        }
    }

    /**
     * Contract a component into a titled widget.
     * Optionally also coerce the titled widget to the component's preferred size.
     *
     * @param title name for titled widget, shown above the compopnent
     * @param widget component that will be wrapped into a titled widget
     * @param fixedWidth if true, coerce to the component's preferred size
     * @return a TitledWidget which includes the provided component
     */
    public static TitledWidget createTitledWidget(String title, JComponent widget, boolean fixedWidth) {
        TitledWidget titler = new TitledWidget();
        titler.setLayout(new BorderLayout());
        JLabel lbl = new JLabel(" " + title);
        lbl.setForeground(Color.BLUE);
        titler.add(lbl, BorderLayout.NORTH);
        titler.add(widget, BorderLayout.CENTER);
        if (fixedWidth) {
            Dimension wpref = widget.getPreferredSize();
            Dimension lpref = lbl.getPreferredSize();
            // Width is the wider of label and widget, height their sum, since the label sits
            // above; a maximum size keeps the Box from stretching it.
            Dimension pref = new Dimension(Math.max(wpref.width, lpref.width),
                    wpref.height + lpref.height);
            titler.setMaximumSize(pref);
        }
        return titler;
    }

    /**
     * Initialize the Font-sample text field/editor.
     * Call only once; later calls may lead to unexpected links to component or listeners.
     *
     * @param starterText initial sample text
     * @return a JTextField object to display/edit sample text
     */
    public SampleText createSampleText(String starterText) {
        SampleText text = new SampleText(starterText);
        text.setFont(LABEL_FONT);
        text.setMargin(new Insets(3, 8, 3, 0));
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Commit an edited sample when focus leaves, without needing Enter; unchanged text
                // fires nothing.
                text.fireActionPerformed(); // suppress no changes
            }

        });

        text.resetAction = createAction(this, "_Reset sample", "Reset the sample text to its original value", null,
                e -> {
                    text.setText(DEFAULT_SAMPLE);
                    text.fireActionPerformed(); // suppress no changes
                });
        // This binding works only while the field has focus; the popup item shows the same
        // keystroke.
        KeyStroke ctlR = KeyStroke.getKeyStroke("control pressed R");
        String resetCommand = "reset sample text";
        text.getInputMap(WHEN_FOCUSED).put(ctlR, resetCommand);
        text.getActionMap().put(resetCommand, text.resetAction);

        JPopupMenu resetMenu = new JPopupMenu();
        JMenuItem resetItem = new JMenuItem(text.resetAction);
        resetItem.setAccelerator(ctlR);
        resetMenu.add(resetItem);

        text.setComponentPopupMenu(resetMenu);
        return text;
    }

    /**
     * Text field holding the sample text.
     * Fires action events only when the text differs from the last sample.
     */
    public class SampleText extends JTextField {
        public Action resetAction = null;
        String currentSample;

        @Override
        protected void fireActionPerformed() {
            // Unchanged text fires nothing, so focus loss or Reset does not refresh every sample
            // cell for no change.
            if (getText().equals(currentSample)) {
                return;
            }
            currentSample = getText();
            super.fireActionPerformed();
        }

        private SampleText(String starterText) {
            super(starterText, 50);
            currentSample = starterText;
        }
    }

    public FontsTable getMainTable() {
        return mainTable;
    }

    private FontsTable createFontsTable() {
        FontsTable table = new FontsTable();

        table.setFillsViewportHeight(true);
        table.setCellSelectionEnabled(true);
        table.setGridColor(new Color(200, 240, 255));
        table.getTableHeader().setBackground(table.normalHeaderBkgd);
        // Matches max(8, 12) + 8 for the initial size.
        table.setRowHeight(20);
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The sorter reorders rows and the user can drag columns, so convert view indexes
                // to model indexes.
                int row = table.getSelectedRow(); // returns view row
                if (row == -1) {
                    return;
                }
                row = table.convertRowIndexToModel(row);
                int col = table.getSelectedColumn(); // returns view column
                col = table.convertColumnIndexToModel(col);
                if (col != styleColIndex) {
                    return;
                } //only reacting on the style column                     

                TableModel model = table.getModel();
                String s = (String) model.getValueAt(row, styleColIndex);
                int slen = s.length();
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DELETE:
                        if (slen > 0) {
                            s = s.substring(1); //delete the first char
                        }
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        if (slen > 0) {
                            s = s.substring(0, slen - 1); // delete the last char
                        }
                        break;
                    case KeyEvent.VK_B:
                        if (slen > 0 && s.startsWith("B")) {
                            s = s.substring(1);
                        } // chop off the B
                        else {
                            s = "B" + s;
                        }
                        break;
                    case KeyEvent.VK_I:
                        if (slen > 0 && s.endsWith("I")) {
                            s = s.substring(0, slen - 1);
                        } // remove the I
                        else {
                            s = s + "I";
                        }
                        break;
                    default: //consume any digit or letter
                        // The key code is tested as a character; the codes for A to Z and 0 to 9
                        // equal their uppercase ASCII characters.
                        if (Character.isLetterOrDigit(e.getKeyCode())) {
                            e.consume(); // other letters and digits are not allowed in the style column
                        }
                        return; // leave any other key to other listeners
                }
                // This fires an UPDATE for the style column, so the model listener stores the
                // change in catsMap.
                model.setValueAt(s, row, styleColIndex);
                e.consume(); // meaningful change made.  Eat it so other listeners can't touch it.
            }
        });
        // Install the sorter before any appendColumn, which casts getRowSorter() to FTRowSorter to
        // record each column's comparator.
        table.setRowSorter(table.new FTRowSorter(table.tableData));

        // Empty strings sort after all others, the rest case-insensitively; e.g. "", "b", "A"
        // sorts to "A", "b", "".
        Comparator<String> stringComparator = (String s0, String s1) -> s0.length() == 0
                ? (s1.length() == 0 ? 0 : 1)
                : (s1.length() == 0 ? -1
                        : s0.compareToIgnoreCase(s1));
        // Reversed so that true sorts first and checked rows rise to the top.
        Comparator<Boolean> booleanComparator = (Boolean o1, Boolean o2) -> o2.compareTo(o1); //check up at the top then
        // Narrowest sample first.
        Comparator<FontsTable.SampleFont> fontComparator = (FontsTable.SampleFont f0, FontsTable.SampleFont f1)
                -> f0.getWidth() - f1.getWidth();
        // Must be off before setModel; otherwise each DefaultTableModel.addColumn would rebuild
        // default view columns, dropping the renderers, editors and widths that appendColumn
        // installs.
        table.setAutoCreateColumnsFromModel(false);
        table.setModel(table.tableData);
        // Appending order fixes the model indexes: BI 0, Category 1, Font Name 2, Ck 3, Sample 4.
        styleColIndex = table.appendColumn("BI", table.styleColumn, 32, 32, 32, "B-old or I-talic; click header to sort, with non-blanks at the top", 
                stringComparator, table.new FTStringRenderer(STYLES_FONT), null/*no editor*/);
        TableCellEditor catEditor = table.new FTStringEditor();
        catColIndex = table.appendColumn("Category", table.categoryColumn, 25, 75, 150, 
                "Font category or user notes: Click header to sort", stringComparator, table.new FTStringRenderer(LABEL_FONT), catEditor);
        fontColIndex = table.appendColumn("Font Name", table.fontColumn, 75, 200, 300, "Sort by name.  Click a name to copy it to the cut buffer.", stringComparator, table.new FTStringRenderer(LABEL_FONT), null/*no editor*/);
        chkColIndex = table.appendColumn("Ck", table.checkColumn, 26, 26, 26, "Move checked lines to the top", booleanComparator, table.getDefaultRenderer(Boolean.class), table.getDefaultEditor(Boolean.class));
        sampleColIndex = table.appendColumn("Sample written in named font", table.sampleColumn, 75, 300, 10000, "Sample in the line's font; click header to sort by width on screen", fontComparator, table.new FTFontRenderer(), null/*no editor*/);

        table.getTableHeader().setDefaultRenderer(table.new FTHeaderRenderer());
        // Attach the listener only after the columns and initial values exist, so building the
        // table writes nothing into catsMap.
        table.tableData.addTableModelListener(table.modelListener);

        return table;
    }

    /**
     * Table with one row per font in FONT_LIST order; its columns are added only through
     * appendColumn.
     */
    protected class FontsTable extends JTable {

        DefaultTableModel tableData = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int col) {
                // Only the category and check columns can be edited.
                return col == catColIndex || col == chkColIndex;
            }
        };
        TableModelListener modelListener = (TableModelEvent e) -> {
            // A single-cell setValueAt on DefaultTableModel fires one UPDATE with first row equal
            // to last row, so only getFirstRow is read.
            if ((e.getColumn() == catColIndex
                    || e.getColumn() == styleColIndex)
                    && e.getType() == TableModelEvent.UPDATE) {
                int row = e.getFirstRow();
                // The model row is used as the font index whether or not the view is sorted: rows
                // are built in FONT_LIST order and the sorter only reorders the view, so model row
                // i is always FONT_LIST[i].
                String key = FONT_LIST[row].getFontName();
                TableModel mod = (TableModel) e.getSource();
                /* the row really identifies the font whose index is the literal row; sorted or not*/
                String style = (String) mod.getValueAt(row, styleColIndex);
                String cat = (String) mod.getValueAt(row, catColIndex);
                // Stored as style, semicolon, category, e.g. "BI;my notes"; replaceCategories
                // splits at the first semicolon, and the style part only ever holds B and I, so a
                // category may itself contain semicolons.
                catsMap.put(key, style + ";" + cat);
            }
        };

        /**
         * These arrays only seed the model; DefaultTableModel.addColumn copies them, and later
         * values live in the model.
         */
        String[] styleColumn = new String[FONT_LIST.length];
        String[] categoryColumn = new String[FONT_LIST.length];
        final String[] fontColumn = new String[FONT_LIST.length];
        Boolean[] checkColumn = new Boolean[FONT_LIST.length];
        SampleFont[] sampleColumn = new SampleFont[FONT_LIST.length];

        /**
         * Add a column to the end of the table object.<br>
         * Set its widths, tooltip, comparator, renderer and editor.
         *
         * @param columnName header title
         * @param data array (of length == number of rows) of displayables for the column.
         * @param minW minimum width of column
         * @param prefW preferred width of column
         * @param maxW maximum width of column
         * @param colTooltip header tooltip for the column
         * @param comp Comparator used to sort data as objects; null makes the column unsortable
         * @param render TableCellRenderer that displays the data as it should stand
         * @param edit TableCellEditor
         * @return the index that the column has been installed at.
         */
        final int appendColumn(String columnName, Object[] data, int minW, int prefW, int maxW, String colTooltip, Comparator comp, TableCellRenderer render, TableCellEditor edit) {
            // The current column count becomes the new model index, which is returned.
            int index = tableData.getColumnCount();
            tableData.addColumn(columnName, data);
            TableColumn col = new TableColumn(index, prefW, render, edit);
            col.setMinWidth(minW);
            col.setMaxWidth(maxW);
            // columnToolTips has room for 12 columns, indexed by model column.
            columnToolTips[index] = colTooltip;
            ((FTRowSorter) getRowSorter()).setComparator(index, comp);
            ((FTRowSorter) getRowSorter()).setSortable(index, comp != null);
            addColumn(col);
            return index;
        }

        @Override
        protected JTableHeader createDefaultTableHeader() {
            return new JTableHeader(columnModel) {
                @Override
                public String getToolTipText(MouseEvent e) {
                    Point p = e.getPoint();
                    int index = columnModel.getColumnIndexAtX(p.x);
                    // Tooltips are stored by model column, so convert from the view column.
                    int realIndex = columnModel.getColumn(index).getModelIndex();
                    return columnToolTips[realIndex];
                }
            };
        }

        private FontsTable() {
            for (int inx = 0; inx < FONT_LIST.length; inx++) {
                String fontname = FONT_LIST[inx].getFontName();
                // guess that a name with "Bold" maybe should be set as bold, too
                int hasBold = (fontname.contains("Bold") || fontname.contains("bold")) ? 1 : 0;
                int hasItal = (fontname.contains("Italic") || fontname.contains("italic") || fontname.contains("blique")) ? 2 : 0;
                styleColumn[inx] = new String[]{"", "B", "I", "BI"}[hasBold + hasItal];
                categoryColumn[inx] = "";
                fontColumn[inx] = fontname;
                checkColumn[inx] = false;
                sampleColumn[inx] = new SampleFont(FONT_LIST[inx]);
            }
        }

        /**
         * Refill the category and style columns from the categories hash.
         * Each entry holds the style before a semicolon and the category after it.
         */
        private void replaceCategories() {
            // Detach the listener while refilling so the loaded values are not written back into
            // catsMap one cell at a time; it is reattached before the single refresh below.
            tableData.removeTableModelListener(modelListener);
            for (int inx = 0; inx < FONT_LIST.length; inx++) {
                String fontname = FONT_LIST[inx].getFontName();
                String catStr = catsMap.get(fontname);
                // A font absent from the map gets an empty category and keeps its current style;
                // an entry with no semicolon is all category.
                if (catStr == null) {
                    catStr = "";
                } else {
                    int semiloc = catStr.indexOf(";");
                    if (semiloc >= 0) {
                        String styleStr = catStr.substring(0, semiloc).trim();
                        mainTable.tableData.setValueAt(styleStr, inx, styleColIndex);
                        catStr = catStr.substring(semiloc + 1).trim();
                    }
                } // Extract style to group along with all else
                mainTable.tableData.setValueAt(catStr, inx, catColIndex);
            }
            tableData.addTableModelListener(modelListener);
            // This event reports column ALL_COLUMNS, which matches neither catColIndex nor
            // styleColIndex, so the listener stores nothing for it.
            tableData.fireTableDataChanged();
        }

        /* change height of rows and laying out of symbols, to match the currently-set font size */
        private void refontTheSamples() {
            // Skip until the sample column exists.
            if (sampleColIndex < 0) {
                return;
            } // May be nothing but titles at this point
            // View indexes, captured before the sample values are replaced.
            final int selectedRow = getSelectedRow();
            final int selectedCol = getSelectedColumn();
            int minVisible;
            JViewport vp = scrollTable.getViewport();
            Rectangle viewRect = vp.getViewRect();
            int fontsize = sizeModel.getNumber().intValue();
            final int styleInt = STYLE_VALUES[styles.getSelectedIndex()];

            for (int inx = 0; inx < FONT_LIST.length; inx++) { //newf will only truly replace the old value font after setValueAt is called
                // A new SampleFont per row also resets its cached width for the new size and
                // style.
                Font newf = new SampleFont(FONT_LIST[inx].deriveFont(styleInt, fontsize));
                tableData.setValueAt(newf, inx, sampleColIndex);
            }
            // E.g. size 12 gives 20, matching the initial setRowHeight(20); size 6 gives 16
            // because of the floor of 8.
            int newRowHeight = Math.max(8, fontsize) + ADDFORROWHEIGHT;
            int toprow;
            // Choose the row to show at the top after the height change, so roughly the same rows
            // stay in view.
            if (selectedRow == -1) //if nothing is selected, find a row that overlaps the top Y in the current view
            {
                toprow = rowAtPoint(new Point(0, viewRect.y));
            } else {
                // With autoscrolls off, changeSelection does not scroll the table to the cell.
                setAutoscrolls(false); /* avoid wild jumps while reselecting */
                changeSelection(selectedRow, selectedCol, false, false); // focus but no toggle; no scroll
                setAutoscrolls(true);
                minVisible = SLIVER;
                Rectangle s = getCellRect(selectedRow, 0, true);
                // The selected row counts as visible only if at least SLIVER (6) pixels of it
                // show; otherwise keep whatever row overlaps the top of the view.
                if (s.y + s.height - minVisible < viewRect.y // 'scrolls' on to the cell, though it must show something
                        || s.y > viewRect.y + viewRect.height - minVisible) { // search the table to find a row that overlaps upper edge of viewRect
                    toprow = rowAtPoint(new Point(0, viewRect.y));
                } else {
                    int offset = s.y - viewRect.y;
                    // Keep the selected row about as many rows down under the new height; e.g.
                    // offset 86 and new height 20 give (86 - 6) / 20 = 4, so toprow is selectedRow
                    // - 4.
                    toprow = (selectedRow - ((offset - minVisible) / newRowHeight));
                }
            }

            // Apply the new height only after s and offset were measured with the old heights.
            setRowHeight(newRowHeight);
            // Measured with the new heights, so the chosen row lands at the top of the viewport.
            int yTop = getCellRect(toprow, 0, true).y;
            vp.setViewPosition(new Point(0, yTop));
            // Take focus back from the spinner or combo box whose change triggered this.
            requestFocusInWindow();
            repaint();
        }

        /* redisplay every cell of the sample column, e.g. after the sample text changed */
        private void reviseSamples() {
            for (int inx = 0; inx < FONT_LIST.length; inx++) {
                // Fires one event per row so every sample cell repaints with the current text.
                tableData.fireTableCellUpdated(inx, sampleColIndex);
            }
        }

        /**
         * Stopping the editor makes JTable store the edited value in the model.
         */
        public void finishEditing() {
            CellEditor ed = getCellEditor();
            if (ed != null) {
                ed.stopCellEditing();
            }
        }

        /**
         * A font, with the width of the sample in it, that is placed in the sample column of each row of the table.
         */
        class SampleFont extends Font { /* Keep track of font and width (cached per sample text).*/

            int width = -1;
            String widthText;
            FontRenderContext renderContext;

            public SampleFont(Font f) {
                super(f);
                // A 1x1 image's graphics gives a plain render context, so widths do not depend on
                // any screen.
                renderContext = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR).getGraphics().getFontMetrics().getFontRenderContext();
            }

            /* The text shown for this value is the current sample text */
            @Override
            public String toString() {
                return sampleEditor.getText();
            }

            /**
             * Fetch the width of the currently-set sample in this font, computing it when the sample changes.
             *
             * @return the width
             */
            public int getWidth() {
                int width;
                // width stays -1 until the first call and is cached for the text it was measured
                // on; the cast truncates any fraction.
                if (this.width >= 0 && sampleEditor.getText().equals(widthText)) {
                    width = this.width;
                } else {
                    widthText = sampleEditor.getText();
                    this.width = width = (int) getStringBounds(widthText, renderContext).getWidth();
                }
                return width;
            }
        }

        /**
         * Modify String cell rendering for font-world
         */
        class FTStringRenderer extends DefaultTableCellRenderer {

            Font columnFont;
            FTStringRenderer(Font f) {
                columnFont = f;
            }

            @Override
            public Component getTableCellRendererComponent(JTable table,  Object value,  boolean isSelected, boolean hasFocus, int row, int column) {
                // Focusing a font-name cell copies the name to the clipboard; this runs on every
                // repaint of the focused cell.
                if (hasFocus && column == fontColIndex) {
                    fillCutBuffer((String)value);
                }
                setText((String) value);
                setFont(columnFont);
                setBorder(hasFocus ? BORDER_BLUE : CELL_BORDER);
                setForeground(hasFocus ? Color.BLUE : Color.BLACK);
                return this;
            }
        }

        /**
         * Define an editor for String cells in font-world
         */
        class FTStringEditor extends AbstractCellEditor implements TableCellEditor {

            /**
             * Drops the first setDot after getTableCellEditorComponent, so the select-all set up
             * there survives one caret placement; after that the caret behaves normally.
             */
            class SkippyCaret extends DefaultCaret {

                boolean skipOne = false;
                @Override
                public void setDot(int dot, Position.Bias dotBias) {
                    if (skipOne) {
                        skipOne = false;
                    } else {
                        super.setDot(dot, dotBias);
                    }
                }

            }
            final SkippyCaret localCaret = new SkippyCaret();
            final JTextField component = new JTextField() {
                {
                    setForeground(Color.RED);
                    setFont(LABEL_FONT);
                    setCaret(localCaret);
                }
            };

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                component.setText((String) value);
                localCaret.setDot(0);
                // Select the whole value, so typing replaces it.
                localCaret.moveDot(((String) value).length());
                // Set after setDot(0) and moveDot above, so those two calls are not the one
                // skipped; only a mouse click that starts the edit places the caret afterwards.
                localCaret.skipOne = EventQueue.getCurrentEvent() instanceof MouseEvent;
                return component;
            }

            @Override
            public Object getCellEditorValue() {
                return component.getText();
            }
        }

        /**
         * Displays the sample text in a table cell written in the cell's font, with focus color and border.
         */
        class FTFontRenderer extends DefaultTableCellRenderer {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel renderer =  this; // a DefaultTableCellRenderer is a kind of JLabel
                // The cell always shows the current sample text; the cell value supplies only the
                // font.
                renderer.setText(sampleEditor.getText());
                renderer.setFont((Font) value);
                renderer.setBorder(hasFocus ? BORDER_BLUE : CELL_BORDER);
                renderer.setForeground(hasFocus ? Color.BLUE : Color.BLACK);
                return renderer;
            }
        }

        /**
         * Fix table headers for the font-world:
         * <br> Substitute the column title String for header column by column.
         * <br> Paint the column being sorted in a different color.
         * <br> Apply border to header cell
         */
        class FTHeaderRenderer extends DefaultTableCellRenderer {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                int modelCol = convertColumnIndexToModel(column);
                setText(" " + value);
                setOpaque(true); // nec or else we don't color anything, probably
                setFont(HEADER_FONT);
                setBackground(nowSorting == modelCol ? sortingHeaderBkgd : normalHeaderBkgd);
                setForeground(Color.BLUE);
                setHorizontalAlignment(modelCol == styleColIndex ? CENTER : LEADING);
                return this;
            }

            @Override
            protected void paintBorder(Graphics g) {
                // Draw only a bottom line, as on the corner panel beside the header.
                g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
            }
        }

        /**
         * Header colors, and the model column being sorted (-1 if none)
         */
        Color normalHeaderBkgd = new Color(0xFF, 0xFF, 0xCE), sortingHeaderBkgd = new Color(0xFF, 0x99, 0x33);
        /**
         * Model column being sorted, or -1.
         */
        int nowSorting=-1;

        private class FTRowSorter extends TableRowSorter<DefaultTableModel> {

            /**
             * Indexed by model column; every appended column has an entry, null when unsortable.
             */
            ArrayList<Comparator> comparators = new ArrayList<>();

            FTRowSorter(DefaultTableModel tmodel) {
                super(tmodel);
            }

            /**
             * Return the comparator stored for a column.
             *
             * @param col the column whose cells this defines sorting for
             * @return the stored Comparator, or null
             */
            @Override
            public Comparator<?> getComparator(int col) {
                return comparators.get(col);
            }

            @Override
            public void setComparator(int index, Comparator<?> comp) {
                // Pad with nulls so any index can be set, e.g. index 3 on a size-1 list adds three
                // nulls.
                while (index > comparators.size() - 1) {
                    comparators.add(null);
                }
                comparators.set(index, comp);
            }

            /* never convert values to strings; the stored comparators take the raw values */
            @Override
            protected boolean useToString(int column) {
                // Return false so the stored comparators receive the raw cell values (Boolean,
                // SampleFont) rather than strings; SampleFont.toString returns the sample text,
                // which is the same for every row, so sorting the sample column by strings would
                // compare identical texts.
                return false;
            }

            /**
             * Sort ascending on the given columns.
             * The header of the sorting column is highlighted while sorting,
             * and afterwards the table is scrolled to the top.
             *
             * @param keys the requested sort keys; their order is ignored
             */
            @Override
            public void setSortKeys(List<? extends RowSorter.SortKey> keys) {
                // Commit any edit in progress before rows move, so the value lands in the row
                // being edited.
                finishEditing();
                List<RowSorter.SortKey> copy = new ArrayList<>(keys.size());
                for (RowSorter.SortKey k : keys) {
                    // Every key is forced to ascending, so clicking the same header again re-sorts
                    // rather than reversing.
                    copy.add(new RowSorter.SortKey(k.getColumn(), SortOrder.ASCENDING));
                }
                // Only the first key's column is highlighted.
                nowSorting = copy.get(0).getColumn();
                // paint header first in the new color:
                JTableHeader tableHdr = getTableHeader();
                // Paint the highlighted header now, on this thread, so it shows before a possibly
                // long sort runs.
                tableHdr.paintImmediately(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                // sorting again on the same keys must still re-sort
                List<RowSorter.SortKey> newSortKeys = Collections.unmodifiableList(copy);
                // super.setSortKeys with unchanged keys would not re-sort, so force a re-sort,
                // e.g. after check boxes or categories changed.
                if (getSortKeys().equals(newSortKeys)) {
                    allRowsChanged();
                } else {
                    super.setSortKeys(copy);
                }
                // Runs after the sort finishes: clear the highlight, scroll to the top and repaint
                // the header.
                SwingUtilities.invokeLater(() -> {
                    nowSorting = -1;
                    scrollTable.getVerticalScrollBar().setValue(0);
                    tableHdr.paintImmediately(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                });
            }
        }
    }

    /**
     * Create a simple Action.
     * A supplier of code is given to run when the action runs.
     * <p>
     * Use underscore according to the mnemonic char to define. This is removed from the final name.
     * Within the menu, try the key named by char-code of the mnemonic-char as a shortcut.
     * If the underscore appears before the first char, display no underscore.
     *
     * @param main component for which this Action will be defined
     * @param name text of the menu item before considering underscore and its role in assigning mnemonics and menu-item styling
     * @param accelerator menu-key stroke, or null
     * @param tooltip if not null, this string will be displayed in a tooltip
     * @param tobedone given actions to be done later
     * @return an Action that can be used as part of any menu displaying at that component
     */
    public static Action createAction(JComponent main, String name, String tooltip, String accelerator, ActionListener tobedone) {
        AbstractAction act = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tobedone.actionPerformed(e);
            }
        };
        // The underscore marks the mnemonic: after removal the character at undX is the one that
        // followed it, e.g. "Save _as ..." gives 'a' at index 5 and "E_xit" gives 'x' at index 1.
        int undX = name.indexOf('_');
        if (undX >= 0) {
            name = name.replace("_", "");
            act.putValue(Action.MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(name.charAt(undX)));
            // At index 0 no displayed index is set, and the underline falls on the first
            // occurrence of the mnemonic character, which is that same first character.
            if (undX > 0) {
                act.putValue(Action.DISPLAYED_MNEMONIC_INDEX_KEY, undX);
            }
        }
        act.putValue(Action.NAME, name);
        if (tooltip != null) {
            act.putValue(Action.SHORT_DESCRIPTION, tooltip);
        }

        if (accelerator != null) {
            KeyStroke ks = KeyStroke.getKeyStroke(accelerator);
            act.putValue(Action.ACCELERATOR_KEY, ks);
        }
        return act;
    }

    static JMenuItem ccpMenuItem(Action act, String name, int mnemX, String acc) {
        JMenuItem item = new JMenuItem(act);
        item.setText(name);
        // mnemX indexes name, e.g. "Cut" with 2 gives 't'.
        char ch = name.charAt(mnemX);
        item.setMnemonic(KeyEvent.getExtendedKeyCodeForChar(ch));
        if (mnemX > 0) {
            item.setDisplayedMnemonicIndex(mnemX);
        }
        item.setAccelerator(KeyStroke.getKeyStroke(acc));
        return item;
    }

    Action saveAction, saveasAction;

    /**
     * Add the File, Edit and Help menus to a menu bar.
     *
     * @param bar the MenuBar to add items into
     */
    public void insertMenuItems(JMenuBar bar) {
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        bar.add(fileMenu);
        fileMenu.add(createAction(this, "_Load categories ...",
                 "Prompt for the location of an additional categories file to load ", null,
                e -> askForCatSource()));
        fileMenu.add(saveAction = createAction(this, "_Save categories",
                IS_IN_WEBSTART ? "Saving is disallowed under WebStart" : "Save the category data (\"About\" on the Help menu shows where it will be saved)",
                "control pressed S", e -> {
                    mainTable.finishEditing();
                    catsMap.save();
                }));
        if (saveAction != null) {
            if (IS_IN_WEBSTART) {
                saveAction.setEnabled(false);
            } else {
                // Enabled only once a save destination exists; setSaveFile updates this later.
                saveAction.setEnabled(catsMap.getMapDest() != null);
            }
        }
        fileMenu.add(saveasAction = createAction(this, "Save _as ...",
                IS_IN_WEBSTART ? "Saving is disallowed under WebStart" : "Prompt for a location and begin saving the category data there",
                null, e -> {
                    mainTable.finishEditing();
                    JButton help = new JButton("Help");
                    help.addActionListener(butev -> browseGuide("categoriesfile"));
                    Object[] buttons = {"Save", "Don't save", help};
                    JTextField dest = new JTextField(FontViewer.DEFAULT_CATSMAP, 40);
                    int opt = talkToUser("Save Category Data To",
                            "Where would you like to store category data?",
                            dest, buttons);
                    if (opt == 0) {
                        String errmsg = setSaveFile(dest.getText());
                        if (errmsg != null) {
                            tellUser("File save failed", errmsg);
                        }
                    }
                }));
        // This notice appears when the menus are built, i.e. from wrapWithJFrame.
        if (IS_IN_WEBSTART) {
            String msg = "You can modify the first two table columns;<br>"
                    + "but FontViewer is currently running under<br>"
                    + "<b>Java WebStart</b>, so your changes cannot be saved.";
            tellUser("Not saving category data", msg); 
            saveasAction.setEnabled(false);
        }
        fileMenu.add(createAction(this, "E_xit", "Make sure categories are saved, and close window", null, e ->{
            Container top = getTopLevelAncestor();
            if (top instanceof Window) {
                // Route Exit through the same windowClosing listener and closePanel check as the
                // title-bar close button.
                TOOLKIT.getSystemEventQueue().postEvent(new WindowEvent((Window)top, WindowEvent.WINDOW_CLOSING));
            }
        }));

        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);
        bar.add(editMenu);
        // These act on whichever text component has focus; mnemonic indexes pick 't', 'C' and 'P'.
        editMenu.add(ccpMenuItem(new DefaultEditorKit.CutAction(), "Cut", 2, "control X"));
        editMenu.add(ccpMenuItem(new DefaultEditorKit.CopyAction(), "Copy", 0, "control C"));
        editMenu.add(ccpMenuItem(new DefaultEditorKit.PasteAction(), "Paste", 0, "control V"));
        editMenu.add(sampleEditor.resetAction);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        bar.add(helpMenu);
        helpMenu.add(createAction(this, "_Using FontViewer", "Browse the instructions for using FontViewer", "F1",
                e -> browseGuide(null)));
        helpMenu.add(createAction(this, "_About FontViewer", "FontViewer version and info on categories file", null,
                e -> about()));
    }

    /**
     * Name of the categories file, and its default location.
     */
    public static final String
            CATS_FILE = "fontcategories.txt",
            DEFAULT_CATSMAP = "userhome:/FontViewer/" + CATS_FILE;

    /**
     * Load category data from a given source and record the source if that succeeds.
     *
     * @param name the source to read
     * @return true if the source was read
     */
    private boolean loadCat(String name) {
            if (!catsMap.read(getClass(), name)) {
                    return false;
            }
            categorySources.add(name);
            return true;
    }

    /**
     * Load all catgories data offered as standard, just for this GUI's initial load.
     */
    public void loadInitialCategories() {
        // Later sources override earlier ones, so the user's own saved file, listed last, wins.
        loadCategories(new String[]{"jardir:" + CATS_FILE, // in the same directory as our jar
            SITE_URL + "/" + CATS_FILE,
            "resource:/" + CATS_FILE,
            DEFAULT_CATSMAP}); // saved by some earlier run, if any
    }

    /**
     * Try loading categories from a list of sources.
     * Sources are read in order; entries from later sources replace those with the same key.
     *
     * @param srcName List of sources
     * @return true if at least one source was read
     */
    public boolean loadCategories(String[] srcName) {
        int origSrcCnt = categorySources.size();
        for (String fnm : srcName) {
            // Failed sources are ignored; only successful ones are recorded in categorySources.
            loadCat(fnm); // supercedes any existing mapping with the same key
        }
        // Refresh the table only if at least one new source was read.
        if (origSrcCnt < categorySources.size()) {
            mainTable.replaceCategories();
            return true;
        }
        return false;
    }

    /**
     * Open a small panel, ask for/load a categories filename, tell the user what (via dialog boxes)
     */
    public void askForCatSource() {
        if (IS_IN_WEBSTART) {
            return;
        }
        JButton help = new JButton("Help");
        help.addActionListener(butev -> browseGuide("categoriesfile"));
        Object[] buttons = {"Load", "Cancel", help};
        JTextField dest = new JTextField(FontViewer.DEFAULT_CATSMAP, 40);
        int opt = talkToUser("Load Categories Datsa From", "Choose a location for reading categories data",
                dest, buttons);
        if (opt != 0) {
            return;
        }
        if (loadCat(dest.getText())) {
            mainTable.replaceCategories();
        } else {
            tellUser("Load failed", "Could not read category data from<br> &nbsp; &nbsp; "
                    + "<code>" + dest.getText() + "</code>");
        }
    }

    /**
     * Set the location for saving category data, save there, and enable or disable the save action.
     *
     * @param fnm name text from the interactive box
     * @return message, if any, when user talked to (null means OK and success)
     */
    public String setSaveFile(String fnm) {
        if (IS_IN_WEBSTART) {
            return "The program cannot save category data when running under webstart";
        }
        // Any result but FAILED counts as an accepted destination.
        StringMap.Dest val = catsMap.setMapDest(getClass(), fnm);
        if (val != StringMap.Dest.FAILED) {
            if (saveAction != null) {
                saveAction.setEnabled(catsMap.getMapDest() != null);
            }
            // Mark the whole map for the new destination, save, then flush; only a successful
            // flush returns null, and any failure falls through to disable Save and build a message.
            catsMap.setChangesPending();
            catsMap.save();
            if (catsMap.flush()) {
                return null;
            }
        }
        if (saveAction != null) {
            saveAction.setEnabled(false);
        }
        String msg = "FontViewer could not save category data in<br><code> &nbsp; &nbsp; "
                + ((fnm != null && !fnm.isEmpty()) ? fnm : "(not saving data)")
                + "</code><br>To save data, click the <b>Save as ...</b> option in the <b>File</b> menu.";
        return msg;
    }

    public static final String HELP_URL = "http://fontviewer.example/Java/apps/fontviewer/FVHelp.html";

    /**
     * Show the help page in the desktop's browser, or else tell the user its address.
     *
     * @param anchor section of the help page, or null for its top
     */
    public static void browseGuide(String anchor) {
        String url = HELP_URL +
                ((anchor == null) ? "" : ("#" + anchor));
        Desktop dt;
        if (Desktop.isDesktopSupported()
                && (dt = Desktop.getDesktop()).isSupported(Desktop.Action.BROWSE)) {
            try {
                dt.browse(new URI(url));
                return;
            }
            catch (IOException | URISyntaxException e) {
            } /* browsing failed; fall through to telling the user */
        }
        // The URL is also put on the clipboard when possible, and the outcome note appended.
        String msg = "Please browse <a href='" + url + "'>FontViewer Help</a>" + fillCutBuffer(url);
        tellUser("FontViewer Help", msg);
    }

    /**
     * Show the version, the sources of category data, and where it is saved.
     */
    public void about() {
        String version = getClass().getPackage().getImplementationVersion();
        // getImplementationVersion gives null when the package manifest lacks a version, and the
        // text then reads "null".
        String msg = "<a href='" + SITE_URL + "/'>FontViewer</a> version " + version + " &nbsp; by author@fontviewer.example";
        msg += fillCutBuffer(SITE_URL + "/");
        msg += "<br>Categories have been read from these sources:";
        for (String src : categorySources) {
            msg += "<br> &nbsp; &nbsp; <code>" + src + "</code>";
        }
        if (IS_IN_WEBSTART) {
            msg += "<br>Changes are not being saved because we are running via Webstart";
        } else {
            File dest = catsMap.getMapDest();
            msg += ((dest != null)
                    ? ("<br>Now saving to <br> &nbsp; &nbsp; <code>" + dest.getAbsolutePath() + "</code>")
                    : "<br>NOT SAVING CATEGORY DATA.<br>You may want to choose \"Save as ...\" from the File menu");
        }
        tellUser("About FontViewer", msg);
    }

    /**
     * Try to fill the cut-buffer with the provided text string.
     * Return some text describing this outcome.
     *
     * @param cutee the text to put in the cut buffer
     * @return an HTML note on the outcome, or an empty string if the clipboard is unavailable
     */
    static String fillCutBuffer(String cutee) {
        // Under WebStart this returns plain text without the leading line break.
        if (IS_IN_WEBSTART) {
            return "Cut buffer is unavailable under WebStart";
        }
        try {
            StringSelection stringSelection = new StringSelection(cutee);
            CLIPBOARD.setContents(stringSelection, null);
            return "<br><font size='-1'>(The link value is now in the cut buffer. You may paste it into your browesr.)</font>";
        } catch (HeadlessException | AccessControlException ex) {
            return "";
        }
    }

    public static void tellUser(String title, String message) {
        // A null message shows nothing, so main's call after a successful setSaveFile stays
        // silent.
        if (message != null) {
            talkToUser(title, message, null, new String[]{"OK"});
        }
    }

    /**
     * Return the index of the chosen option, or CLOSED_OPTION (-1) if the dialog is closed; an
     * option that is itself a component, such as a Help button, does not close the pane, since
     * JOptionPane installs its own listener only on non-component options.
     */
    public static int talkToUser(String title, String message, Object body, Object[] options) {
        Object q
                = (message == null) ? null
                : new JLabel("<html><font size='+1'>" + message + "</font></html>");
        JOptionPane jop
                = new JOptionPane(new Object[]{q, body},
                        JOptionPane.PLAIN_MESSAGE,
                        JOptionPane.YES_NO_OPTION,
                        ICON64,
                        options,
                        options[0]);
        // The dialog is modal, so setVisible blocks until it closes.
        JDialog dia = jop.createDialog(title);
        // Keep dialogs visible even when they appear before the main frame, as in main.
        dia.setAlwaysOnTop(true);
        dia.setVisible(true);
        dia.dispose();
        Object val = jop.getValue();
        if (val != null) {
            for (int i = 0; i < options.length; i++) {
                if (val.equals(options[i])) {
                    return i;
                }
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    public static void main(String[] args) {
        ToolTipManager tipman = ToolTipManager.sharedInstance();
        // Delays in milliseconds.
        tipman.setInitialDelay(375);
        tipman.setDismissDelay(6000);
        UIManager.put("OptionPane.buttonFont", new FontUIResource(BUTTON_FONT));
        // Enter activates the focused button instead of the initial default.
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

        FontViewer viewer = create();

        // Any command-line arguments replace the default sources entirely.
        if (args.length != 0) {
            viewer.loadCategories(args);
        } else {
            viewer.loadInitialCategories();
        }

        // setSaveFile also saves immediately; it returns null on success.
        String msg = viewer.setSaveFile(DEFAULT_CATSMAP);
        tellUser("Setting initial categories save file", msg);
        
        // The frame is built and shown on the event thread.
        SwingUtilities.invokeLater(() -> {
            JFrame frame = viewer.wrapWithJFrame();
            frame.setBounds(40, 25, 725, 800);
            // pack replaces the size from setBounds with the preferred size; the 40,25 location
            // stays.
            frame.pack();
            frame.setVisible(true);
        });
    }
}
