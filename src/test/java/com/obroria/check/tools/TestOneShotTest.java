package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestOneShotTest {
	@Test
	void everyScenarioFiresOnceOnTime() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true));
		try {
			TestOneShot.runForOutput();
			Thread.sleep(1000); // the last scenario fires after runForOutput returns
		} finally {
			System.setOut(out);
		}
		String text = buf.toString();
		System.out.print(text);
		assertEquals(4, text.split("Timer Fired", -1).length - 1);
		assertFalse(text.contains("FAIL"));
	}
}
