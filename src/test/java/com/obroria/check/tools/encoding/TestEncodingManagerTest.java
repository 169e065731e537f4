/*
 * Checks the encodings: every round trip in the manager's run succeeds, and quoted-printable
 * decoding in CRLF text mode turns each bare CR into a CRLF.
 */
package com.obroria.check.tools.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.Stdout;
import com.obroria.tools.encoding.PrintableEncodings;
import com.obroria.tools.encoding.PrintableEncodings.CRLFoption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TestEncodingManagerTest {

	@Test
	void everyRoundTripComesBack() throws Exception {
		String out = Stdout.of(() -> TestEncodingManager.runForOutput());
		// The trailing \R means the summary must be the last line of the output.
		assertTrue(out.matches("(?s).*Ran [1-9]\\d* round trips, 0 failed\\R"), out);
	}

	/** in CRLF text mode each bare CR becomes a CRLF line break */
	@Test
	void crlfTextDecodesBareCrs() {
		// The CRLF treatment is shared static state, so the old value is saved here and restored
		// in finally for the tests that follow.
		CRLFoption before = PrintableEncodings.getCrlfTreatment();
		PrintableEncodings.setCrlfTreatment(CRLFoption.CRLFTEXT);
		try {
			ByteBuffer back = PrintableEncodings.decodeQuotedPrintable(
					ByteBuffer.wrap("a\rb\rc".getBytes(StandardCharsets.US_ASCII)));
			assertEquals("a\r\nb\r\nc", StandardCharsets.US_ASCII.decode(back).toString());
		} finally {
			PrintableEncodings.setCrlfTreatment(before);
		}
	}
}
