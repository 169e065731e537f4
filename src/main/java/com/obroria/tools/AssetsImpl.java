package com.obroria.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Assets: data files of a package, looked up by name in this order:
 * <ol>
 * <li> the retained copy, HOME/.obroria/assets/PKG/NAME (written by retain),
 * <li> DIR/assets/PKG/NAME, where DIR is the folder of the anchor class's jar or,
 *      for a class loaded from a classes folder, that folder,
 * <li> the class resource /PKG/NAME (PKG with '/' for '.') beside the anchor,
 * <li> WEB/NAME under the web base.
 * </ol>
 * A subclass for each package holds its Locations and offers these methods without them.
 */
public class AssetsImpl {

	/**
	 * Where the assets of one package are found.
	 */
	public static class Locations {
		final String pkg;
		final Class<?> anchor;
		final URL web;

		/**
		 * @param pkg the package name, the folder of its assets
		 * @param anchor a class whose jar or classes folder holds the assets
		 * @param webBase the URL of the folder of the assets on the web (null for none)
		 */
		public Locations(String pkg, Class<?> anchor, String webBase) {
			this.pkg = pkg;
			this.anchor = anchor;
			URL w = null;
			try {
				if (webBase != null)
					w = new URL(webBase);
			} catch (MalformedURLException ex) {}
			web = w;
		}

		public String getPkg() { return pkg; }
		public URL getWeb() { return web; }
	}

	/**
	 * Open an asset.
	 *
	 * @param locs the package's locations
	 * @param name the asset's name, relative to the package's folders
	 * @return the stream (of kind Asset, saving to the retained copy), or null if not found
	 */
	public static IOUtils.InfoInputStream fetchInputStream(Locations locs, String name) {
		File retained = getRetentionFile(locs, name);
		ArrayList<URL> places = new ArrayList<>();
		try {
			places.add(retained.toURI().toURL());
			File dir = IOUtils.jarDir(locs.anchor);
			if (dir != null)
				places.add(new File(dir, "assets/" + locs.pkg + "/" + name).toURI().toURL());
			URL res = locs.anchor.getResource("/" + locs.pkg.replace('.', '/') + "/" + name);
			if (res != null)
				places.add(res);
			if (locs.web != null)
				places.add(new URL(locs.web.toExternalForm() + "/" + name));
		} catch (MalformedURLException ex) {}
		for (URL place : places) {
			try {
				return new IOUtils.InfoInputStream(place.openStream(),
						IOUtils.InfoInputStream.Kind.Asset, place, retained);
			} catch (IOException ex) {
				// not there: try the next place
			}
		}
		return null;
	}

	/**
	 * Read an asset as text (Hybrid UTF-8, line ends made "\n").
	 *
	 * @return the text, or null if not found
	 */
	public static String fetch(Locations locs, String name) {
		IOUtils.InfoInputStream in = fetchInputStream(locs, name);
		try {
			return (in == null) ? null : IOUtils.readWholeFile(in);
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * @return a Reader for an asset in the given charset, or null if not found
	 */
	public static Reader fetchReader(Locations locs, String name, Charset chset) {
		IOUtils.InfoInputStream in = fetchInputStream(locs, name);
		return (in == null) ? null : new InputStreamReader(in, chset);
	}

	/**
	 * Write the retained copy of an asset (UTF-8), making its folders.
	 *
	 * @return true if written
	 */
	public static boolean retain(Locations locs, String name, String text) {
		File f = IOUtils.getWritableFile(getRetentionFile(locs, name).getPath());
		if (f == null)
			return false;
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(text);
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * @return where the retained copy of an asset is or would be
	 */
	public static File getRetentionFile(Locations locs, String name) {
		return new File(IOUtils.getDIR_HOME(), ".obroria/assets/" + locs.pkg + "/" + name);
	}
}
