package com.obroria.tools.ui.blox;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BloxTest {

    static JPanel box(int w, int h) {
        JPanel p = new JPanel();
        p.setMinimumSize(new Dimension(10, 10));
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    @Test
    void sectionsShareTheWidth() {
        JPanel a = box(40, 20), b = box(40, 20), c = box(40, 20);
        Blox row = Blox.createHorizontalBlox(Blox.crossSizeFull(true), BloxSection.percent(75), a, BloxSection.percent(25), b);
        row.setSize(400, 50);
        row.doLayout();
        assertEquals(new Rectangle(0, 0, 300, 50), a.getBounds());
        assertEquals(new Rectangle(300, 0, 100, 50), b.getBounds());

        Blox col = Blox.createVerticalBlox(c, Blox.createVerticalStrut(10), Blox.glue());
        assertEquals(new Dimension(40, 30), col.getPreferredSize());
        col.setSize(100, 130);
        col.doLayout();
        assertEquals(new Rectangle(30, 0, 40, 20), c.getBounds());
    }
}
