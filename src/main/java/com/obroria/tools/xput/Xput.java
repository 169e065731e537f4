package com.obroria.tools.xput;

import com.obroria.tools.StringScanner;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TreeMap;

/** Base of all Xput classes: a source or destination named by a URL string.
	open(URL) finds a registered scheme able to handle the string
	and the given hints (for reading, writing, ...).
 */
public class Xput
{
String thisURL = "";
EnumSet<Flags> hints = EnumSet.noneOf(Flags.class);

/**
 * Maps a scheme prefix to its Validator. Registering the same prefix again replaces the earlier
 * entry.
 */
private static final HashMap<String,Validator> prefixMap
	= new HashMap<String,Validator>(10);
		
public enum Flags {FORREAD, FORWRITE, NEWFILE, ISCLASS};

static {
  // Each init() registers its schemes, so they are in the map before open() first looks up a
  // prefix.
  FileXput.init();
  HttpXput.init();
  DataXput.init();
  ClassXput.init();
  MailToXput.init();
  }


/** Recognizes and opens URL strings for one xput scheme.
 */
protected static class Validator {
  // subclasses may override either method
  /** we check a proposed locator for syntactic feasibility here.
   @param URL
   @param hints
   @return scaled 0-10 with 0 meaning impossible and 10 meaning certain
    */
  int syntacticLikelihood(String URL, EnumSet<Flags> hints) { return 0;}
  Xput locate(String URL, EnumSet<Flags> eval) { return null; }
  }

protected static void register(String prefix, Validator v) {
  prefixMap.put(prefix, v);
  }

/* used by subclasses only */
protected Xput() {
  }

protected Xput(String URL, EnumSet<Flags> h) {
  thisURL = URL;
  hints = h;
  }

public static Xput open(String URL) throws XputException {
  return open(URL, EnumSet.<Flags>noneOf(Flags.class));
  }

public static Xput open(String URL, EnumSet<Flags>hints) throws XputException {
  URL = URL.trim();
  int pos= URL.indexOf(':');
  // A string with no colon, or one starting with ':', skips the prefix lookup and goes straight to
  // scoring.
  if (pos > 0) {
    String prefix = URL.substring(0, pos);
    Validator v = prefixMap.get(prefix);
    if (v != null) {
      // If locate returns null, open() goes on to load a class for the prefix and then to score
      // all schemes.
      Xput g = v.locate(URL, hints);
      if (g != null)
	return g;
      }
    // Look in the properties for a class handling this prefix
    // and load it so it registers itself.
    ResourceBundle props 
      = ResourceBundle.getBundle("com.obroria.tools.Xput.properties");

    String classes = props.getString("xput.subclasses");   
    StringScanner sc = new StringScanner(classes);
    // Entries have the form prefix:classname. Only entries for this prefix whose scheme is not yet
    // registered are loaded, and their static init() is called by reflection.
    while ( sc.nonblankToken().isNotEmpty()) {
      String pn = sc.toString();
      int colon = pn.indexOf(':');
      if (colon < 0)
        throw new XputException(null, null, "missing colon in xput.subclasses"
			+ " in com.obroria.tools.Xput.properties" );
      String p = pn.substring(0, colon);
      String c = pn.substring(colon+1);
      if (!p.equals(prefix) || prefixMap.containsKey(p)) continue;
      try {
        Class newcl = Xput.class.getClassLoader().loadClass(c);
        Method m = newcl.getMethod("init", (Class [])null);
        // Load or init failures are ignored, and the prefix then stays unregistered.
        m.invoke((Object) null);
	}
      catch (Exception ex) {
        // poor luck with dynamic load... move on
	}
      }
    v = prefixMap.get(prefix);
    if (v != null) {
      Xput g = v.locate(URL, hints);
      if (g != null)
	return g;
      }
    }

  /* since we are still here, we shall sort the registered
     parsers by likelihood,
     then call the most likely service routine from beginning
     to end.  Normally most of them go uncalled as one
     says "yes, here."
   */
  TreeMap<Integer, Validator> candidates = new TreeMap<Integer,Validator>(
    new Comparator<Integer>() {
      public int compare(Integer a, Integer b) {
        // Sorts keys in descending order, so the highest score is tried first. Subtraction cannot
        // overflow because scores lie in 0-10.
        return b.intValue() - a.intValue();
        }
      }
    );
  // Scores are the keys, so of two schemes with the same score only the later one is kept. A score
  // of 10 ends the scan as the sole candidate, and a score of 0 is left out.
  for (Validator v : prefixMap.values()) {
    int sc = v.syntacticLikelihood(URL, hints);
    if (sc == 10) {
      candidates.clear();
      candidates.put(new Integer(10), v);
      break;
      }
    if (sc == 0) continue;
    candidates.put(new Integer(sc), v);
    }
  for (Validator v : candidates.values()) {
    Xput g = v.locate(URL, hints);
    if (g != null)
	return g;
    }
  // Reached when no candidate locates the string, including when every score was 0.
  throw new XputException(null, null, "Cannot parse this URL string: " + URL);
  }

  
/* Xput subclasses implement eof when reading is allowed */
public boolean eof() { return true; }
	
/* Xput subclasses implement read and write when allowed */
public Object read() throws XputException
	{ throw new XputException(this, null, "not readable"); }  

public void write(Object contents) throws XputException {
  throw new XputException(this, null, "cannot write"); }

/* When one needs to close, e.g. a file open after a sequence of writes.
   */
public void close() throws XputException { }

/** Flushes pending output; does nothing by default.
 */
public void flush() throws XputException { }

  /* Verify proper functioning of various Xput subclasses
     and operation of the open() method.
   */
public static void main(String [] argv)
  {
  Xput gf = null;
  Xput gu = null;
  try { gu = open("http://site.example",
        EnumSet.of(Flags.FORREAD));  }
  catch (XputException ex)
    {
    System.out.println(ex.getMessage());
    }
  try
    {
    Object o = gu.read();
    System.out.println("gu got object of class " + o.getClass().getName());
    System.out.println("gu's object prints as:");
    System.out.println(o.toString());
    }
  catch(XputException ex)
    {
    System.out.println(ex.getMessage());
    }
  try { gf = open(".", EnumSet.of(Flags.FORREAD)); }
  catch (XputException ex)
    {
    System.out.println(ex.getMessage());
    }
  try
    {
    Object o = gf.read();
    System.out.println("gf got object of class " + o.getClass().getName());
    System.out.println("gf's object prints as:");
    System.out.println(o.toString());
    }
  catch(XputException ex)
    {
    System.out.println(ex.getMessage());
    }
  }
}
