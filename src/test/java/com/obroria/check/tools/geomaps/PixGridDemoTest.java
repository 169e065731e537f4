package com.obroria.check.tools.geomaps;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.geomaps.PixGrid;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PixGridDemoTest {

	@Test
	void fitsTheDataAndRoundTrips() {
		PixGridDemo demo = new PixGridDemo();
		demo.init();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			demo.testSerialization();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("Recovered map == built map"), out.toString());

		assertEquals(22, demo.data.size());         // the points after "#tests" stay out
		for (PixGrid.Datum d : demo.data) {
			Point p = demo.map.pixel(d.lat, d.lng);
			assertTrue(Math.abs(p.x - d.pX) <= 1 && Math.abs(p.y - d.pY) <= 1, d.comment);
		}
		assertEquals("pin oak", demo.getName(30, 213));  // 28,215 lies within 5 px
		assertEquals("", demo.getName(30, 225));
	}
}
