package com.obroria.tools.ui;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * A JFileChooser whose "New Folder" action can be turned off.
 */
public class HelpfulFileChooser extends JFileChooser {

    /**
     * Enables or disables the chooser's "New Folder" button and menu item.
     */
    public void setAllowNewDirs(boolean allow) {
        if ( getUI() instanceof BasicFileChooserUI ) {
            ((BasicFileChooserUI) getUI()).getNewFolderAction().setEnabled(allow);
        }
    }
}
