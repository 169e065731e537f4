package com.obroria.apps.fontviewer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Category data: a category set for a font is saved in the categories file and read back at the next start. */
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

        String line = FontViewer.FONT_LIST[0].getFontName() + " : "
                + viewer.getMainTable().getModel().getValueAt(0, viewer.styleColIndex) + ";body text";
        assertTrue(Files.readAllLines(saved.toPath()).contains(line));
        // Save as: a second, new destination receives the whole map at once.
        File second = new File(saved.getParentFile(), "second.txt");
        second.delete();
        assertNull(viewer.setSaveFile(second.getPath()));
        assertTrue(Files.readAllLines(second.toPath()).contains(line));

        FontViewer next = FontViewer.create();
        next.loadInitialCategories();
        assertEquals("body text", next.getMainTable().getModel().getValueAt(0, next.catColIndex));

    }

    /** An edit started from the keyboard (no mouse click to skip) keeps the typed text in order. */
    @Test
    void keyboardStartedEditKeepsTypedText() throws Exception {
        FontViewer viewer = FontViewer.create();
        FontViewer.FontsTable table = viewer.getMainTable();
        JFrame frame = viewer.wrapWithJFrame(); // key events reach only a showing editor
        int col = table.convertColumnIndexToView(viewer.catColIndex);
        SwingUtilities.invokeAndWait(() -> {
            frame.pack();
            frame.setVisible(true);
            assertTrue(table.editCellAt(0, col, new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED)));
            Component editor = table.getEditorComponent();
            for (char c : "xyz".toCharArray()) {
                editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            table.finishEditing();
            frame.dispose();
        });
        assertEquals("xyz", table.getValueAt(0, col));
    }

    /** Sorting by sample width measures the sample text now shown, not the one measured first. */
    @Test
    void sampleWidthFollowsEditedSample() throws Exception {
        FontViewer viewer = FontViewer.create();
        FontViewer.FontsTable.SampleFont font = (FontViewer.FontsTable.SampleFont) viewer.getMainTable().getModel().getValueAt(0, viewer.sampleColIndex);
        viewer.sampleEditor.setText("i");
        int narrow = font.getWidth();
        viewer.sampleEditor.setText("WWWWWWWWWW");
        viewer.sampleEditor.postActionEvent();
        assertTrue(font.getWidth() > narrow);
    }
}
