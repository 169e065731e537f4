package com.obroria.tools.ui;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * A JEditorPane that holds one HTMLPage from the start and reads every page into it.
 */
public class HTMLPane extends JEditorPane {

    public static class ChoiceGroup extends HTMLDocPlus.ChoiceGroup {
        ChoiceGroup(String name, HTMLDocument.BlockElement elt) {
            super(name,elt);
        }
    }

    public HTMLPane() {
        setEditorKit(new HTMLPage.HTMLPageKit());
    }

    public boolean loadDocument(String locator) {
        return loadDocument(null,locator,null);
    }

    public boolean loadDocument(Class<?> cls, String locator) {
        return loadDocument(cls,locator,null);
    }

    /**
     * Reads the page at locator into this pane's HTMLPage and extracts its choice groups. A
     * locator is first looked for as a resource of cls ("resource:" may lead it), then opened as
     * IOUtils.getInputStream(Class,String) opens it (asset: too). The page's base becomes base, or
     * else where the page was found, or else the working directory; it is set even when nothing
     * is found.
     *
     * @return false, with the page's content left as it was, when nothing is found at locator
     */
    public boolean loadDocument(Class<?> cls, String locator, URL base) {
        HTMLPage doc = (HTMLPage) getDocument();
        URL found = null;
        InputStream in = null;
        try {
            String res = locator.startsWith("resource:") ? locator.substring(9) : locator;
            if ( cls != null ) found = cls.getResource(res);
            if ( found != null ) {
                in = found.openStream();
            } else {
                // a locator such as data: has no URL of its own
                IOUtils.InfoInputStream info = IOUtils.getInputStream(cls,locator);
                in = info;
                if ( info != null ) found = info.getBaseURL();
            }
            doc.setBase(base != null ? base : found != null ? found
                        : new File("").getAbsoluteFile().toURI().toURL());
            if ( in == null ) return false;
            try ( InputStream stream = in ) {
                doc.remove(0,doc.getLength());
                read(stream,doc);
            }
        } catch ( IOException | BadLocationException ex ) {
            Message.exception("Failed while reading " + locator,ex);
            return false;
        }
        doc.extractChoices();
        return true;
    }

    public static void dumpHTML(String fileName, Element elt) {
        HTMLDocPlus.dumpHTML(fileName,elt);
    }

    /**
     * Writes one line per view, indented by depth: its kind, its element's name and offsets. The
     * rows a paragraph is laid out in, and the pieces of text broken over them, depend on the
     * width and are shown as their element, once.
     */
    public static void dumpViewTree(String fileName, View root) {
        try ( PrintWriter out = new PrintWriter(new FileWriter(fileName)) ) {
            dumpView(out,root,"",null);
        } catch ( IOException ex ) {
            Message.exception("dumping views",ex);
        }
    }
    // returns the element last written
    private static Element dumpView(PrintWriter out, View v, String indent, Element last) {
        Element e = v.getElement();
        View dad = v.getParent();
        if ( e != last && (dad == null || dad.getElement() != e) ) {
            Class<?> kind = v.getClass();
            while ( kind.isAnonymousClass() ) kind = kind.getSuperclass();
            out.println(indent + kind.getSimpleName() + " " + e.getName() + " "
                        + e.getStartOffset() + "-" + e.getEndOffset());
            indent += "  ";
            last = e;
        }
        for ( int i = 0; i < v.getViewCount(); i++ ) {
            last = dumpView(out,v.getView(i),indent,last);
        }
        return last;
    }
}
