package com.obroria.tools.ui;

import com.obroria.tools.debug.ObjectName;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A help page in a panel. Components are sensitized to anchors of the page; help for the focused
 * component scrolls the page to the anchor of its nearest sensitized ancestor. A box that is not
 * in a showing window opens its own.
 */
public class HelpBox extends JPanel {

    final HTMLPane viewer = new HTMLPane();
    final Map<Component,String> anchors = new LinkedHashMap<>();
    final Action helpAction = new AbstractAction("Help") {
        @Override
        public void actionPerformed(ActionEvent e) {
            showHelp();
        }
    };

    /** The page at locator, found as HTMLPane.loadDocument finds it. */
    public static HelpBox create(Class<?> cls, String locator, URL base) {
        HelpBox box = new HelpBox();
        box.viewer.loadDocument(cls,locator,base);
        box.viewer.setCaretPosition(0);
        return box;
    }

    private HelpBox() {
        super(new BorderLayout());
        viewer.setEditable(false);
        add(new JScrollPane(viewer));
    }

    public HTMLPane getHelpViewer() {
        return viewer;
    }

    /** Help for comp, or for a component within it that has no anchor of its own, is at anchor. */
    public void sensitize(Component comp, String anchor) {
        anchors.put(comp,anchor);
    }

    /** comp and every component now within it get anchor, in place of any they had. */
    public void sensitizeTree(Component comp, String anchor) {
        sensitize(comp,anchor);
        if ( comp instanceof Container ) {
            for ( Component kid : ((Container) comp).getComponents() ) sensitizeTree(kid,anchor);
        }
    }

    public void addHelpMenuItem(JMenu menu) {
        menu.add(new JMenuItem(helpAction));
    }

    /** F1 anywhere in comp's window shows the help. */
    public void addF1(JComponent comp) {
        comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),"help");
        comp.getActionMap().put("help",helpAction);
    }

    /** @return the anchor of comp's nearest sensitized ancestor (or comp itself), or null */
    String anchorFor(Component comp) {
        for ( Component c = comp; c != null; c = c.getParent() ) {
            String anchor = anchors.get(c);
            if ( anchor != null ) return anchor;
        }
        return null;
    }

    /**
     * Shows the help for the focused component: the permanent focus owner, which an open menu
     * leaves in place while it takes the focus to the root pane.
     */
    public void showHelp() {
        String anchor = anchorFor(KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
        if ( ! isShowing() ) {
            Window w = SwingUtilities.getWindowAncestor(this);
            if ( w == null ) {
                JFrame frame = new JFrame("Help");
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.add(this);
                frame.setSize(500,600);
                w = frame;
            }
            w.setVisible(true);
        }
        if ( anchor != null ) SwingUtilities.invokeLater(() -> viewer.scrollToReference(anchor));
    }

    public void dumpAnchorTable(PrintStream out) {
        out.println("Help anchors of " + getName() + ":");
        for ( Map.Entry<Component,String> e : anchors.entrySet() ) {
            out.println("  " + e.getValue() + " <- " + ObjectName.component(e.getKey()));
        }
    }
}
