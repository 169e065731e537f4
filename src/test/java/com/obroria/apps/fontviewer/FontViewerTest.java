package com.obroria.apps.fontviewer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job P1: a category set for a font is saved to ~/FontViewer/fontcategories.txt and read back on the next start. */
class FontViewerTest {

    @Test
    void categorySavedAndReloaded() throws Exception {
        File saved = new File(System.getProperty("user.home"), "FontViewer/" + FontViewer.CATS_FILE);
        saved.delete();
        FontViewer viewer = FontViewer.create();
        viewer.loadInitialCategories();
        assertNull(viewer.setSaveFile(FontViewer.DEFAULT_CATSMAP));
        viewer.getMainTable().getModel().setValueAt("body text", 0, viewer.catColIndex);
        assertTrue(viewer.closePanel());

        String font = FontViewer.FONT_LIST[0].getFontName();
        String style = (String) viewer.getMainTable().getModel().getValueAt(0, viewer.styleColIndex);
        assertTrue(Files.readAllLines(saved.toPath()).contains(font + " : " + style + ";body text"));

        FontViewer next = FontViewer.create();
        next.loadInitialCategories();
        assertEquals("body text", next.getMainTable().getModel().getValueAt(0, next.catColIndex));
    }
}
