/*
 * Checks that the hybrid UTF-8 charset is found under each alias, decodes UTF-8 mixed with lone
 * CP1252 bytes through its own reader and a plain InputStreamReader, honours a UTF-16 byte order
 * mark, and keeps incomplete sequences at the end of input.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class HybridUTF8CharsetTest {

	private static String decode(int... bytes) {
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		for (int b : bytes) {
			bb.put((byte) b);
		}
		// flip sets the limit to the bytes written, so decode sees all of them.
		return HybridUTF8Charset.hy8Charset.decode(bb.flip()).toString();
	}

	private static String readAll(Reader r) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = r.read()) >= 0;) {
			sb.append((char) c);
		}
		r.close();
		return sb.toString();
	}

	@Test
	void foundByNameAndReadsBackWithStrayCp1252() throws IOException {
		for (String name : new String[] {"Hybrid-UTF-8", "X-HYBRID-UTF-8", "hybridutf8", "HY-UTF-8", "HYUTF8"}) {
			assertSame(HybridUTF8Charset.hy8Charset, Charset.forName(name), name);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (HybridUTF8Charset.Hy8Writer w = HybridUTF8Charset.hy8Writer(bytes)) {
			w.write("Grüße € \uD83D\uDE00 ");
		}
		// CP1252 curly quotes and euro sign as lone bytes
		bytes.write(new byte[] {(byte) 0x93, 'x', (byte) 0x94, (byte) 0x80});
		String expected = "Grüße € \uD83D\uDE00 \u201Cx\u201D\u20AC";
		assertEquals(expected, readAll(HybridUTF8Charset.hy8Reader(new ByteArrayInputStream(bytes.toByteArray()))));
		// The same text through a standard InputStreamReader shows that the charset's decoder
		// alone handles the stray bytes.
		assertEquals(expected, readAll(new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray()),
				Charset.forName("Hybrid-UTF-8"))));
	}

	@Test
	void decodesUtf16AfterItsByteOrderMark() {
		// FE FF marks big-endian UTF-16, so 00 41 is A.
		assertEquals("A", decode(0xfe, 0xff, 0, 'A'));
	}

	@Test
	void keepsTheLastCharacterAtTheEndOfInput() {
		assertEquals("A\u00C2", decode('A', 0xc3, 0x82));
		// a cut-off sequence gives its lead byte's fallback, and the bytes after it are decoded alone
		assertEquals("A\u00E2\u201A", decode('A', 0xe2, 0x82));
		// EF BB starts a UTF-8 byte order mark but ends early, so each byte comes back as its own
		// character.
		assertEquals("\u00EF\u00BB", decode(0xef, 0xbb));
	}
}
