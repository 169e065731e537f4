package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;

class IOUtilsTest {

	@Test
	void mainPrintsTheLocationsThenCannotOpenAJarMemberAsAFile() throws Exception {
		String out = Stdout.of(() -> assertThrows(FileNotFoundException.class, () -> IOUtils.main(new String[0])));
		assertTrue(out.startsWith("USERHOME - " + IOUtils.USERHOME.getPath() + "\n"), out);
		assertTrue(out.contains("Jar dir: " + IOUtils.class.getProtectionDomain().getCodeSource().getLocation() + "\n"), out);
		assertTrue(out.contains("can read: false\n"), out);
	}
}
