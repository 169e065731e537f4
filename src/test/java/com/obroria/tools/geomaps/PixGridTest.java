package com.obroria.tools.geomaps;

import static org.junit.jupiter.api.Assertions.*;

import com.obroria.tools.Stdout;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PixGridTest {

	@Test
	void mainMapsTheTestPointsBothWays() throws Exception {
		// the map file main names, relative to the working folder; coefficients that are exact in
		// binary (1/65536 degree a pixel), so every point maps back to itself
		File map = new File("c:/someuser/java/Photos/configuration/treegrid.txt");
		map.getParentFile().mkdirs();
		Files.writeString(map.toPath(), "0 65536 5931008\n-65536 0 2523136\n0 -1.52587890625E-5 38.5\n1.52587890625E-5 0 -90.5\n");
		String out;
		try {
			out = Stdout.of(() -> PixGrid.main(new String[0]));
		} finally {
			map.delete();
		}
		assertTrue(out.startsWith("File: " + map.getPath()), out);
		assertEquals(7, out.split("& reverse to", -1).length - 1, out);
		assertFalse(out.contains("***"), out);
		assertTrue(out.contains("   point (-10,-10)\n") && out.contains("& reverse to (-10,-10)\n"), out);
	}

	@Test
	void latLongTextKeepsItsPointInAnyLocale() throws Exception {
		// a fresh loader, so LatLong's format is made while the default locale writes "45,5"
		Locale was = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		URL classes = LatLong.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader ldr = new URLClassLoader(new URL[] {classes}, null)) {
			Object ll = ldr.loadClass(LatLong.class.getName()).getConstructor(double.class, double.class)
					.newInstance(45.5, -90.25);
			assertEquals("45.50000000,-90.25000000", ll.toString());
		} finally {
			Locale.setDefault(was);
		}
	}
}
