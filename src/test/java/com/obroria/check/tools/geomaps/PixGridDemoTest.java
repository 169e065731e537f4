/*
 * Builds the PixGrid demo and checks that its map survives serialization. Each of the 22 data
 * points must map to within one pixel of its recorded position, and the name lookup must find or
 * miss a nearby point.
 */
package com.obroria.check.tools.geomaps;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.Stdout;
import com.obroria.tools.geomaps.PixGrid;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class PixGridDemoTest {

	@Test
	void fitsTheDataAndRoundTrips() throws Exception {
		PixGridDemo demo = new PixGridDemo();
		demo.init();
		String out = Stdout.of(() -> demo.testSerialization());
		assertTrue(out.contains("Recovered map == built map"), out);

		assertEquals(22, demo.data.size());         // the points after "#tests" stay out
		for (PixGrid.Datum d : demo.data) {
			Point p = demo.map.pixel(d.lat, d.lng);
			assertTrue(Math.abs(p.x - d.pX) <= 1 && Math.abs(p.y - d.pY) <= 1, d.comment);
		}
		assertEquals("pin oak", demo.getName(30, 213));  // 28,215 lies within 5 px
		// 30,225 is 10 px from 28,215, past the 5 px reach, so the lookup gives the empty string.
		assertEquals("", demo.getName(30, 225));
	}
}
