/*
 * Checks the Blox layout. Percent sections split a horizontal row's width. A vertical column sums
 * its children's preferred heights and centres a narrower panel. A right-to-left BloxLayout places
 * later children to the left. Percent sections summing to 100 keep the preferred width finite.
 */
package com.obroria.tools.ui.blox;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BloxTest {

    /**
     * Each box may shrink to 10x10 but prefers w by h.
     */
    static JPanel box(int w, int h) {
        JPanel p = new JPanel();
        p.setMinimumSize(new Dimension(10, 10));
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    @Test
    void sectionsShareTheWidth() {
        JPanel a = box(40, 20), b = box(40, 20), c = box(40, 20);
        // With a width of 400, 75% gives 300 and 25% gives 100, and crossSizeFull(true) stretches
        // both panels to the full 50 height.
        Blox row = Blox.createHorizontalBlox(Blox.crossSizeFull(true), BloxSection.percent(75), a, BloxSection.percent(25), b);
        row.setSize(400, 50);
        row.doLayout();
        assertEquals(new Rectangle(0, 0, 300, 50), a.getBounds());
        assertEquals(new Rectangle(300, 0, 100, 50), b.getBounds());

        Blox col = Blox.createVerticalBlox(c, Blox.createVerticalStrut(10), Blox.glue());
        // Height 30 is 20 for c plus the 10 strut, with the glue adding nothing; the width is c's
        // 40.
        assertEquals(new Dimension(40, 30), col.getPreferredSize());
        col.setSize(100, 130);
        col.doLayout();
        // c keeps its preferred 40 width and is centred at (100 - 40) / 2 = 30, with the extra
        // height left below it.
        assertEquals(new Rectangle(30, 0, 40, 20), c.getBounds());
    }

    /** A right-to-left layout keeps its direction; percents of 100 or more leave a finite preferred size. */
    @Test
    void directionAndFullPercents() {
        JPanel a = box(40, 20), b = box(40, 20), c = box(40, 20);
        JPanel rtl = new JPanel();
        rtl.setLayout(new BloxLayout(rtl, false, true));
        rtl.add(a);
        rtl.add(b);
        rtl.setSize(80, 20);
        rtl.doLayout();
        // The 80 width exactly fits both 40-wide boxes, and b, added second, ends up at x 0.
        assertEquals(0, b.getX());
        assertEquals(40, a.getX());

        Blox row = Blox.createHorizontalBlox(c, BloxSection.percent(50), box(40, 20), BloxSection.percent(50), box(40, 20));
        // The expected 40 is a single box's width, so the two 50% sections add no unbounded width.
        assertEquals(40, row.getPreferredSize().width);
    }
}
