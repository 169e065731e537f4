package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class IOUtilsTest {

	@Test
	void mainPrintsTheLocationsThenCannotOpenAJarMemberAsAFile() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got, true));
		try {
			assertThrows(FileNotFoundException.class, () -> IOUtils.main(new String[0]));
		} finally {
			System.setOut(stdout);
		}
		String out = got.toString();
		assertTrue(out.startsWith("USERHOME - " + IOUtils.USERHOME.getPath() + "\n"), out);
		assertTrue(out.contains("Jar dir: " + IOUtils.class.getProtectionDomain().getCodeSource().getLocation() + "\n"), out);
		assertTrue(out.contains("can read: false\n"), out);
	}
}
