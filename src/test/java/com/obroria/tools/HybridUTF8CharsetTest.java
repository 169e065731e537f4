package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class HybridUTF8CharsetTest {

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
		assertEquals(expected, readAll(new InputStreamReader(new ByteArrayInputStream(bytes.toByteArray()),
				Charset.forName("Hybrid-UTF-8"))));
	}
}
