/*
 * Checks that SSColor.main writes a swatch page with named colors, and that an HSB hue above 255
 * degrees converts.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SSColorTest {

	@Test
	void swatchPageShowsNamedColors() throws IOException {
		File page = new File("colorTestOut.htm");
		try {
			SSColor.main(new String[0]);
			String html = Files.readString(page.toPath());
			assertTrue(html.contains("background-color: #A4001D;"), "StanfordCardinal");
			assertTrue(html.contains("background-color: #FF33CC;"), "RazzleDazzleRose");
			assertTrue(html.contains("background-color: black;"), "black");
		} finally {
			page.delete();
		}
	}

	@Test
	void hsbHueAbove255Degrees() {
		// Hue 300 at full saturation and brightness is magenta: red and blue full, with no green.
		assertEquals("FF00FF", SSColor.from("hsb(300,100,100)").toHex());
	}
}
