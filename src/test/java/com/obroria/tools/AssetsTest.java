/*
 * Checks that AssetsImpl.fetch takes a name missing from the package and class locations from the
 * web base URL, and gives null for it when the web location is null.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.jupiter.api.Test;

class AssetsTest {

	@Test
	void anAssetFoundNowhereElseComesFromTheWeb() throws Exception {
		// assets.example (hosts file) on a local port: every name is there
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/web/", ex -> {
			// The reply echoes the request path, so the expected text shows that fetch joined the
			// base and the name into /web/webOnly.txt.
			byte[] body = ("web " + ex.getRequestURI().getPath() + "\n").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		web.start();
		try {
			assertEquals("web /web/webOnly.txt\n", AssetsImpl.fetch(new AssetsImpl.Locations("com.obroria.tools",
					Assets.class, "http://assets.example:" + web.getAddress().getPort() + "/web"), "webOnly.txt"));
		} finally {
			web.stop(0);
		}
		assertNull(AssetsImpl.fetch(new AssetsImpl.Locations("com.obroria.tools", Assets.class, null), "webOnly.txt"));
	}
}
