/*
 * Checks how IOUtils.fetchFromLocator picks the kind of object it returns: first by a served
 * Content-Type, then by the extension, then by the type of its third argument, then by the bytes
 * themselves, giving null when nothing fits.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import org.junit.jupiter.api.Test;

class FetchFromLocatorTest {

	/**
	 * A null contentType leaves the header unset, so the later rules decide.
	 */
	static void serve(HttpServer site, String path, String contentType, byte[] body) {
		site.createContext(path, ex -> {
			if (contentType != null)
				ex.getResponseHeaders().set("Content-Type", contentType);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	@Test
	void parserByContentTypeThenExtensionThenSampleThenSniffing() throws Exception {
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		byte[] png = IOUtils.class.getResourceAsStream("/com/obroria/tools/ui/images/newFolder.png").readAllBytes();
		byte[] html = "<html><body>x</body></html>".getBytes();
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve(site, "/typed.txt", "text/html; charset=UTF-8", html);
		serve(site, "/pic.bmp", null, bmp.toByteArray());
		serve(site, "/noext", null, png);
		serve(site, "/words", null, "just words".getBytes());
		site.start();
		String base = "http://site.example:" + site.getAddress().getPort();
		try {
			// The text/html type wins over the .txt extension and the byte argument.
			assertTrue(IOUtils.fetchFromLocator(null, base + "/typed.txt", (byte) 1) instanceof JEditorPane);
			assertTrue(IOUtils.fetchFromLocator(null, base + "/pic.bmp", "") instanceof BufferedImage);
			// With no type and no extension, the byte argument asks for raw bytes, though they
			// hold a PNG.
			assertTrue(IOUtils.fetchFromLocator(null, base + "/noext", (byte) 1) instanceof byte[]);
			// With a null third argument, the PNG is recognized from its bytes.
			assertTrue(IOUtils.fetchFromLocator(null, base + "/noext", null) instanceof BufferedImage);
			assertNull(IOUtils.fetchFromLocator(null, base + "/words", null));
			// A data URL's text/plain type gives its text as a String, though the text looks like
			// HTML.
			assertEquals("<html>", IOUtils.fetchFromLocator(null, "data:text/plain,<html>", null));
			assertTrue(IOUtils.fetchFromLocator(null, "testfiles/favicon.ico", (byte) 1) instanceof byte[]);
			assertNull(IOUtils.fetchFromLocator(null, "testfiles/nosuch", ""));
		} finally {
			site.stop(0);
		}
	}
}
