package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class CheckLocatorsTest {

	@Test
	void eachSampleLocatorGivesItsComponent() throws Exception {
		// files.example (hosts file) serves the repository root, as for a run
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", ex -> {
			byte[] body = Files.readAllBytes(Path.of("." + ex.getRequestURI().getPath()));
			ex.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath()));
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		files.start();
		try {
			for (CheckLocators.CaseElt elt : CheckLocators.getCaseElements()) {
				String uri = elt.uri.replace("files.example:8000", "files.example:" + files.getAddress().getPort());
				assertEquals(elt.compClass, CheckLocators.computeComponent(CheckLocators.class, uri, elt.sample)
						.getClass().getSimpleName(), uri);
			}
		} finally {
			files.stop(0);
			for (Window w : Window.getWindows())
				w.dispose();
		}
	}
}
