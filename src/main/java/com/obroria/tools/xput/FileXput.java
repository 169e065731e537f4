package com.obroria.tools.xput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumSet;

/** {@link FileXput} is the
gateway to local filesystems.

Implements only the following forms of URI:<br>
<table border=1><tr>
<th>URI form</th><th>meaning</th></tr>
<tr><td>path</td><td>see {@link java.io.File File}</td></tr>
<tr><td>file:path</td><td>see {@link java.io.File File}</td></tr>
</table>

It does not handle multiple transfer formats (for example, "compression", "readonly", "append")
*/
public class FileXput extends Xput {
/**
 * Null only when built by the no-argument constructor; isDirectory() then reports false.
 */
File thisFile = null;
boolean atEOF = false; // track reading to end
 
FileXput() {
  }

FileXput(File f, EnumSet<Flags> hints) {
  super("file://" + f.getAbsolutePath(), hints);
  thisFile = f;	// preserves which one was opened
  }

static void init() {
  Xput.register("file", new Validator() {
    /* A null prefix is accepted.
       The enum contains ISCLASS when the uri is a java class.
       */
    int syntacticLikelihood(String uri, EnumSet<Flags> hints) {
      // A "file:" prefix scores 10, the top score, so open() stops scoring other schemes.
      if (uri.startsWith("file:"))
	return 10;
      /* All heavy lifting done in locate().
         Here we try to winnow out non-file locators,
	 by looking for a colon beyond the first character
	 */
      int t = uri.indexOf(':');
      // A colon at index 0 or past index 1 marks another scheme. A colon at index 1 is let through
      // so a drive letter such as "C:" still counts as a path.
      if (t > 1 || t == 0) { // definitely something else
	return 1;
	}
      /* make a near-desperate confidence in generic mail address */
      t = uri.indexOf('@');
      if (t >= 0) return 2;  // "foo@bar.edu" ...
      if (!hints.contains(Flags.ISCLASS))
	return 3;
      /*  Here something could be either a Java class
      *(other than an Xput) or a file.  If ISCLASS is ON,
      *then the possibility of file is minor.
      *Otherwise, not.
      */
      return 7;
      }

    Xput locate(String uri, EnumSet<Flags> hints) {
      String filename;
      /* strip the "file:" prefix and leading slashes */
      if (uri.startsWith("file:"))
	filename = uri.substring(5);
      else
	filename = uri;
      // At least one character is kept, so "/" alone stays "/" rather than becoming empty.
      while(filename.length() > 1 && filename.charAt(0) == '/') 
	filename = filename.substring(1);
      File f= new File(filename);
      // Each requested hint must hold for the file. Otherwise locate returns null and open() moves
      // on to the next candidate.
      if (hints.contains(Flags.FORREAD) && ! f.canRead())
	return null;
      if (hints.contains(Flags.NEWFILE) && f.exists())
	return null;
      if (hints.contains(Flags.FORWRITE) && ! f.canWrite())
	return null;
      return new FileXput(f, hints);
      }
    });
  }
/** return true if the path represents a directory.
 Also valid when hints were for writing.
 */
public boolean isDirectory() {
 if (thisFile != null)
   return thisFile.isDirectory();
 return false;
 }
  
public boolean eof() {
  return atEOF;
  }
  
/**
 * Reads the whole file as text in chunks of 10000 chars and returns it as one String. eof()
 * becomes true only after a complete read.
 */
public Object read() throws XputException {
  FileReader rdr = null;
  try { rdr = new FileReader(thisFile); }
    catch (FileNotFoundException ex) {
      throw new XputException(this,ex, "error opening file");
      }
  /* support for reading binary files is not implemented;
   we assume a text format 
   */
  char [] cbuf = new char[10000];
  StringBuffer val = new StringBuffer(10000);
  try (FileReader in = rdr) {
    for(;;) {
      int n = rdr.read(cbuf);
      if (n < 0) break;
      val.append(cbuf,0,n);
     }
   }
  catch (IOException ex) {
    throw new XputException(this,ex, "error reading file");
    }
  atEOF = true;
  return val.toString();
  }
  
/* replaces the file's contents with contents.toString() */
public void write(Object contents) throws XputException {
  FileWriter wtr = null;
  try {
    wtr = new FileWriter(thisFile);
    if (wtr == null)
      throw new XputException(this, null, "cannot open");
    wtr.write(contents.toString());
    }
  catch (IOException ex) {
    throw new XputException(this, ex, "cannot write");
    }
  finally {
    if (wtr != null) try { wtr.close(); }
      catch (IOException ex) {
	throw new XputException(this, ex, "close failed");
        }
    }
  }
 
public static void main(String [] argv) {
  System.out.println(System.getProperty("user.home"));
  }

}
