/*
 * Checks the locations IOUtils.main prints and its failure on a jar member, and that getAsset
 * reads from an assets folder under a class-path directory.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class IOUtilsTest {

	@Test
	void mainPrintsTheLocationsThenCannotOpenAJarMemberAsAFile() throws Exception {
		String out = Stdout.of(() -> assertThrows(FileNotFoundException.class, () -> IOUtils.main(new String[0])));
		assertTrue(out.startsWith("USERHOME - " + IOUtils.USERHOME.getPath() + "\n"), out);
		assertTrue(out.contains("Jar dir: " + IOUtils.class.getProtectionDomain().getCodeSource().getLocation() + "\n"), out);
		assertTrue(out.contains("can read: false\n"), out);
	}

	@Test
	void getAssetReadsAnAssetsFolderInAClassPathDirectory() throws Exception {
		// getResource("/") is the class-path root holding the test classes, so the asset lands
		// where getAsset looks.
		File asset = new File(new File(getClass().getResource("/").toURI()), "assets/IOUtilsTest.txt");
		asset.getParentFile().mkdirs();
		Files.writeString(asset.toPath(), "an asset\n");
		asset.deleteOnExit();
		assertEquals("an asset\n", IOUtils.getAsset("IOUtilsTest.txt"));
	}
}
