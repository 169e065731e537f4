/*
 * Checks the debug tools: the panel tree names three components by class and label, exactly one
 * mouse move and the click at 30,10 are logged, and a label with neither text nor icon gets a
 * numbered name.
 */
package com.obroria.check.tools.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.Stdout;
import com.obroria.tools.debug.ObjectName;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class CheckDebugTest {

	@Test
	void namesThePanelsComponentsAndLogsOneMoveAndTheClick() throws Exception {
		String out = Stdout.of(() -> CheckDebug.runForOutput());
		for (String name : new String[] { "JButton-\"OK\"", "JLabel-\"ab\"", "JButton-\"icon only\"" })
			assertTrue(out.contains("panel tree:    javax.swing." + name + " "), name + ":\n" + out);
		assertEquals(1, out.split("log MOUSE_MOVED", -1).length - 1, out);
		assertTrue(out.contains("log MOUSE_CLICKED<30,10>"), out);
	}

	/** a label with neither text nor icon gets a default name */
	@Test
	void namesAnEmptyLabel() {
		String name = ObjectName.component(new JLabel());
		// The name is the class, a dash, digits, then the size in parentheses, here 0x0.
		assertTrue(name.matches("javax\\.swing\\.JLabel-\\d+ \\(0x0\\)"), name);
	}
}
