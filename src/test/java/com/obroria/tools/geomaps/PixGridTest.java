package com.obroria.tools.geomaps;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PixGridTest {

	@Test
	void computeMapRecoversKnownMapAndSerializes() throws IOException {
		// lat = a x + b y + c, long = d x + e y + f; the forward map is its inverse
		double a = -6e-7, b = -4.1e-6, c = 38.6372, d = 5.2e-6, e = -7e-7, f = -90.283;
		ArrayList<PixGrid.Datum> data = new ArrayList<>();
		for (int x = 0; x < 400; x += 37) {
			for (int y = 0; y < 300; y += 53) {
				PixGrid.Datum dat = new PixGrid.Datum();
				dat.pX = x;
				dat.pY = y;
				dat.lat = a * x + b * y + c;
				dat.lng = d * x + e * y + f;
				data.add(dat);
			}
		}
		PixGrid g = PixGrid.computeMap(data);
		double det = a * e - b * d;
		double[] want = {e / det, -b / det, (b * f - e * c) / det, -d / det, a / det, (d * c - a * f) / det,
				a, b, c, d, e, f};
		double[] got = {g.xGlatMul, g.xGlongMul, g.xGcon, g.yGlatMul, g.yGlongMul, g.yGcon,
				g.latXMul, g.latYMul, g.latCon, g.longXMul, g.longYMul, g.longCon};
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], got[i], Math.abs(want[i]) * 1e-9, "coefficient " + i);
		}

		File f1 = File.createTempFile("pxg", ".ser");
		f1.deleteOnExit();
		g.serialize(f1);
		assertEquals(g.toString(), PixGrid.unserialize(PixGridTest.class, f1.getPath()).toString());
		assertThrows(IOException.class, () -> PixGrid.unserialize(PixGridTest.class, f1.getPath() + ".none"));
	}
}
