package com.obroria.tools.ui;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

/**
 * The embedded components of an HTMLPage, for the page's embed="..." values JButton, JComboBox,
 * JTextField, JTextArea and JPanel. Each shows the component of HTMLDocPlus' embed of that kind.
 */
public abstract class Embed extends HTMLDocPlus.Embed {

    /**
     * The Embed for an embed value, or null for a kind that HTMLDocPlus makes.
     */
    static Embed create(String embed, String text, AttributeSet attrs) {
        switch ( embed ) {
        case "JButton": return new EButton(text,attrs);
        case "JComboBox": return new EComboBox(text,attrs);
        case "JTextField":
        case "JTextArea": return new ETextComponent(text,attrs);
        case "JPanel": return new EPanel();
        default: return null;
        }
    }

    public static class EButton extends Embed {
        final HTMLDocPlus.EmbedButton button;
        EButton(String legend, AttributeSet attrs) {
            button = new HTMLDocPlus.EmbedButton(legend,attrs);
        }
        @Override
        public JButton getComponent() {
            return button.getComponent();
        }
    }

    public static class EComboBox extends Embed {
        final HTMLDocPlus.EmbedComboBox box;
        EComboBox(String items, AttributeSet attrs) {
            box = new HTMLDocPlus.EmbedComboBox(items,attrs);
        }
        @Override
        public JComboBox<String> getComponent() {
            return box.getComponent();
        }
    }

    public static class ETextComponent extends Embed {
        final HTMLDocPlus.EmbedTextComponent text;
        ETextComponent(String initial, AttributeSet attrs) {
            text = HTMLDocPlus.EmbedTextComponent.create(initial,attrs);
        }
        @Override
        public JTextComponent getComponent() {
            return text.getComponent();
        }
    }

    /**
     * An empty panel that the program fills.
     */
    public static class EPanel extends Embed {
        final JPanel panel = new JPanel();
        @Override
        public JPanel getComponent() {
            return panel;
        }
    }
}
