package com.obroria.tools.ui;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * A JFileChooser whose "New Folder" action can be turned off.
 */
public class HelpfulFileChooser extends JFileChooser {
    // false until setAllowNewDirs(false): JFileChooser's constructor calls updateUI before the
    // fields are set
    private boolean noNewDirs;

    /**
     * Enables or disables the chooser's "New Folder" button and menu item; a new look and feel
     * keeps the setting.
     */
    public void setAllowNewDirs(boolean allow) {
        noNewDirs = ! allow;
        if ( getUI() instanceof BasicFileChooserUI ) {
            ((BasicFileChooserUI) getUI()).getNewFolderAction().setEnabled(allow);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if ( noNewDirs ) setAllowNewDirs(false);
    }
}
