package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class TestColorConversionsTest {

	@Test
	void printsItsTablesFromTheColorList() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			TestColorConversions.runForOutput();
		} finally {
			System.setOut(out);
		}
		String text = captured.toString();
		assertTrue(text.contains("tested 41 colors with 41 successes"), text);
		assertTrue(text.matches("(?s).*\\nEQUAL   \\t[0-9]+  \\t[0-9]+  \\t[0-9]+\\n.*"), text);
	}
}
