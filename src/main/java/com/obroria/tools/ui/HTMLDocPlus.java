/*
 * Extends Swing's HTML document so that elements carrying an "embed" attribute appear as live
 * Swing components, and "div" blocks marked with "choicegroup" and "choice" act as tab-like panels
 * that are shown or hidden. The static load methods first install HTMLEdKitPlus on a JEditorPane,
 * then read HTML into the HTMLDocPlus that the kit creates. As views are built, HTMLFactoryPlus
 * makes one Embed per embed element and registers it with the document, which stores it by id,
 * relays its actions to the document's listeners and notifies EmbedListeners. After loading,
 * extractChoices fills the choice table; ChoiceGroup.makeVisible then sets "hidden" attributes,
 * and BoxViewPlus reads them to size hidden divs to zero and skip painting them.
 */
package com.obroria.tools.ui;

import com.obroria.tools.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.GapContent;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;

/* perhaps options:
   <div ...> : choicegroup=[group name], choice=[tab name], hidden=true|false
   <button|checkbox id=[button name with spaces changed to _'s] text="button text" embed=JButton|JCheckBox
   <textarea id=[textarea name] aligny=-1..1>

*/

public class HTMLDocPlus extends HTMLDocument {
    /**
     * The content type that setType registers HTMLEdKitPlus under, so a pane switched to it builds
     * HTMLDocPlus documents and HTMLFactoryPlus views.
     */
    public static final String HTMLPLUS = "text/htmlplus";
    public static final String TEXTPLUS = "text/plain";
    public static final String RTFPLUS = "text/rtf";

    /**
     * Construct a new HTMLDocPlus
     */
    public HTMLDocPlus() {
        this(new StyleSheet());
    }

    /**
     * Construct an HTMLPlus document.
     */
    public HTMLDocPlus(StyleSheet styles) {
        // GapContent starts with room for 4096 characters and grows as text is added.
        this(new GapContent(4096), styles);
    }

    public HTMLDocPlus(AbstractDocument.Content c, StyleSheet styles) {
        super(c,styles);
    }

    /**
     * Hook around the parser callbacks: each method receives the callback the base HTMLDocument
     * built, plus the same arguments, and returns the callback the read will actually use, either
     * that one or a wrapper of it.
     */
    interface GetReaderPrecheck {
        public HTMLEditorKit.ParserCallback getReader(HTMLEditorKit.ParserCallback cb, int pos);
        public HTMLEditorKit.ParserCallback getReader
            (HTMLEditorKit.ParserCallback cb, int pos, int popDepth, int pushDepth, 
             HTML.Tag insertTag);
    }
    GetReaderPrecheck readerChecker = null;
    /**
     * Package-private; setting null goes back to the plain callbacks from HTMLDocument.
     */
    void setGetReaderPrecheck(GetReaderPrecheck checker) {
        readerChecker = checker;
    }
    /**
     * HTMLEditorKit.read asks the document for this reader, and insertHTML asks for the
     * four-argument form below. Both overrides build the standard reader first, then let any
     * checker substitute or wrap it.
     */
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        HTMLEditorKit.ParserCallback fromSuper = super.getReader(pos);
        if ( readerChecker == null ) return fromSuper;
        return readerChecker.getReader(fromSuper,pos);
    }
    public HTMLEditorKit.ParserCallback getReader
        (int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        HTMLEditorKit.ParserCallback fromSuper = super.getReader(pos,popDepth,pushDepth,insertTag);
        if ( readerChecker == null ) return fromSuper;
        return readerChecker.getReader(fromSuper,pos,popDepth,pushDepth,insertTag);
    }
    
    /**
     * Loads the document at a URL given as text, such as "file:page.html" for a file in the
     * working directory.
     */
    public static void loadDocument(JEditorPane jed, String loc) throws MalformedURLException {
        // new URL throws MalformedURLException for text without a known protocol, and that
        // exception goes to the caller; read failures are instead reported by loadDocumentFromURL
        // through Message.
        loadDocumentFromURL(jed,new URL(loc));
    }
    public static void loadDocumentFromResource(JEditorPane jed, String docLoc) {
        // docLoc is a resource name looked up on the class path by the system class loader, for
        // example a path relative to a class-path root.
        loadDocumentFromURL(jed,ClassLoader.getSystemResource(docLoc));
    }
    public static void loadDocumentFromURL(JEditorPane jed, URL loc) {
        // setType must come first: it installs a fresh HTMLEdKitPlus, and the pane takes that
        // kit's default document, so the cast on the next line finds an HTMLDocPlus with no
        // earlier content.
        setType(jed);
        HTMLDocPlus doc = (HTMLDocPlus) jed.getDocument();
        try (InputStream stream = loc.openStream()) {
            // JEditorPane.getPage reports this property, so after clearing it the pane reports no
            // page; relative links and image sources resolve against the base set next.
            doc.putProperty(Document.StreamDescriptionProperty, null);
            doc.setBase(loc);
            // Passing the HTMLDocument itself as the description makes JEditorPane read straight
            // into this document through the kit, rather than building another one.
            jed.read(stream,doc);
        } catch ( IOException ex ) {
            // Open and read failures are reported through Message, not thrown; try-with-resources
            // closes the stream in either case.
            Message.exception("Failed while reading "+loc,ex);
        }
    }
    /**
     * location always becomes the base for relative references, even when the content comes from
     * src; it is opened only when src is null.
     */
    public static void loadDocumentFromStream
        (JEditorPane jed, URL location, InputStream src) {
        setType(jed);
        HTMLDocPlus doc = (HTMLDocPlus) jed.getDocument();
        // A null src means the content is read from location itself, through a stream closed
        // here; a stream the caller gives stays the caller's.
        try ( InputStream opened = src == null ? location.openStream() : null ) {
            doc.putProperty(Document.StreamDescriptionProperty, null);
            doc.setBase(location);
            jed.read(src == null ? opened : src,doc);
        } catch ( IOException ex ) {
            Message.exception("Failed while reading stream supposedly from "+location,ex);
        }
    }
    public static void loadDocumentFromFile(JEditorPane jed, String fileName) {
        try {
            // An absolute file URL gives the page a base, so relative images and links resolve
            // against the file's own directory rather than the working directory.
            URL baseURL = (new File(fileName)).getAbsoluteFile().toURI().toURL();
            loadDocumentFromURL(jed,baseURL);
        } catch ( MalformedURLException ex ) {
            Message.exception("Failed while loading HTML from file",ex);
        }
    }

    //
    // choices
    //
    
    public static class ChoiceGroup {
        /**
         * Value of the owning div's "choicegroup" attribute, also the key in the document's choice
         * table.
         */
        private String name;
        private HTMLDocument.BlockElement owner;
        /**
         * One entry per choice div, in the owner's child order.
         */
        private ArrayList<ChoiceDiv> choices = new ArrayList<>();
        /**
         * Scans only the owner's direct children: each block child that has a "choice" attribute
         * becomes one ChoiceDiv, and every other child is skipped. A choice div nested inside
         * another block is therefore not part of the group.
         */
        ChoiceGroup(String nm, HTMLDocument.BlockElement elt) {
            name = nm;
            owner = elt;
            HTMLDocument.BlockElement dad = owner;
            int cnt = dad.getElementCount();
            for (int i=0; i<cnt; i++) {
                Element kid = dad.getElement(i);
                if ( kid instanceof HTMLDocument.BlockElement ) {
                    AttributeSet attrs = kid.getAttributes();
                    // Unknown HTML attributes such as "choice" are stored under String keys;
                    // getAttrString matches by text, so it finds them.
                    String choiceName = getAttrString(attrs,"choice");
                    if ( choiceName == null ) continue;
                    choices.add(new ChoiceDiv(choiceName,(HTMLDocument.BlockElement)kid,dad));
                }
            }
        }
        public ChoiceDiv getDiv(String name) {
            // The first choice with that name wins, so a later duplicate is never returned; null
            // when no choice matches.
            for ( ChoiceDiv d : choices ) {
                if ( d.name.equals(name) ) return d;
            }
            return null;
        }
        public String getGroupName() { return name; }
        public HTMLDocument.BlockElement getOwner() { return owner; }
        public Collection<ChoiceDiv> getChoices() { return choices; }
        public int nChoices() { return choices.size(); }
        /**
         * Shows the choice (tab) named choiceName and hides the others.
         */
        public void makeVisible(String choiceName) {
            // Each change goes through setElementAttribute, which fires a change event so the
            // views lay out again. A name matching no choice hides every choice.
            for ( ChoiceDiv d : choices ) {
                if ( d.name.equals(choiceName) ) d.showTab(); else d.hideTab();
            }
        }
    }
    /**
     * One choice div together with the div that owns its group; the tab name comes from its
     * "choice" attribute.
     */
    public static class ChoiceDiv {
        private final String name; // name of div's choice (tab)
        private final HTMLDocument.BlockElement choice; // the div
        private final HTMLDocument.BlockElement parent; // the containing choice group
        ChoiceDiv(String n, HTMLDocument.BlockElement t, HTMLDocument.BlockElement dad) {
            name = n;
            choice = t;
            parent = dad;
        }
        /**
         * "hidden" is set to "false" rather than removed; BoxViewPlus treats only the exact text
         * "true" as hidden.
         */
        public void showTab() {
            ((HTMLDocPlus) choice.getDocument()).setElementAttribute(choice,"hidden","false");
        }
        public void hideTab() {
            ((HTMLDocPlus) choice.getDocument()).setElementAttribute(choice,"hidden","true"); 
        }
        public String getName() { return name; }
        public HTMLDocument.BlockElement getChoice() { return choice; }
        public HTMLDocument.BlockElement getParent() { return parent; }
    }
    /**
     * Filled by extractChoices; a later group with the same name replaces the earlier entry.
     */
    HashMap<String,ChoiceGroup> choiceGroups = new HashMap<>();
    public ChoiceGroup getChoiceGroup(String name) {
        return choiceGroups.get(name);
    }
    public HashMap<String,ChoiceGroup> getChoiceTable() { return choiceGroups; }
    /**
     * Must run after the document has loaded, because it walks the element tree depth first. Only
     * div elements that have a "choicegroup" attribute make a group, and calling it again rebuilds
     * entries under the same names.
     */
    public void extractChoices() {
        ElementIterator divBlock = new ElementIterator(this);
        Element current;
        while ( (current = divBlock.next()) != null ) {
            AttributeSet attrs = current.getAttributes();
            // The name attribute of a parsed element is its HTML.Tag, whose text form is the tag
            // name, so comparing with "div" works through getAttrString's text match.
            String divType = getAttrString(attrs,StyleConstants.NameAttribute);
            if ( ! "div".equals(divType) ) continue;
            String name = getAttrString(attrs,"choicegroup");
            if ( name == null ) continue;
            choiceGroups.put(name,newChoiceGroup(name,(HTMLDocument.BlockElement)current));
        }
    }
    /**
     * Package-visible factory, so a subclass in this package can supply its own ChoiceGroup
     * subclass.
     */
    ChoiceGroup newChoiceGroup(String name, HTMLDocument.BlockElement elt) {
        return new ChoiceGroup(name,elt);
    }

    /**
     * Inserts a fixed text at the start of e, then removes child elements from the end until only
     * one remains.
     */
    void nbsp(HTMLDocument.BlockElement e) {
        try {
            insertAfterStart(e,"XYXYX");
        } catch ( BadLocationException | IOException ex ) {
            // Insertion failures are reported through badLocation, and the trimming below still
            // runs.
            badLocation(ex);
        }
        int cnt;
        while ( (cnt = e.getElementCount()) > 1 ) {
            removeElement(e.getElement(cnt-1));
        }
    }

    /**
     * Changes one attribute of elt in place under the write lock, then fires a CHANGE event
     * spanning the whole element so views such as BoxViewPlus read the new value. A null val
     * removes the key; a null val for a key that is already absent returns without any event. The
     * element's attribute set is cast to MutableAttributeSet because AbstractElement implements
     * that interface.
     */
    public void setElementAttribute(Element elt, Object key, Object val) {
        MutableAttributeSet attr = (MutableAttributeSet) elt.getAttributes();
        Object oldval = attr.getAttribute(key);
        if ( val == null && oldval == null ) return;
        int start = elt.getStartOffset();
        int length = elt.getEndOffset() - start;
        // The event is built before locking and closed with end() only after the edit has been
        // recorded, so listeners receive a complete compound edit.
        DefaultDocumentEvent changes = new DefaultDocumentEvent
            (start, length, DocumentEvent.EventType.CHANGE);
        try {
            writeLock();
            // The old value is removed first, so in the null case the key ends absent, and in the
            // set case only the new value remains.
            if ( oldval != null ) attr.removeAttribute(key);

            SimpleAttributeSet s = new SimpleAttributeSet();
            if ( val != null ) {
                s.addAttribute(key,val);
                changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(elt, s, false));
                attr.addAttributes(s);
            } else {
                changes.addEdit
                    (new DefaultStyledDocument.AttributeUndoableEdit(elt,attr,true));
            }
        } finally {
            writeUnlock();
        }
        changes.end();
        fireChangedUpdate(changes);
    }
 
    /**
     * Looks up the CSS color on the character run at offset dot, and through the element's parent
     * when the run itself has none; returns the value's text form, or null when no color is found.
     */
    public String getColor(int dot) {
        AbstractDocument.AbstractElement belt = (AbstractDocument.AbstractElement)
            getCharacterElement(dot);
        Object styleAttr = belt.getAttribute(CSS.Attribute.COLOR);
        if ( styleAttr == null ) return null;
        return styleAttr.toString();
    }

    /**
     * Matches keys by their text form, so a String name such as "id" finds the HTML.Attribute.ID
     * key as well as an unknown attribute stored under a String key. Only the set's own names are
     * enumerated. Returns the first match's value as text, or null for null attrs or a missing
     * name.
     */
    public static String getAttrString(AttributeSet attrs, Object name) {
        if ( attrs == null ) return null;
        Enumeration<?> attrNames = attrs.getAttributeNames();
        while ( attrNames.hasMoreElements() ) {
            Object key = attrNames.nextElement();
            if (key.toString().equals(name.toString())) {
                return attrs.getAttribute(key).toString();
            }
        }
        return null;
    }
    /**
     * Parses decimal text, or hexadecimal after a leading "#": "12" gives 12, and "#FF8000" gives
     * 0xFF8000 = 16744448. Returns -999 for null attrs, a missing name or unparsable text. The
     * match calls name.equals on the key's text, so name should be a String.
     */
    public static int getAttrInt(AttributeSet attrs, Object name) {
        if ( attrs == null ) return -999;
        Enumeration<?> attrNames = attrs.getAttributeNames();
        while ( attrNames.hasMoreElements() ) {
            Object key = attrNames.nextElement();
            if (name.equals(key.toString())) {
                String sint = attrs.getAttribute(key).toString();
                try {
                    if ( sint.charAt(0) == '#' ) {
                        return Integer.parseInt(sint.substring(1),16);
                    }
                    return Integer.parseInt(sint);
                } catch ( NumberFormatException ex ) {
                    return -999;
                }
            }
        }
        return -999;
    }

    /**
     * Registers a new kit instance for HTMLPLUS on this pane only, and switching to it gives the
     * pane a new empty document from the kit's createDefaultDocument.
     */
    public static void setType(JEditorPane jedp) {
        jedp.setEditorKitForContentType(HTMLPLUS,new HTMLEdKitPlus());
        jedp.setContentType(HTMLPLUS);
    }

    //
    // embedded component listener
    //
    public abstract static class EmbedListener {
        /**
         * registerEmbed calls this once for each embed, passing the id it was stored under.
         */
        public abstract void embedded(Embed embed, String id); // called as each is embedded
    }
    /**
     * registerEmbed notifies only the listeners present at that moment; embeds registered earlier
     * are not replayed.
     */
    ArrayList<EmbedListener> embedListeners = new ArrayList<>();
    public void addEmbedListener(EmbedListener el) {
        embedListeners.add(el);
    }
    public void removeEmbedListener(EmbedListener el) {
        embedListeners.remove(el);
    }

    //
    // map embedded components by id
    //
    HashMap<String,Embed> embeds = new HashMap<>();
    /**
     * Called by the view factory as each embed view is made. Stores e under enm, replacing any
     * earlier embed with that id, then attaches the relay according to the embed's kind.
     * EmbedFilename uses its own listener list; buttons, check boxes, radio buttons, combo boxes
     * and text fields use their component's; text areas, lists and labels get no relay.
     */
    public Embed registerEmbed(String enm, Embed e) {
        embeds.put(enm,e);
        // The component's own event reaches this document's action listeners with e as source.
        ActionListener relay = ae -> fireAction(e,ae);
        JComponent c = e.getComponent();
        if ( e instanceof EmbedFilename ) ((EmbedFilename) e).addActionListener(relay);
        else if ( c instanceof AbstractButton ) ((AbstractButton) c).addActionListener(relay);
        else if ( c instanceof JComboBox ) ((JComboBox<?>) c).addActionListener(relay);
        else if ( c instanceof JTextField ) ((JTextField) c).addActionListener(relay);
        for ( EmbedListener el : embedListeners ) {
            el.embedded(e,enm);
        }
        return e;
    }
    /**
     * The Embed registered under id, as the kind the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <T extends Embed> T getEmbed(String id) {
        // Unchecked cast: a mismatched T shows up as a ClassCastException where the caller assigns
        // the result; the result is null for an unknown id.
        return (T) embeds.get(id);
    }

    //
    // actions of embedded components
    //
    ArrayList<ActionListener> actionListeners = new ArrayList<>();
    /**
     * al hears each embed's button, combo box, text field or file field, with the Embed as the
     * event's source, whether the embed was registered before or after this call.
     */
    public void addActionListener(ActionListener al) {
        // Listeners are kept in the order added, and each relayed action goes to all of them.
        actionListeners.add(al);
    }
    void fireAction(Embed e, ActionEvent ae) {
        // The new event carries the Embed as its source but keeps the component's action command;
        // for a JButton that command is its text by default.
        ActionEvent ev = new ActionEvent(e,ActionEvent.ACTION_PERFORMED,ae.getActionCommand());
        // Iterating over a copy lets a listener add or remove listeners while it is being
        // notified.
        for ( ActionListener al : new ArrayList<>(actionListeners) ) al.actionPerformed(ev);
    }

    //
    // embedded components
    //
    public abstract static class Embed {
        /**
         * maybeCreateEmbed sets elt and attrs after construction, so both are null inside
         * constructors.
         */
        Element elt;
        AttributeSet attrs;
        /**
         * Package-private constructor, so only classes in this package can subclass Embed.
         */
        Embed () {}
        public abstract JComponent getComponent();
        /**
         * Toggles the component returned by getComponent; EmbedFilename overrides this because its
         * component is a Box holding the actual controls.
         */
        public void enable() { getComponent().setEnabled(true); }
        public void disable() { getComponent().setEnabled(false); }
        public AttributeSet getAttributes() { return attrs; }
        public Element getElt() { return elt; }
    }
    public static class EmbedLabel extends Embed {
        /**
         * Only the text is taken from the element; an icon can be added later through setIcon.
         */
        JLabel thisLabel = new JLabel();
        private EmbedLabel(String text, AttributeSet attrs) {
            super();
            if ( text != null ) thisLabel.setText(text);
        }
        public void setIcon(Icon i) {
            thisLabel.setIcon(i);
        }
        @Override
        public JLabel getComponent() {
            return thisLabel;
        }
    }
    public static class EmbedButton extends Embed {
        JButton thisButton = new JButton();
        /**
         * A fixed size is applied only when both "width" and "height" parse: width="80"
         * height="24" pins the preferred, minimum and maximum sizes to 80×24, so the layout cannot
         * stretch the button. "buttonbackground" is an RGB integer, so "#FF0000" gives
         * Color(16711680), pure red; setOpaque makes the background actually paint.
         */
        EmbedButton(String legend, AttributeSet attrs) {
            super();
            if ( legend != null ) thisButton.setText(legend);
            thisButton.setMargin(new Insets(1,3,1,3));
            int width = getAttrInt(attrs,"width");
            int height = getAttrInt(attrs,"height");
            if ( width != -999 && height != -999 ) {
                Dimension size = new Dimension(width,height);
                thisButton.setPreferredSize(size);
                thisButton.setMinimumSize(size);
                thisButton.setMaximumSize(size);
            }
            int bg = getAttrInt(attrs,"buttonbackground");
            if ( bg != -999 ) {
                thisButton.setBackground(new Color(bg));
                thisButton.setOpaque(true);
            }
        }
        @Override
        public JButton getComponent() {
            return thisButton;
        }
        /**
         * These listeners attach directly to the JButton, next to the document relay that
         * registerEmbed adds.
         */
        public void addActionListener(ActionListener al) {
            thisButton.addActionListener(al);
        }
        public void removeActionListener(ActionListener al) {
            thisButton.removeActionListener(al);
        }
    }
    public static class EmbedCheckBox extends Embed {
        JCheckBox thisCheckBox = new JCheckBox();
        private EmbedCheckBox(String legend, AttributeSet attrs) {
            super();
            thisCheckBox.setBackground(Color.white);
            if ( legend != null ) thisCheckBox.setText(legend);
        }
        @Override
        public JCheckBox getComponent() {
            return thisCheckBox;
        }
        /**
         * Reads the selection state from the button model.
         */
        public boolean isChecked() {
            return thisCheckBox.getModel().isSelected();
        }
    }
    public static class EmbedTextComponent extends Embed implements FocusListener {
        JTextComponent thisText;
        boolean hasNote = false;
        String emptyNote;
        /**
         * The order matters: the initial text is set first, then checkContents shows the gray note
         * if that text is empty, and only then is the focus listener attached.
         */
        static EmbedTextComponent create(String initial, AttributeSet attrs) {
            EmbedTextComponent etc = new EmbedTextComponent(attrs);
            etc.thisText.setText(initial);
            etc.checkContents();
            etc.thisText.addFocusListener(etc);
            return etc;
        }
        private EmbedTextComponent(AttributeSet attrs) {
            super();
            // A JTextArea only when the "embed" value is exactly that text; any other value,
            // including "JTextField", gives a one-line field.
            thisText = "JTextArea".equals(attrs.getAttribute("embed")) ?
                new JTextArea() : new JTextField();
            // Optional "note" attribute: placeholder text shown in gray while the field is empty.
            emptyNote = (String) attrs.getAttribute("note");
        }
        @Override
        public JTextComponent getComponent() {
            return thisText;
        }
        /**
         * Returns "" while the note is shown, so the placeholder is never read as input.
         */
        String getText() {
            return hasNote ? "" : thisText.getText();
        }
        void checkContents() {
            // Shows the note only when one exists, it is not already shown, and the field is
            // empty; the hasNote check keeps the note from being set twice.
            if ( emptyNote != null && ! hasNote && thisText.getText().length() == 0 ) {
                hasNote = true;
                thisText.setForeground(Color.GRAY);
                thisText.setText(emptyNote);
            }
        }
        public void focusGained(FocusEvent e) {
            // Clears the note and restores black text so the user types into an empty field;
            // focusLost puts the note back if the field is left empty.
            if ( hasNote ) {
                thisText.setForeground(Color.BLACK);
                thisText.setText("");
                hasNote = false;
            }
        }
        public void focusLost(FocusEvent e) {
            checkContents();
        }
    }
    /**
     * A text field and a Browse button side by side. Edits, Enter and Browse selections all fire
     * change events to this embed's own listener list, which is where registerEmbed attaches the
     * document relay.
     */
    public static class EmbedFilename extends Embed {
        Box thisBox;
        JTextField thisField;
        JButton thisButton;
        HelpfulFileChooser hfc = new HelpfulFileChooser();
        boolean hasNote = false;
        String emptyNote;
        /**
         * Starts the chooser from the typed path: an existing file such as "/home/u/report.txt"
         * opens in "/home/u", and any other path is passed as is, with JFileChooser walking up to
         * an existing directory. On Select, the absolute path replaces the text, the note is
         * cleared and a change fires; any other result leaves the field unchanged.
         */
        ActionListener defaultButtonListener = (new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                File temp = new File(thisField.getText());
                if ( temp.isFile() ) {
                    hfc.setCurrentDirectory(temp.getParentFile());
                } else {
                    hfc.setCurrentDirectory(temp);
                }
                int retVal = hfc.showDialog(null,"Select");
                if ( retVal != JFileChooser.APPROVE_OPTION ) return;
                thisField.setText(hfc.getSelectedFile().getAbsolutePath());
                hasNote = false;
                thisField.setForeground(Color.BLACK);
                fireChange();
             }
        });
        /**
         * Kept so that setButtonListener can remove it; null until create installs the default.
         */
        ActionListener currentButtonListener = null;

        /**
         * hint is the element's text attribute, shown as the note; checkContents runs before the
         * Browse listener is installed.
         */
        static EmbedFilename create(String hint, AttributeSet attrs) {
            EmbedFilename efnm = new EmbedFilename(hint,attrs);
            efnm.checkContents();
            efnm.setButtonListener(efnm.defaultButtonListener);
            return efnm;
        }
        private EmbedFilename(String hint, AttributeSet attrs) {
            super();
            thisBox = Box.createHorizontalBox();
            thisField = new JTextField();
            thisButton = new JButton("Browse");
            thisButton.setMargin(new Insets(0,2,0,2));
            // The one-space label acts as a small gap between the field and the button.
            thisBox.add(thisField);
            thisBox.add(new JLabel(" "));
            thisBox.add(thisButton);
            emptyNote = hint;
            thisField.addFocusListener(
                (new FocusListener() {
                        // Text at focus gain, captured after the note is removed. On focus loss a
                        // change fires only if the text differs: gaining focus with "", typing
                        // nothing and leaving fires nothing and brings the note back.
                        String focusGainValue = "";
                        public void focusGained(FocusEvent e) {
                            removeNote();
                            focusGainValue = thisField.getText();
                        }
                        public void focusLost(FocusEvent e) {
                            String newVal = thisField.getText();
                            if ( ! focusGainValue.equals(newVal) ) {
                                fireChange();
                            }
                            checkContents();
                        }
                    }));
            // Enter also fires a change, so typing "a", pressing Enter and then leaving fires
            // twice, because focusGainValue still holds the text from before the edit.
            thisField.addActionListener((e) -> fireChange());
        }
        @Override
        public Box getComponent() {
            return thisBox;
        }
        public JTextField getField() {
            return thisField;
        }
        public JButton getButton() {
            return thisButton;
        }
        public HelpfulFileChooser getFileChooser() {
            return hfc;
        }
        public ActionListener getDefaultButtonListener() {
            return defaultButtonListener;
        }
        public ActionListener getButtonListener() {
            return currentButtonListener;
        }
        /**
         * Keeps exactly one managed listener on Browse; the first call removes null, which Swing
         * ignores. Passing getDefaultButtonListener restores the chooser.
         */
        public void setButtonListener(ActionListener ear) {
            thisButton.removeActionListener(currentButtonListener);
            thisButton.addActionListener(ear);
            currentButtonListener = ear;
        }
        /**
         * removeNote runs first so checkContents sees the real text; a null file clears the field
         * and shows the note. No change event is fired.
         */
        public void setCurrentFile(File cdf) {
            removeNote();
            if ( cdf == null ) {
                thisField.setText("");
            } else {
                thisField.setText(cdf.getAbsolutePath());
            }
            checkContents();
        }
        /**
         * "" while the note is shown, as in EmbedTextComponent.getText.
         */
        public String getFilename() {
            return hasNote ? "" : thisField.getText();
        }
        void checkContents() {
            if ( emptyNote != null && ! hasNote && thisField.getText().length() == 0 ) {
                hasNote = true;
                thisField.setForeground(Color.GRAY);
                thisField.setText(emptyNote);
            }
        }
        void removeNote() {
            if ( hasNote ) {
                thisField.setForeground(Color.BLACK);
                thisField.setText("");
                hasNote = false;
            }
        }
        ArrayList<ActionListener> ears = new ArrayList<>();
        public void addActionListener(ActionListener al) {
            ears.add(al);
        }
        public void removeActionListener(ActionListener al) {
            ears.remove(al);
        }
        protected void fireChange() {
            // Every event has this embed as its source and an empty action command.
            System.out.println("firing change for EmbedFileName");
            for ( ActionListener al : ears ) {
                al.actionPerformed
                    (new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
            }
        }
        //
        // enable/disable
        //
        @Override
        public void enable() {
            // Enables the field and the Browse button individually, because they sit inside the
            // Box that getComponent returns.
            thisField.setEnabled(true);
            thisButton.setEnabled(true);
        }
        @Override
        public void disable() {
            thisField.setEnabled(false);
            thisButton.setEnabled(false);
        }
    }
    public static class EmbedRadioButton extends Embed {
        JRadioButton thisRadioButton = new JRadioButton();
        private EmbedRadioButton(String legend, AttributeSet attrs) {
            super();
            if ( legend != null ) thisRadioButton.setText(legend);
            // Starts selected only when "select" is exactly "true".
            String select = HTMLDocPlus.getAttrString(attrs,"select");
            if ( select != null && select.equals("true") ) {
                thisRadioButton.setSelected(true);
            }
        }
        @Override
        public JRadioButton getComponent() {
            return thisRadioButton;
        }
        public boolean isChecked() {
            return thisRadioButton.getModel().isSelected();
        }
    }
    public static class EmbedComboBox extends Embed {
        JComboBox<String> thisComboBox = new JComboBox<>();
        /**
         * The legend is a comma-separated list of items: "Red,Green,Blue" gives three items, with
         * the first one selected. String.split drops trailing empty parts, so "a,b," gives two
         * items, while "a,,b" keeps an empty middle item. Null or empty text leaves the box with
         * no items.
         */
        EmbedComboBox(String legend, AttributeSet attrs) {
            super();
            int bg = getAttrInt(attrs,"buttonbackground");
            if ( bg != -999 ) {
                thisComboBox.setBackground(new Color(bg));
                thisComboBox.setOpaque(true);
            }
            if ( legend == null || legend.isEmpty() ) return;
            String[] items = legend.split(",");
            for ( String s : items ) thisComboBox.addItem(s);
        }
        @Override
        public JComboBox<String> getComponent() {
            return thisComboBox;
        }
    }
    public static class EmbedList extends Embed {
        JList<String> thisList = null;
        private EmbedList() {
            super();
        }
        private static EmbedList create(String elts, AttributeSet attrs) {
            // The JList must exist before setList runs, because setList writes into thisList.
            EmbedList elist = new EmbedList();
            elist.thisList = new JList<>();
            elist.setList(elts);
            return elist;
        }
        @Override
        public JList<String> getComponent() {
            return thisList;
        }
        public String getSelectedString() {
            // null while nothing is selected, when the lead index is -1 or left from an old list
            if ( thisList.isSelectionEmpty() ) return null;
            int selinx = thisList.getSelectionModel().getLeadSelectionIndex();
            return thisList.getModel().getElementAt(selinx);
        }
        /**
         * A null or empty list gives a single entry of one space rather than no entries; "x,y"
         * gives two entries.
         */
        public void setList(String s) {
            if ( s != null && ! s.isEmpty() ) {
                setList(s.split(","));
            } else {
                String onespace[] = {" "};
                thisList.setListData(onespace);
            }
        }
        public void setList(String[] elts) {
            thisList.setListData(elts);
        }
    }

    //
    // extended kit
    //
    public static class HTMLEdKitPlus extends HTMLEditorKit {
        /**
         * Gives each document its own StyleSheet, linked to the kit's shared one, so rules a page
         * adds stay in that document. The parser from the kit goes to the document, and 500 tokens
         * are buffered before each update of the element structure.
         */
        @Override
        public Document createDefaultDocument() {
            StyleSheet ss = new StyleSheet();
            ss.addStyleSheet(getStyleSheet());

            HTMLDocument doc = newDocument(ss);
            doc.setParser(getParser());
            doc.setAsynchronousLoadPriority(4);
            doc.setTokenThreshold(500);
            return doc;
        }
        /**
         * Package-visible hook so a kit subclass can supply an HTMLDocPlus subclass.
         */
        HTMLDocPlus newDocument(StyleSheet ss) {
            return new HTMLDocPlus(ss);
        }
        @Override
        public ViewFactory getViewFactory() {
            return new HTMLFactoryPlus();
        }
    }

    //
    // extended factory
    //
    public static class HTMLFactoryPlus extends HTMLEditorKit.HTMLFactory implements 
        ViewFactory {
        HTMLFactoryPlus() {};
        /**
         * An "embed" attribute on any element takes precedence; if it yields no component, IMG
         * gets ImageViewPlus, DIV gets a vertical BoxViewPlus that can hide itself, and everything
         * else gets the standard view. An unknown embed value therefore falls through to the
         * normal view for the tag.
         */
        public View create(Element elem) {
            AttributeSet attrs = elem.getAttributes();
            String embed = getAttrString(attrs,"embed");
            ComponentView newView = null;
            if ( embed != null ) {
                newView = maybeCreateEmbed(elem,attrs,embed);
            }
            if ( newView != null ) return newView;
            // Parsed tags store an HTML.Tag here; other elements may hold a String, which the
            // instanceof check passes over.
            Object o = attrs.getAttribute(StyleConstants.NameAttribute);
            if ( o instanceof HTML.Tag ) {
                HTML.Tag kind = (HTML.Tag) o;
                if ( kind == HTML.Tag.IMG ) return new ImageViewPlus(elem);
                if ( kind == HTML.Tag.DIV ) return new BoxViewPlus(elem,View.Y_AXIS);
            }
            return super.create(elem);
        }
        /**
         * The Embed a subclass makes for an embed value; null leaves it to the kinds below.
         */
        Embed makeEmbed(String embed, String text, AttributeSet attrs) {
            return null;
        }
        /**
         * Reads the "id" and "text" attributes, asks makeEmbed first, then falls back to the
         * built-in kinds by embed value. A new Embed is made and registered on every call,
         * replacing any earlier one with the same id. Returns null for an embed value that no case
         * handles.
         */
        ComponentView maybeCreateEmbed(Element elem, AttributeSet attrs, String embed) {
            String id = getAttrString(attrs,"id");
            String text = getAttrString(attrs,"text");
            Embed emV = makeEmbed(embed,text,attrs);
            if ( emV == null ) switch ( embed ) {
            case "JButton": emV = new EmbedButton(text,attrs); break;
            case "JCheckBox": emV = new EmbedCheckBox(text,attrs); break;
            case "JComboBox": emV = new EmbedComboBox(text,attrs); break;
            case "JFileChooser": emV = EmbedFilename.create(text,attrs); break;
            case "JLabel": emV = new EmbedLabel(text,attrs); break;
            case "JList": emV = EmbedList.create(text,attrs); break;
            case "JRadioButton": emV = new EmbedRadioButton(text,attrs); break;
            case "JTextField":
            case "JTextArea": emV = EmbedTextComponent.create(text,attrs); break;
            default: break;
            }
            if ( emV != null ) {
                emV.attrs = attrs;
                emV.elt = elem;
                // aligny is a float given to the component's alignmentY, for example "0.8";
                // ComponentView uses that alignment to place the component vertically within the
                // line. Unparsable text is ignored.
                String alignY = getAttrString(attrs,"aligny");
                if ( alignY != null ) {
                    try {
                        float f = Float.parseFloat(alignY);
                        emV.getComponent().setAlignmentY(f);
                    } catch ( NumberFormatException e ) {
                        // unparsable aligny is ignored
                    }
                }
                // emV is assigned more than once, so a final copy is needed for capture by the
                // anonymous view.
                final Embed femV = emV;
                ((HTMLDocPlus) elem.getDocument()).registerEmbed(id,emV);
                // ComponentView asks createComponent for the component when the view is attached;
                // it always returns this embed's component.
                return new ComponentView(elem) {
                    protected Component createComponent() {
                        return femV.getComponent();
                    }
                };
            }
            return null;
        }
        //
        // extended box view
        //
        static class BoxViewPlus extends BoxView {
            /**
             * The element is kept so that isHidden reads "hidden" fresh on every call; the change
             * event fired by setElementAttribute takes effect at the next layout.
             */
            BranchElement elt;
            /**
             * Only the exact String "true" hides the div; "false", any other text or no attribute
             * leave it visible.
             */
            boolean isHidden () {
                AttributeSet attrs = elt.getAttributes();
                Object o = attrs.getAttribute("hidden");
                return o != null && o.equals("true");
            }
            /**
             * Prints the element's name, offset range and a hidden marker to standard output.
             */
            void printinfo(String where) {
                System.out.println
                    (where+"  "+elt.getName()+"  "+elt.getStartOffset()+"-"+elt.getEndOffset()+
                     (isHidden() ? "(hidden)" : ""));
            }
            BoxViewPlus(Element elem, int axis) {
                super(elem,axis);
                elt = (AbstractDocument.BranchElement) elem;
            }
            /**
             * new SizeRequirements already has zero minimum, preferred and maximum with 0.5
             * alignment; a reused object is reset to those same values.
             */
            SizeRequirements zeroSizeRequirements(SizeRequirements r) {
                if ( r == null ) {
                    r = new SizeRequirements();
                } else {
                    r.alignment = 0.5f;
                    r.preferred = 0;
                    r.minimum = 0;
                    r.maximum = 0;
                }
                return r;
            }
            @Override
            protected SizeRequirements baselineRequirements
                (int axis, SizeRequirements r) {
                // A hidden div requests zero size on every axis, so the enclosing box gives it no
                // space; its elements and embeds remain in the document.
                if ( isHidden() ) return zeroSizeRequirements(r);
                return super.baselineRequirements(axis,r);
            }
            @Override
            protected SizeRequirements calculateMinorAxisRequirements 
                (int axis, SizeRequirements r) {
                if ( isHidden() ) return zeroSizeRequirements(r);
                return super.calculateMinorAxisRequirements(axis,r);
            }
            @Override
            protected SizeRequirements calculateMajorAxisRequirements 
                (int axis, SizeRequirements r) {
                if ( isHidden() ) return zeroSizeRequirements(r);
                return super.calculateMajorAxisRequirements(axis,r);
            }
            @Override
            protected void layout(int width, int height) {
                // A hidden div is still laid out, but into a zero-by-zero area.
                if ( isHidden() ) {
                    super.layout(0,0);
                } else {
                    super.layout(width,height);
                }
            }
            @Override
            public void paint(Graphics g, Shape allocation) {
                // Nothing of the div or its children is painted through this view while it is
                // hidden.
                if ( isHidden() ) return;
                super.paint(g, allocation);
            }
        }
        //
        // extended image view
        //
          public static class ImageViewPlus extends ImageView {
            public ImageViewPlus(Element elem) {
                super(elem);
            }
            @Override
            public URL getImageURL() {
                String src = (String) getElement().getAttributes().
                    getAttribute(HTML.Attribute.SRC);
                if (src == null) {
                    return null;
                }
                // The load methods set this base through setBase.
                URL reference = ((HTMLDocument)getDocument()).getBase();
                try {
                    return new URL(reference, src);
                } catch (MalformedURLException e) {
                }
                return null;
            }
        }
    }

    //
    // error reporting
    //
    static void badLocation(Exception ex) {
        // Reports the exception through Message with fixed text; used where an offset failure is
        // not expected.
        Message.exception("impossible",ex);
    }

    //
    // dump doc -> HTML file
    //
    public static void dumpHTML(String fileName, Element elt) {
        // The writer is given elt's start offset and length, so only that range of elt's document
        // is written; FileWriter replaces any existing file. Failures are reported, not thrown.
        HTMLDocument doc = (HTMLDocument) elt.getDocument();
        File f = new File(fileName);
        try ( BufferedWriter bwtr = new BufferedWriter(new FileWriter(f)) ) {
            HTMLWriter hw = new HTMLWriter
                (bwtr,doc,elt.getStartOffset(),elt.getEndOffset()-elt.getStartOffset());
            hw.write();
        } catch ( IOException | BadLocationException ex ) {
            Message.exception("dumping HTML",ex);
        }
    }

    public static void copyElement(HTMLDocument.BlockElement src, HTMLDocument.BlockElement dest) {
        // Turns dest into a copy of src. First, dest's text is replaced with src's text; then
        // dest's attributes and child elements are rebuilt to mirror src's tree over that text,
        // all under dest's write lock, which replace takes again for the same thread. The element
        // changes are made directly on the elements, with no event of their own.
        HTMLDocPlus srcDoc = (HTMLDocPlus) src.getDocument();
        HTMLDocPlus destDoc = (HTMLDocPlus) dest.getDocument();
        int srcStart = src.getStartOffset();
        int srcEnd = src.getEndOffset();
        try {
            destDoc.writeLock();

            // insert text
                
            String srcText = srcDoc.getText(srcStart,srcEnd-srcStart);

            int destOff = dest.getStartOffset();
            // Clamped because the last element ends one past the document length: with length 10
            // and dest ending at 11, the replacement stops at 10.
            int destEnd = Math.min(dest.getEndOffset(),destDoc.getLength());
            destDoc.replace(destOff,destEnd-destOff,srcText,null);
            // Each newline of the text split a paragraph off dest; those pieces go, so dest
            // alone covers the text.
            Element dad = dest.getParentElement();
            // next ends as dest's index in its parent plus one. In the loop below, each removal
            // shifts the following sibling into index next, so next never advances: with destOff
            // 100 and 30 characters of text, siblings starting at 100 to 129 are removed, and one
            // starting at 130 stays.
            int next = 1;
            while ( dad.getElement(next-1) != dest ) next++;
            while ( next < dad.getElementCount() &&
                    dad.getElement(next).getStartOffset() < destOff + srcText.length() ) {
                ((BranchElement) dad).replace(next,1,new Element[]{});
            }

            // All of dest's children are first replaced by one leaf covering the whole new text.
            // copyElementStructure then inserts the copies before it, at indices 0 onward, so this
            // leaf ends up last and is the one removed at the end.
            dest.replace
                (0,dest.getChildCount(),
                 new Element[]{destDoc.createLeafElement(dest,null,destOff,destOff+srcText.length())});

            // insert elements
                
            dest.removeAttributes(dest.getAttributes());
            // Attributes are replaced wholesale, so dest takes src's tag name and every attribute,
            // "choice" and "hidden" included.
            dest.addAttributes(src.getAttributes());

            // The copied leaves must end exactly where the text does: src spanning 50 to 80 copied
            // to destOff 100 must end at 130. A mismatch throws after the finally block has
            // released the lock.
            int finalOff = copyElementStructure(src,dest,destOff);
            if ( finalOff != destOff + srcEnd - srcStart ) {
                throw new RuntimeException("insertion offset failure");
            }

            // delete pcdata (one past the END of the dest element)

            dest.replace(dest.getChildCount()-1,1,new Element[]{});
        } catch ( BadLocationException ex ) {
            // Reported through badLocation; the finally block still releases the write lock.
            badLocation(ex);
        } finally {
            destDoc.writeUnlock();
        }
    }
    // returns the destination offset just past the copied structure
    private static int copyElementStructure
        (HTMLDocument.BlockElement srcElt, HTMLDocument.BlockElement destElt, int destOff) 
        throws BadLocationException {
        // Recursively mirrors srcElt's children into destElt at the same indices. Each leaf
        // becomes a new leaf with the same attributes and length at the running offset, and each
        // branch becomes a new BlockElement filled by recursion. destOff advances by every leaf's
        // length, so leaves of 5 and 7 characters starting at 100 return 112.
        int i = 0;
        HTMLDocPlus destDoc = (HTMLDocPlus) destElt.getDocument();
        int eltCnt = srcElt.getElementCount();
        for ( i=0; i<eltCnt; i++ ) {
            AbstractDocument.AbstractElement srcKid =
                (AbstractDocument.AbstractElement) srcElt.getElement(i);
            if ( srcKid.isLeaf() ) {
                int kidLen = srcKid.getEndOffset() - srcKid.getStartOffset();
                Element pcdata =
                    destDoc.createLeafElement(destElt,srcKid.getAttributes(), destOff, destOff+kidLen);
                // Inserting at index i places each copy before anything that was already at that
                // index, so a parent's existing children stay after all the copies.
                destElt.replace(i,0,new Element[]{pcdata});
                destOff += kidLen;
            } else {
                AttributeSet srcAttrs = srcKid.getAttributes();
                BlockElement destKid = (BlockElement)
                    destDoc.createBranchElement(destElt,srcAttrs);
                destElt.replace(i,0,new Element[]{ destKid });
                destOff = copyElementStructure
                    ((BlockElement)srcKid,destKid,destOff);
            }
        }
        return destOff;
    }
    
}
