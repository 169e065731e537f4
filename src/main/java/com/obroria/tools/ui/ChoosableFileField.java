package com.obroria.tools.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;

/**
 * A file name field with a Browse button, outside a page: HTMLDocPlus.EmbedFilename's field,
 * button and chooser.
 */
public class ChoosableFileField extends JPanel {

    final HTMLDocPlus.EmbedFilename embed = HTMLDocPlus.EmbedFilename.create(null,SimpleAttributeSet.EMPTY);

    /**
     * @param selectionMode JFileChooser.FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES
     */
    public static ChoosableFileField create(String startDir, int columns, int selectionMode) {
        ChoosableFileField cff = new ChoosableFileField();
        cff.embed.getFileChooser().setCurrentDirectory(new File(startDir));
        cff.embed.getFileChooser().setFileSelectionMode(selectionMode);
        cff.embed.getField().setColumns(columns);
        cff.setMaximumSize(new Dimension(Integer.MAX_VALUE,cff.getPreferredSize().height));
        return cff;
    }

    private ChoosableFileField() {
        super(new BorderLayout());
        add(embed.getComponent());
    }

    public HelpfulFileChooser getChooser() {
        return embed.getFileChooser();
    }

    /**
     * The listener hears of a name chosen in the dialog, typed and entered, or changed before
     * the field loses the focus.
     */
    public void addActionListener(ActionListener al) {
        embed.addActionListener(al);
    }

    /** @return the named file, or null when the field is empty */
    public File getFile() {
        String name = embed.getFilename();
        return name.isEmpty() ? null : new File(name);
    }

    /** A red border shows that the named file does not exist. */
    public void adjustBorder() {
        File f = getFile();
        JTextField field = embed.getField();
        field.setBorder(f == null || f.exists() ? UIManager.getBorder("TextField.border")
                        : BorderFactory.createLineBorder(Color.RED,2));
    }
}
