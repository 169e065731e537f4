package com.obroria.tools;

/**
 * Access to the assets of package com.obroria.tools (found as AssetsImpl tells).
 */
public class Assets extends AssetsImpl {
	static Locations locs = new Locations("com.obroria.tools", Assets.class,
			"http://assets.example/Java/tools");

	/**
	 * Read an asset into a String.
	 *
	 * @param assetName the asset's name, relative to the package's asset folders
	 * @return the text, or null if not found
	 */
	public static String fetch(String assetName) {
		return fetch(locs, assetName);
	}
}
