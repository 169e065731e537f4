/*
 * Round-trips two inputs through each codec and checks that each result equals its input: a
 * 300-byte ramp, and UTF-8 text with a tab, spaces before line ends and CRLFs. manager and
 * printable each encode and then decode, handing the output to report. report compares the bytes
 * and counts tests and failures in static counters, which runForOutput resets first.
 * Quoted-printable runs once per input, under a CRLF treatment set on PrintableEncodings' shared
 * static setting, which is put back afterwards.
 */
package com.obroria.check.tools.encoding;

import com.obroria.tools.ByteBufferManager;
import com.obroria.tools.encoding.PrintableEncodings;
import com.obroria.tools.encoding.PrintableEncodings.CRLFoption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Check program of the encodings: round trips through each codec of ByteBufferManager and
 * through PrintableEncodings' base64, uuencode and quoted-printable, printing each result.
 */
public class TestEncodingManager {

	/**
	 * Shared by every round trip of one run and read by the closing summary line.
	 */
	static int nTests = 0;
	static int nFail = 0;

	static void report(String name, byte[] data, byte[] back) {
		nTests++;
		boolean ok = Arrays.equals(data, back);
		if (!ok)
			nFail++;
		System.out.println(name + ", " + data.length + " bytes: " + (ok ? "OKAY" : "*** FAILED"));
	}

	static void manager(String name, byte[] data, Consumer<ByteBufferManager> encode,
			Consumer<ByteBufferManager> decode) {
		// Encode and decode both act on this one manager, so decode works on encode's output and
		// toBytes gives the final contents.
		ByteBufferManager bbm = new ByteBufferManager(data);
		encode.accept(bbm);
		decode.accept(bbm);
		report("ByteBufferManager " + name, data, bbm.toBytes());
	}

	static void printable(String name, byte[] data, UnaryOperator<ByteBuffer> encode,
			UnaryOperator<ByteBuffer> decode) {
		ByteBuffer back = decode.apply(encode.apply(ByteBuffer.wrap(data)));
		// Only the bytes between the decoded buffer's position and limit are compared.
		byte[] bytes = new byte[back.remaining()];
		back.get(bytes);
		report("PrintableEncodings " + name, data, bytes);
	}

	public static void runForOutput() {
		// Reset so that a second call reports only its own round trips.
		nTests = 0;
		nFail = 0;
		byte[] binary = new byte[300];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) i;
		byte[] text = "Grüße = \tdes Tages\r\nzweite Zeile \r\n".getBytes(StandardCharsets.UTF_8);

		for (byte[] data : new byte[][] { binary, text }) {
			manager("base64", data, ByteBufferManager::encodeBase64, ByteBufferManager::decodeBase64);
			manager("uuencode", data, b -> b.uuencode("test.bin"), ByteBufferManager::uudecode);
			manager("deflate", data, ByteBufferManager::deflate, ByteBufferManager::inflate);
			manager("zlib", data, b -> b.zlibEncode(ByteBufferManager.BEST_COMPRESSION),
					ByteBufferManager::zlibDecode);
			manager("gzip", data, ByteBufferManager::gzipEncode, ByteBufferManager::gzipDecode);
			printable("base64", data, PrintableEncodings::encodeBase64,
					PrintableEncodings::decodeBase64);
			printable("uuencode", data, b -> PrintableEncodings.uuencode(b, "644", "test.bin"),
					PrintableEncodings::uudecode);
		}
		// The treatment is static state, so it is saved here and restored after both
		// quoted-printable runs.
		CRLFoption before = PrintableEncodings.getCrlfTreatment();
		PrintableEncodings.setCrlfTreatment(CRLFoption.BINARY);
		printable("quoted-printable (binary)", binary, PrintableEncodings::encodeQuotedPrintable,
				PrintableEncodings::decodeQuotedPrintable);
		PrintableEncodings.setCrlfTreatment(CRLFoption.CRLFTEXT);
		printable("quoted-printable (CRLF text)", text, PrintableEncodings::encodeQuotedPrintable,
				PrintableEncodings::decodeQuotedPrintable);
		PrintableEncodings.setCrlfTreatment(before);

		System.out.println("Ran " + nTests + " round trips, " + nFail + " failed");
	}

	public static void main(String[] args) {
		runForOutput();
	}

}
