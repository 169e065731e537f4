package com.obroria.tools.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroria.tools.Stdout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DebugMainsTest {

	/** "Image2Hex -0 file" prints the count of pixels neither transparent nor black, then exits */
	@Test
	void image2HexCountsNonZeroPixels(@TempDir Path tmp) throws Exception {
		BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, 0xffff0000);
		img.setRGB(1, 0, 0x8000ff00);
		img.setRGB(2, 0, 0xff000000); // opaque black is not counted
		img.setRGB(3, 1, 0x00ffffff); // nor is transparent white
		File png = tmp.resolve("pix.png").toFile();
		ImageIO.write(img, "png", png);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Image2Hex.class.getName(), "-0", png.getPath())
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertEquals("2   " + png.getPath(), out.trim());
	}

	@Test
	void elapsedTimePrintsTimesAndEvent() throws Exception {
		String[] lines = Stdout.of(() -> ElapsedTime.main(new String[0])).split("\\R");
		assertTrue(lines[0].matches("0[.,]\\d{3}  start at "), lines[0]);
		assertTrue(lines[1].matches("\\d+[.,]\\d{3}  KEY_PRESSED@javax.swing.JPanel-\\d+ \\(0x0\\):Shift-A"),
				lines[1]);
	}
}
