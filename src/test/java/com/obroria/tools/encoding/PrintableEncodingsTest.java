package com.obroria.tools.encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.obroria.tools.encoding.PrintableEncodings.CRLFoption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;

class PrintableEncodingsTest {

	static byte[] bytes(ByteBuffer bb) {
		byte[] b = new byte[bb.remaining()];
		bb.get(b);
		return b;
	}

	static void roundTrip(byte[] data, UnaryOperator<ByteBuffer> encode, UnaryOperator<ByteBuffer> decode) {
		assertArrayEquals(data, bytes(decode.apply(encode.apply(ByteBuffer.wrap(data)))));
	}

	@Test
	void base64UuencodeAndQuotedPrintableRoundTrip() {
		byte[] binary = new byte[300];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) i;
		byte[] text = "Grüße = \tdes Tages\r\nzweite Zeile \r\n".getBytes(StandardCharsets.UTF_8);
		for (int n : new int[] { 0, 1, 2, 3, 45, 46, 57, 58, 300 }) {
			byte[] data = java.util.Arrays.copyOf(binary, n);
			roundTrip(data, PrintableEncodings::encodeBase64, PrintableEncodings::decodeBase64);
			roundTrip(data, b -> PrintableEncodings.uuencode(b, "644", "x.bin"), PrintableEncodings::uudecode);
		}
		try {
			PrintableEncodings.setCrlfTreatment(CRLFoption.BINARY);
			roundTrip(binary, PrintableEncodings::encodeQuotedPrintable, PrintableEncodings::decodeQuotedPrintable);
			PrintableEncodings.setCrlfTreatment(CRLFoption.CRLFTEXT);
			roundTrip(text, PrintableEncodings::encodeQuotedPrintable, PrintableEncodings::decodeQuotedPrintable);
			PrintableEncodings.setCrlfTreatment(CRLFoption.LFTEXT);
			byte[] lfText = "one line\nand = two\n".getBytes(StandardCharsets.UTF_8);
			roundTrip(lfText, PrintableEncodings::encodeQuotedPrintable, PrintableEncodings::decodeQuotedPrintable);
		} finally {
			PrintableEncodings.setCrlfTreatment(CRLFoption.LFTEXT);
		}
	}
}
