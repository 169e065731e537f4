package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.obroria.tools.SSNumber.NumberSource;

class SSNumberTest {

	/** Parses text and checks source, significant chars, byte size and value. */
	private static SSNumber check(String text, NumberSource src, int sig, int size, double value) {
		SSNumber n = SSNumber.parseNumber(new StringScanner(text));
		assertNull(n.getError(), text);
		assertEquals(src, n.getSource(), text);
		assertEquals(sig, n.getSigChars(), text);
		assertEquals(size, n.getByteSize(), text);
		assertEquals(value, n.doubleValue(), 0.0, text);
		return n;
	}

	@Test
	void rules() {
		// integer
		check("0", NumberSource.INTEGER, 1, 4, 0);
		check("1234567890", NumberSource.INTEGER, 10, 4, 1234567890.);
		check("2147483648", NumberSource.INTEGER, 10, 8, 2147483648.);
		check("9223372036854775807L", NumberSource.INTEGER, 19, 8, Long.MAX_VALUE);
		// hex and octal
		check("0xabfek", NumberSource.HEX, 4, 4, 0xabfe);
		assertEquals(-1, check("0xFFFFFFFF", NumberSource.HEX, 8, 4, 0xFFFFFFFFL).intValue());
		assertEquals(Long.MIN_VALUE, check("0x8000000000000000", NumberSource.HEX, 16, 8, Long.MIN_VALUE).longValue());
		check("033", NumberSource.OCTAL, 2, 4, 27);
		check("037777777777", NumberSource.OCTAL, 11, 4, 0xFFFFFFFFL);
		// floating point
		check("1.00000", NumberSource.FP, 1, 8, 1);
		check("5e-001g", NumberSource.FP, 1, 8, .5);
		check(".2147483647", NumberSource.FP, 10, 8, .2147483647);
		check("2147483647.2147483647", NumberSource.FP, 15, 8, 2147483647.2147483647);
		check("2147483647e", NumberSource.FP, 10, 8, 2147483647.);
		check("Infinity0a", NumberSource.FP, 1, 8, Double.POSITIVE_INFINITY);
		assertEquals(Double.NaN, SSNumber.parseNumber(new StringScanner("NaNa")).doubleValue());
		// char
		check("'\\n'", NumberSource.CHAR, 1, 2, '\n');
		check("'\\u0061'", NumberSource.CHAR, 1, 2, 'a');
		// errors, each leaving an empty selection where it started
		for (String bad : new String[] {"", "-", "-Infinityaa", ".e25", "0x", "'", "''", "'\\q'", "'\\7", "09",
				"9223372036854775809.", "9223372036854775808L", "0x10000000000000000"}) {
			StringScanner ss = new StringScanner(bad);
			SSNumber n = SSNumber.parseNumber(ss);
			assertNotNull(n.getError(), bad);
			assertEquals(NumberSource.ERROR, n.getSource(), bad);
			assertEquals(0, ss.position(), bad);
			assertEquals(0, ss.length(), bad);
		}
		// selection after parse: the literal with its suffix, then what follows
		StringScanner ss = new StringScanner("x 0x1FL*50% -323e-13");
		ss.find("0").start();
		assertNull(ss.number().numberValue().getError());
		assertEquals("0x1FL", ss.toString());
		assertEquals('*', ss.nextChar());
		ss.find("-").start();
		assertEquals(NumberSource.ERROR, ss.number().numberValue().getSource());
		assertEquals("", ss.toString());
		assertEquals('-', ss.nextChar());
	}
}
