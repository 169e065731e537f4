package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

class AssetsTest {

	@Test
	void lookupOrderRetainedThenBuildThenWeb() throws Exception {
		// assets.example (hosts file) on a local port: every name is there
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/web/", ex -> {
			byte[] body = ("web " + ex.getRequestURI().getPath() + "\n").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		web.start();
		AssetsImpl.Locations locs = new AssetsImpl.Locations("com.obroria.tools", Assets.class,
				"http://assets.example:" + web.getAddress().getPort() + "/web");
		File retained = AssetsImpl.getRetentionFile(locs, "testasset.txt");
		assumeFalse(retained.exists(), "a retained testasset.txt of the user's is left alone");
		try {
			assertEquals(IOUtils.readWholeFile("testfiles/testasset.txt"), AssetsImpl.fetch(locs, "testasset.txt"));
			assertEquals("web /web/webOnly.txt\n", AssetsImpl.fetch(locs, "webOnly.txt"));
			assertTrue(AssetsImpl.retain(locs, "testasset.txt", "retained\r\ncopy"));
			assertEquals("retained\ncopy\n", AssetsImpl.fetch(locs, "testasset.txt"));
			assertEquals(retained, AssetsImpl.fetchInputStream(locs, "testasset.txt").getSaveDest());
		} finally {
			retained.delete();
			web.stop(0);
		}
		assertNull(AssetsImpl.fetch(new AssetsImpl.Locations("com.obroria.tools", Assets.class, null), "webOnly.txt"));
	}
}
