/*
 * Boots a titled menu application that lists tool test and demo classes by fully qualified name,
 * registering each with addDemo before showMenu is called to display the menu.
 */
package com.obroria.check.tools;

import com.obroria.tools.RunDemos;

public class ToolsTestMenu extends RunDemos {

	/**
	 * boot a menu application
	 * 
	 * @see RunDemos
	 */
	public static void main(String[] args) {
		ToolsTestMenu demo = new ToolsTestMenu();

		demo.setTitle("Menu - Tools Tests");
		// Each entry is a plain string, so the compiler does not check that a misspelled or moved
		// class name exists.
		demo.addDemo("com.obroria.check.tools.CheckLocators");
		demo.addDemo("com.obroria.check.tools.ui.CheckUI");

		demo.addDemo("com.obroria.check.tools.geomaps.PixGridDemo");

		demo.addDemo("com.obroria.check.tools.TestOneShot");
		demo.addDemo("com.obroria.check.tools.CheckToolsNonUI");

		demo.addDemo("com.obroria.check.tools.ui.CheckProperties");

		demo.addDemo("com.obroria.check.tools.debug.CheckDebug");

		demo.addDemo("com.obroria.check.tools.encoding.TestEncodingManager");

		demo.addDemo("com.obroria.check.tools.ui.TestDateParser");
		demo.addDemo("com.obroria.check.tools.ui.TryHTMLPane");

		demo.showMenu();
	}

}
