/*
 * Finds the field spans in an HTMLPane's page, makes a Field for each that follows its range
 * through Positions, and installs a document filter that every edit passes through. The filter
 * asks fieldAt for a writable field enclosing the edit. When there is none it beeps and drops the
 * edit; otherwise it applies the edit directly or through the field's own filter, then calls
 * edited to re-anchor the start, highlight and arrow. Whenever the pane becomes showing, each
 * arrow is added to the root pane's layered pane, and it re-aims each time it paints.
 */
package com.obroria.tools.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.HierarchyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * The fields of the page in an HTMLPane, marked <span class="field" id="NAME"
 * title="CAPTION">text</span>. Fields are highlighted, and an arrow runs from each field's caption
 * label, wherever it is shown in the window, to the field. Edits outside writable fields are
 * refused; edits inside go through the field's filter.
 */
public class TextFields {

    final HTMLPane pane;
    final AbstractDocument doc;
    /**
     * Keyed by span id, in the order each id first appears in the page.
     */
    final Map<String,Field> fields = new LinkedHashMap<>();

    public class Field {
        final String name;
        final JLabel label;
        /**
         * Positions rather than ints, so the range follows edits made anywhere earlier in the
         * document.
         */
        Position start, end;
        DocumentFilter filter;
        boolean writable = true;
        Object highlight;
        /**
         * contains always answers false, so clicks pass through the arrow to whatever lies beneath
         * it.
         */
        final Arrow arrow = new Arrow(0,0,0,0) {
            @Override
            public boolean contains(int x, int y) {
                return false;
            }
            @Override
            protected void paintComponent(Graphics g) {
                // Painted only when aim has found both ends, and never with stale coordinates.
                if ( aim() ) super.paintComponent(g);
            }
        };

        Field(String name, String caption, int p0, int p1) throws BadLocationException {
            this.name = name;
            label = new JLabel(caption);
            // p0 is the start of the field's first leaf and p1 the end of its last, as the
            // constructor gathers them.
            start = doc.createPosition(p0);
            end = doc.createPosition(p1);
            setHiColor(Color.YELLOW);
            arrow.overlayParent();
        }

        public String getName() {
            return name;
        }

        /** The caption, for the caller to show; the field's arrow starts below it. */
        public JLabel getLabel() {
            return label;
        }

        /** Edits inside the field go through filter (null: none). */
        public void setFieldFilter(DocumentFilter filter) {
            this.filter = filter;
        }

        public void setWritable(boolean writable) {
            this.writable = writable;
        }

        /** Replaces the field's text, as an edit would: refused unless the field is writable. */
        public void setText(String text) {
            try {
                // This goes through FieldsFilter like a typed edit: a non-writable field beeps and
                // keeps its text. The offset equals start, so the new text stays inside the field.
                doc.replace(start.getOffset(),end.getOffset() - start.getOffset(),text,null);
            } catch ( BadLocationException ex ) {
                throw new IllegalStateException(ex);
            }
        }

        public void setHiColor(Color c) {
            try {
                // Removing the previous highlight first keeps one highlight per field when the
                // colour changes.
                if ( highlight != null ) pane.getHighlighter().removeHighlight(highlight);
                highlight = pane.getHighlighter().addHighlight(start.getOffset(),end.getOffset(),
                                                               new DefaultHighlighter.DefaultHighlightPainter(c));
            } catch ( BadLocationException ex ) {
                throw new IllegalStateException(ex);
            }
        }

        public void setArrowColor(Color c) {
            arrow.setColor(c);
        }

        public void setArrowWidth(double w) {
            // Rounded to whole pixels: 2.5 gives 3, 2.4 gives 2.
            arrow.setArrowWidth((int) Math.round(w));
        }

        // the arrow runs from below the label's middle to above the field's middle
        boolean aim() {
            // Without both showing there are no screen coordinates to convert between.
            if ( ! label.isShowing() || ! pane.isShowing() ) return false;
            try {
                Rectangle2D r0 = pane.modelToView2D(start.getOffset());
                Rectangle2D r1 = pane.modelToView2D(end.getOffset());
                Point tail = SwingUtilities.convertPoint(label,label.getWidth() / 2,label.getHeight(),arrow);
                // The head's x is midway between the carets at start and end, so start x 40 and
                // end x 100 give 70. Its y is the top of the start's line.
                Point head = SwingUtilities.convertPoint(pane,(int) (r0.getX() + r1.getX()) / 2,(int) r0.getY(),arrow);
                arrow.x0 = tail.x;
                arrow.y0 = tail.y;
                arrow.x1 = head.x;
                arrow.y1 = head.y;
                return true;
            } catch ( BadLocationException ex ) {
                return false;
            }
        }

        // keeps an insertion at the field's start inside it, and the highlight and arrow on it
        void edited(int offset, boolean atStart) throws BadLocationException {
            // A Swing Position at the insertion offset moves past the inserted text, so text typed
            // at the start would otherwise fall outside the field.
            if ( atStart ) start = doc.createPosition(offset);
            pane.getHighlighter().changeHighlight(highlight,start.getOffset(),end.getOffset());
            arrow.repaint();
        }
    }

    public TextFields(HTMLPane pane) {
        this.pane = pane;
        doc = (AbstractDocument) pane.getDocument();
        Map<String,int[]> spans = new LinkedHashMap<>();
        Map<String,String> captions = new LinkedHashMap<>();
        ElementIterator it = new ElementIterator(doc);
        for ( Element e = it.next(); e != null; e = it.next() ) {
            // Only leaves carry the span, as an attribute whose value is the span's own
            // AttributeSet.
            Object span = e.isLeaf() ? e.getAttributes().getAttribute(HTML.Tag.SPAN) : null;
            if ( ! (span instanceof AttributeSet) ) continue;
            AttributeSet attrs = (AttributeSet) span;
            if ( ! "field".equals(attrs.getAttribute(HTML.Attribute.CLASS)) ) continue;
            String name = (String) attrs.getAttribute(HTML.Attribute.ID);
            // A field split over several leaves, e.g. by bold text inside it, keeps the first
            // leaf's start and the last leaf's end. Leaves 10-14 and 14-20 give 10-20. The caption
            // comes from the first leaf.
            spans.putIfAbsent(name,new int[]{e.getStartOffset(),0});
            spans.get(name)[1] = e.getEndOffset();
            captions.putIfAbsent(name,(String) attrs.getAttribute(HTML.Attribute.TITLE));
        }
        try {
            for ( Map.Entry<String,int[]> s : spans.entrySet() ) {
                String name = s.getKey();
                fields.put(name,new Field(name,captions.get(name),s.getValue()[0],s.getValue()[1]));
            }
        } catch ( BadLocationException ex ) {
            throw new IllegalStateException(ex);
        }
        // Installed after all Fields exist, because the filter reads the fields map.
        doc.setDocumentFilter(new FieldsFilter());
        pane.addHierarchyListener(e -> {
            // The root pane is reached only once the pane is showing; other hierarchy changes are
            // ignored.
            if ( (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || ! pane.isShowing() ) return;
            JLayeredPane layers = pane.getRootPane().getLayeredPane();
            for ( Field f : fields.values() ) {
                // The parent check keeps a second showing from adding an arrow again.
                if ( f.arrow.getParent() != layers ) layers.add(f.arrow,JLayeredPane.PALETTE_LAYER);
            }
        });
    }

    public Field getField(String name) {
        return fields.get(name);
    }

    public Collection<Field> getFields() {
        return fields.values();
    }

    /** @return the writable field holding offset..offset+length, or null */
    Field fieldAt(int offset, int length) {
        for ( Field f : fields.values() ) {
            // An insertion passes length 0, so typing right at the end is accepted. For a field at
            // 10-15, an insert at 15 is accepted, while a removal at 14 of length 2 reaches 16 and
            // is refused. The first match in map order wins.
            if ( f.writable && f.start.getOffset() <= offset && offset + length <= f.end.getOffset() ) return f;
        }
        return null;
    }

    class FieldsFilter extends DocumentFilter {
        @Override
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
            Field f = fieldAt(offset,0);
            if ( f == null ) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Taken before the edit, since inserting at start moves the start Position.
            boolean atStart = offset == f.start.getOffset();
            if ( f.filter == null ) fb.insertString(offset,text,attrs);
            else f.filter.insertString(fb,offset,text,attrs);
            f.edited(offset,atStart);
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            Field f = fieldAt(offset,length);
            if ( f == null ) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            if ( f.filter == null ) fb.remove(offset,length);
            else f.filter.remove(fb,offset,length);
            // A removal leaves no new text before the start, so the start is not recreated.
            f.edited(offset,false);
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            Field f = fieldAt(offset,length);
            if ( f == null ) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            boolean atStart = offset == f.start.getOffset();
            if ( f.filter == null ) fb.replace(offset,length,text,attrs);
            else f.filter.replace(fb,offset,length,text,attrs);
            f.edited(offset,atStart);
        }
    }
}
