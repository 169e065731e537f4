package com.obroria.check.tools;

import com.obroria.tools.AssetsImpl;
import com.obroria.tools.IOUtils;

import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Access to the tools assets for this package.
 * <br>This is essentially an extension with specifics for this package.
 */
public class Assets extends AssetsImpl {
    /**
     * Every static method here passes these locations to the inherited overload, so the package
     * name, the class used for lookup and the web base are fixed once for this package.
     */
    static Locations locs = new Locations("com.obroria.check.tools", Assets.class,
            "http://assets.example/Java/check/tools");

    /**
     * Retrieve the package value as supplied to its constructor.
     *
     * @return the package name
     */
    public static String getPkg() {
        // Returns the package name given to the Locations constructor above.
        return locs.getPkg();
    }

    /**
     * Retrieve the &quot;webbase&quot; value as supplied to its
     * constructor.
     *
     * @return the base URL
     */
    public static URL getWeb() {
        // Returns the web base given to the Locations constructor above.
        return locs.getWeb();
    }

    /**
     * Read an asset into a <code>String</code>.
     *
     * @param assetName the path to the desired asset
     * (e.g. /filetypes.csv).  This should correspond to
     * the path of the asset on jar or within the
     * directory of &quot;assets&quot;.
     * It should be a relative path name, relative to
     * both the jar file and the root of the web directory.
     * @return the data as string
     */
    public static String fetch(String assetName) {
        // Calls the inherited two-argument overload, not this method, so there is no recursion.
        return fetch(locs, assetName);
    }

    /**
     * Open an input stream to an asset.
     *
     * @param assetName the path to the desired asset
     * (e.g. /filetypes.csv).  This should correspond to
     * the path of the asset on jar or within the
     * directory of &quot;assets&quot;.
     * It should be a relative path name, relative to
     * both the jar file and the root of the web directory.
     * @return the InputStream to the data
     */
    public static IOUtils.InfoInputStream fetchInputStream(String assetName) {
        return fetchInputStream(locs, assetName);
    }

    /**
     * Retrieve a <code>Reader</code> for an asset.
     *
     * @param assetName the asset to retrieve, relative to package
     * @param chset     the character set
     * @return the Reader
     */
    public static Reader fetchReader(String assetName, Charset chset) {
        return fetchReader(locs, assetName, chset);
    }

    /**
     * Attempt to retain an asset.
     * <br>Store the provided value as a string.
     *
     * @param assetName the path to the desired asset (e.g. &quot;/filetypes.csv&quot;)
     * @param contents  the string to store
     * @return <code>true</code> if successful, else <code>false</code>
     */
    public static boolean retain(String assetName, String contents) {
        // Stores the string under the same asset name that fetch reads.
        return retain(locs, assetName, contents);
    }

    /**
     * Get a <code>File</code> pointing to where an asset is or could be retained.
     *
     * @param assetName the path to the desired asset (e.g. &quot;/filetypes.csv&quot;)
     * @return the file handle, which may or may not actually exist.
     */
    public static File getRetentionFile(String assetName) {
        // The file may not exist yet; it is where retain would write.
        return getRetentionFile(locs, assetName);
    }
}
