/*
 * Sets the JVM's URL protocol-handler package list to this package.
 */
package com.obroria.tools.objex;

import java.net.URL;

public class ObjEx {

	URL url;
	
	public static void main(String[] args) {
		System.setProperty("java.protocol.handler.pkgs","com.obroria.tools.objex");

	}

}
