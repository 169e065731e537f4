/*
 * Tests how a PropertyPack resolves keys across two directory clusters under the US locale: an
 * earlier cluster beats a more specific locale in a later one, a value set in code is read back
 * without disturbing file values, and store() writes it into the first cluster's root file.
 */
package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyPackTest {
	static void write(Path dir, String name, String text) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve(name), text);
	}

	@Test
	void lookupPrecedence(@TempDir Path tmp) throws Exception {
		Path a = tmp.resolve("a 1"), b = tmp.resolve("b"); // a space: %20 in a's URL, not in its path
		write(a, "Base_en.properties", "k1=a en\nk2=a en\n");
		write(a, "Base_en_US.properties", "k2=a en_US\n");
		write(b, "Base.properties", "k1=b root\nk3=b root\nk4=b root\n");
		write(b, "Base_en_US.properties", "k1=b en_US\nk4=b en_US\n");
		PropertyPack pp = new PropertyPack("Base", null);
		pp.setLocale(Locale.US);
		pp.addCluster(new PropertyPack.DirCluster(a.toFile()));
		pp.addCluster(new PropertyPack.DirCluster(b.toFile()));
		// k1 is "a en" in a's Base_en and "b en_US" in b, so a's less specific file still wins.
		assertEquals("a en", pp.getProperty("k1")); // cluster order first
		assertEquals("a en_US", pp.getProperty("k2")); // then locale order
		// k4 exists only in b, so the lookup falls through a and takes b's en_US over b's root.
		assertEquals("b en_US", pp.getProperty("k4"));
		pp.setProperty("k3", "set in a");
		assertEquals("set in a", pp.getProperty("k3"));
		assertEquals("a en", pp.getProperty("k1"));
		assertEquals("a en_US", pp.getProperty("k2"));
		assertEquals("b en_US", pp.getProperty("k4"));
		pp.store();
		// a had no Base.properties before, so store() created it.
		assertTrue(Files.readString(a.resolve("Base.properties")).contains("k3=set in a"));
	}
}
