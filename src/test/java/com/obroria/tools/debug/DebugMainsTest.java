package com.obroria.tools.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.Stdout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugMainsTest {

	/** writes img to tmp/pix.png and runs Image2Hex (which exits) in its own JVM on the options and that file */
	static String image2Hex(Path tmp, BufferedImage img, String... options) throws Exception {
		File png = tmp.resolve("pix.png").toFile();
		ImageIO.write(img, "png", png);
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Image2Hex.class.getName()));
		cmd.addAll(List.of(options));
		cmd.add(png.getPath());
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out.trim();
	}

	/** "Image2Hex -0 file" prints the count of pixels neither transparent nor black, then exits */
	@Test
	void image2HexCountsNonZeroPixels(@TempDir Path tmp) throws Exception {
		BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, 0xffff0000);
		img.setRGB(1, 0, 0x8000ff00);
		img.setRGB(2, 0, 0xff000000); // opaque black is not counted
		img.setRGB(3, 1, 0x00ffffff); // nor is transparent white
		assertEquals("2   " + tmp.resolve("pix.png"), image2Hex(tmp, img, "-0"));
	}

	/** "Image2Hex -n 2 file" dumps the named file's two halves, one after the other */
	@Test
	void image2HexDumpsTheNamedFileInStrips(@TempDir Path tmp) throws Exception {
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, 0xffff0000);
		assertEquals("----....  \n\n........", image2Hex(tmp, img, "-n", "2"));
	}

	@Test
	void elapsedTimePrintsTimesAndEvent() throws Exception {
		String[] lines = Stdout.of(() -> ElapsedTime.main(new String[0])).split("\\R");
		assertTrue(lines[0].matches("0[.,]\\d{3}  start at "), lines[0]);
		assertTrue(lines[1].matches("\\d+[.,]\\d{3}  KEY_PRESSED@javax.swing.JPanel-\\d+ \\(0x0\\):Shift-A"),
				lines[1]);
	}
}
