package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckLocatorsTest {

	@Test
	void eachSampleLocatorGivesItsComponentAndItsStreamIsValid() throws Exception {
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
		// under Surefire user.home is target/, not the $HOME that CheckLocators copies its test files to
		new File(IOUtils.USERHOME, ".obroria/testfiles").mkdirs();
		Files.copy(Path.of("testfiles/Makefile"), Path.of(IOUtils.USERHOME.getPath(), ".obroria/testfiles/Makefile"),
				StandardCopyOption.REPLACE_EXISTING);
		try {
			for (CheckLocators.CaseElt elt : CheckLocators.getCaseElements())
				elt.uri = elt.uri.replace("files.example:8000", "files.example:" + files.getAddress().getPort());
			// the "List Component" button: each sample's component, then its stream's verdict
			CheckLocators.listComponents(CheckLocators.class);
			String text = Message.getText();
			List<String> lines = text.substring(text.lastIndexOf("Component for each case")).lines()
					.filter(line -> line.startsWith("      ")).collect(Collectors.toList());
			assertEquals(CheckLocators.getCaseElements().size(), lines.size(), text);
			for (String line : lines) {
				assertTrue(line.startsWith("      OK  \t"), line);
				assertTrue(line.contains("nosuchfile") ? line.endsWith("\tFAIL: not found ")
						: line.matches(".*\tOK( \\(baseURL == saveDest\\))? "), line);
			}
		} finally {
			files.stop(0);
			for (Window w : Window.getWindows())
				w.dispose();
		}
	}

	@Test
	void theSelectedPrototypeChoosesTheParser(@TempDir File tmp) throws Exception {
		// no extension, so the Raw Bytes prototype decides: the bytes in hex, not the text in a field
		assertInstanceOf(JTextArea.class, CheckLocators.computeComponent(CheckLocators.class, "testfiles/Makefile", "Raw Bytes"));
		// a BMP, which no stream sniffing names: the Image prototype picks the image reader
		File bmp = new File(tmp, "picture");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		assertNotNull(((JLabel) CheckLocators.computeComponent(CheckLocators.class, bmp.getPath(), "Image")).getIcon());
	}
}
