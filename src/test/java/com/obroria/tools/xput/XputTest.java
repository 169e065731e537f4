/*
 * Exercises Xput.open with file, data, http, class-name and mailto addresses and an unknown
 * prefix, using local servers. A loopback HttpServer on port 80 is started once for all tests.
 * Paths ending in .zip get a 22-byte application/zip body, and all other paths get a fixed HTML
 * page. A one-connection SMTP responder on port 25 records the mailto dialogue. The last test runs
 * the program's Test main and checks the headers it prints for a zip download.
 */
package com.obroria.tools.xput;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.Stdout;
import com.obroria.tools.xput.Xput.Flags;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each scheme through Xput.open; site.example, files.example and SMTP.google.com are 127.0.0.1 (hosts file). */
class XputTest {
	/**
	 * The HttpServer is shared by every test, created in serve and stopped in stop.
	 */
	static HttpServer http;

	@BeforeAll
	static void serve() throws IOException {
		// A backlog of 0 lets the system pick its default queue length.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		http.createContext("/", ex -> {
			boolean zip = ex.getRequestURI().getPath().endsWith(".zip");
			// ISO_8859_1 turns each char into one byte, so the zip body is 4 + 18 = 22 bytes.
			byte[] body = (zip ? "PK\5\6" + "\0".repeat(18) : "<html>site.example</html>").getBytes(ISO_8859_1);
			ex.getResponseHeaders().add("Content-Type", zip ? "application/zip" : "text/html");
			// Passing the exact length makes the reply carry a Content-Length instead of chunking.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
	}

	@AfterAll
	static void stop() {
		http.stop(0);
	}

	@Test
	void file() throws Exception {
		Xput.open("file:target/xput-test.txt").write("written by FileXput");
		assertEquals("written by FileXput", Xput.open("file:target/xput-test.txt", EnumSet.of(Flags.FORREAD)).read());
		// the text waits in the writer until close, which finds the device full
		assertThrows(XputException.class, () -> new FileXput(new File("/dev/full"), EnumSet.noneOf(Flags.class)).write("x"));
	}

	@Test
	void unknownPrefix() {
		assertThrows(XputException.class, () -> Xput.open("nosuch:thing", EnumSet.of(Flags.FORREAD)));
	}

	@Test
	void data() throws Exception {
		assertArrayEquals("Hello".getBytes(ISO_8859_1), (byte[]) Xput.open("data:text/plain;base64,SGVsbG8=").read());
		// The é inside the base64 text is skipped, since the decoded bytes still spell Hello.
		assertArrayEquals("Hello".getBytes(ISO_8859_1), (byte[]) Xput.open("data:text/plain;base64,SGVs\u00e9bG8=").read());
	}

	@Test
	void dataStreamAndEncoding() throws Exception {
		DataXput.MIMEType octets = new DataXput.MIMEType();
		assertArrayEquals("Hello".getBytes(ISO_8859_1), (byte[]) octets.convert(new ByteArrayInputStream("Hello".getBytes(ISO_8859_1)), null));
		// An empty stream yields an empty array, not null.
		assertArrayEquals(new byte[0], (byte[]) octets.convert(new ByteArrayInputStream(new byte[0]), null));
		// 55 bytes end in a padded group that fills the 76-char line
		assertEquals(76, DataXput.encodeBase64(new byte[55]).length);
	}

	@Test
	void http() throws Exception {
		assertEquals("<html>site.example</html>", Xput.open("http://site.example/", EnumSet.of(Flags.FORREAD)).read());
	}

	@Test
	void className() throws Exception {
		// A bare class name works without a prefix, and read returns the Class object itself.
		assertSame(Xput.class, Xput.open("com.obroria.tools.xput.Xput").read());
		assertSame(String.class, Xput.open("class:java.lang.String").read());
	}

	@Test
	void mailto() throws Exception {
		try (ServerSocket ss = new ServerSocket(25, 1, InetAddress.getLoopbackAddress())) {
			// The server runs on another thread so it can answer while write drives the dialogue
			// here.
			CompletableFuture<String> got = CompletableFuture.supplyAsync(() -> smtp(ss));
			Xput.open("mailto:a@b.example").write("Hello by mail");
			// The 10-second limit makes a stalled dialogue fail the test instead of hanging it.
			String session = got.get(10, TimeUnit.SECONDS);
			assertTrue(session.contains("RCPT TO:<a@b.example>\n"), session);
			assertTrue(session.contains("\nTo: <a@b.example>\nSubject: from wHim\n"), session);
			assertTrue(session.contains("\n\nHello by mail\n.\nQUIT\n"), session);
		}
	}

	/** A minimal SMTP server: answers every command, returns all lines received. */
	static String smtp(ServerSocket ss) {
		// Only one connection is accepted; the loop ends when the client closes it.
		try (Socket s = ss.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
			Writer out = new OutputStreamWriter(s.getOutputStream(), ISO_8859_1);
			StringBuilder session = new StringBuilder();
			boolean inData = false;
			out.write("220 ready\r\n");
			out.flush();
			// readLine drops the CR LF, so the recorded session uses plain newlines.
			for (String line; (line = in.readLine()) != null; ) {
				session.append(line).append('\n');
				// Message lines after DATA get no reply until the lone "." ends the message.
				if (inData && !line.equals("."))
					continue;
				inData = line.equals("DATA");
				// The server replies 354 after DATA, 221 after QUIT, and 250 after every other
				// command, including the closing ".".
				out.write(inData ? "354 go on\r\n" : line.equals("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
				out.flush();
			}
			return session.toString();
		} catch (IOException ex) {
			// supplyAsync cannot throw checked exceptions, and got.get then reports the failure as
			// an ExecutionException.
			throw new UncheckedIOException(ex);
		}
	}

	@Test
	void testMainPrintsHeaders() throws Exception {
		// Lower-casing lets the header check match however the header name is capitalised.
		String out = Stdout.of(() -> com.obroria.tools.Test.main(new String[0])).toLowerCase();
		assertTrue(out.contains("content-type = [application/zip]") && out.contains("test.zip --> application/zip"), out);
	}
}
