/*
 * Checks the color-conversion output: all 41 listed colors succeed, and some line starting with
 * EQUAL holds three tab-separated numbers.
 */
package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.Stdout;

import org.junit.jupiter.api.Test;

class TestColorConversionsTest {

	@Test
	void printsItsTablesFromTheColorList() throws Exception {
		String text = Stdout.of(() -> TestColorConversions.runForOutput());
		assertTrue(text.contains("tested 41 colors with 41 successes"), text);
		assertTrue(text.matches("(?s).*\\nEQUAL   \\t[0-9]+  \\t[0-9]+  \\t[0-9]+\\n.*"), text);
	}
}
