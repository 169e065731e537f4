package com.obroria.check.tools.encoding;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestEncodingManagerTest {

	@Test
	void everyRoundTripComesBack() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TestEncodingManager.runForOutput();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().matches("(?s).*Ran [1-9]\\d* round trips, 0 failed\\R"), out.toString());
	}
}
