package com.obroria.tools.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The document of an HTMLPane: an HTMLDocPlus whose embeds are com.obroria.tools.ui.Embed's
 * kinds and whose choice groups are HTMLPane.ChoiceGroups.
 */
public class HTMLPage extends HTMLDocPlus {

    public HTMLPage() {
        super();
    }

    public HTMLPage(StyleSheet styles) {
        super(styles);
    }

    @Override
    public HTMLPane.ChoiceGroup getChoiceGroup(String name) {
        return (HTMLPane.ChoiceGroup) super.getChoiceGroup(name);
    }

    @Override
    ChoiceGroup newChoiceGroup(String name, HTMLDocument.BlockElement elt) {
        return new HTMLPane.ChoiceGroup(name,elt);
    }

    /**
     * Makes HTMLPages, and views that show their embeds (divs keep HTMLDocPlus' BoxViewPlus,
     * which hides them).
     */
    public static class HTMLPageKit extends HTMLEdKitPlus {
        @Override
        HTMLDocPlus newDocument(StyleSheet ss) {
            return new HTMLPage(ss);
        }
        @Override
        public ViewFactory getViewFactory() {
            return new HTMLFactoryPlus() {
                @Override
                Embed makeEmbed(String embed, String text, AttributeSet attrs) {
                    return com.obroria.tools.ui.Embed.create(embed,text,attrs);
                }
            };
        }
    }
}
