package com.obroria.tools.ui;

import com.obroria.tools.Message;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

// an Action to implement using key sequences for typing
// accented letters.
public class AccentAction extends AbstractAction
    {
    JTextComponent text;    // textcomponent on which action works
    /**
     * Exactly one of pre and suffix is non-null, as set by the calls in allowAccents.
     */
    Prefix pre = null;      // is this action for a prefix?
    TableEntry suffix = null;   // or else must be a suffix.
                                // at any time one or the other will be null.
    
    // PREFIXES:
    // Prefixes are inserted with key combinations such as
    //      CTRL_QUOTE          <letter> (for acute accent)
    //      CTRL_SHIFT_QUOTE    <letter> (for diaeresis)
    // but what is inserted is the prefix character (the non-combining
    // form of the accent) followed by a ZWSP character.  When the next
    // letter is typed, the preceding characters are tested for being
    // a prefix character and its ZWSP; if they are, both are replaced
    // by the precomposed accented letter from the table.
    //
    // For instance, for the prefix for acute accent, CTRL_QUOTE
    // inserts the two-character string U+B4, U+200D.  If the user
    // then types an 'a', those two characters are replaced by the
    // single character U+E1.  If the table has no entry for that
    // prefix and letter, the letter is simply inserted after the prefix.
    static enum Prefix
        {
        // this list must contain all the legal preceding combining characters.
        // this means it must contain all the non-combining characters that
        // are in the list of accented characters until all are resolved.
        ACUTE("QUOTE", '\u00B4'),       // U+301
        DIAERESIS("shift QUOTE", '\u00A8'),  // U+308
        CEDILLA("COMMA", '\u00B8'),     // U+327
        STROKE("SLASH", '/'),           // U+338
        CIRCUMFLEX("shift 6", '^'),     // U+302
        CIRCUMFLEX6("6", '^'),          // U+302
        GRAVE("BACK_QUOTE", '`'),       // U+300
        TILDE("shift BACK_QUOTE", '~'), // U+303
        RING_ABOVE("O", '\u00B0'),      // U+30A
        CARON("MINUS", '\u02C7'),       // (caron) U+30C, (hacek) U+2C7

        // ctrl-alt-digit inserts the corresponding Arabic-Indic digit
        ARABIC_ZERO("alt 0",'\u0660'),   // 660
        ARABIC_ONE("alt 1",'\u0661'),    // 661
        ARABIC_TWO("alt 2",'\u0662'),    // 662
        ARABIC_THREE("alt 3",'\u0663'),  // 663
        ARABIC_FOUR("alt 4",'\u0664'),   // 664
        ARABIC_FIVE("alt 5",'\u0665'),   // 665
        ARABIC_SIX("alt 6",'\u0666'),    // 666
        ARABIC_SEVEN("alt 7",'\u0667'),  // 667
        ARABIC_EIGHT("alt 8",'\u0668'),  // 668
        ARABIC_NINE("alt 9",'\u0669'),   // 669

        // plain digits check for a preceding hex escape (see unicodeCheck)
        DIGIT_ZERO("0", '0'),
        DIGIT_ONE("1", '1'),
        DIGIT_TWO("2", '2'),
        DIGIT_THREE("3", '3'),
        DIGIT_FOUR("4", '4'),
        DIGIT_FIVE("5", '5'),
        DIGIT_SIX("6", '6'),
        DIGIT_SEVEN("7", '7'),
        DIGIT_EIGHT("8", '8'),
        DIGIT_NINE("9", '9');

        KeyStroke ks;   // which key combination invokes this prefix
        char nonComChar;// prefix character (nominally non-combining) to use
        String insertString; // inserted into stream upon prefix
        boolean isDigit = false;

        // for each Prefix, build list of TableEntries for which
        // a supporting combining character for that Prefix exists.
        // (This happens in buildTables() after all
        //  instances of this class created.)
        TableEntry[] suffix;
        
        Prefix(String inkey, char plain)
            {
            nonComChar = plain;
            if (name().startsWith("ARABIC"))
                {
                // Takes the digit from "alt N" (for example "alt 3" gives 3), and VK_0 plus 3 is
                // VK_3 because VK_0..VK_9 are consecutive. Every ARABIC constant must therefore
                // use the form "alt <digit>".
                int key = KeyEvent.VK_0 + Integer.parseInt(inkey.substring(4));
                ks = KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
                // No ZWSP is added here, so an Arabic digit never combines with a following
                // letter.
                insertString = ""+plain;
                }
            else if (name().startsWith("DIGIT"))
                {
                // Bound to the release so the digit has already been inserted by the normal
                // typed-key handling. When unicodeCheck runs, the six characters before the caret
                // include that digit.
                ks = KeyStroke.getKeyStroke("released "+inkey);
                isDigit = true;
                }
            else
                {
                // create literal string for a keyboard sequence
                // that triggers the prefix action
                if (inkey.startsWith("shift"))
                    {
                    // substring(5) keeps the leading space, so "shift QUOTE" becomes "ctrl shift
                    // released  QUOTE". The extra space only separates tokens.
                    ks = KeyStroke.getKeyStroke("ctrl shift released " + inkey.substring(5));
                    }
                else
                    {
                    ks = KeyStroke.getKeyStroke("ctrl released " + inkey);
                    }
                // create literal string for triggering prefix
                insertString = ""+plain + ZWSP;
                }
            }

        // find the unique Prefix instance corresponding to a
        // non-combining prefix character in the stream.
        // Returns null if the char is not recognized.
        static Prefix getForCombChar(char combChar)
            {
            // First match wins. CIRCUMFLEX and CIRCUMFLEX6 share '^', so CIRCUMFLEX is always
            // returned for it. Their tables hold the same letters, so the result does not change.
            for (Prefix pi : values())
                if (pi.nonComChar == combChar)
                    return pi;
            return null;
            }
        }        
    
    // There is one TableEntry instance for each accent+letter
    // combination, such as one each for a or 'a.
    static class TableEntry
        {
        Prefix pfx;     // which prefix, where applicable
        char typedKey;  // the character typed, as text in the keyboard font
        int index;      // index into charList
        char insertedChar;    // the Unicode character to be inserted
        String typedString;   // the typedKey as a literal string
        String insertedString; // the insertedChar as a literal string
        
        TableEntry(Prefix p, char key, char cAccented)
            {
            pfx = p;
            typedKey = key;
            insertedChar = cAccented;
            typedString = ""+typedKey;
            insertedString = ""+cAccented;
            }
        }

    // looks up c in charList; returns the index of the character in the list if
    // it's there, otherwise -1.
    static int charN = 0;       // number in charList
    static final int CHARMAX = 100; // maximum expected length of charList
    static char[] charList = new char[CHARMAX];
    static int charIndex(char c)
        {
        for (int i = 0; i < charN; ++i)
            if (charList[i] == c)
                return i;
        return -1;
        }

    static ArrayList<TableEntry> accents = new ArrayList<>();
    // accentedChar:  records that a given key combination results in
    // a particular accented character.  Places it on the list of
    // known accents, and its character on the list of characters
    // supported.  buildTables() builds the rest of the table.
    static void accentedChar(Prefix pre, char letter, char result)
        {
        TableEntry entry = new TableEntry(pre, letter, result);
        accents.add(entry);
        // A letter seen before keeps its old index, so every Prefix table uses the same column for
        // the same letter.
        int index = charIndex(letter);
        if (index < 0)
            index = charN++;
        // charList holds at most CHARMAX distinct letters; charN must stay below that.
        charList[index] = letter;
        entry.index = index;
        }

    static final char ZWSP = '\u200D';	// zero-width joiner used as prefix marker, not displayed

    /**
     * Must equal the length of an accent prefix's insertString: the prefix character plus ZWSP.
     */
    static final int INSLEN = 2;    // length of insert string on prefix

    // translate ambiguous double-key transformations like 'a to Unicode
    // specific ones like U+E1
    static void buildTables()
        {
        // make table for each Prefix, filled with null as default
        for (Prefix pi : Prefix.values())
            {
            // Must run after every accentedChar call, since each table is sized by the final charN
            // and indexed by TableEntry.index. A later entry for the same prefix and letter
            // overwrites an earlier one.
            pi.suffix = new TableEntry[charN];
            for (int i = 0; i < charN; ++i)
                pi.suffix[i] = null;
            }
        // for each recorded accent, fill in its appropriate table entry
        // with that entry (non-null meanings that accent works for that character)
        for (TableEntry entry : accents)
            entry.pfx.suffix[entry.index] = entry;
        }

    static
        {
        // Acute- Upper- and lower-case for a, e, i, o, u, y, n
        accentedChar(Prefix.ACUTE, 'A','\u00C1');
        accentedChar(Prefix.ACUTE, 'E','\u00C9');
        accentedChar(Prefix.ACUTE, 'I','\u00CD');
        accentedChar(Prefix.ACUTE, 'O','\u00D3');
        accentedChar(Prefix.ACUTE, 'U','\u00DA');
        accentedChar(Prefix.ACUTE, 'Y','\u00DD');
        accentedChar(Prefix.ACUTE, 'a','\u00E1');
        accentedChar(Prefix.ACUTE, 'e','\u00E9');
        accentedChar(Prefix.ACUTE, 'i','\u00ED');
        accentedChar(Prefix.ACUTE, 'o','\u00F3');
        accentedChar(Prefix.ACUTE, 'u','\u00FA');
        accentedChar(Prefix.ACUTE, 'y','\u00FD');
        accentedChar(Prefix.ACUTE, 'N','\u0143');
        accentedChar(Prefix.ACUTE, 'n','\u0144');
        // Cedilla and upper/lower-case c-cedilla
        accentedChar(Prefix.CEDILLA, 'C','\u00C7');
        accentedChar(Prefix.CEDILLA, 'c','\u00E7');
        // Circumflex- Upper- and lower-case for a, e, i, o, u
        accentedChar(Prefix.CIRCUMFLEX,  'A','\u00C2');
        accentedChar(Prefix.CIRCUMFLEX,  'E','\u00CA');
        accentedChar(Prefix.CIRCUMFLEX,  'I','\u00CE');
        accentedChar(Prefix.CIRCUMFLEX,  'O','\u00D4');
        accentedChar(Prefix.CIRCUMFLEX,  'U','\u00DB');
        accentedChar(Prefix.CIRCUMFLEX,  'a','\u00E2');
        accentedChar(Prefix.CIRCUMFLEX,  'e','\u00EA');
        accentedChar(Prefix.CIRCUMFLEX,  'i','\u00EE');
        accentedChar(Prefix.CIRCUMFLEX,  'o','\u00F4');
        accentedChar(Prefix.CIRCUMFLEX,  'u','\u00FB');
        // Circumflex- Upper- and lower-case for a, e, i, o, u
        accentedChar(Prefix.CIRCUMFLEX6,  'A','\u00C2');
        accentedChar(Prefix.CIRCUMFLEX6,  'E','\u00CA');
        accentedChar(Prefix.CIRCUMFLEX6,  'I','\u00CE');
        accentedChar(Prefix.CIRCUMFLEX6,  'O','\u00D4');
        accentedChar(Prefix.CIRCUMFLEX6,  'U','\u00DB');
        accentedChar(Prefix.CIRCUMFLEX6,  'a','\u00E2');
        accentedChar(Prefix.CIRCUMFLEX6,  'e','\u00EA');
        accentedChar(Prefix.CIRCUMFLEX6,  'i','\u00EE');
        accentedChar(Prefix.CIRCUMFLEX6,  'o','\u00F4');
        accentedChar(Prefix.CIRCUMFLEX6,  'u','\u00FB');
        // Diaeresis- Upper- and lower-case for a, e, i, o, u, y
        accentedChar(Prefix.DIAERESIS, 'A','\u00C4');
        accentedChar(Prefix.DIAERESIS, 'E','\u00CB');
        accentedChar(Prefix.DIAERESIS, 'I','\u00CF');
        accentedChar(Prefix.DIAERESIS, 'O','\u00D6');
        accentedChar(Prefix.DIAERESIS, 'U','\u00DC');
        accentedChar(Prefix.DIAERESIS, 'a','\u00E4');
        accentedChar(Prefix.DIAERESIS, 'e','\u00EB');
        accentedChar(Prefix.DIAERESIS, 'i','\u00EF');
        accentedChar(Prefix.DIAERESIS, 'o','\u00F6');
        accentedChar(Prefix.DIAERESIS, 'u','\u00FC');
        accentedChar(Prefix.DIAERESIS, 'y','\u00FF');
        // Grave- Upper- and lower-case for a, e, i, o, u
        accentedChar(Prefix.GRAVE,  'A','\u00C0');
        accentedChar(Prefix.GRAVE,  'E','\u00C8');
        accentedChar(Prefix.GRAVE,  'I','\u00CC');
        accentedChar(Prefix.GRAVE,  'O','\u00D2');
        accentedChar(Prefix.GRAVE,  'U','\u00D9');
        accentedChar(Prefix.GRAVE,  'a','\u00E0');
        accentedChar(Prefix.GRAVE,  'e','\u00E8');
        accentedChar(Prefix.GRAVE,  'i','\u00EC');
        accentedChar(Prefix.GRAVE,  'o','\u00F2');
        accentedChar(Prefix.GRAVE,  'u','\u00F9');
        // ring-above- Upper- and lower-case for a
        accentedChar(Prefix.RING_ABOVE,   'A','\u00C5');
        accentedChar(Prefix.RING_ABOVE,   'a','\u00E5');
        // Stroke- Upper- and lower-case for o and l
        accentedChar(Prefix.STROKE, 'O','\u00D8');
        accentedChar(Prefix.STROKE, 'o','\u00F8');
        accentedChar(Prefix.STROKE, 'L','\u0141');
        accentedChar(Prefix.STROKE, 'l','\u0142');
        // Tilde- Upper- and lower-case for N, o, and a
        accentedChar(Prefix.TILDE,    'A','\u00C3');
        accentedChar(Prefix.TILDE,    'N','\u00D1');
        accentedChar(Prefix.TILDE,    'O','\u00D5');
        accentedChar(Prefix.TILDE,    'a','\u00E3');
        accentedChar(Prefix.TILDE,    'n','\u00F1');
        accentedChar(Prefix.TILDE,    'o','\u00F5');
        // Caron- Upper- and lower-case for c, d, e, l, n, r, s, t, z
        accentedChar(Prefix.CARON, 'N','\u0147');
        accentedChar(Prefix.CARON, 'C','\u010C');
        accentedChar(Prefix.CARON, 'D','\u010E');
        accentedChar(Prefix.CARON, 'E','\u011A');
        accentedChar(Prefix.CARON, 'L','\u013D');
        accentedChar(Prefix.CARON, 'N','\u0147');
        accentedChar(Prefix.CARON, 'R','\u0158');
        accentedChar(Prefix.CARON, 'S','\u0160');
        accentedChar(Prefix.CARON, 'T','\u0164');
        accentedChar(Prefix.CARON, 'Z','\u017D');
        accentedChar(Prefix.CARON, 'c','\u010D');
        accentedChar(Prefix.CARON, 'd','\u010F');
        accentedChar(Prefix.CARON, 'e','\u011B');
        accentedChar(Prefix.CARON, 'l','\u013E');
        accentedChar(Prefix.CARON, 'n','\u0148');
        accentedChar(Prefix.CARON, 'r','\u0159');
        accentedChar(Prefix.CARON, 's','\u0161');
        accentedChar(Prefix.CARON, 't','\u0165');
        accentedChar(Prefix.CARON, 'z','\u017E');
        buildTables();
        }
 
    private AccentAction(JTextComponent comp, Prefix prefix, TableEntry entry)
        {
        text = comp;
        pre = prefix;
        suffix = entry;
        }

    // attach all known accents to a text component and enable
    // them using this class.
    public static void allowAccents(JTextComponent text)
        {
        InputMap accentsMap = new InputMap();
        // The parents let keys not bound here fall through to the component's own bindings and
        // actions.
        accentsMap.setParent(text.getInputMap());
        ActionMap accentActions = new ActionMap();
        accentActions.setParent(text.getActionMap());
        for (Prefix prefix : Prefix.values())
            {
            String actionKey = "prefix-" + prefix.toString();
            accentsMap.put(prefix.ks, actionKey);
            accentActions.put(actionKey, new AccentAction(text, prefix, null));
            }
        for (TableEntry accent : accents)
            {
            // KeyStroke.getKeyStroke(char) gives a KEY_TYPED stroke. A letter registered under
            // several prefixes reuses one action key, and the last put wins. This gives the same
            // result, because whatToType only uses the entry's index and typedString, which all
            // entries for that letter share.
            String actionKey = "suffix-" + accent.typedKey;
            accentsMap.put(KeyStroke.getKeyStroke(accent.typedKey), actionKey);
            accentActions.put(actionKey, new AccentAction(text, null, accent));
            }
        // (ZWSP-aware version of backspace)
        KeyStroke bs = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
        String actionKey = "ZWSP-aware-backspace";
        // Captured before setInputMap/setActionMap replace the maps below. This action therefore
        // calls the component's own backspace, not itself.
        final Action originalBackspaceAction = text.getActionMap().get(text.getInputMap(JComponent.WHEN_FOCUSED).get(bs));
        AbstractAction backspaceAction = new AbstractAction()
            {
            public void actionPerformed(ActionEvent e)
                {
                Document doc = text.getDocument();
                Caret caret = text.getCaret();
                int dot = caret.getDot();
                int mark = caret.getMark();
                // Keeps the selection but moves the dot to its low end and the mark to its high
                // end. The ZWSP check below then looks just before the selection.
                if (dot > mark)
                    {
                    caret.setDot(dot);
                    caret.moveDot(mark);
                    dot =  mark;        
                    }
                if (dot > 0)
                    {
                    char c = 0;
                    try { c = doc.getText(dot-1,1).charAt(0); }
                    catch (BadLocationException badLocation) {}
                    // Extends the selection over the ZWSP. With no prior selection only the ZWSP
                    // is deleted, and the prefix character stays as plain text.
                    if (c == ZWSP)
                        caret.moveDot(dot-1);
                    }
                originalBackspaceAction.actionPerformed(e);
                }
            };
        accentsMap.put(bs, actionKey);
        accentActions.put(actionKey, backspaceAction);
        text.setInputMap(JComponent.WHEN_FOCUSED, accentsMap);
        text.setActionMap(accentActions);
        }
    
    // if we want to read back the resulting text and have
    // ZWSP characters around, or if we suspect a paste operation has
    // brought in an unwanted prefix char, this routine removes the
    // ZWSP characters from the document in the text component.
    public static void cleanup(JTextComponent text)
        {
        try
            {
            Document doc = text.getDocument();
            int n = doc.getLength();
            String s = doc.getText(0, n);
            int i=0, j=0;
            while (i < n)
                {
                if (s.charAt(i) == ZWSP)
                    {
                    doc. remove(j, 1);
                    --j;
                    }
                ++i;
                ++j;
                }
            }
        catch (BadLocationException e){}
        }

    // main use routine- when an accent key sequence is typed,
    // the corresponding Unicode character is inserted into the
    // stream.
    public void actionPerformed(ActionEvent e)
        {
        try
            {
            // whatToType may move the caret or remove text before it, so dot and mark must be read
            // only after it returns.
            String show = whatToType();
            Document doc = text.getDocument();
            Caret caret = text.getCaret();
            int dot = caret.getDot();
            int mark = caret.getMark();
            // A selection is replaced by the typed result, including the six-character escape
            // selected by unicodeCheck.
            if (mark != dot)
                {
                int low = Math.min(dot, mark);
                int high = Math.max(dot, mark);
                doc.remove(low, high-low);
                dot = low;
                }
            // An empty string from unicodeCheck inserts nothing, but any selection has still been
            // removed.
            doc.insertString(dot, show, null);
            }
        catch (BadLocationException ex)
            {
            Message.exception("processing keystrokes", ex);
            }
        }

    private String whatToType() throws BadLocationException
        {
        Document doc = text.getDocument();
        Caret caret = text.getCaret();
        int where = caret.getDot();

        if (pre != null)
            {
            // Digit prefixes have a null insertString, so they must never reach the return below.
            if (pre.isDigit)
                return unicodeCheck();
            return pre.insertString;

            } // end if prefix

        // at this point, it must be a character, but see first
        // if we have a three-character sequence matching a key
        // combination for the prefix intro'd by the lead char.
        if (where >= 2 && doc.getLength() >= 2)
            {
            // Reads the two characters before the caret plus one after it when one exists. With
            // where=5 and length 5, fetchLen is 2; with length 8 it is 3.
            int fetchLen = INSLEN + Math.min(1, doc.getLength()-where);
        	String s = doc.getText(where-2, fetchLen);
            char prefixChar;
            // The prefix character is at where-2 and its ZWSP at where-1.
            if (s.charAt(1) == ZWSP) // prefix char and its ZWSP just before the caret
                prefixChar = s.charAt(0);
            else if (s.length() == 3 && s.charAt(2) == ZWSP)
                {   // caret sits between the prefix char and its ZWSP;
                    // move it past the ZWSP.
                prefixChar = s.charAt(1);
                ++where;
                // After this, where-2 and where-1 hold the prefix character and its ZWSP, the same
                // layout as the case above.
                caret.setDot(where);
                }
            else 
                return suffix.typedString;
            Prefix p = Prefix.getForCombChar(prefixChar);
            if (p == null)
                return suffix.typedString;
            // suffix.index is the same column in every Prefix table, so the letter's entry for
            // prefix p is found directly.
            TableEntry replacement = p.suffix[suffix.index];
            if (replacement == null)
                return suffix.typedString;
            // we have a precomposed replacement character
            // for the desired character, so we replace
            doc.remove(where-2,INSLEN);
            return replacement.insertedString;
            }

        // no prefix precedes it, so it's just the key that was pressed.
        return suffix.typedString;
        }

    // if the six characters before the caret are a backslash, 'u' and
    // four hex digits, select them so they are replaced by the
    // character with that code; otherwise nothing is inserted.
    private String unicodeCheck() throws BadLocationException
        {
        Document doc = text.getDocument();
        Caret caret = text.getCaret();
        int where = caret.getDot();
        if (where < 6)
            return "";
        String s = doc.getText(where-6,6);
        if (!s.startsWith("\\u"))
            return "";
        int x;
        try { x = Integer.parseInt(s.substring(2),16); }
        catch (NumberFormatException ex) { return ""; }
        // The mark stays at the caret, so this selects the six escape characters. actionPerformed
        // removes them before inserting.
        caret.moveDot(where-6); // select the escape so it gets replaced
        return "" + (char)x;
        }
    
    // debugging text area for seeing the routing of keyboard events
    static class VerboseTextArea extends JTextArea
        {
        @Override
        protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
            {
            InputMap map = getInputMap(condition);
            if (map == null)
                {
                map = new InputMap();
                setInputMap(condition, map);
                }
            ActionMap am = getActionMap();
            if (am == null)
                {
                am = new ActionMap();
                setActionMap(am);
                }
            // Presses of ctrl or alt alone are not bound and are passed on unprinted.
            switch (ks.toString())
                {
                case "ctrl pressed CONTROL":
                case "alt pressed ALT":
                    return false;
                default:
                    System.out.println("ks is " + ks + " and maps to "  + map.get(ks) + " cond " + condition);
                    if (isEnabled())
                        {
                        Object binding = map.get(ks);
                        if (binding == null)
                            return false;
                        Action action = am.get(binding);
                        if (action == null)
                            return false;
                        else
                            return SwingUtilities.notifyAction(action, ks, e, this, e.getModifiers());
                        }
                    else
                        return false;
                }
            }
        
        }

    // temporary KeyListener for testing: prints the released
    // key symbols to System.out and saves the text to testout.txt on ctrl-S
    static class SavingKeyListener implements KeyListener
        {
        JTextArea text;
        SavingKeyListener(JTextArea area)
            {
            text = area;
            }
        
        public void keyTyped(KeyEvent e)
            {
            }

        public void keyPressed(KeyEvent e)
            {
            }

        public void keyReleased(KeyEvent e)
            {
            int code = e.getKeyCode();
            // VK_SHIFT through VK_ALT covers shift, control and alt, so releasing a modifier alone
            // prints nothing.
            if (code >= KeyEvent.VK_SHIFT && code <= KeyEvent.VK_ALT)
                return;
            if (code == KeyEvent.VK_S && (e.getModifiers() & KeyEvent.CTRL_MASK) != 0)
                try (BufferedWriter bwtr = new BufferedWriter(
                        new OutputStreamWriter(
                            new FileOutputStream("testout.txt"),
                            "UTF-8")))
                    {
                    bwtr.write(text.getText());
                    }
                catch (IOException ex)
                    {
                    System.out.println(ex.getLocalizedMessage());
                    }
            System.out.println("relsd " + code + " (" + KeyEvent.getKeyText(code) + ") ["
                        + KeyEvent.getKeyModifiersText(e.getModifiers()) + "]");
            }
        }
    
    // test code:
    // temporary main-- opens window and attaches the prefixes
    // to allow testing that they work and allow conversion of
    // e.g. <prefix_acute><e> into "é".  The prefix characters
    // actually inserted are "´<zero-width-joiner>".
    public static void main(String[] args)
        {
        SwingUtilities.invokeLater(() ->
            {
            JFrame frame = new JFrame("Test Accents");
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            JTextArea text = new VerboseTextArea();
            text.setFont(new Font("Times New Roman", Font.PLAIN, 20));
            allowAccents(text);
            text.addKeyListener(new SavingKeyListener(text));
            frame.setContentPane(text);
            frame.setPreferredSize(new Dimension(400,100));
            frame.pack();
            frame.setVisible(true);
            });
        }
    }
