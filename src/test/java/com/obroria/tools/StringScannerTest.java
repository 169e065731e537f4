package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringScannerTest {

	@Test
	void selfTestPrintsSuccess() throws Exception {
		String out = Stdout.of(() -> StringScanner.main(new String[0]));
		assertTrue(out.contains("SUCCESS"), out);
	}
}
