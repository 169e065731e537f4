package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StringScannerTest {

	@Test
	void selfTestPrintsSuccess() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(buf, true));
		try {
			StringScanner.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().contains("SUCCESS"), buf.toString());
	}
}
