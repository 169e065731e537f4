/*
 * Runs ByteBufferManager.main on a one-class jar built here and counts the OKAY lines it prints,
 * then checks that uudecode restores text whose first uuencoded line was cut off.
 */
package com.obroria.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarFile;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

class ByteBufferManagerTest {

	/** main packs and unpacks dist/Tools.jar (a stored jar of a Java 8 class) and round trips every codec */
	@Test
	void mainRoundTripsPack200AndEveryCodec(@TempDir Path tmp) throws Exception {
		// With no flags and only a class header, ClassWriter yields a minimal Java 8 class file.
		ClassWriter cw = new ClassWriter(0);
		cw.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "p/Hello", null, "java/lang/Object", null);
		Files.createDirectories(tmp.resolve("p"));
		Files.write(tmp.resolve("p/Hello.class"), cw.toByteArray());
		Path jar = Paths.get("dist/Tools.jar");
		// A jar already at this path is kept and written back afterwards; otherwise the test's jar
		// is deleted.
		byte[] kept = Files.exists(jar) ? Files.readAllBytes(jar) : null;
		Files.createDirectories(jar.getParent());
		PrintStream out = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try {
			// The jar tool runs in this JVM; cf0 writes a stored, uncompressed jar, and -C takes p
			// from the temporary folder.
			assertEquals(0, ToolProvider.findFirst("jar").get()
					.run(out, System.err, "cf0", jar.toString(), "-C", tmp.toString(), "p"));
			System.setOut(new PrintStream(got, true));
			ByteBufferManager.main(new String[0]);
		} finally {
			System.setOut(out);
			if (kept != null)
				Files.write(jar, kept);
			else
				Files.delete(jar);
		}
		String printed = got.toString(StandardCharsets.ISO_8859_1);
		assertFalse(printed.contains("FAILED"), printed);
		// 7 arrays through 5 codecs, and sizes 0 to 119
		assertEquals(7 * 5 + 120, printed.split("OKAY\n", -1).length - 1);
		try (JarFile unpacked = new JarFile("unpacked200.jar")) {
			assertNotNull(unpacked.getEntry("p/Hello.class"));
		}
		Files.delete(Paths.get("unpacked200.jar"));
	}

	@Test
	void uudecodeWithoutBeginHeader() {
		ByteBufferManager bbm = new ByteBufferManager("Hello, uudecode", StandardCharsets.ISO_8859_1);
		bbm.uuencode("x.txt");
		String uu = bbm.toString(StandardCharsets.ISO_8859_1);
		// Dropping everything through the first newline removes the begin header line.
		bbm = new ByteBufferManager(uu.substring(uu.indexOf('\n') + 1), StandardCharsets.ISO_8859_1);
		bbm.uudecode();
		assertEquals("Hello, uudecode", bbm.toString(StandardCharsets.ISO_8859_1));
	}
}
