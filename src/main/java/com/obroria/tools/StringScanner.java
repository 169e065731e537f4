package com.obroria.tools;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A scanner on Strings.
    It can be used as an iterator that selects substrings
    of a base String between a start and an end index.
    
     <p>This is NOT a replacement for StreamTokenizer: 
   1) this is NOT a stream, no reading or pushback to or from text input;
   the whole text is held as the base String.
   2) scanning is done with charAt(), matching with equals(), etc.
  
   <p>Some conveniences here:<ul>
   <li>getting a character when you ask for one;</li>
   <li>being sure a String is a number before parsing it;</li>
  <li>searching for a given string, a set of characters or a regex Pattern;</li>
</ul></p>
   */
public class StringScanner implements Cloneable {

   /*=================================================================*/
   // data members
   /*=================================================================*/
   protected String base;
   /**
    * Invariant 0 <= start <= end <= Slength. The selection is base from start up to, but not
    * including, end. Slength is base.length(), set in init together with base.
    */
   protected int start;
   protected int end;
   protected int Slength;
   /** Stores a message from the last number or character scan
    * that went wrong. Read and cleared by latestError(). */
   String lastError;
   private boolean didFind;

   /*=================================================================*/
   // construction 
   /*=================================================================*/
   private void init(String src) {
      base = src;
      start = 0;
      Slength = src.length();
      end = 0;
   }

   /** simply init base to "". */
   public StringScanner() {
      this("");
   }

   /** start "at the beginning" 
   *  <p>I.e. start == end == 0.</p> */
   public StringScanner(String src) {
      init(src);
   }	

   /** start "at the beginning" 
   *  <p>I.e. start == end == 0.</p> */
   public StringScanner(StringScanner src) {
      this(src.toString());
   }

   /** read the file into base. */
   public StringScanner(File f) throws IOException {
      this(new FileReader(f));
   }

   /** read chars to base, then close the reader. */
   public StringScanner(Reader inrdr) throws IOException {
      StringBuilder b = new StringBuilder(1000);
      int inch;
      // read() gives -1 at end of input. Each char is appended as is, so base holds exactly what
      // the reader delivered.
      while ((inch = inrdr.read()) >= 0) {
         b.append((char)inch);
      }
      init(b.toString());
      inrdr.close();
   }  

   /** return the last error message and clear it. */
   public String latestError() {
      String val = lastError;
      lastError = null;
      return val;
   }

   public StringScanner ssclone() {
      // The copy shares the same base instance, so join() accepts it. lastError and the number
      // value are not copied.
      StringScanner val = new StringScanner(base);
      val.start = start;
      val.end = end;
      return val;
   }

   /*=================================================================*/
   // movement 
   /*=================================================================*/
   /** empty selection at start. 
   * @return this (not a clone of this). 
   */
   public StringScanner start() {
      end = start;
      return this;
   }
   /** end at end (only in the sense that start = end and not start == end). 
   * @return this (not a clone of this). 
   */
   public StringScanner finish() {
      start = end;
      return this;
   }
   /** step past current end. 
   * @return this (not a clone of this). 
   */
   public StringScanner next() {
      // Selects the char after the old end. At the end of base the selection is empty there.
      start = end;
      if (end < Slength) {
         ++end;
      }
      return this;
   }
   /** step back from current start. 
   * @return this (not a clone of this). 
   */
   public StringScanner previous() {
      // Selects the char before the old start. At 0 it is empty at 0.
      end = start;
      if (start > 0) {
         --start;
      }
      return this;
   }
   /** selects single char at start.
       same as start().next().
   * @return this (not a clone of this). 
   */
   public StringScanner first() {
      end = start;
      if (end < Slength) {
         ++end;
      }
      return this;
   }
    /** selects the char before end.  
    * @return this (not a clone of this). 
    */
   public StringScanner last() {
      start = end;
      if (start > 0) {
         --start;
      }
      return this;
   }
   /** selects whole base.
   * @return this (not a clone of this). 
   */
   public StringScanner base() {
      start = 0;
      end = Slength;
      return this;
   }
   /** select from end of current selection to end of whole base. */
   public StringScanner allNext() {
      start = end;
      end = Slength;
      return this;
   }
   /** select from start of whole string up to current start. 
   * @return this (not a clone of this). 
   */
   public StringScanner allPrevious() {
      end = start;
      start = 0;
      return this;
   }

   /*=================================================================*/
   // information 
   /*=================================================================*/
   /**  length of current selection. */
   public int length() {
      return end - start;
   }

   /**  start. */
   public int position() {
      return start;
   }

   /**  char at start. */
   public char charAtStart() {
      // Returns 0 at the end of base, and a NUL char in base reads the same.
      return start < Slength ? base.charAt(start) : 0;
   }

   /**  char after end. */
   public char nextChar() {
      return end < Slength ? base.charAt(end) : 0;
   }

   /**  are they equal? */
   public boolean isEmpty() {
      return start == end;
   }

   /**  are they different? */
   public boolean isNotEmpty() {
      return start != end;
   }

   /**  end at end of base. */
   public boolean atEnd() {
      return end == Slength;
   }
   
   /*=================================================================*/
   // conversion
   /*=================================================================*/
   /**  get current selection. */
   @Override
   public String toString() {
      return base.substring(start, end);
   }
	
   /**  thrown when joining StringScanners on different bases. */
   public class BadStringScannerJoin extends RuntimeException {
      public BadStringScannerJoin(String msg) {
         super(msg);
      }

      public BadStringScannerJoin() {
         super("Join on diffferent Strings");
      }
   }
	
   /** expand this so it reaches the end of other.
      Exception is raised if different bases.
   * @return this freshly joined StringScanner. */
   public StringScanner join(StringScanner other) throws BadStringScannerJoin {
      // Bases are compared by identity, not content. ssclone() shares the base instance, while a
      // scanner whose base is an equal but distinct String throws here.
      if (base != other.base) {
         throw new BadStringScannerJoin();
      }
      // If other ends before this starts, the result is empty at other.end. Example: on abcdefgh,
      // a at 1..1 joined with b at 7..7 selects bcdefg.
      if (other.end < start) {
         start = other.end;
      }
      end = other.end;
      return this;
   }

   /** start and end at the current end, or next nth char. */
   public StringScanner nextN(int n) {
      // Selects the single char n positions on. n = 1 acts as next(), and n = 0 selects the char
      // just before end when end > 0. start is clamped to 0..Slength, and at the end of base the
      // selection is empty. Example: end 3 and n 2 select 4..5.
      start = end + n - 1;
      if (start < 0) {
         start = 0;
      }
      if (start > Slength) {
         start = Slength;
      }
      end = start;
      if (end < Slength) {
         ++end;
      }
      return this;
   }
   /*=================================================================*/
   // exact matching: equals, lessthan 
   /*=================================================================*/
	/** same instance string, start, end.
	<p>This is about faster than equals() only
	when the Strings are the same instance.</p>
	 **/
	public boolean sequals(StringScanner other) {
		return base == other.base && start == other.start && end == other.end;
	}

	/** compare this selection with "other" from os to oe.
	 * 
	 * <p>Gives the length difference if one string 
	 * is a substring of the other. </p> 
	 **/
	private int compare(String other, int os, int oe) {
		// Compares the common prefix char by char, then falls back on the length difference.
		// Example: abc against abd gives -1, ab against abc gives -1, and equal text gives 0.
		int sx = start;
		int ox = os;
		int slen = end-start;
		int ex = oe - os;
		if (slen < ex) {
			ex = slen;
		}
		ex += start;

		while (sx < ex) {
			int diff = base.charAt(sx) - other.charAt(ox);
			if (diff != 0) {
				return diff;
			}
			++sx;
			++ox;
		}
		return end-start - (oe-os);
	}
	/** equal as String
	<p>Fails if lengths are different.</p>
	 **/
	public boolean equals(String other) {
		if (end-start != other.length()) {
			return false;
		}
		return compare(other, 0, other.length()) == 0;
	}
	/** equal as String
	<p>Fails if lengths are different</p>
	 **/
	public boolean equalsIgnoreCase(String other) {
		if (end-start != other.length()) {
			return false;
		}
		return other.equalsIgnoreCase(toString());
	}
	/** 1-char equals.
	 * <p>False if the selection is empty</p>
	 **/
	public boolean equals(char other) {
		if (end-start < 1) {
			return false;
		}
		return base.charAt(start) == other;
	}
	/** Compare for equality with other StringScanner.
	<p>Fails if lengths are different </p>
	 **/
	public boolean equals(StringScanner other) {
		if (end-start != other.end-other.start) {
			return false;
		}
		return compare(other.base, other.start, other.end) == 0;
	}
	/** this selection lexigraphically comes before other.
	 **/
	public boolean lessthan(String other) {
		return compare(other, 0, other.length()) < 0;
	}
	/** this selection lexigraphically comes before the selection
	  of other.
	 **/
	public boolean lessthan(StringScanner other) {
		return compare(other.base, other.start, other.end) < 0;
	}
   /*=================================================================*/
   // capture 
   /*=================================================================*/
   /**  next whitespace characters from end 
      @return this (after a reassignment of start and end) 
   **/
   public StringScanner blanks() {
      start = end;
      while (end < Slength && Character.isWhitespace(base.charAt(end))) {
         ++end;
      }
      return this;
   }
   
      /**  next non-whitespace characters from end 
      as a blank delimited token.
      
      @return this (after a reassignment of start and end) 
   **/
   public StringScanner nonblankToken() {
      // Leading whitespace is skipped, so at the end of base or on trailing blanks the selection
      // is empty at Slength. main relies on that to stop.
      blanks();
      start = end;
      while (end < Slength && !Character.isWhitespace(base.charAt(end))) {
         ++end;
      }
      return this;
   }
	/**  valid java identifier starting at end. */
	public StringScanner nextId() {
		start = end;
		// The selection is empty at the old end when the next char cannot start an identifier.
		if (end < Slength && Character.isJavaIdentifierStart(base.charAt(end))) {
			++end;
			while (end < Slength && Character.isJavaIdentifierPart(base.charAt(end))) {
				++end;
			}
			return this;
		}
		return this;
	}

   /**  signed integer.
      @return value. */
   public long spanSignedInteger() {
      char c;
      int sign = 1;
      // After a sign, finish() puts start past it so spanInteger begins after the sign. Otherwise
      // start() gives the char back. saveStart then widens the selection to include the sign.
      // Example: base x-42; with end at 1 returns -42 and selects -42. A sign with no digits
      // selects just the sign and returns 0.
      int saveStart = end;
      c = next().charAtStart();
      switch (c) {
         case '+':
            finish();
            break;
         case '-':
            sign = -1;
            finish();
            break;
         default:
            start();
            break;
      }
      long val = spanInteger();
      start = saveStart;
      return sign * val;
   }

   /**  integer at start. 
      @return value. */
   public long spanInteger() {
      // Digits are read from end, not from start. Each next() selects one char. The loop stops
      // with the first non-digit selected, or with an empty selection at the end of base, where
      // charAtStart() gives 0. The selection is left on the digits only; it is empty, with value
      // 0, if there are none.
      int saveStart = end;
      char c = next().charAtStart();
      long val = 0;
      while (c >= '0' && c <= '9') {
         long oldval = val;
         val = val * 10 + (c - '0');
         // A value smaller than before means the long wrapped. lastError is set, but scanning goes
         // on with the wrapped value.
         if (val < oldval) {
            lastError = "overflow while spanning integer";
         }
         c = next().charAtStart();
      }
      end = start;  // don't want the last char!
      start = saveStart;
      return val;
   }
	/**
	 * Consumes hex digits from end while end < retend, advancing end. The first non-hex char is
	 * left unconsumed. Each digit shifts in four bits, so past 16 digits the high bits are lost.
	 * Example: 1F gives 31.
	 */
	private long hexer(int retend) {
		long val = 0;
		while (end < retend) {
			char c = base.charAt(end);
			if ('0' <= c && c <= '9') {
				val = (val<<4) + c-'0';
			} else if ('a' <= c && c <= 'f') {
				val = (val<<4) + c-'a'+10;
			} else if ('A' <= c && c <= 'F') {
				val = (val<<4) + c-'A'+10;
			} else {
				return val;
			}
			++end;
		}
		return val;
	}
	/**  hex at start. 
	* Terminating non-hex char is not absorbed.
	<p>Leading 0x is NOT allowed.</p>
	 * @return value.
	 **/
	public long spanHex() {
		// finish() makes the selection start at the old end, so on return it covers just the hex
		// digits. It is empty, with value 0, when there are none.
		finish();
		return hexer(Slength);
	}
	SSNumber numval = null;
	/**  number at start. 
	 * @return this with a parsed SSNumber (see numberValue()).
	 **/
	public StringScanner number() {
		// The result stays in numval until the next number() call.
		numval = SSNumber.parseNumber(this);
		return this;
	}
	/**  SSNumber created by last number() call. */
	public SSNumber numberValue() {
		return numval;
	}
   /*=================================================================*/
   // escaping
   /*=================================================================*/

	/**  escape character at the start. */
   public char escape() {
      char val = 0;
      int len = 2;
      // Preconditions: the selection is exactly one char, that char is a backslash, and another
      // char follows in base. Otherwise 0 is returned and the selection is unchanged. 0 is also
      // the value of the escape \0, so callers that must tell failure apart check end instead.
      if (end - start != 1) {
         return 0;
      }
      if (end == Slength) {
         return 0;
      }
      if (base.charAt(start) != '\\') {
         return 0;
      }
      switch (base.charAt(start + 1)) {
         case 'b':
            val = '\b'; // (BS) backspace
            break;
         case 't':
            val = '\t'; // (HT) horizontal tab
            break;
         case 'n':
            val = '\n'; // (LF) linefeed
            break;
         case 'f':
            val = '\f'; // (FF) form feed
            break;
         case 'r':
            val = '\r'; // (CR) carriage return
            break;
         case '"':
            val = '\"'; // double quote
            break;
         case '\'':
            val = '\''; // single quote, apostrophe
            break;
         case '\\':
            val = '\\'; // backslash
            break;
         case '0': case '1': case '2': case '3':
         case '4': case '5': case '6': case '7': 
         {
            val += base.charAt(start + 1) - '0';
            // Octal form takes up to three digits, each shifting in three bits. Example: \141
            // gives 1, then 12, then 97, which is 'a'.
            for (len = 3; len <= 4 && start + len - 1 < Slength; ++len) {
               char tc = base.charAt(start + len - 1);
               if ('0' <= tc && tc <= '7') {
                  val = (char)((val<<3) + (tc-'0'));
               } else {
                  break;
               }
            }
         }
         // len leaves the loop one past the chars consumed, and stepping back makes end = start +
         // len cover the escape. For \141 the loop ends with len 5, so end covers four chars. For
         // \6x it breaks at 3, so end covers two.
         --len;
         break;
         case 'u': {
            ++end;
            val = (char)hexer(Math.min(end+4, Slength));
				if (end != start + 6) {
					end = start + 1;
					return 0;
				} else {
					return val;
				}
         }
         default:
            return 0;
      }
      // On success the selection covers the whole escape sequence, backslash included.
      end = start + len;
      return val;
   }
	
	/**  quoted string at start. */
	public StringScanner quotedString() {
		start = end;
		if (start >= Slength) {
			return this;
		}
		// Without a quote at the old end the selection stays empty there.
		if (base.charAt(start) != '"') {
			return this;
		}
		// Each round searches for the next quote after the last one found. A quote preceded by an
		// odd run of backslashes is escaped and skipped; an even run is escaped backslashes. With no
		// closing quote the selection runs to the end of base.
		int realStart = start;
		int bs;
      do {
		 start++;
		 end = start;
		 // findM on an empty selection searches to the end of base and, on success, selects just
		 // the found quote.
		 if (!findM("\"").found()) {
			 start = realStart;
			 end = Slength;
			 return this;
		 }
		 for (bs = start; base.charAt(bs - 1) == '\\'; --bs) {
		 }
	  } while ((start - bs) % 2 == 1);
      // The selection runs from the opening quote through the closing one.
      start = realStart;
      return this;
   }
	
	/**  quoted string at start, without quotes and with unescaping. */
	public String quotedStringValue() {
		// Works on a copy, so this selection is unchanged. Surrounding quotes are dropped when
		// present, so an unquoted selection comes back as its own text with escapes processed.
		StringBuilder sb = new StringBuilder(end-start);
		StringScanner rover = ssclone();
		if (start >= Slength) {
			return "";
		}
		if (base.charAt(rover.start) == '"') {
			rover.start++;
		}
		int bend = base.charAt(end-1) == '"' ? end-1 : end;
		while (rover.start < bend) {
			char c;
			c = base.charAt(rover.start++);
			if (c == '\\') {
				// escape() needs the selection to be exactly the backslash, so start steps back
				// onto it and end is one past. Afterwards rover.end is past the whole escape, or
				// just past the backslash when escape() fails, and then the backslash is kept
				// literally.
				rover.end = rover.start--;
				c = rover.escape();
				if (rover.end == rover.start + 1) {
					c = '\\';
				}
				rover.start = rover.end;
			}
			sb.append(c);
		}
		return sb.toString();
	}

   /** value of a char constant body after end, up to its closing apostrophe.
    * Problems are reported in lastError. */
   public char spanChar() {
		char c;
		int saveStart = start;
		int initialEnd = end;
		c = next().charAtStart();
		char val = c;
		switch (c) {
			case '\\' : 
				start = initialEnd;
				val = escape();
				// escape() leaves end one past the backslash only on failure. The value alone
				// cannot tell, since \0 also yields 0.
				if (end == initialEnd + 1) {
					start = saveStart;
					lastError = "invalid escape sequence";
					return '\\';
				}
				break;
			// charAtStart() gives 0 both for a NUL in the text and at the end of base. Whether
			// next() advanced end tells the two apart.
			case 0 : 
				if (end > initialEnd) {
					break;
				}
				val = '\'';
				lastError = "apostrophe at end of base";
				break;
			case '\'' : 
				lastError = "empty char constant";
				// Empty constant: the apostrophe is put back so the check below still finds it as
				// the closing one.
				--end;
				val = 0;
				break;
			default :
				val = c;
		}
		c = next().charAtStart();
		if (c != '\'') {
			lastError = "no closing apostrophe";
			// The char that was not an apostrophe is left unconsumed. At the end of base next()
			// did not advance, so there is nothing to give back.
			if (end < Slength) {
				--end;
			}
		}
		// The selection runs from the old start through the closing apostrophe. With base 'x',
		// start 0 and end 1, the value is 'x' and the selection is all three chars.
		start = saveStart;
		return val;
   }
   
   /*=================================================================*/
   // searching 
   /*=================================================================*/
   /**  select N chars from start, at most up to the end of base. */
   public StringScanner selectN(int N) {
      if (start + N < Slength) {
         end = start + N;
      } else {
         end = Slength;
      }
      return this;
   }
	
	/**  seek string after end. 
    * @return this (not a clone of this). */
   public StringScanner find(String target) {
      // finish() empties the selection at the old end, so the search runs from there to the end of
      // base, and the selection becomes the match.
      return finish().findM(target);
   }
	/**  seek character after end. */
   public StringScanner find(char target) {
      return finish().findM("" + target);
   }

	/**  seek string anywhere inside base.
	 * sets the start to the start of the next target in base and the 
	 * end to the start (i.e.
	 * <br>start == end == first char of target, and one empty char)
	 * if there is one; otherwise end == start. */
   public StringScanner findInside(String target) {
      // The search runs from the old start to the end of base, not within the selection. If
      // nothing is found the selection is empty at the old start. If found, the selection is the
      // match when it ends by the old end, otherwise it is empty at the match start.
      int oldstart = start;
      int oldend = end;
      start().allNext().findM(target);
      if (!didFind) {
         end = oldstart;
         start = oldstart;
         return this;
      }
      start = findStart;
      end = (findEnd <= oldend ? findEnd : findStart);
      return this;
   }
   
   /** Assigns arena based on current start and end.
   *  Returns false if the search is already done or cannot succeed. */
   boolean readyForSearch(String target) {
      // The arena is the selection, or from start to the end of base when the selection is empty.
      // An empty target always succeeds with an empty match at arenaStart, and false is returned
      // so no search runs. An empty arena fails, with found() false.
      arenaStart = start;
      arenaEnd = start == end ? Slength : end;
		if (target.length() == 0) {
			succeeded(arenaStart, arenaStart);
			return false;
		}
      didFind = false;
      didFindAtStart = false;
      didFindAtEnd = false;
		return arenaEnd - arenaStart > 0;
   }
   
   void succeeded(int s, int e) {
      didFind = true;
      findStart = s;
      findEnd = e;
      // These compare with the start and arenaEnd of this search.
      didFindAtStart = (findStart == start);
      didFindAtEnd = (findEnd == arenaEnd);
      // When the selection was empty the search ran to the end of base, so end is moved there. The
      // MZ and Z forms pass end to searchResult, and AMZ returns the selection as it is, so both
      // then reach the arena end. This runs before searchResult reads end.
      if (end == start) {
         end = Slength;
			// very weird side-effect
      }
   }
   /** if the search had succeeded, set the start and end to the given values. */
   StringScanner searchResult(int newstart, int newend) {
      // On a failed search the selection is left as it was.
      if (didFind) {
         start = newstart;
         end = newend;
      }
      return this;
   }
    
   public boolean found() {
      return didFind;
   }
   public boolean foundAtStart() {
      return didFindAtStart;
   }
   public boolean foundAtFinish() {
      return didFindAtEnd;
   }
	/**
	 * Compiled patterns are cached per target in a map shared by all instances; it grows with
	 * every distinct target.
	 */
	static HashMap<String, Pattern> setPatStrings = new HashMap<>();
	static Pattern makeSetPattern(String s) {
		Pattern p = setPatStrings.get(s);
		if (p != null) {
			return p;
		}
		// The target becomes a regex character class, so hista  becomes [hista ]+. A leading ^ is
		// escaped so it is a member, not a negation. Other class syntax in the target keeps its
		// regex meaning. An empty string never arrives here, since readyForSearch returns first.
		String ts = (s.charAt(0) == '^' ? "[\\" : "[") + s + "]+";
		p = Pattern.compile(ts);
		setPatStrings.put(s, p);
		return p;
	}
	static HashMap<String, Pattern> setCPatStrings = new HashMap<>();
	static Pattern makeSetCPattern(String s) {
		Pattern p = setCPatStrings.get(s);
		if (p != null) {
			return p;
		}
		// Same class as makeSetPattern, but matching a single char.
		String ts = (s.charAt(0) == '^' ? "[\\" : "[") + s + "]";
		p = Pattern.compile(ts);
		setCPatStrings.put(s, p);
		return p;
	}
	private int arenaStart;
	private int arenaEnd;
	private int findStart;
	private int findEnd;
	private boolean didFindAtStart;
	private boolean didFindAtEnd;
   
   
   /** determine if target matches end of base between start and end. */
   public void xsSearch(String target) {
      if (!readyForSearch(target)) {
			return;
		}
		
		// The match must end exactly at arenaEnd and start inside the arena.
		int matchloc = arenaEnd - target.length();
		if (matchloc < arenaStart) {
			return;
		}

      if (base.startsWith(target, matchloc)) {
         succeeded(matchloc, arenaEnd);
      }
   }
   /** determine if target matches start of base between start and end. */
   void sxSearch(String target) {
      if (!readyForSearch(target)) {
			return;
		}
      int tlen = target.length();
		if (tlen > (arenaEnd - arenaStart)) {
			return;
		}

      if (base.startsWith(target, arenaStart)) {
         succeeded(arenaStart, (arenaStart + tlen));
      }
   }
   /** find first location of target in base within start and end. */
   void nsxSearch(String target) {
      if (!readyForSearch(target)) {
			return;
		}
      int tlen = target.length();
		if (tlen > arenaEnd - arenaStart) {
			return;
		}
      int loc = base.indexOf(target, arenaStart);
      // A first occurrence that runs past arenaEnd counts as not found.
      if (loc < 0 || loc + tlen > arenaEnd) {
         return;
      }
      succeeded(loc, (loc + tlen));
   }
   /** find last location of target in base between start and end. */
   void xsnSearch(String target) {
		if (!readyForSearch(target)) {
			return;
		}
		int tlen = target.length();
		if (tlen > arenaEnd - arenaStart) {
			return;
		}
		int loc = base.lastIndexOf(target, arenaEnd - tlen);
		if (loc < arenaStart) {
			return;
		}
		succeeded(loc, loc + tlen);
   }
	 /** determine if any chars in target match at start; termination is not checked. */
	void ixSearch(String target) {
		if (!readyForSearch(target)) {
			return;
		}
		Pattern p = makeSetPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart, arenaEnd);
		// lookingAt anchors at the arena start, so the run of set chars must begin there. Example:
		// hista  on the test sentence selects this is a t.
		if (m.lookingAt()) {
			succeeded(m.start(), m.end());
		}
	}  
	/** find matching span. */
	void nixSearch(String target) {
		if (!readyForSearch(target)) {
			return;
		}
		Pattern p = makeSetPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart, arenaEnd);
		// find takes the first run anywhere in the arena, not necessarily at its start.
		if (m.find()) {
			succeeded(m.start(), m.end());
		}
	}
	   /** find matching character. */
	void ncxSearch(String target) {
		if (!readyForSearch(target)) {
			return;
		}
		Pattern p = makeSetCPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart, arenaEnd);
		if (m.find()) {
			// Only the first char of the match is kept.
			succeeded(m.start(), m.start() + 1);
		}
	}   
   /** check matching character at start. */
	void cxSearch(String target) {
		if (!readyForSearch(target)) {
			return;
		}
		Pattern p = makeSetCPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart, arenaEnd);
		if (m.lookingAt()) {
			succeeded(m.start(), m.start() + 1);
		}
	}   
	/** check for last character matching. 
	<p>The target is like a set of characters.</p>
	*/
	void xcSearch(String target) {
		if (!readyForSearch(target)) {
			return;
		}
		// The last arena char is looked up in target directly, not through a regex, so ^ and other
		// class syntax are plain members here.
		int cx = arenaEnd - 1;
		char c = base.charAt(cx);
		if (target.indexOf(c) >= 0) {
			succeeded(cx, arenaEnd);
		}
	}
	
   /** determine the span of characters of target at the end. */
   void xiSearch(String target) {
      if (!readyForSearch(target)) {
			return;
		}
      int cx = arenaEnd - 1;
      // Walks back while chars are in target, and succeeds only if at least one char matched.
      // Example: !unctaio on a text ending punctuation! selects unctuation!.
      while (cx >= arenaStart && target.indexOf(base.charAt(cx)) >= 0) {
			--cx;
		}
      if (cx < arenaEnd - 1) {
         succeeded(cx + 1, arenaEnd);
      }
   }   
	
   /** search arena using Pattern target. */
   void npxSearch(Pattern target) {
      // An empty pattern source counts as an empty match at arenaStart and leaves lastMatch from
      // the previous search.
      if (!readyForSearch(target.pattern())) {
			return;
		}
		// lastMatch is kept so getMatcher() can give the groups of the latest match.
		lastMatch = target.matcher(base);
      lastMatch.region(arenaStart, arenaEnd);
      if (lastMatch.find()) {
         succeeded(lastMatch.start(), lastMatch.end());
      }
   }
	/** after searching the matcher is available. */
	public Matcher getMatcher() {
		return lastMatch;
	}

	 /** Matcher from the last Pattern search. */
	private Matcher lastMatch = null;
   // Search naming convention. The search runs in the arena: the selection,
   // or from start to the end of base if the selection is empty.
   // On success the selection becomes, by suffix:
   //   A    from the old start up to the start of the match
   //   AM   from the old start through the end of the match
   //   M    the match (no suffix is the same)
   //   MZ   from the start of the match to the end of the arena
   //   Z    from the end of the match to the end of the arena
   //   AMZ  unchanged, except an empty selection becomes the arena
   // On failure the selection is unchanged; see found().
   // ========================== version: A ====================
   
   public StringScanner endMatchA(String target) {
      xsSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner startMatchA(String target) {
      sxSearch(target);
      return searchResult(start, findStart);
   }
   
   public StringScanner findA(String target) {
      nsxSearch(target);
      return searchResult(start, findStart);
   }
   // Search in arena for *last* Match Of that string
   public StringScanner findLastA(String target) {
      xsnSearch(target);
      return searchResult(start, findStart);
   }
   
   public StringScanner startSpanA(String target) {
      ixSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findSpanA(String target) {
      nixSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner findOneOfA(String target) {
      ncxSearch(target);
      return searchResult(start, findStart);
   }
   
   public StringScanner endOneOfA(String target) {
      xcSearch(target);
      return searchResult(start, findStart);
   }
   public StringScanner startOneOfA(String target) {
      cxSearch(target);
      return searchResult(start, findStart);
   }
   
   public StringScanner endSpanA(String target) {
      xiSearch(target);
      return searchResult(start, findStart);
   }
   
   // as findA but takes a compiled Pattern.
   public StringScanner findPatternA(Pattern target) {
      npxSearch(target);
      return searchResult(start, findStart);
   }
   
// ===========v AM
   
   public StringScanner endMatchAM(String target) {
      xsSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner startMatchAM(String target) {
      sxSearch(target);
      return searchResult(start, findEnd);
   }
   
   public StringScanner findAM(String target) {
      nsxSearch(target);
      return searchResult(start, findEnd);
   }
   // Search in arena for last Match of that string
   public StringScanner findLastAM(String target) {
      xsnSearch(target);
      return searchResult(start, findEnd);
   }
   
   public StringScanner startSpanAM(String target) {
      ixSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findSpanAM(String target) {
      nixSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner findOneOfAM(String target) {
      ncxSearch(target);
      return searchResult(start, findEnd);
   }

   public StringScanner endOneOfAM(String target) {
      xcSearch(target);
      return searchResult(start, findEnd);
   }
   public StringScanner startOneOfAM(String target) {
      cxSearch(target);
      return searchResult(start, findEnd);
   }

   public StringScanner endSpanAM(String target) {
      xiSearch(target);
      return searchResult(start, findEnd);
   }
   
   // as findAM but takes a compiled Pattern.
   public StringScanner findPatternAM(Pattern target) {
      npxSearch(target);
      return searchResult(start, findEnd);
   }
// ======================v M
   
   public StringScanner endMatchM(String target) {
      xsSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startMatchM(String target) {
      sxSearch(target);
      return searchResult(findStart, findEnd);
   }
   
   public StringScanner findM(String target) {
      nsxSearch(target);
      return searchResult(findStart, findEnd);
   }
   // Search in arena for last Match of that string
   public StringScanner findLastM(String target) {
      xsnSearch(target);
      return searchResult(findStart, findEnd);
   }
   
   public StringScanner startSpanM(String target) {
      ixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findSpanM(String target) {
      nixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findOneOfM(String target) {
      ncxSearch(target);
      return searchResult(findStart, findEnd);
   }

   public StringScanner endOneOfM(String target) {
      xcSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startOneOfM(String target) {
      cxSearch(target);
      return searchResult(findStart, findEnd);
   }

   public StringScanner endSpanM(String target) {
      xiSearch(target);
      return searchResult(findStart, findEnd);
   }
   
   // as findM but takes a compiled Pattern.
   public StringScanner findPatternM(Pattern target) {
      npxSearch(target);
      return searchResult(findStart, findEnd);
   }
	// ======================v no suffix, same as M
   
   public StringScanner endMatch(String target) {
      xsSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startMatch(String target) {
      sxSearch(target);
      return searchResult(findStart, findEnd);
   }
   
   // Search in arena for last Match of that string
   public StringScanner findLast(String target) {
      xsnSearch(target);
      return searchResult(findStart, findEnd);
   }
   
   public StringScanner startSpan(String target) {
      ixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findSpan(String target) {
      nixSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner findOneOf(String target) {
      ncxSearch(target);
      return searchResult(findStart, findEnd);
   }

   public StringScanner endOneOf(String target) {
      xcSearch(target);
      return searchResult(findStart, findEnd);
   }
   public StringScanner startOneOf(String target) {
      cxSearch(target);
      return searchResult(findStart, findEnd);
   }

   public StringScanner endSpan(String target) {
      xiSearch(target);
      return searchResult(findStart, findEnd);
   }
   
   // as find but takes a compiled Pattern.
   public StringScanner findPattern(Pattern target) {
      npxSearch(target);
      return searchResult(findStart, findEnd);
   }
   
// ======================v MZ
   
   public StringScanner endMatchMZ(String target) {
      xsSearch(target);
      return searchResult(findStart, end);
   }

   public StringScanner startMatchMZ(String target) {
      sxSearch(target);
      return searchResult(findStart, end);
   }
   
   public StringScanner findMZ(String target) {
      nsxSearch(target);
      return searchResult(findStart, end);
   }
   // Search in arena for last Match of that string
   public StringScanner findLastMZ(String target) {
      xsnSearch(target);
      return searchResult(findStart, end);
   }

   public StringScanner startSpanMZ(String target) {
      ixSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findSpanMZ(String target) {
      nixSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner findOneOfMZ(String target) {
      ncxSearch(target);
      return searchResult(findStart, end);
   }
   public StringScanner endOneOfMZ(String target) {
      xcSearch(target);
      return searchResult(findStart, end);
   }

   public StringScanner startOneOfMZ(String target) {
      cxSearch(target);
      return searchResult(findStart, end);
   }
   
   public StringScanner endSpanMZ(String target) {
      xiSearch(target);
      return searchResult(findStart, end);
   }
   
   // as findMZ but takes a compiled Pattern.
   public StringScanner findPatternMZ(Pattern target) {
      npxSearch(target);
      return searchResult(findStart, end);
   }
	// ========================v Z
   
   public StringScanner endMatchZ(String target) {
      xsSearch(target);
      return searchResult(findEnd, end);
   }
   
   public StringScanner startMatchZ(String target) {
      sxSearch(target);
      return searchResult(findEnd, end);
   }
   
   public StringScanner findZ(String target) {
      nsxSearch(target);
      return searchResult(findEnd, end);
   }
   // Search in arena for last Match of that string
   public StringScanner findLastZ(String target) {
      xsnSearch(target);
      return searchResult(findEnd, end);
   }
   
   public StringScanner startSpanZ(String target) {
      ixSearch(target);
      return searchResult(findEnd, end);
   }
   
   public StringScanner findSpanZ(String target) {
      nixSearch(target);
      return searchResult(findEnd, end);
   }
   
   public StringScanner findOneOfZ(String target) {
      ncxSearch(target);
      return searchResult(findEnd, end);
   }
   
   public StringScanner endOneOfZ(String target) {
      xcSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner startOneOfZ(String target) {
      cxSearch(target);
      return searchResult(findEnd, end);
   }
   public StringScanner endSpanZ(String target) {
      xiSearch(target);
      return searchResult(findEnd, end);
   }
   
   // as findZ but takes a compiled Pattern.
   public StringScanner findPatternZ(Pattern target) {
      npxSearch(target);
      return searchResult(findEnd, end);
   }
	// ========================= AMZ, no assignment
   
   public StringScanner endMatchAMZ(String target) {
      xsSearch(target);
      return this;
   }
   
   public StringScanner startMatchAMZ(String target) {
      sxSearch(target);
      return this;
   }
   
   public StringScanner findAMZ(String target) {
      nsxSearch(target);
      return this;
   }
   // Search in arena for last Match of that string
   public StringScanner findLastAMZ(String target) {
      xsnSearch(target);
      return this;
   }

   public StringScanner startSpanAMZ(String target) {
      ixSearch(target);
      return this;
   }
   
   public StringScanner findSpanAMZ(String target) {
      nixSearch(target);
      return this;
   }
   
   public StringScanner findOneOfAMZ(String target) {
      ncxSearch(target);
      return this;
   }
   public StringScanner endOneOfAMZ(String target) {
      xcSearch(target);
      return this;
   }
   public StringScanner startOneOfAMZ(String target) {
      cxSearch(target);
      return this;
   }
   
   public StringScanner endSpanAMZ(String target) {
      xiSearch(target);
      return this;
   }
   
   // as findAMZ but takes a compiled Pattern.
   public StringScanner findPatternAMZ(Pattern target) {
      npxSearch(target);
      return this;
   }
   
   /*=================================================================*/
   // self test
   /*=================================================================*/

	private static int nerrs = 0;

	private static int cntSearchTests;
	
	private static void error(int n) {
		System.out.println("%%%%%%%%% ERROR "+n);
		nerrs++;
	}
	/** test. */
	public static void main(String[] args) {
		// test searches
      testSearches();   
		testEscapes();
		StringScanner ss = new StringScanner("abcdmnosmnomnososar 0x2 b. 0xC0FFEE hour 3.14159265358979 \"quote \\\" \\0763 \\6 \\^ 602 '\\n'\" -323e-13 . .0 0. ");
		String[] nbtoks = {"abcdmnosmnomnososar", "0x2", "b.", "0xC0FFEE", "hour", "3.14159265358979", 
				"\"quote", "\\\"", "\\0763", "\\6", "\\^", "602", "'\\n'\"", "-323e-13", ".", ".0", "0."};
		Number[] numtoks = {2, 12648430, 3.14159265358979, 3.23e-11, 0.0, 0.0};
		String[] alltoks = {"abcdmnosmnomnososar", "b", ".", "hour", "quote \" >3 \006 \\^ 602 '\n'", "-", "."};
		int tx = 0;
		int cnt = 0;
		while (ss.nonblankToken().isNotEmpty()) {
			++cnt;
			System.out.println(ss.toString());
			if (!nbtoks[tx++].equals(ss.toString())) {
				error(cnt);
			}
		}
		tx = 0;
		int ntx = 0;
		ss.base().start();
		cnt = 100;
		// blanks().next() selects the char after the blanks, and start() empties that selection so
		// each recognizer begins at that char.
		while (ss.blanks().next() .isNotEmpty()) {
			++cnt;
			ss.start();
			if (ss.number().isNotEmpty()) {
				Number n = ss.numberValue();
				System.out.println((n).getClass().getName() + " : "+n.intValue() +"  "+ n.floatValue());
				if (Math.abs(n.doubleValue() - numtoks[ntx++].doubleValue()) > 1e-10) {
					error(cnt);
					System.out.println("*** NOOPS   "+Long.toHexString(Double.doubleToLongBits(n.doubleValue())) 
						+ "   " + Long.toHexString(Double.doubleToLongBits(numtoks[ntx-1].doubleValue())));
				}
				continue;
			} else if (ss.quotedString().isNotEmpty()) {
				System.out.println("Quoted string : "+ss.quotedStringValue());
			} else if (ss.nextId().isNotEmpty()) {
				System.out.println("Java identifier : "+ss.toString());
			} else {
				System.out.println("strange character: "+ss.next().toString());		
			}
			if (!alltoks[tx++].equals(ss.quotedStringValue())) {
				error(cnt);
				System.out.println(alltoks[tx-1]);
				System.out.println(ss.quotedStringValue());
				System.out.println("*** NOT = ");
			}
		}
		
      StringScanner a = new StringScanner("abcdefgh");
		// b is empty at 7 and a is empty at 1, so the join selects bcdefg, which is checked below.
		StringScanner b = a.ssclone().base().last().start();
		a.base().start().next().finish();
		a.join(b);
      b = new StringScanner(a).base();
      if (!b.toString().equals(a.toString())) {
			error(201);
		}
      
		if (!a.equals("bcdefg")) {
			error(203);
		}
		
		if (nerrs != 0) {
			System.out.println("$$$$$$$$$$$$ THERE WERE "+nerrs+" ERRORS");
		} else {
			System.out.println("SUCCESS !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}

   }
   /** test escapes only. */
   private static void testEscapes() {
      testEscapeChar('n', '\n');
      testEscapeChar('b', '\b');
      testEscapeChar('r', '\r');
      testEscapeChar('t', '\t');
      testEscapeChar('f', '\f');
      testEscapeChar('"', '"');
      testEscapeChar('\'','\'');
      testEscapeChar('\\','\\');
         
			StringScanner ss = new StringScanner("\\u0061");
			ss.start(); ss.next();
			int ev = ss.escape();
			if (ev != 'a') {
				error(1200);
			}

      char c = new StringScanner("\\141").start().next().escape();
      if (c != 'a') {
			error(1201);
      }
      c = new StringScanner("\\").start().next().escape();
      if (c != 0) {
			error(1202);
      }
      Number nn = new StringScanner("'\\u0061'").start().number().numberValue();
      if (nn.intValue() != 'a') {
			error(1203);
		}
      
		nn = new StringScanner("'\\r'").start().number().numberValue();
		if (nn.intValue() != '\r') {
			error(1204);
		}
 }
   private static void testEscapeChar(char x, char v) {
      String s = "\\" + x;
      StringScanner ss = new StringScanner(s);
      ss.base().first();
      char c = ss.escape();
		if (!ss.equals(s)) {
			error(1000+v);
		}
		if (c != v) {
			error(1100+v);
		}
   }
   
   private static void testSearches() {
      StringScanner s = new StringScanner("this is a test string. It ends with punctuation!");
      testASearch("findA", s.base().findA("s a te"), "this i");
      testASearch("findAM", s.base().findAM("s a te"), "this is a te");
      testASearch("findM", s.base().findM("s a te"), "s a te");
      testASearch("findMZ", s.base().findMZ("s a te"), "s a test string. It ends with punctuation!");
      testASearch("findAMZ", s.base().findAMZ("s a te"), s.base);
      testASearch("endMatch", s.base().endMatch("tion!"), "tion!");
      testASearch("startMatch", s.base().startMatchZ("this is a"), " test string. It ends with punctuation!");
      testASearch("findLast", s.base().findLastAM("is"), "this is");
      testASearch("startSpan", s.base().startSpan("hista "), "this is a t");
      testASearch("findSpan", s.base().findSpan(" hisa"), "his is a ");
      testASearch("findOneOf", s.base().findOneOf("jkgq"), "g");
      testASearch("endOneOf", s.base().endOneOf("^!>$%"), "!");
      testASearch("startOneOf", s.base().startOneOf("It ehnds"), "t");
      testASearch("endSpan", s.base().endSpan("!unctaio"), "unctuation!");
      testASearch("findPattern", s.base().findPattern(Pattern.compile("rin.*ends")), "ring. It ends");
   }
   private static void testASearch(String function, StringScanner s, String expected) {
      ++cntSearchTests;
      if (!s.toString().equals(expected)) {
         System.out.println("*** failed "+function+" search test (#"+cntSearchTests+") expected "+expected+" but got "+s);
         error(2000+cntSearchTests);
      }
	}
}
