package com.obroria.check.tools.encoding;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.Stdout;

import org.junit.jupiter.api.Test;

class TestEncodingManagerTest {

	@Test
	void everyRoundTripComesBack() throws Exception {
		String out = Stdout.of(() -> TestEncodingManager.runForOutput());
		assertTrue(out.matches("(?s).*Ran [1-9]\\d* round trips, 0 failed\\R"), out);
	}
}
