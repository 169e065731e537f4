/*
 * Checks StringScanner's self-test and that its searches stay within the selection.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringScannerTest {

	@Test
	void selfTestPrintsSuccess() throws Exception {
		String out = Stdout.of(() -> StringScanner.main(new String[0]));
		assertTrue(out.contains("SUCCESS"), out);
	}

	@Test
	void searchesMatchExactlyWithinTheSelection() {
		assertTrue(new StringScanner("abc").base().startMatch("abc").found());
		// The selection abca holds bc only at 1; the later bc at 4 lies outside it.
		assertEquals(1, new StringScanner("abcabc").selectN(4).findLast("bc").position());
		assertFalse(new StringScanner("abcabc").nextN(4).selectN(2).endMatch("cab").found());
		assertEquals("bc", new StringScanner("abcabc").selectN(3).findInside("bc").toString());
	}

	@Test
	void quotedStringEndsAfterAnEscapedBackslash() {
		// The backslash pair is one escaped backslash, so the quote after it closes the string
		// before "b".
		assertEquals("\"a\\\\\"", new StringScanner("\"a\\\\\" \"b\"").quotedString().toString());
	}
}
