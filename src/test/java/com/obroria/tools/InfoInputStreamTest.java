package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.IOUtils.InfoInputStream;
import com.obroria.tools.IOUtils.InfoInputStream.Kind;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import org.junit.jupiter.api.Test;

class InfoInputStreamTest {

	static InfoInputStream open(String locator, Kind kind, boolean hasBase, File saveDest) throws Exception {
		InfoInputStream in = IOUtils.getInputStream(IOUtils.class, locator);
		assertEquals(kind, in.getType(), locator);
		assertEquals(hasBase, in.getBaseURL() != null, locator);
		assertEquals(saveDest, in.getSaveDest(), locator);
		return in;
	}

	@Test
	void eachKindTellsItsSourceAndSaveDestination() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/page.txt", ex -> {
			ex.sendResponseHeaders(200, 5);
			ex.getResponseBody().write("page\n".getBytes());
			ex.close();
		});
		site.start();
		try {
			assertEquals("hi\n", IOUtils.readWholeFile(open("data:text/plain,hi", Kind.Data, false, null)));
			open("resource:/com/obroria/tools/testasset.txt", Kind.Resource, true, null);
			URL page = new URL("http://site.example:" + site.getAddress().getPort() + "/page.txt");
			assertEquals(page, open(page.toString(), Kind.HTTP, true, null).getBaseURL());
			open("asset:com.obroria.tools/testasset.txt", Kind.Asset, true,
					new File(IOUtils.getDIR_HOME(), ".obroria/assets/com.obroria.tools/testasset.txt"));

			File text = new File("testfiles/testasset.txt");
			InfoInputStream in = open(text.getPath(), Kind.File, true, text);
			assertEquals(text.toURI().toURL(), in.getBaseURL());
			assertEquals("testasset.txt", in.getFileName());
			assertTrue(in.isText());
			assertEquals(IOUtils.readWholeFile(text), IOUtils.readWholeFile(in), "isText leaves the bytes to read");
			assertFalse(open("testfiles/favicon.ico", Kind.File, true, new File("testfiles/favicon.ico")).isText());
			File inClasses = new File(IOUtils.jarDir(IOUtils.class), "com/obroria/tools/testasset.txt");
			open("jardir:com/obroria/tools/testasset.txt", Kind.JarDir, true, inClasses);

			for (String missing : new String[] { "testfiles/nosuch", "resource:/nosuch", "asset:com.obroria.tools/nosuch",
					"asset:nopackage", "http://site.example:" + site.getAddress().getPort() + "/nosuch" })
				assertNull(IOUtils.getInputStream(null, missing), missing);
		} finally {
			site.stop(0);
		}
	}
}
