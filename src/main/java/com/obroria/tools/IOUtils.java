package com.obroria.tools;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Methods for assisting in file Input/Output.
 * <p>
 * A number of these methods access the local filesystem, which may be
 * restricted by a SecurityManager. Such methods turn a thrown
 * SecurityException into a null result.
 * <p>
 * The getInputStream() function is the general way of retrieving program
 * resources. A src argument of "resource:xxx" will access resource xxx
 * relative to the default jar member class.
 * A src argument of "userhome:xxx" will access whatever is under the home
 * directory of the logged-in user.
 * A src argument of "jardir:xxx" will access the file xxx in the directory
 * containing the jar of the default jar member class.
 * A src argument of "file:xxx" is read as the absolute path "/xxx", and
 * "data:xxx" supplies the text after the scheme (or after its first comma)
 * as the stream content. A src starting with "~/" is relative to the user's
 * home directory; any other src is taken as a file path.
 */
public class IOUtils {
	public static final File USERHOME ;

	/** 
	 * A shared Java data directory: C:\ProgramData\Java (or C:\Users\All Users)
	 * on Windows, otherwise java.home.
	 */
	public static final File JAVADATA;
	
	static {
		// A static final field must be assigned exactly once. The value is therefore built in a
		// local variable inside the try, and the field is assigned after it. USERHOME is null when
		// user.home is unset, unreadable, not a directory, or access is denied.
		File uh = null;
		try {
			uh = valueForFinalDir (System.getProperty("user.home"));
		}
		catch (SecurityException ex) {}
		USERHOME = uh;

		File jd = null;
		try {
			String os = System.getProperty("os.name", "");
			if (os.toLowerCase().contains("win")) {
				// C:\ProgramData\Java is tried first. C:\Users\All Users is used only when the
				// first is not a readable directory.
				File dir = valueForFinalDir("C:\\ProgramData\\Java"); 
				if (dir == null)
					dir = valueForFinalDir("C:\\Users\\All Users");
				jd = dir;
			} else {
				jd = valueForFinalDir (System.getProperty("java.home"));
			}
		}
		catch (SecurityException ex) {}
		JAVADATA = jd;
	}
        
    protected static File valueForFinalDir(String fnm) {
        if (fnm == null)
            return null;
        File f = new File(fnm);
        // Returns null for a missing name, an unreadable entry, or anything that is not a
        // directory.
        if (!f.canRead() || !f.isDirectory())
            return null;
        return f;
    }



	private static Class<?> cachedClass = null;
	private static URL cachedJarURL;

  /**
	 * The class whose jar is used for URIs configured as "resource:" or "jardir:"
	 */
	private static Class defaultJarMember = IOUtils.class;


	public static Class getDefaultJarMember() { return defaultJarMember; }
	public static void setDefaultJarMember (Object obj) { setDefaultJarMember(obj.getClass()); }
	public static void setDefaultJarMember (Class cls) { defaultJarMember = cls; }

	public static File getUSERHOME() { return USERHOME; }
	public static File getJAVADATA() { return JAVADATA; }

	/**
	 * The site-wide settings folder of Obroria programs, in the part JAVADATA plays for Java:
	 * C:\ProgramData\Obroria on Windows, /etc/obroria elsewhere.
	 * @return the folder, or null when it is not a readable directory
	 */
	public static File getOBRORIA_INI_DIR() {
		boolean win = System.getProperty("os.name", "").toLowerCase().contains("win");
		return valueForFinalDir(win ? "C:\\ProgramData\\Obroria" : "/etc/obroria");
	}

	/** The root of all web pages: websrc in the user's home. */
	public static File getDIR_WEBROOT() { return new File(getDIR_HOME(), "websrc"); }
	/** The root of all Java packages: java in the user's home. */
	public static File getDIR_JAVAROOT() { return new File(getDIR_HOME(), "java"); }
	/** The compiled pictools: apps/pictools under the Java root. */
	public static File getDIR_PICTOOLS() { return new File(getDIR_JAVAROOT(), "apps/pictools"); }

	/** @return the absolute, canonical file for path, in the platform's own spelling */
	public static File nativize(String path) { return nativize(new File(path)); }

	/** @return the absolute, canonical form of f, in the platform's own spelling */
	public static File nativize(File f) {
		try { return capitalizeDriveLetter(f.getCanonicalFile()); }
		catch (IOException ex) { return capitalizeDriveLetter(f.getAbsoluteFile()); }
	}

	/** @return f with a lower-case drive letter ("c:\x") made upper-case; other paths as they are */
	public static File capitalizeDriveLetter(File f) {
		String p = f.getPath();
		if (p.length() > 1 && p.charAt(1) == ':' && Character.isLowerCase(p.charAt(0)))
			return new File(Character.toUpperCase(p.charAt(0)) + p.substring(1));
		return f;
	}

	/** @return the path of f as a Unix shell (Cygwin) takes it: '/' separators, "C:" as "/cygdrive/C" */
	public static String fileToUnix(File f) {
		String p = f.getPath().replace('\\', '/');
		if (p.length() > 1 && p.charAt(1) == ':')
			p = "/cygdrive/" + p.charAt(0) + p.substring(2);
		return p;
	}

	/**
	 * Load an Image resource, reporting an error on failure and returning
	 * null.
	 * 
	 * @param app  the class (or inner class) responsible for the resource.
	 * @param name the name of the image resource, such as "imgfile.png"
	 * @return the retrieved image or null.
	 */
	public static Image loadImageResource(Class<?> app, String name)
	{
		// ImageIO.read returns null when no installed reader understands the data, so null can
		// come back without a reported error.
		try { return ImageIO.read(app.getResource(name)); }
		catch (IOException | IllegalArgumentException ex) {
			Message.exception("loading image", ex);
			return null;
		}
	}

	/**
	 * Load an Icon resource, reporting an error on failure and returning
	 * null.
	 * 
	 * @param app  the class (or inner class) responsible for the resource.
	 * @param name the name of the image resource, such as "imgfile.png"
	 * @return the retrieved icon or null.
	 */
	public static Icon loadIconResource(Class<?> app, String name)
	{
		try { return new ImageIcon (ImageIO.read(app.getResource(name))); }
		catch (IOException | IllegalArgumentException ex) {
			Message.exception("loading icon", ex);
			return null;
		}
	}

	/**
	 * Obtain the extension (after the last .) of a file name, returning the
	 * full name if no period is found.
	 * 
	 * @param f the File whose extension sought
	 * @return the matched extension (characters after the last period)
	 */
	public static String extension(File f)  { return extension(f.getName()); }

	/**
	 * Obtain the extension (after the last .) of a file name, returning the
	 * full name if no period is found.
	 * 
	 * @param name the String name whose extension sought
	 * @return the matched extension (characters after the last period)
	 */
	public static String extension(String name)
	{
		int dotLoc = name.lastIndexOf('.');
		// "a.tar.gz" gives "gz" and "README" gives "README".
		return (dotLoc < 0) ? name : name.substring(dotLoc + 1);
	}

	/**
	 * Obtain the "Base Name" (directory trimmed and extension optionally
	 * trimmed).
	 * 
	 * @param f the File whose base name sought
	 * @param suffix the optional suffix to trim  (if null, trim trailing
	 *               from last .)
	 * @return the base name
	 */
	public static String basename(File f, String suffix) { return basename(f.getName(), suffix); }

	/**
	 * Obtain the "Base Name" (directory trimmed and extension optionally
	 * trimmed).
	 * 
	 * @param name the instring from which to obtain the base name
	 * @param suffix the optional suffix to trim  (if null, trim trailing
	 *               from last .)
	 * @return the base name
	 */
	public static String basename(String name, String suffix)
	{
		int slashLoc = name.lastIndexOf('/');
		// Only a slash after the first character is trimmed, so "/x.txt" gives "/x" while
		// "dir/x.txt" gives "x".
		if (slashLoc > 0)
			name = name.substring(slashLoc + 1);
		if (suffix != null)
			return name.endsWith (suffix) ?
							name.substring (0, name.length() - suffix.length()) :
							name;
		int dotLoc = name.lastIndexOf('.');
		return (dotLoc < 0) ? name : name.substring (0, dotLoc);
	}

	/**
	 * Obtain the "Base Name" with its extension (directory trimmed as by
	 * basename(name, suffix)).
	 *
	 * @param name the instring from which to obtain the base name
	 * @return the base name
	 */
	public static String basename(String name) { return basename(name, ""); }
	

	/**
	 * Return a FilenameFilter that only accepts a file whose name matches
	 * the given prefix. Consequently, note that this is a _case-sensitive_
	 * test. (Accept all files by supplying a prefix of "").
	 * 
	 * @param nameStart the required prefix characters
	 * @return a FilenameFilter with the given prefix
	 */
	public static FilenameFilter getPrefixFilter(final String nameStart)
	{
		return (dir, name) -> name.startsWith(nameStart);
	}

	/**
	 * Return a FilenameFilter than accepts all files (i.e., where the accept()
	 * method always returns true).
	 * @return a FilenameFilter than accepts all files
	 */
	public static FilenameFilter getAcceptAllFilter() {
		return (dir, name) -> true;
	}
	
	/**
	 * Changes the provided File's name for insertion of -old after its basename and
	 * before its extension (or at the end of its name without an extension).
	 * 
	 * @param f the file to rename
	 */
	public static void saveAnyOldVersion(File f) {
		// With nothing to rename, the method returns without doing anything.
		if (!f.exists()) {
			return;
		}
		String name = f.getName();
		// "data.csv" becomes "data-old.csv" and "README" becomes "README-old". ".profile" has an
		// empty base name, so it becomes "-old.profile".
		String  revisedName = basename(f, null) + "-old" + (name.lastIndexOf('.') < 0 ? "" : "." + extension(f));
		f.renameTo(new File(f.getParentFile(), revisedName));
	}

	/**
	 * Read a text file, where line endings might be MacOS or Unix style.
	 *
	 * @param name the String name of the file
	 * @return the whole text of the file as a string
	 * @throws IOException any presented exception after trying to open for read
	 *       and ending the file.
	 */
	public static String readWholeFile(String name) throws IOException {
		return readWholeFile(new File(name));
	}

	/**
	 * Read a text file, where line endings might be MacOS or Unix style.
	 *
	 * @param f the File naming the file to read.
	 * @return the whole text of the file as a string
	 * @throws IOException any presented exception after trying to open for read
	 *       and ending the file.
	 */
	public static String readWholeFile(File f) throws IOException {
		return readWholeFile(new FileInputStream(f));
	}
	
	/**
	 * Close input stream at end.  Read a UTF8 (with possible ASCII interspersal)
	 * text file, where line endings might be MacOS or Unix style.
	 *
	 * @param in the input stream (wrapped in a BufferedReader for internal efficiency)
	 * @return the whole text of the file as a string
	 * @throws IOException any presented exception after trying to open for read
	 *       and ending the file.
	 */
	public static String readWholeFile(InputStream in) throws IOException {
		return readWholeFile(HybridUTF8Charset.hy8Reader(in));
	}

	/**
	 * Close input stream at end.  Read a text file, where line endings might
	 * be MacOS or Unix style.
	 *
	 * @param rdr the Reader  (wrapped in a BufferedReader for internal efficiency)
	 * @return the whole text of the file as a string
	 * @throws IOException any presented exception after trying to open for read
	 *       and ending the file.
	 */
	public static String readWholeFile(Reader rdr) throws IOException {
		// The try-with-resources block closes rdr together with its wrapper.
		try (BufferedReader brdr = new BufferedReader(rdr)) {
			return readWholeFile(brdr);
		}
	}
	
	/**
	 * Read a text file line by line, ending each line with a newline.
	 *
	 * @param brdr the file to read from 
	 * @return the whole text of the file as a string
	 * @throws IOException any presented exception after trying to open for read
	 *       and ending the file.
	 */
	public static String readWholeFile(BufferedReader brdr) throws IOException {
		StringBuilder s = new StringBuilder();
		String line;
		while ((line = brdr.readLine()) != null) {
			// Every line gets "\n", so CR and CRLF endings become LF and a final line without a
			// terminator gains one. An empty input gives "".
			s.append(line).append("\n");
		}
		return s.toString();
	}

	/**
	 * Pattern for URI-like sources: group 1 is the scheme, group 2 the leading
	 * slashes, group 3 the rest, group 4 the optional part up to a comma and
	 * group 5 the text after it.
	 */
	public static final Pattern URI_PAT = Pattern.compile ("\\A([a-zA-Z][a-zA-Z]+)\\:(/*)(([^,]*,)?(.*))\\Z",
					Pattern.MULTILINE | Pattern.DOTALL);
	private static final int SCHEME = 1;
	private static final int SLASHES = 2;
	private static final int RELPATH = 3;
	private static final int CONTROLS = 4;
	private static final int DATA = 5;

	public static InputStream getInputStream (String src) { return getInputStream (src, (Consumer<File>) null); }
	public static InputStream getInputStream (String src, Consumer<File> srcFile) {
		return getInputStream (src, defaultJarMember, srcFile);
	}
	/**
	 * Open a source as described in the class comment.
	 *
	 * @param src the source to open
	 * @param aClass the class for "resource:" and "jardir:" sources (null for the default)
	 * @param srcFile if not null, is given the File when a file is opened
	 * @return a stream for raw reading, which may be null.
	 */
	public static InputStream getInputStream (String src, Class<?> aClass, Consumer<File> srcFile) {
						if (aClass == null)
							aClass = defaultJarMember;
						try {
							String scheme, slashes, rel;
							Matcher urimat = URI_PAT.matcher(src);
							// URI_PAT needs a scheme of at least two letters, so a Windows path
							// such as "C:\data\x.txt" does not match and is opened as a plain file
							// path. A scheme with a digit or hyphen, like "x-foo:", also falls
							// through to a file path. Schemes are lowercased, so "Resource:"
							// behaves like "resource:".
							if (urimat.matches()) {
								scheme = urimat.group(SCHEME).toLowerCase();
								switch (scheme) {
									case "resource":
										slashes = (urimat.group(SLASHES).length() > 0) ? "/" : "";
										return aClass.getResourceAsStream (slashes + urimat.group(RELPATH));
									case "file":
										slashes = "/"; rel = urimat.group(RELPATH); break;
									case "userhome":
										slashes = USERHOME + "/"; rel = urimat.group(RELPATH); break;
									case "jardir":
										// The jar directory URL is turned back into a string and
										// parsed again. For example, "file:/opt/app" plus
										// "/conf.xml" matches the "file" case and opens
										// "/opt/app/conf.xml". The recursion passes aClass and
										// srcFile along, so the callback still sees the final
										// File.
										return getInputStream (jarDirURL(aClass) + "/" + urimat.group(RELPATH), aClass, srcFile);
									case "data":
										// "data:text/plain,hello" yields "hello", because group 4
										// takes everything up to the first comma. "data:hello"
										// with no comma also yields "hello". DOTALL lets the data
										// span several lines.
										return new ByteArrayInputStream (urimat.group(DATA).getBytes(HybridUTF8Charset.hy8Charset));
									default:
										if (scheme.length() == 1) {
											slashes = ""; rel = src; break;
										}
										// Any other scheme of two or more letters, such as http,
										// is opened through java.net.URL. A malformed URL is an
										// IOException and ends in the null return below.
										return new URL (src).openStream();
								}
								src = slashes + rel;
							}
							else if (src.startsWith("~/"))
								src = USERHOME + src.substring(1);
							File srcf = new File(src);
							// The callback only runs on file-path routes, and it runs before the
							// open. It therefore sees the File even when opening then fails.
							if (srcFile != null)
								srcFile.accept(srcf);
							return new FileInputStream (srcf);
						} catch (IOException | NullPointerException | SecurityException ex) {
							return null;
						}
	}

	/**
	 * A mark-capable stream from getInputStream(Class, String) that tells what kind of
	 * source it reads, where that is and where changed data would be saved.
	 */
	public static class InfoInputStream extends BufferedInputStream {
		/** The kinds of source: the file-like ones (a path, file:, userhome:, jardir:) and the others. */
		public enum Kind { File, UserHome, JarDir, Resource, Data, HTTP, Asset }

		final Kind type;
		final URL baseURL;
		final File saveDest;

		public InfoInputStream (InputStream in, Kind type, URL baseURL, File saveDest) {
			super(in);
			this.type = type;
			this.baseURL = baseURL;
			this.saveDest = saveDest;
		}

		public Kind getType() { return type; }
		/** @return the URL of the source, or null for data: */
		public URL getBaseURL() { return baseURL; }
		/** @return the file to save to: the file read, an asset's retained copy, else null */
		public File getSaveDest() { return saveDest; }
		/** @return the last name in the source's path, or null for data: */
		public String getFileName() {
			if (saveDest != null)
				return saveDest.getName();
			return (baseURL == null) ? null : new File(baseURL.getPath()).getName();
		}

		/**
		 * Peek at the first 512 bytes, leaving them to be read.
		 * @return true if none of them is a control character other than tab, line feed,
		 *   form feed, carriage return or escape
		 */
		public boolean isText() throws IOException {
			mark(512);
			byte[] head = readNBytes(512);
			reset();
			for (byte b : head) {
				if (b >= 0 && b < ' ' && "\t\n\f\r\u001b".indexOf(b) < 0)
					return false;
			}
			return true;
		}
	}

	/**
	 * Open a source as described in the class comment, or "asset:PKG/NAME" for the
	 * asset NAME of package PKG (found as AssetsImpl tells).
	 *
	 * @param aClass the class for "resource:", "jardir:" and "asset:" sources (null for the default)
	 * @param locator the source to open
	 * @return the stream, or null if the source cannot be opened
	 */
	public static InfoInputStream getInputStream (Class<?> aClass, String locator) {
		if (aClass == null)
			aClass = defaultJarMember;
		Matcher urimat = URI_PAT.matcher(locator);
		String scheme = urimat.matches() ? urimat.group(SCHEME).toLowerCase() : "";
		if (scheme.equals("asset")) {
			String path = urimat.group(RELPATH);
			int slash = path.indexOf('/');
			return (slash < 0) ? null : AssetsImpl.fetchInputStream (
					new AssetsImpl.Locations(path.substring(0, slash), aClass, null), path.substring(slash + 1));
		}
		// The file-like routes hand their File to the callback.
		File[] file = { null };
		InputStream in = getInputStream (locator, aClass, f -> file[0] = f);
		if (in == null)
			return null;
		try {
			if (file[0] != null) {
				InfoInputStream.Kind kind = scheme.equals("userhome") ? InfoInputStream.Kind.UserHome
						: scheme.equals("jardir") ? InfoInputStream.Kind.JarDir : InfoInputStream.Kind.File;
				return new InfoInputStream (in, kind, file[0].toURI().toURL(), file[0]);
			}
			switch (scheme) {
				case "data":
					return new InfoInputStream (in, InfoInputStream.Kind.Data, null, null);
				case "resource":
					URL res = aClass.getResource ((urimat.group(SLASHES).isEmpty() ? "" : "/") + urimat.group(RELPATH));
					return new InfoInputStream (in, InfoInputStream.Kind.Resource, res, null);
				default:
					return new InfoInputStream (in, InfoInputStream.Kind.HTTP, new URL(locator), null);
			}
		} catch (MalformedURLException ex) {
			return null;
		}
	}

	public static Reader getReader (String src) { return getReader (src, (Consumer<File>) null); }
	public static Reader getReader (String src, Consumer<File> srcFile) {
		return getReader (src, defaultJarMember, srcFile);
	}
	public static Reader getReader (String src, Class<?> aClass, Consumer<File> srcFile) {
		// A data source is returned as its text directly, with no byte conversion. Only a
		// lowercase "data:" prefix takes this route.
		if (src.startsWith("data:")) {
			Matcher urimat = URI_PAT.matcher(src);
			if (urimat.matches()) {
				return new StringReader (urimat.group(DATA));
			}
		}
		InputStream stream = getInputStream (src, aClass, srcFile);
		// Any other source is decoded with the platform default charset; a missing one gives null.
		return (stream == null) ? null : new InputStreamReader (stream);
	}

	/**
	 * @return the user's home directory: $HOME if set, else user.home, as a canonical path
	 *   where one can be formed
	 */
	public static File getDIR_HOME() {
		String home = System.getenv("HOME");
		File dir = new File((home != null) ? home : System.getProperty("user.home"));
		try { return dir.getCanonicalFile(); }
		catch (IOException ex) { return dir.getAbsoluteFile(); }
	}

	/**
	 * Make the folders for a file to be written.
	 *
	 * @param path the path of the file
	 * @return the File, or null if it cannot be written
	 */
	public static File getWritableFile(String path) {
		try {
			File f = new File(path).getAbsoluteFile();
			File dir = f.getParentFile();
			dir.mkdirs();
			return (dir.canWrite() && (!f.exists() || f.canWrite())) ? f : null;
		} catch (SecurityException ex) {
			return null;
		}
	}

	/**
	 * Run a command (split at white space) and collect its standard output.
	 *
	 * @param label what the command does, for the report when it cannot run
	 * @param command the command and its arguments
	 * @return the lines the command wrote to standard output; empty if it cannot run
	 */
	public static ArrayList<String> exec(String label, String command) {
		ArrayList<String> lines = new ArrayList<>();
		try {
			Process proc = new ProcessBuilder(command.trim().split("\\s+"))
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			try (BufferedReader out = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;)
					lines.add(line);
			}
			proc.waitFor();
		} catch (IOException | InterruptedException ex) {
			Message.fileException(label, ex);
		}
		return lines;
	}


	/**
	 * Obtain a path to a relative ("sibling") resource from the source
	 * URI of another resource.
	 * @param base the path/URI to another resource
	 * @param sibling the name of the sibling, relative to the directory of base
	 * @return the URI/path of the sibling resource; the sibling alone if base has no slash
	 */
	public static String getSibling (String base, String sibling) {
		// getSibling("dir/a.xml", "b.png") gives "dir/b.png". A leading "/" on the sibling is
		// dropped, so "/b.png" gives the same result.
		int lastSlash = base.lastIndexOf('/');
		if (sibling.startsWith("/"))
			sibling = sibling.substring(1);
		return base.substring (0, lastSlash + 1) + sibling;
	}


	/**
	 * The <b>parent directory</b> URL of a particular jarURL (or other source
	 * archive, stripped from its rightmost named member and slash).  A URL
	 * whose path already ends with "/" is returned unchanged, as is the
	 * argument when the parent cannot be formed.
	 *
	 * @param jarURL the URL of the jar (or other source) file (may not include trailing /)
	 * @return the URL of the directory containing the jar.
	 */
	public static URL jarURLtoJarParent (URL jarURL) {
		String path = jarURL.getPath();
		if (path.endsWith("/"))
			return jarURL;
		else
			try {
				int slashX = path.lastIndexOf("/");
				path = (slashX < 0) ? "" : path.substring(0, slashX);
				// "file:/opt/app/lib/app.jar" has path "/opt/app/lib/app.jar". Trimming the last
				// segment and resolving "/opt/app/lib" keeps the scheme and gives
				// "file:/opt/app/lib", with no trailing slash.
				return jarURL.toURI().resolve(path).toURL();
			}
			catch (URISyntaxException | MalformedURLException ex) {
				return jarURL;
			}
	}

	/**
	 * 
	 * @param aclass a class (typically the main one) in the targeted jar
	 * @return the URL of the directory containing the jar referenced by the class
	 */
	public static URL jarDirURL (Class<?> aclass) {
		return jarURLtoJarParent(getJarURL(aclass));
	}

	/**
	 * @param aclass a class (typically the main one) in the targeted jar
	 * @return the directory containing the jar referenced by the class, or null if it is no file
	 */
	public static File jarDir (Class<?> aclass) {
		try {
			return new File(jarDirURL(aclass).toURI());
		} catch (URISyntaxException | IllegalArgumentException ex) {
			return null;
		}
	}

	/**
	 * @param aclass a class (typically the main one) in the targeted jar
	 * @return the jar file holding the class, or null if the class is loaded from a folder
	 */
	public static File jarFile (Class<?> aclass) {
		try {
			File f = new File(getJarURL(aclass).toURI());
			return f.isFile() ? f : null;
		} catch (URISyntaxException | IllegalArgumentException ex) {
			return null;
		}
	}

	/**
	 * 
	 * @return the directory containing the jar of the default jar member
	 * @throws URISyntaxException should not happen  
	 */
	public static URL jarDir() throws URISyntaxException {
		return jarURLtoJarParent(getJarURL(defaultJarMember));
	}

	/**
	 * The URL of a particular jar or directory tree containing a class, such
	 * as the main class of an encapsulated java application.  If the code
	 * source is unavailable, the URL is derived from the class's own resource.
	 * If the result cannot be normalized as a URI, the unnormalized URL is
	 * returned. The last result is cached.
	 * 
	 * @param aclass the class for which to obtain the jar URL.
	 * @return the jar URL for the supplied class.
	 */
	public static URL getJarURL(Class<?> aclass) {
		// Only the most recent class is remembered, so alternating between two classes recomputes
		// the URL each time.
		if (aclass == cachedClass)
			return cachedJarURL;
		URL url;
		String extURL;
		try {
			url = aclass.getProtectionDomain().getCodeSource().getLocation();
			extURL = url.toExternalForm();
		}
		catch (Exception ex) {
			url = aclass.getResource(aclass.getSimpleName()+".class");
			extURL = url.toExternalForm();
			if (extURL.startsWith("file:")) {
				extURL = extURL.replace(aclass.getName()+".class", "");
			}
			else if (extURL.startsWith("jar:")) {
				// For "jar:file:/a/app.jar!/com/x/Foo.class", stripping "jar:" and then
				// "/com/x/Foo.class" leaves "file:/a/app.jar!". Dropping the "!" gives
				// "file:/a/app.jar".
				extURL = extURL.substring(4);
				String suffix = "/" + aclass.getName().replace(".", "/") + ".class";
				extURL = extURL.replace(suffix, "");
				if (extURL.endsWith("!"))
					extURL = extURL.substring(0, extURL.length()-1);
			}
			else {
				int jarLoc = extURL.indexOf(".jar");
				if (jarLoc > 0)
					extURL = extURL.substring(0, jarLoc);
			}
		}
		try {
			// The round trip through URI normalises the URL. If it fails, url keeps its value from
			// above.
			url = new URL(extURL).toURI().toURL();
		}
		catch(URISyntaxException | MalformedURLException e) {
		}
		cachedJarURL = url;
		cachedClass = aclass;
		return cachedJarURL;
	}



	/**
	 * Obtain an object read from a file asset located on the classpath of the
	 * context class loader of the current thread (or its parents).  The supplied
	 * assetName should not include the "assets/" prefix, which is supplied
	 * internally.
	 * @param assetName the filename relative to the project assets directory
	 * @return the read application object, or null if not found on the classpath.
	 */
	public static Object getAsset(String assetName) {
		assetName = "assets/" + assetName;
		ClassLoader cld = Thread.currentThread().getContextClassLoader();
		ArrayList<String> tried = new ArrayList<>();
		while (cld != null) {
			// A relative URL replaces the last path segment of its base. For a jar entry such as
			// "file:/a/app.jar", the asset "assets/x" therefore resolves to "file:/a/assets/x",
			// next to the jar. For a directory entry ending in "/", it resolves inside that
			// directory.
			for (URL jarURL : loaderURLs(cld)) {
				try {
					URL assetURL = new URL (jarURL, assetName);
					String extForm = assetURL.toExternalForm();
					// Parent and child loaders can list the same URL, so each resolved URL is
					// fetched at most once.
					if (tried.contains(extForm)) {
						continue;
					}
					tried.add(extForm);
					Object ret = fetchFromURL (assetURL);
					// A URL that cannot be read or parsed gives null, and the search moves on to
					// the next URL and then to the parent loader.
					if (ret == null) {
						continue;
					}
					return ret;
				}
				catch (IOException ex) {}
			}
			cld = cld.getParent();
		}
		return null;
	}

	/**
	 * @return the class path entries cld reads: a URLClassLoader's URLs, java.class.path's for
	 *   the application class loader (no URLClassLoader since Java 9), none for any other
	 */
	static URL[] loaderURLs(ClassLoader cld) {
		if (cld instanceof URLClassLoader)
			return ((URLClassLoader) cld).getURLs();
		ArrayList<URL> urls = new ArrayList<>();
		if (cld == ClassLoader.getSystemClassLoader())
			for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
				try { urls.add(new File(path).toURI().toURL()); }
				catch (MalformedURLException ex) {}
		return urls.toArray(new URL[0]);
	}

	/**
	 * 131072 bytes is 128 KiB per read in play().
	 */
	private static final int EXTERNAL_BUFFER_SIZE = 131072;

	public static final class AudioAsset {
		byte[] theStream = null;
		AudioFormat format = null;

		public AudioAsset() {}
		public AudioAsset (InputStream is, AudioFormat auf) throws IOException {
			if (auf == null) {
				try {
					// Reading the header consumes bytes unless the stream supports mark and reset.
					// WAVE_PARSER passes a BufferedInputStream so that init() still copies the
					// whole file, header included.
					AudioFileFormat aff = AudioSystem.getAudioFileFormat(is);
					auf = aff.getFormat();									
				} catch (UnsupportedAudioFileException ex) {
					throw new IOException (ex);
				}
			}
			setFormat(auf);
			init (is);
		}

		public AudioFormat getFormat() { return format; }
		public void setFormat(AudioFormat fmt) { format = fmt; }

		/**
		 * The whole stream is read into memory until end of stream. Calling init again replaces
		 * the earlier bytes.
		 */
		void init (InputStream is) throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final int SIZE = 5 * 1024;
			byte[] buff = new byte[SIZE];
			int nRead;
			while ((nRead = is.read(buff)) >= 0) {
				baos.write(buff, 0, nRead);
			}
			theStream = baos.toByteArray();
		}

		void play() {
			try {
				AudioInputStream audioInputStream;
				// The stored bytes include the file header, so each call re-parses them into a
				// fresh AudioInputStream. This is what lets a sound be played more than once.
				audioInputStream = AudioSystem.getAudioInputStream (new ByteArrayInputStream(theStream));	
				// An explicitly set format takes precedence over the format found in the data.
				AudioFormat audioFormat = format != null ? format : audioInputStream.getFormat();
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
				final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
				line.open(audioFormat);
				line.start();
				// The line is opened and started before this returns. The copy loop runs on a thread
				// of its own, off the Swing event thread, and the line is drained and closed when the
				// data ends. Any failure leaves the call silent.
				new Thread ( () -> {
					int nBytesRead = 0;
					byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];
					try {
						while (nBytesRead != -1) {
							nBytesRead = audioInputStream.read(abData, 0, abData.length);
							if (nBytesRead >= 0)
								line.write(abData, 0, nBytesRead);
						}
						line.drain();
						line.close();
					} catch (IOException ex) {
					}
				}).start();
			} catch (UnsupportedAudioFileException | IOException | LineUnavailableException ex) {
			}
		}
	}

	/* The parsers below turn a stream into an object.  Each is given the
	 * content type reported for the stream (or null) and an optional sample
	 * object that may supply a charset, a parser or a target to fill.
	 */
	
	public static Charset checkCharset (String name) {
		// Returns null for a null, malformed or unsupported name instead of throwing.
		if (name == null)
			return null;
		try { return Charset.forName(name); }
		catch (UnsupportedCharsetException | IllegalCharsetNameException ex) {
			return null;
		}
	}


	/**
	 * In "text/html; Charset=\"utf-8\"", group 1 is "utf-8". The match is case-insensitive and
	 * stops at whitespace, ';' or a quote.
	 */
	private static final Pattern CHARSET_PATTERN = Pattern.compile ("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");

	public interface StreamToObject {
		public Object ingest (BufferedInputStream bis, String contype, Object sample) throws IOException;
	}
	static final StreamToObject TEXT_PARSER = (bis, contype, sample) -> {
		Charset chset = null;
		if (contype != null && contype.contains("charset=")) {
			Matcher m = CHARSET_PATTERN.matcher(contype);
			if (m.find())
				chset = checkCharset (m.group(1).trim().toUpperCase());
		}
		// Charset precedence is the content-type header first, then a Charset sample, then the
		// hybrid UTF-8 charset.
		if (chset == null && (sample instanceof Charset)) {
			chset = (Charset) sample;
		}
		else if (chset == null)
			chset = HybridUTF8Charset.hy8Charset;
		// Closing the reader also closes bis.
		try (Reader br = new InputStreamReader(bis, chset)) {
			StringBuilder sb = new StringBuilder(1000);
			for (int c; (c = br.read()) >= 0;) {
				sb.append((char) c);
			}
			return sb.toString();
		}
	};
	static final StreamToObject OCTET_PARSER = (bis, contype, sample) -> {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2000);
		for (int b; (b = bis.read()) >= 0;)
			baos.write(b);
		return baos.toByteArray();
	};
	static final StreamToObject XML_PARSER = (bis, contype, sample) -> {
		try {
			DocumentBuilder docParser;
			// A DocumentBuilder supplied as the sample is used as it is configured. The entity and
			// DTD settings below apply only to the builder created here.
			if (sample instanceof DocumentBuilder)
				docParser = (DocumentBuilder) sample;
			else {
				// external entities and DTDs are not fetched
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				docParser = dbf.newDocumentBuilder();
			}
			return docParser.parse(bis);
		} catch (ParserConfigurationException | SAXException ex) {
			return null;
		}
	};
	static final StreamToObject WAVE_PARSER = (bis, contype, sample) -> {
		AudioFormat afmt = sample instanceof AudioFormat ? (AudioFormat) sample : null;
		// A sample AudioAsset is filled in place and returned instead of making a new one.
		if (sample instanceof AudioAsset) {
			AudioAsset audio = (AudioAsset) sample;
			if (audio.getFormat() == null)
				audio.setFormat(afmt);
			audio.init(bis);
			return audio;
		}
		// An AudioFormat sample skips the header lookup in the AudioAsset constructor.
		return new AudioAsset (bis, afmt);
	};
	static final StreamToObject IMAGE_PARSER = (bis, contype, sample) -> {
		return ImageIO.read (bis);
	};	
	static final StreamToObject JED_PARSER = (bis, contype, sample) -> {
		JEditorPane result = sample instanceof JEditorPane ? (JEditorPane) sample	 : new JEditorPane();
		if (contype == null)
			contype = "text/html";
		Charset chset = null;
		if (contype.contains("charset=")) {
			Matcher m = CHARSET_PATTERN.matcher(contype);
			if (m.find())
				chset = checkCharset (m.group(1).trim().toUpperCase());
		}
		if (chset == null && (sample instanceof JEditorPane)) {
			// The charset may come from a "charset" client property on the sample pane. It is
			// consulted only when the content type names no usable charset.
			String t = (String) ((JEditorPane) sample).getClientProperty("charset");
			chset = checkCharset (t);
		}
		if (chset == null)						
			chset = HybridUTF8Charset.hy8Charset;
		// The chosen charset is appended to the content type given to setContentType.
		contype = contype + ";charset=" + chset.name();
		result.setContentType(contype);
		// When a pane is given as the sample, its own document is filled and that same pane is
		// returned.
		result.read(bis, result.getDocument());
		return result;
	};
			 

    public static final HashMap<String,String> EXTENSION_TO_MIME = new HashMap<>();
    static {
		EXTENSION_TO_MIME.put(".default","application/octet-stream");
		EXTENSION_TO_MIME.put("bmp","image/bmp");
		EXTENSION_TO_MIME.put("c","text/plain");
		EXTENSION_TO_MIME.put("csh","application/x-csh");
		EXTENSION_TO_MIME.put("css","text/css");
		EXTENSION_TO_MIME.put("doc","application/msword");
		EXTENSION_TO_MIME.put("docx","application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		EXTENSION_TO_MIME.put("gawk","text/plain");
		EXTENSION_TO_MIME.put("gif","image/gif");
		EXTENSION_TO_MIME.put("gz","application/x-gunzip");
		EXTENSION_TO_MIME.put("h","text/plain");
		EXTENSION_TO_MIME.put("htm","text/html");
		EXTENSION_TO_MIME.put("html","text/html");
		EXTENSION_TO_MIME.put("jar","application/java-archive");
		EXTENSION_TO_MIME.put("java","text/plain");
		EXTENSION_TO_MIME.put("jnlp","application/x-java-jnlp-file");
		EXTENSION_TO_MIME.put("jpg","image/jpeg");
		EXTENSION_TO_MIME.put("js","text/javascript");
		EXTENSION_TO_MIME.put("pdf","application/pdf");
		EXTENSION_TO_MIME.put("php","text/plain");
		EXTENSION_TO_MIME.put("png","image/png");
		EXTENSION_TO_MIME.put("ppt","application/vnd.ms-powerpoint");
		EXTENSION_TO_MIME.put("pptx","application/vnd.openxmlformats-officedocument.presentationml.presentation");
		EXTENSION_TO_MIME.put("properties","text/plain");
		EXTENSION_TO_MIME.put("rdf","application/xml");
		EXTENSION_TO_MIME.put("rtf","text/rtf");
		EXTENSION_TO_MIME.put("sh","application/x-sh");
		EXTENSION_TO_MIME.put("swf","application/x-shockwave-flash");
		EXTENSION_TO_MIME.put("tar","application/x-tar");
		EXTENSION_TO_MIME.put("tex","text/plain");
		EXTENSION_TO_MIME.put("tgz","application/x-tar-gz");
		EXTENSION_TO_MIME.put("txt","text/plain");
		EXTENSION_TO_MIME.put("xls","application/vnd.ms-excel");
		EXTENSION_TO_MIME.put("xlsx","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		EXTENSION_TO_MIME.put("xml","application/xml");
    }
    
	// Key is mime-type, which excludes charset parameter
	static final HashMap<String,StreamToObject> MIME_TO_PARSER = new HashMap<>();
	static {
		MIME_TO_PARSER.put("application/java-archive",OCTET_PARSER);
		MIME_TO_PARSER.put("application/java-vm",OCTET_PARSER);
		MIME_TO_PARSER.put("application/msword",OCTET_PARSER);
		MIME_TO_PARSER.put("application/octet-stream",OCTET_PARSER);
		MIME_TO_PARSER.put("application/pdf",OCTET_PARSER);
		MIME_TO_PARSER.put("application/rtf",JED_PARSER);
		MIME_TO_PARSER.put("application/vnd.ms-excel",OCTET_PARSER);
		MIME_TO_PARSER.put("application/vnd.ms-powerpoint",OCTET_PARSER);
		MIME_TO_PARSER.put("application/vnd.openxmlformats-officedocument.presentationml.presentation",OCTET_PARSER);
		MIME_TO_PARSER.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",OCTET_PARSER);
		MIME_TO_PARSER.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document",OCTET_PARSER);
		MIME_TO_PARSER.put("application/x-csh",TEXT_PARSER);
		MIME_TO_PARSER.put("application/x-gunzip",OCTET_PARSER);
		MIME_TO_PARSER.put("application/x-java-jnlp-file",XML_PARSER);
		MIME_TO_PARSER.put("application/x-java-serialized-object",OCTET_PARSER);
		MIME_TO_PARSER.put("application/xml",XML_PARSER);
		MIME_TO_PARSER.put("application/x-sh",TEXT_PARSER);
		MIME_TO_PARSER.put("application/x-shockwave-flash",OCTET_PARSER);
		MIME_TO_PARSER.put("application/x-tar",OCTET_PARSER);
		MIME_TO_PARSER.put("application/x-tar-gz",OCTET_PARSER);
		MIME_TO_PARSER.put("audio/basic",WAVE_PARSER);
		MIME_TO_PARSER.put("audio/x-wav",WAVE_PARSER);
		MIME_TO_PARSER.put("image/bmp",IMAGE_PARSER);
		MIME_TO_PARSER.put("image/gif",IMAGE_PARSER);
		MIME_TO_PARSER.put("image/jpeg",IMAGE_PARSER);

		MIME_TO_PARSER.put("image/png",IMAGE_PARSER);
		MIME_TO_PARSER.put("image/vnd.fpx",IMAGE_PARSER);
		MIME_TO_PARSER.put("image/x-bitmap",IMAGE_PARSER);
		MIME_TO_PARSER.put("image/x-pixmap",IMAGE_PARSER);
		MIME_TO_PARSER.put("text/css",TEXT_PARSER);
		MIME_TO_PARSER.put("text/html",JED_PARSER);
		MIME_TO_PARSER.put("text/javascript",TEXT_PARSER);
		MIME_TO_PARSER.put("text/plain",TEXT_PARSER);
		MIME_TO_PARSER.put("text/rtf",JED_PARSER);
	}

	public static String getMimeForExt (String ext) { return EXTENSION_TO_MIME.get(ext); }
	public static void putMimeForExt (String ext, String mime)  { EXTENSION_TO_MIME.put(ext, mime); }
	public static StreamToObject getParserForMime (String mime) { return MIME_TO_PARSER.get(mime); }
	public static void putParserForMime (String mime, StreamToObject parser) 	{ MIME_TO_PARSER.put(mime, parser); }

	/**
	 * Fetch an object from the supplied URL source.  The parser is chosen by
	 * the mime type in the content type header (if provided), else by the
	 * file extension, else by the type of the sample (String, Charset, Byte,
	 * DocumentBuilder, AudioAsset, Image or JEditorPane), else by the mime
	 * type guessed from the stream's content.
	 *
	 * @param src the URL to read
	 * @param sample an optional object guiding the parser choice and parsing
	 * @return the parsed object, or null if the source could not be read or
	 *    no parser was found.
	 */
	public static Object fetchFromURL (URL src) { return fetchFromURL(src, null); }
	public static Object fetchFromURL (URL src, Object sample) {	  
		URLConnection uc;
		try {
			uc = src.openConnection();
		}
		catch (IOException ex) {
			return null;
		}
		try (InputStream is = uc.getInputStream()) {
			return parseStream (is, uc.getContentType(), src.getFile(), sample);
		}
		catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Turn a stream into an object with the parser chosen as fetchFromURL tells.
	 *
	 * @param is the stream to read
	 * @param contenttype the content type reported for the stream, or null
	 * @param path the path whose extension may choose the parser, or null
	 * @param sample an optional object guiding the parser choice and parsing
	 * @return the parsed object, or null if no parser was found
	 */
	static Object parseStream (InputStream is, String contenttype, String path, Object sample) throws IOException {
		StreamToObject parser = null;
		if (contenttype != null) {
			String mime = contenttype;
			// "text/html; charset=UTF-8" is looked up as "text/html". The keys in MIME_TO_PARSER
			// never carry parameters.
			int chx = mime.indexOf(';');
			if (chx > -1) {
				mime = mime.substring(0, chx);
			}
			parser = MIME_TO_PARSER.get(mime);
		}
		if (parser == null && path != null) {
			// getFile keeps any query string, so "/a/b.txt?x=1" gives "txt?x=1", which matches no
			// extension. A path with no dot is looked up whole and finds nothing.
			String ext = path;
			int chx = ext.lastIndexOf('.');
			if (chx > 0) {
				ext = ext.substring(chx + 1);
			}
			String mime = EXTENSION_TO_MIME.get(ext);
			parser = MIME_TO_PARSER.get(mime);
		}
		if (parser == null) {
			// The sample only chooses the parser when neither the header nor the extension has
			// settled it. The sample is still handed to whichever parser was chosen.
			if (sample instanceof String) {
				parser = TEXT_PARSER;
			}
			else if (sample instanceof Charset) {
				parser = TEXT_PARSER;
			}
			else if (sample instanceof Byte) {
				parser = OCTET_PARSER;
			}
			else if (sample instanceof DocumentBuilder) {
				parser = XML_PARSER;
			}
			else if (sample instanceof AudioAsset) {
				parser = WAVE_PARSER;
			}
			else if (sample instanceof Image) {
				parser = IMAGE_PARSER;
			}
			else if (sample instanceof JEditorPane) {
				parser = JED_PARSER;
			}
		}
		try (BufferedInputStream bis = new BufferedInputStream(is)) {
			if (parser == null) {
				// guessContentTypeFromStream needs mark and reset, which is why the stream is
				// wrapped in a BufferedInputStream before this point. The bytes it peeks at
				// are still there for the parser.
				String mime = URLConnection.guessContentTypeFromStream(bis);
				parser = MIME_TO_PARSER.get(mime);
			}
			if (parser == null)
				return null;
			// The full header is passed on, charset parameter included, so TEXT_PARSER and
			// JED_PARSER can pick the charset from it.
			return parser.ingest(bis, contenttype, sample);
		}
	}

	/**
	 * Fetch an object from any source getInputStream(Class, String) opens, choosing
	 * the parser as fetchFromURL does. An http (or other URL) source is fetched by
	 * fetchFromURL; a "data:TYPE,TEXT" source has content type TYPE.
	 *
	 * @param aClass the class for "resource:", "jardir:" and "asset:" sources (null for the default)
	 * @param locator the source to read
	 * @param sample an optional object guiding the parser choice and parsing
	 * @return the parsed object, or null if the source could not be read or
	 *    no parser was found.
	 */
	public static Object fetchFromLocator (Class<?> aClass, String locator, Object sample) {
		InfoInputStream in = getInputStream (aClass, locator);
		if (in == null)
			return null;
		try {
			if (in.getType() == InfoInputStream.Kind.HTTP) {
				in.close();
				return fetchFromURL (in.getBaseURL(), sample);
			}
			String contenttype = null;
			Matcher urimat = URI_PAT.matcher(locator);
			if (in.getType() == InfoInputStream.Kind.Data && urimat.matches() && urimat.group(CONTROLS) != null)
				contenttype = urimat.group(CONTROLS).substring(0, urimat.group(CONTROLS).length() - 1);
			return parseStream (in, contenttype, in.getFileName(), sample);
		}
		catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Show a component in a window of its own, scrolled.
	 *
	 * @param title the window title
	 * @param comp the component to show
	 */
	public static void showObject (String title, JComponent comp) {
		JFrame frame = new JFrame (title);
		frame.setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
		frame.add (new JScrollPane (comp));
		frame.pack();
		frame.setSize (Math.max (300, Math.min (frame.getWidth(), 800)), Math.max (100, Math.min (frame.getHeight(), 600)));
		frame.setVisible (true);
	}

	/**
	 * Print the user's home, the Java data folder, and the folder and URL of the
	 * default jar member's jar.
	 */
	public static void printRootDirectories() {
		System.out.println ("USERHOME - "+IOUtils.getUSERHOME());
		System.out.println ("JAVADATA - "+IOUtils.getJAVADATA());
		System.out.println ("Jar dir: "+jarDirURL(getDefaultJarMember()));
		System.out.println ("jar URL: "+getJarURL(getDefaultJarMember()));
	}

	/* For bytesToHex:
	 * uppercase hex digits, with a ' ' after every 2 bytes.
	 */
	protected static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
	public static String bytesToHex(byte[] bytes) {
		// Each byte takes two digits, plus one space per full pair. Three bytes {0x12,0xAB,0xCD}
		// give "12AB CD", with capacity 6 + 1 = 7. An empty array gives capacity 0 + (-1)/2 = 0
		// and returns "".
		StringBuilder sb = new StringBuilder(2 * bytes.length + (bytes.length-1)/2);
		for (int j = 0; j < bytes.length; j++) {
			if (j > 0 && j%2 == 0)
				sb.append(' ');
			int v = bytes[j] & 0xFF;
			sb.append (HEX_ARRAY[v >>> 4]).append(HEX_ARRAY[v & 0x0F]);
		}
		return sb.toString();
	}

	public static JComponent getComponentFor(Object obj) {
		if (obj instanceof String) {
			String strobj = (String) obj;
			int len = strobj.length();
			// Strings under 20 characters get a label, strings of 20 to 79 get a text field, and
			// longer strings get a text area.
			if (len < 20) {
				return new JLabel(strobj);
			}
			if (len < 80) {
				return new JTextField(strobj);
			}
			return new JTextArea(strobj);
		}
		if (obj instanceof byte[]) {
			JTextArea jta = new JTextArea (IOUtils.bytesToHex((byte[]) obj));
			jta.setLineWrap(true);
			jta.setWrapStyleWord(true);
			jta.setPreferredSize(new Dimension(300,300));
			return jta;
		}
		// Only a BufferedImage gets an image view. Other Image types fall through to the "no
		// viewer" label.
		if (obj instanceof BufferedImage) {
			return new JLabel((new ImageIcon((BufferedImage) obj)));
		}
		if (obj instanceof JEditorPane) {
			// The pane itself is returned, not a copy, so it can sit in only one container at a
			// time.
			return (JEditorPane) obj;
		}
		if (obj instanceof Document) {
			try {
			TransformerFactory tfac = TransformerFactory.newInstance();
			Transformer tr = tfac.newTransformer();
			tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			tr.setOutputProperty(OutputKeys.METHOD, "xml");
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			StringWriter xmlText = new StringWriter();
			tr.transform(new DOMSource ((Document) obj), new StreamResult(xmlText));
			return new JTextArea(xmlText.toString());
			} catch (TransformerException ex) {
				return new JLabel("(malformed xml for "+obj.getClass().getSimpleName()+")");
			}
		}
		if (obj instanceof AudioAsset) {
			JButton playButton = new JButton ("Play Sound");
			AudioAsset sound = (AudioAsset) obj;
			// Each click replays the stored bytes.
			playButton.addActionListener( e-> sound.play());
			return playButton;
		}
		return new JLabel("(no viewer available for "+obj.getClass().getSimpleName()+")");
	}

	public static void main(String[] args) throws IOException, URISyntaxException {

		setDefaultJarMember (IOUtils.class);
		printRootDirectories();
		File f = new File("u:/someuser/Java/apps/fontviewer/dist/FontViewer.jar!/com/obroria/apps/fontviewer/Pictools.properties");
		System.out.println ("f path: "+f.getAbsolutePath());
		System.out.println ("isdir: "+f.isDirectory());
		System.out.println ("can read: "+f.canRead());
		System.out.println ("f canon path: "+f.getCanonicalPath());
		System.out.println ("x canon path: "+(new File ("gibberish")).getCanonicalPath());
		InputStream is = new FileInputStream(f);
		int c = is.read();
		System.out.println ("c: "+(char) c);
		System.out.println ("x canon path: "+(new File ("gibberish")).getCanonicalPath());

	}
}
