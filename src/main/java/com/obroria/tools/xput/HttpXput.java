package com.obroria.tools.xput;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;

/** Implement {@link Xput} for http: and https: URLs.
 */
class HttpXput extends Xput {
java.net.URL locator;
boolean atEOF = false;

HttpXput() {
  }

HttpXput(URL u, EnumSet<Flags> hints) {
  super(u.toExternalForm(), hints);
  locator = u;
  }
  
static void init() {
  Xput.Validator valor = new Xput.Validator() {
    int syntacticLikelihood(String uri, EnumSet<Flags> hints) {
      // Class names are left to other schemes, so http scores low for them.
      if (hints.contains(Flags.ISCLASS))
        return 2;
      /* make a near-desperate confidence in generic mail address */
      int t = uri.indexOf('@');
      if (t >= 0) return 2;  // "foo@bar.edu" ...
      if (uri.startsWith("http:") || uri.startsWith("https:"))
        return 10;
      t = uri.indexOf(".html");
      // ".htm" is tried only when ".html" is absent or found at index 0. A match at index 0 never
      // counts, since no name comes before it.
      if (t <= 0)
	t = uri.indexOf(".htm");
      if (t > 0)
        return 8; // quite likely http request
      /* Without a prefix, look for ".com" ".edu" ".org" */
      t = uri.indexOf(".com");
      if (t <= 0)  t = uri.indexOf(".edu");
      if (t <= 0)  t = uri.indexOf(".org");
      if (t > 0) return 6;
      return 4;
      }

    Xput locate(String uri, EnumSet<Flags> hints) {
      URL url = null;
      int slashloc = uri.indexOf('/');
      int colloc = uri.indexOf(':');
      // -- lightest parsing logic for a filename
      if (slashloc == 0) {
	try { return open("file://" + uri, hints); }
	catch (Exception ex) {
	  return null;
	  }
	}
      /*
       Assume http:// when a slash appears, and no colon appears,
       or the colon appears after the first slash.
      */
      if (slashloc > 0 && (colloc < 0 || colloc > slashloc))
	uri = "http://" + uri;

      // A malformed string makes the URL constructor throw. url then stays null and locate returns
      // null.
      try { url = new URL(uri); }
      catch (Exception ex) { }
      if (url != null)
	return new HttpXput(url, hints);
      return null;
      }
    };
  Xput.register("http", valor);
  Xput.register("https", valor);
  }
  
// return true if the path ends in "/"
public boolean isDirectory() {
  return locator.getPath().endsWith("/");
  }
  
public boolean eof() {
  return atEOF;
  }
  
public Object read() throws XputException {
  InputStream istr = null;
  try {
    // getContent() may give a String, an InputStream or another object. Streams are read fully
    // into a String, and other objects are returned as is.
    Object retval = locator.getContent();
    if (retval instanceof String)
      return retval;
    if (retval instanceof InputStream) {
      byte [] cbuf = new byte[10000];
      StringBuffer val = new StringBuffer(10000);
      istr = (InputStream)retval;
      for(;;) {
        int n = istr.read(cbuf);
        if (n < 0)
	  break;
	// This String constructor uses a high byte of 0, so each byte becomes one char in 0-255 with
	// no charset decoding.
	val.append(new String(cbuf, 0, 0, n));
        }
      return val.toString();
      }
    // some other content type, returned as is
    return retval;
    }
  catch(IOException ex) {
    throw new XputException(this, ex, "read failed");
    }
  finally {
    if (istr != null) try { istr.close(); }
      catch (Exception ex) {
	}
    // eof() becomes true after any read attempt, including one that failed.
    atEOF = true;
    }
  }

  
public static void main(String [] argv) {
  }
}
