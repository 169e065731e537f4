/*
 * Checks that ObjEx.main names its own package in java.protocol.handler.pkgs.
 */
package com.obroria.tools.objex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ObjExTest {

	@Test
	void mainLooksForProtocolHandlersInItsPackage() {
		// The old value is restored afterwards, since system properties are shared by every test
		// in the JVM.
		String before = System.getProperty("java.protocol.handler.pkgs");
		try {
			ObjEx.main(new String[0]);
			assertEquals(ObjEx.class.getPackageName(), System.getProperty("java.protocol.handler.pkgs"));
		} finally {
			if (before == null)
				System.clearProperty("java.protocol.handler.pkgs");
			else
				System.setProperty("java.protocol.handler.pkgs", before);
		}
	}
}
