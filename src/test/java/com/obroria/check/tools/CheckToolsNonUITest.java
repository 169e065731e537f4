/*
 * Runs the non-UI tool checks and looks only at the last SUMMARY block of their output. The
 * Message check must report exactly one error, and each of six groups must report a nonzero test
 * count with no errors.
 */
package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.Stdout;

import java.awt.Window;
import org.junit.jupiter.api.Test;

class CheckToolsNonUITest {

	@Test
	void runsToItsSummaryWithNoErrors() throws Exception {
		String summary = Stdout.of(() -> CheckToolsNonUI.runForOutput());
		summary = summary.substring(summary.lastIndexOf("SUMMARY"));
		// the Message check's expected text holds the Windows wording of the missing-file message
		assertTrue(summary.contains("Ran a test of Message with 1 error "), summary);
		for (String group : new String[] { "Assets", "HybridUTF8", "StringScanner", "SSNumber", "SSColor", "IOUtils" })
			assertTrue(summary.matches("(?s).*Ran [1-9][0-9]* tests of " + group + " with no errors.*"), group + ":\n" + summary);
		Thread.sleep(1000);
		for (Window w : Window.getWindows())
			w.dispose();
	}
}
