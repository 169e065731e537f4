/*
 * Lets Charset lookups find the shared hybrid charset. The iterator yields that one instance once,
 * and charsetForName upper-cases the requested name before comparing it with the canonical name
 * and the alias list.
 */
package com.obroria.tools;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class HybridUTF8Provider extends CharsetProvider {

	public Iterator<Charset> charsets() {
		return new Iterator<Charset>() {
			boolean done = false;

			public boolean hasNext() {
				return !done;
			}

			public void remove() {
			}

			public Charset next() {
				if (done)
					throw new NoSuchElementException();
				done = true;
				return HybridUTF8Charset.hy8Charset;
			}
		};
	}

	public Charset charsetForName(String charsetName) {
		charsetName = charsetName.toUpperCase();
		// Any name that does not match gives null, so lookup moves on to other providers.
		if (!(charsetName.equals(HybridUTF8Charset.CHARSET_NAME) || Arrays.asList(HybridUTF8Charset.CHARSET_ALIASES)
				.contains(charsetName))) {
			return null;
		}
		return HybridUTF8Charset.hy8Charset;
	}

}
