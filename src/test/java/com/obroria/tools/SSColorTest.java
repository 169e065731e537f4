package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SSColorTest {

	private static void argb(int expected, String spec) {
		assertEquals(Integer.toHexString(expected), Integer.toHexString(SSColor.from(spec).getRGB()), spec);
	}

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
	void parseRules() {
		// hex forms
		argb(0xFF667788, " #678 ,");
		argb(0xFF667788, "#4678");
		argb(0xFFA4001D, "#A4001D");
		argb(0xFF0000DD, "0xCC0000DD");
		// rgb and rgba: a fourth integer is a percentage, a fraction scales from 1
		argb(0xFF993333, "rgb( 153, 51, 51)");
		argb(0x1A993333, "rgb( 153, 51, 51, 10)");
		argb(0x66FF00FF, "rgba(0xff,0,255,0.4)");
		// hsb and hsba: integer s, b and alpha are percentages
		argb(0xFF405A82, "hsb( 216, 51, 51)");
		argb(0xA6405A82, "hsba( 216, 51, 51, 65)");
		// alpha multipliers round
		argb(0x80000000, "black*.5");
		argb(0xCCFF33CC, "RazzleDazzleRose*80%");
		argb(0x33993333, "rgb( 153, 51, 51)*.2");
		// names, and what an unknown one gives
		argb(0xFF4169E1, "royalBLUE");
		assertEquals("royalblue", SSColor.from("RoyalBlue").toString());
		assertEquals("0x993333", SSColor.from("rgb(153,51,51)").toString());
		assertSame(SSColor.DEFAULT_COLOR, SSColor.from("nosuchcolor"));
		// HSL: CSS values, hue past 255, and lightness kept over round trips
		assertEquals("hsl(225,73%,57%)", SSColor.from("RoyalBlue").toHSL());
		argb(0xFFFF00FF, "hsl(300,100%,50%)");
		for (String spec : new String[] {"RoyalBlue", "StanfordCardinal", "#010203", "#FEFDFC", "hsl(359,7%,93%)"}) {
			SSColor c = SSColor.from(spec);
			SSColor back = SSColor.from(c.toHSL());
			assertEquals(c.getHsl()[2], back.getHsl()[2], spec);
			assertEquals(back.toHSL(), SSColor.from(back.toHSL()).toHSL(), spec);
			assertTrue(Math.abs(c.getRed() - back.getRed()) + Math.abs(c.getGreen() - back.getGreen())
					+ Math.abs(c.getBlue() - back.getBlue()) <= 6, spec);
		}
	}

	@Test
	void registry() {
		int named = SSColor.nNamedColors;
		SSColor card = SSColor.from("StanfordCardinal");
		int before = SSColor.colorRegistrees(card.getRGB()).size();
		SSColor card2 = SSColor.from("#A4001D", "Cardinal2", "");
		assertEquals(before, SSColor.colorRegistrees(card.getRGB()).size());
		card2.register();
		assertEquals(before + 1, SSColor.colorRegistrees(card.getRGB()).size());
		assertEquals(named + 1, SSColor.nNamedColors);
		assertEquals(card.getRGB(), SSColor.from("cardinal2").getRGB());
		card2.unregister();
		assertEquals(before, SSColor.colorRegistrees(card.getRGB()).size());
		assertTrue(SSColor.colorRegistrees(card.getRGB()).stream().noneMatch(c -> c == card2));
		assertEquals(named, SSColor.nNamedColors);
		assertSame(SSColor.DEFAULT_COLOR, SSColor.from("cardinal2"));
		assertEquals("stanfordcardinal", card.toString());
		assertEquals(0, SSColor.colorRegistrees(0x12345678).size());
	}
}
