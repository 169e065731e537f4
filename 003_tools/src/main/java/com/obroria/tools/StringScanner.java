/*
 * A movable window over one String: start and end bound the current slice, and most methods move
 * those bounds and return the same scanner so calls can be chained. Navigation methods reposition
 * the window directly. Tokenizers such as blanks, nextId, quotedString and number begin with an
 * empty window at the old end and grow it over what they recognise. All search methods share one
 * set of private primitives that record a hit in the find fields, and the public families differ
 * only in how they then move start and end. number keeps its result in numval, numsrc and numobj
 * until the next number or hexNumber call, while main and its helpers form a self-test that counts
 * failures.
 */
package com.obroria.tools;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/*
 * StringScanner - Flyweight implementation of a scanner for strings
 */

public class StringScanner implements Cloneable {

	
	/**
	 * The scanned text; it is set only by init, and join and sequals compare it by reference, so
	 * clones share it with their source.
	 */
	protected String base;
	/**
	 * The window is base[start, end); an empty window (start == end) still marks a position, and
	 * tokenizers begin at end.
	 */
	protected int start, end;
	/**
	 * Cached base.length(), the upper bound for both indices.
	 */
	protected int Slength;
	 
	public enum NumberSource {
		DECIMAL, OCTAL, HEX, CHAR
	};

	public enum NumberClass { INTEGER, LONG, FLOAT, DOUBLE };
	
	/**
	 * Result of the last number() or hexNumber() call, or null when nothing numeric was
	 * recognised.
	 */
	protected Number numval = null;
	protected NumberSource numsrc;
	protected NumberClass numobj;

	/**
	 * Input classes for number(): a char code c in 43..120 maps to xlate[c-43], and the class
	 * picks a column of newstate; in the digit states the class also serves as the digit's value.
	 */
	private static byte [] xlate = {
		16, 20, 17, 18, 20,  0,  1,  2,
		 3,  4,  5,  6,  7,  8,  9, 20,
		20, 20, 20, 20, 20, 20, 10, 11,
		12, 13, 14, 15, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 19, 20, 20,
		20, 20, 20, 20, 20, 20, 10, 11,
		12, 13, 14, 15, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 20, 20, 20,
		20, 20, 20, 20, 20, 19,
	};

	/**
	 * Transition table for number(): the row is the current state (0..10), the column is the input
	 * class (0..20), and the entry is the next state; states 11 to 14 have no row because number()
	 * always leaves its loop on reaching them.
	 */
	private static byte [][] newstate = {
		{  8,  1,  1,  1,  1,  1,  1,  1,  1,  1, 12, 12, 12, 12, 12, 12, 12, 12,  7, 12, 12},
		{  1,  1,  1,  1,  1,  1,  1,  1,  1,  1, 11, 11, 11, 11,  5, 11, 11, 11,  4, 11, 11},
		{  2,  2,  2,  2,  2,  2,  2,  2, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
		{  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3, 11, 11, 11, 11, 11},
		{  4,  4,  4,  4,  4,  4,  4,  4,  4,  4, 11, 11, 11, 11,  5, 11, 11, 11, 11, 11, 11},
		{  6,  6,  6,  6,  6,  6,  6,  6,  6,  6, 13, 13, 13, 13, 13, 13, 10, 10, 13, 13, 13},
		{  6,  6,  6,  6,  6,  6,  6,  6,  6,  6, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
		{  4,  4,  4,  4,  4,  4,  4,  4,  4,  4, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
		{  2,  2,  2,  2,  2,  2,  2,  2, 11, 11, 11, 11, 11, 11,  5, 11, 11, 11,  4,  9, 11},
		{  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3, 13, 13, 13, 13, 13},
		{  6,  6,  6,  6,  6,  6,  6,  6,  6,  6, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14}
    };
	
	/**
	 * Starts with an empty window at position 0, so the first tokenizer or next() call begins at
	 * the first char.
	 */
	private void init(String src) {
		base = src;
		start = 0;
		Slength = src.length();
		end = 0;
	}
	
	public StringScanner() {this("");}
	
	public StringScanner(String src) {init(src);}
	
	/**
	 * The new base is the other scanner's window text, not its whole base, and the new window
	 * starts empty at 0.
	 */
	public StringScanner(StringScanner src) {this(src.toString());}
	
	public StringScanner(File f) throws IOException {
		this(new FileReader(f));
	}
	public StringScanner(Reader inrdr) throws IOException {
		/** 
		 * Slurps up everything in a Reader as a starter string.
		 * The Reader is closed after this.
		 */
		StringBuffer b = new StringBuffer(1000);
		// read() returns -1 at end of input, so every char value from 0 to 0xffff is appended.
		int inch;
		while ((inch=inrdr.read()) >= 0) b.append((char )inch);
		init(b.toString());
		inrdr.close();
	}
	
	/**
	 * Primitive for fetching a page from a URL.
	 * Uses the Apache HttpClient library. On failure the scanner holds
	 * an error message instead of the page.
	 */
	public static StringScanner fetchURL(String url) {
	    String responseBody = null;
	    HttpClient client = new HttpClient();
	    // The retry handler installed next retries up to two times, and its false flag turns off
	    // retrying requests that were already sent.
	    GetMethod method = new GetMethod(url);

	    // Provide custom retry handler
	    method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, 
                new DefaultHttpMethodRetryHandler(2, false));

	    try {
	      // Execute the method.
	      int statusCode = client.executeMethod(method);

	      // A non-200 status is only logged; the body is still read and scanned.
	      if (statusCode != HttpStatus.SC_OK) {
	        System.err.println("Method failed: " 
	                           + method.getStatusLine());
	      }

	      // Read the response body.
	      responseBody = method.getResponseBodyAsString(1000000);
	    } catch (HttpException e) {
	      System.err.println("Fatal protocol violation: " + e.getMessage());
	      e.printStackTrace();
	    } catch (IOException e) {
	      System.err.println("Fatal transport error: " + e.getMessage());
	      e.printStackTrace();
	    } finally {
	      // Release the connection.
	      method.releaseConnection();
	    }  
	    // Any failure leaves responseBody null, so callers always get a scanner, holding this
	    // message in place of the page.
	    if (responseBody == null) responseBody = "Failed to get page " + url;
	    return new StringScanner(responseBody);
	  }
	
	/**
	 * Returns the same copy as ssclone, without going through Object.clone, so search and number
	 * results are not carried over.
	 */
	public Object clone() {return ssclone();}
	
	/**
	 * The copy shares base by reference, so join and sequals work between it and this scanner;
	 * only the window is copied, not the find or number fields.
	 */
	public StringScanner ssclone() {
		StringScanner val = new StringScanner(base);
		val.start = start;
		val.end = end;
		return val;
	}
	
	// methods to set up and advance scanner
	
	public StringScanner start() {end = start; return this;}
	
	/**
	 * Collapses the window to an empty one at its end, the usual step before a tokenizer or search
	 * that should begin after the current text.
	 */
	public StringScanner finish() {start = end; return this;}
	
	/**
	 * Makes the window the single char after the old window, or an empty window at Slength when
	 * none is left; the second test loop in main stops on that empty result.
	 */
	public StringScanner next() {
		start = end;
		if (end < Slength) end++;
		return this;
	}
	
	/**
	 * Mirror of next: the window becomes the single char before the old start, or an empty window
	 * at 0.
	 */
	public StringScanner previous() {
		end = start;
		if (start > 0) start--;
		return this;
	}
	
	/**
	 * Narrows the window to its first char; on an empty window it takes the char at start, and at
	 * Slength the window stays empty.
	 */
	public StringScanner first() {
		end = start;
		if (end < Slength) end++;
		return this;
	}
	
	/**
	 * Narrows the window to its last char, e.g. start 2, end 5 gives 4..5; on an empty window it
	 * takes the char before the position.
	 */
	public StringScanner last() {
		start = end;
		if (start > 0) start--;
		return this;
	}
	
	public StringScanner base() {
		start = 0;
		end = Slength;
		return this;
	}
	
	/**
	 * Runs from the old end to the end of text, e.g. window 2..5 in a 10-char string becomes
	 * 5..10.
	 */
	public StringScanner allNext() {
		start = end;
		end = Slength;
		return this;
	}
	
	public StringScanner allPrevious() {
		end = start;
		start = 0;
		return this;
	}
	
	public int length() {return end-start;}
	
	public int position() {return start;}
	
	/**
	 * Returns char 0 past the end of text instead of throwing; atEnd or isEmpty tell that case
	 * apart from a real char.
	 */
	public char charAtStart() {return start < Slength ? base.charAt(start) : 0;}
	
	public char nextChar() {return end < Slength ? base.charAt(end) : 0;}
	
	public boolean isEmpty() {return start == end;}
	
	public boolean isNotEmpty() {return start != end;}
	
	/**
	 * True when the window's end reaches the end of text, whatever start is.
	 */
	public boolean atEnd() {return end == Slength;}
	
	/**
	 * A non-static inner class, so it is created through the scanner that throws it; join raises
	 * it when the two bases are not the same String object.
	 */
	public class BadStringScannerJoin extends RuntimeException {
		public BadStringScannerJoin(String msg) {super(msg);}
		public BadStringScannerJoin() {super("Join on diffferent Strings");}
	}
	
	public String toString() {return base.substring(start, end);}
	
	/**
	 * Extends this window's end to other's end; e.g. this at 1..1 and other at 7..7 give 1..7. If
	 * other ends before this starts, both bounds drop to other.end, leaving an empty window there.
	 * Bases are compared by reference, so both scanners must share the same String, as ssclone
	 * copies do.
	 */
	public StringScanner join(StringScanner other) throws BadStringScannerJoin {
		if (base != other.base) throw new BadStringScannerJoin(); 
		if (other.end < start) start = other.end;
		end = other.end;
		return this;
	}
	
	/**
	 * Selects the single char n positions on from the window: start is end+n-1 clamped to
	 * 0..Slength, so nextN(1) acts like next(); e.g. end 3 and n 2 give 4..5. With n 0 it selects
	 * the window's last char.
	 */
	public StringScanner nextN(int n) {
		start = end+n-1;
		if (start < 0) start = 0;
		if (start > Slength) start = Slength;
		end = start;
		if (end < Slength) end++;
		return this;		
	}
	
	/**
	 * Identity rather than text equality: the same base object and the same bounds.
	 */
	public boolean sequals(StringScanner other) {
		return base == other.base && start == other.start && end == other.end;
	}
	
	/**
	 * Compares the window with other[os, oe) as String.compareTo does: the first differing char
	 * decides (abc against abd gives 'c' - 'd' = -1), otherwise the length difference makes the
	 * shorter one sort first.
	 */
	private int compare(String other, int os, int oe) {
		int sx = start, ox = os;
		int slen = end-start;
		int ex = oe - os;
		if (slen < ex) ex = slen;
		ex += start;
		while (sx<ex) {
			int diff = base.charAt(sx)-other.charAt(ox);
			if (diff != 0) return diff;
			sx++; ox++;
		}
		return (end-start)-(oe-os);
	}
	
	/**
	 * The length check is a shortcut, so compare then only has to find no differing char.
	 */
	public boolean equals(String other) {
		if (end-start != other.length()) return false;
		return compare(other,0,other.length()) == 0;
	}
	
	public boolean equalsIgnoreCase(String other) {
		if (end-start != other.length()) return false;
		return other.equalsIgnoreCase(toString());
	}
	
	/**
	 * True when the window is non-empty and begins with other; longer windows also pass, since
	 * only the first char is tested.
	 */
	public boolean equals(char other) {
		if (end-start < 1) return false;
		return base.charAt(start) == other;
	}	
	
	public boolean equals(StringScanner other) {
		if (end-start != other.end - other.start) return false;
		return compare(other.base, other.start, other.end) == 0;
	}
	
	/**
	 * Strict lexicographic less-than of the window against the whole of other; an equal string
	 * gives false.
	 */
	public boolean lessthan(String other) {return compare(other,0,other.length()) < 0;}
	
	public boolean lessthan(StringScanner other) {return compare(other.base, other.start, other.end) < 0;}
	
	/**
	 * The window becomes the whitespace run starting at the old end, possibly empty;
	 * Character.isWhitespace decides, so non-breaking spaces are not skipped.
	 */
	public StringScanner blanks() {
		start = end;
		while (end < Slength && Character.isWhitespace(base.charAt(end))) end++;
		return this;
	}
	
	/**
	 * Skips whitespace, then selects the following run of non-whitespace; an empty result means
	 * only whitespace remained, which main uses to end its first token loop.
	 */
	public StringScanner nonblankToken() {
		blanks();
		start = end;
		while (end < Slength && !Character.isWhitespace(base.charAt(end))) end++;
		return this;
	}
	
	/**
	 * Selects a Java identifier beginning at the old end, or leaves an empty window there when
	 * that char cannot start one, so a leading digit gives an empty result.
	 */
	public StringScanner nextId() {
		start = end;
		if (end < Slength && Character.isJavaIdentifierStart(base.charAt(end))) {
			end++;
			while (end < Slength && Character.isJavaIdentifierPart(base.charAt(end))) end++;
			return this;
		}
		return this;
	}
	
	/**
	 * Decodes one escape sequence. The window must be exactly one backslash with at least one char
	 * after it; otherwise it returns 0 and leaves the window alone. On success the window grows to
	 * cover the whole sequence.
	 */
	public char escape() {
		char val = 0;
		int len = 2;
		if (end - start != 1 || end == Slength || base.charAt(start) != '\\') return 0;
		switch (base.charAt(start+1)) {
			case 'n' : val = 0xa; break;
			case 'b' : val = 0x8; break;
			case 'r' : val = 0xd; break;
			case 't' : val = 0x9; break;
			case 'f' : val = 0xc; break;
			case 'u' : end++; return (char )spanHex();
			case '"' : val = '"'; break;
			case '\'' : val = '\''; break;
			case '\\' : val = '\\'; break;
			// Octal digits fall through the increments, so '3' runs three of them and val starts
			// at 3.
			case '7' : val++;
			case '6' : val++;
			case '5' : val++;
			case '4' : val++;
			case '3' : val++;
			case '2' : val++;
			case '1' : val++;
			case '0' :
				// up to two more octal digits follow the first one
				for (len = 3; len<=4 && start+len-1 < Slength; len++) {
					// Reads the char at start+2, then the one at start+3; e.g. \0763 takes 0, 7
					// and 6 for octal 076, which is 62, and leaves the 3 outside the window.
					char tc = base.charAt(start+len-1);
					if ('0' > tc || tc > '7') break;
					val = (char )((val << 3)+(tc - '0'));
				}
				// Each loop exit leaves len one past the sequence length: with no extra digit it
				// is 3 and becomes 2, with two extra digits it is 5 and becomes 4.
				len--;
				break;
			default : return 0;
		}
		// For single-letter and octal escapes the window becomes the backslash plus len-1
		// following chars; the unicode branch has already returned with its own end.
		end = start + len;
		return val;
	}
	
	/**
	 * Window starts empty at the old end. If a quote is there, it grows to the next quote not
	 * escaped by an odd run of backslashes, both quotes included. Without a closing quote, the window
	 * is the opening quote alone.
	 */
	public StringScanner quotedString() {
		start = end;
		if (start >= Slength) return this;
		if (base.charAt(start) != '"') return this;
		// The opening quote's index, restored at the end because findM moves start to each quote
		// it finds.
		int realStart = start;
		int bs;
		do {
			start++;
			// An empty window makes the search run from just past the previous quote to the end of
			// text.
			end = start;
			if (!findM("\"").found()) {
				start = realStart;
				end = start + 1;
				return this;
			}
			// Walks left over the backslashes just before the found quote, and the opening quote
			// stops it, so start-bs is the run length: a quote after one backslash gives 1, which
			// is odd, so it is skipped, while a quote after two closes the string.
			for (bs = start; base.charAt(bs-1) == '\\'; bs--) ;
		} while ((start-bs) % 2 == 1);
		// end is still just past the closing quote from findM, so the window spans both quotes.
		start = realStart;
		return this;
	}
	
	/**
	 * Returns the window's text with one leading and one trailing double quote dropped if present
	 * and escapes decoded; it works on any window, which main relies on to check identifiers and
	 * single chars.
	 */
	public String quotedStringValue() {
		StringBuffer sb = new StringBuffer(end - start);
		// Escapes are decoded through a clone, so this scanner's window is not disturbed.
		StringScanner rover = ssclone();
		char c;
		if (start >= Slength) return "";
		if (base.charAt(rover.start) == '"') rover.start++;
		// bend stops before a closing quote; without one, the last char is kept.
		int bend = base.charAt(end-1) == '"' ? end-1 : end;
		while (rover.start < bend) {
 			c = base.charAt(rover.start++);
			if (c == '\\') {
				// After the read, rover.start is one past the backslash: end is set there and
				// start is stepped back, so rover's window is the backslash alone, the form
				// escape() requires.
				rover.end = rover.start-- ;
				c = rover.escape();
				// escape() only grows the window on success, so a window still one char wide means
				// an unknown escape such as \^; the backslash is then kept as a literal and the
				// next char is copied on the following pass.
				if (rover.end == rover.start+1) c = '\\';
				rover.start = rover.end;
			}
			sb.append(c);
		} 
		return sb.toString();
	}

	/**
	 * Recognises a number or a quoted char literal starting at the old end and selects it; the
	 * value goes to numval and the kind to numsrc and numobj. When the text there cannot begin a
	 * number, the window is left empty and numval is null.
	 */
	public StringScanner number() {
		boolean isNegative;
		int currstate;
		int oldstate;
		// The three results are reset first, so a failed call never shows values from an earlier
		// one.
		numval = null;
		numsrc = NumberSource.DECIMAL;
		numobj = NumberClass.INTEGER;
		start = end;
		if (start >= Slength) return this;
		// Char literal branch: the value is the char between the quotes, 0 for two adjacent
		// quotes, or a decoded escape, and the window runs through the first later quote.
		if (base.charAt(start) == '\'') {
			numsrc = NumberSource.CHAR;
			int loc = base.indexOf('\'',start+1);
			int val;
			// With no closing quote, or with the quote as the last char, the result is the quote
			// char itself and the window holds only that quote.
			if (loc < 0 || start+1 == Slength) {
				val = '\'';
				loc = start;
			} else {
				char tc = base.charAt(start+1);
				if (loc == start+1) val = 0;
				else if (tc == '\\') {
					// escape() needs a window of exactly the backslash, so start is moved onto it
					// and restored afterward; a literal of backslash and r yields 13, as
					// testEscapes expects.
					start++;
					end = start+1;
					val = escape();
					start--;
				} else {
					val = tc;
				}
			}
			end = loc+1;
			numval = new Integer(val);
			return this;
		}
		// A leading minus is consumed here and applied only when the value is built; for floats it
		// stays in the window text that gets parsed.
		if (base.charAt(start) == '-') {isNegative = true; end++;}
		else isNegative = false;
		long val = 0;
		currstate = 0;
		for (;;) {
			boolean offEnd = false;
			int x;
			// Past the end of text a fixed code is fed to the table and offEnd is set, so the
			// backing-up steps below know this read did not advance end.
			if (end >= Slength) { offEnd = true; x = 90;}
			else x = base.charAt(end++);
			// Only codes 43..120 are looked up in xlate (index is code minus 43). Anything else,
			// including chars above 0xff, gets class 20.
			x = x >= 43 && x <= 120 ? (int )xlate[x-43] : 20;
			oldstate = currstate;
			// One step of the state machine; the switch either keeps reading, or ends the token
			// and backs end up over chars that were read ahead.
			currstate = newstate[oldstate][x];
			switch(currstate) {
				// In states 1 to 3 the class x is the digit's value, accumulated in base 10, 8 or
				// 16 as an unsigned long; the sign is applied later.
				case 1 : val = val*10+x; continue; // decimal
				case 2 : numsrc = NumberSource.OCTAL; val = val*8+x; continue;
				case 3 : val = val*16+x; continue;
				// Only marks the source as hex; no digit is accumulated in this state.
				case 9 : numsrc = NumberSource.HEX; continue;
				// The char just read ends the token, so it is given back unless nothing was read.
				case 11 : if (!offEnd) end--; break;
				// Not a number: the window, including any consumed minus, collapses to empty at
				// start and numval stays null.
				case 12 : end = start; return this;
				// Two chars read ahead lie outside the token (one when the last read was past the
				// end), so end backs up over them.
				case 13 : end -= offEnd ? 1 : 2; break;// and break out of while
				// Three chars read ahead are given back here, or two when the last read was past
				// the end.
				case 14 : end -= offEnd ? 2 : 3; break;// and break out of while
				// Intermediate states only consume the char.
				default : continue;
			}
			// The state before the terminating one tells which kind of token was read.
			switch (oldstate) {
				case 1 : case 2 : case 3 : case 8 : case 9 : // integer
					// A following L or l is taken into the window and makes a Long; otherwise the
					// long is cast to int, keeping only its low 32 bits.
					switch (end < Slength ? base.charAt(end) : 0) {
						case 'L' : case 'l' :
							numval = new Long(isNegative ? -val : val);
							numobj = NumberClass.LONG;
							end++;
							break;
						default :
							numval = new Integer((int )(isNegative ? -val : val));
							break;
					}
					break;
				// For floating forms the window text itself, sign included, is parsed rather than
				// the accumulated val.
				case 5 : case 6 : case 10 : case 4 : // float / double
					switch (end < Slength ? base.charAt(end) : 0) {
						// The d suffix is taken into the window before parsing; Double.valueOf
						// accepts a trailing d or D.
						case 'D' : case 'd' :
							end++;
						/* fall through */
						default :
							numval = Double.valueOf(toString());
							numobj = NumberClass.DOUBLE;
							break;
						// The text is parsed before end++, so the f is consumed but not passed to
						// Float.valueOf.
						case 'F' : case 'f' :
							numval = Float.valueOf(toString());
							numobj = NumberClass.FLOAT;
							end++;
							break;
					}
					break;
			}
			return this;
		}
	}
	
	/**
	 * Reads hex digits from the current end without a prefix and without resetting start, so the
	 * window keeps its old start; numval is set only when the resulting window is non-empty.
	 */
	public StringScanner hexNumber() {
		numsrc = NumberSource.HEX; numval = null;
		int val = spanHex();
		if (end > start) numval = new Integer(val);
		return this;
	}
	
	/**
	 * Advances end over consecutive hex digits of either case and returns their value; with more
	 * than eight digits the shifts keep only the low 32 bits, and no digits give 0 with end
	 * unchanged.
	 */
	public int spanHex() {
		char c;
		int val = 0; 
		while (end < Slength) {
			c = base.charAt(end);
			if ('0' <= c && c <= '9') 
				val = (val << 4)+(c - '0');
			else if ('a' <= c && c <= 'f') 
				val = (val << 4)+(c - 'a' + 10);
			else if ('A' <= c && c <= 'F') 
				val = (val << 4)+(c - 'A' + 10);
			else return val;
			end++;
		}
		return val;
	}
	
	public Number numberValue() {return numval;}
	public NumberSource numberSrc() {return numsrc;}
	public NumberClass numberObject() {return numobj;}
	
	/**
	 * Result of the last search primitive: whether it hit, the hit's bounds, and whether the hit
	 * touched the arena's start or end.
	 */
	private boolean didFind;
	private int findStart, findEnd;
	/**
	 * The searched range: the window, or from start to the end of text when the window is empty.
	 */
	private int arenaStart, arenaEnd;
	private boolean didFindAtStart;
	private boolean didFindAtEnd;
	
	/**
	 * Prepares a search. An empty target counts as an empty hit at arenaStart, and false is
	 * returned so the caller does nothing more; an empty arena also returns false, after the flags
	 * were cleared, so found() reports a miss.
	 */
	boolean readyForSearch(String target) {
		arenaStart = start;
		arenaEnd = (start == end) ? Slength : end;
		if (target.length() == 0) {
			succeeded(arenaStart,arenaStart);
			return false;
		}
		didFind = false;
		didFindAtStart = false;
		didFindAtEnd = false;
		return (arenaEnd-arenaStart) > 0;
	}
	
	void succeeded(int s, int e) {
		didFind = true;
		findStart = s;
		findEnd = e;
		// Compared with start, which equals arenaStart here.
		didFindAtStart = findStart == start;
		didFindAtEnd = findEnd == arenaEnd;
		// An empty window is widened to the end of text, so variants that only move start, such as
		// the MZ and Z families, leave a window running to the end.
		if (end == start) end = Slength;
	}
	
	public boolean found() {return didFind;}
	
	public boolean foundAtStart() {return didFindAtStart;}
	
	public boolean foundAtFinish() {return didFindAtEnd;}
	
	/**
	 * Caches of compiled set patterns keyed by the set text, one for runs (with +) and one for
	 * single chars; entries are never removed.
	 */
	static HashMap<String, Pattern> setPatStrings = new HashMap<>();
	static HashMap<String, Pattern> setCPatStrings = new HashMap<>();
	
	static Pattern makeSetPattern(String s) {
		Pattern p = setPatStrings.get(s);
		if (p != null) return p;
		// The set text goes inside a regex class. A leading ^ is escaped, so it is a member and
		// not a negation: ^!>$% becomes [\^!>$%]+. Other chars are not escaped, so class syntax
		// such as an a-z range still applies. An empty set never gets here, since readyForSearch
		// stops empty targets.
		String ts = (s.charAt(0) == '^' ? "[\\" : "[")+s+"]+";
		p = Pattern.compile(ts);
		setPatStrings.put(s,p);
		return p;
	}
	
	/**
	 * Same as makeSetPattern but matches a single char, for the OneOf searches.
	 */
	static Pattern makeSetCPattern(String s) {
		Pattern p = setCPatStrings.get(s);
		if (p != null) return p;
		String ts = (s.charAt(0) == '^' ? "[\\" : "[")+s+"]";
		p = Pattern.compile(ts);
		setCPatStrings.put(s,p);
		return p;
	}
	
	/**
	 * A hit only if the arena ends with target.
	 */
	public void xsSearch(String target) {
		if (!readyForSearch(target)) return;
		int matchloc = arenaEnd - target.length();
		if (matchloc >= arenaStart && base.startsWith(target,matchloc)) {
			succeeded(matchloc,arenaEnd);
		}
	}
	
	/**
	 * A hit only if the arena begins with target.
	 */
	void sxSearch(String target) {
		if (!readyForSearch(target)) return;
		int tlen = target.length();
		if (tlen <= arenaEnd - arenaStart && base.startsWith(target,arenaStart))
			succeeded(arenaStart,arenaStart+tlen);
	}
	
	/**
	 * First occurrence of target lying wholly inside the arena; indexOf scans from arenaStart, so
	 * a first occurrence that runs past arenaEnd means a miss.
	 */
	void nsxSearch(String target) {
		if (!readyForSearch(target)) return;
		int tlen = target.length();
		if (tlen > arenaEnd - arenaStart) return;
		int loc = base.indexOf(target,arenaStart);
		if (loc >= 0 && loc + tlen <= arenaEnd) {
			succeeded(loc,loc+tlen);
			return;
		}
	}
	
	/**
	 * Last occurrence wholly inside the arena: lastIndexOf starts from the last position where
	 * target still fits before arenaEnd.
	 */
	void xsnSearch(String target) {
		if (!readyForSearch(target)) return;
		int tlen = target.length();
		if (tlen > arenaEnd - arenaStart) return;
		int loc = base.lastIndexOf(target,arenaEnd-tlen);
		if (loc < arenaStart) return;
		succeeded(loc,loc+tlen);
	}
	
	/**
	 * Longest run of set chars beginning right at arenaStart; lookingAt anchors at the region
	 * start.
	 */
	void ixSearch(String target) {
		if (!readyForSearch(target)) return;
		Pattern p = makeSetPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart,arenaEnd);
		if (m.lookingAt()) {
			succeeded(m.start(),m.end());
		}
	}
	
	/**
	 * First run of set chars anywhere in the arena, as long as find extends it.
	 */
	void nixSearch(String target) {
		if (!readyForSearch(target)) return;
		Pattern p = makeSetPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart,arenaEnd);
		if (m.find()) {
			succeeded(m.start(),m.end());
		}
	}
			
	/**
	 * First single char of the set in the arena; the hit is one char wide.
	 */
	void ncxSearch(String target) {
		if (!readyForSearch(target)) return;
		Pattern p = makeSetCPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart,arenaEnd);
		if (m.find()) {
			succeeded(m.start(),m.start()+1);
		}
	}
	
	/**
	 * A hit when the arena's first char is in the set.
	 */
	void cxSearch(String target) {
		if (!readyForSearch(target)) return;
		Pattern p = makeSetCPattern(target);
		Matcher m = p.matcher(base);
		m.region(arenaStart,arenaEnd);
		if (m.lookingAt()) {
			succeeded(m.start(),m.start()+1);
		}
	}
	
	/**
	 * A hit when the arena's last char occurs in target; this is a plain indexOf, so ^ has no
	 * special meaning here, unlike in the regex-based set searches.
	 */
	void xcSearch(String target) {
		if (!readyForSearch(target)) return;
		int cx = arenaEnd - 1;
		char c = base.charAt(cx);
		if (target.indexOf(c) >= 0) {
			succeeded(cx,arenaEnd);
		}
	}
	
	/**
	 * Scans left from the arena's last char while chars are in target; with !unctaio over text
	 * ending in punctuation! the scan stops at p and the hit is unctuation!.
	 */
	void xiSearch(String target) {
		if (!readyForSearch(target)) return;
		int cx = arenaEnd - 1;
		while (cx >= arenaStart && target.indexOf(base.charAt(cx)) >= 0) cx--;
		if (cx < arenaEnd-1) succeeded(cx+1,arenaEnd);
	}
	
	/**
	 * Runs the caller's pattern with find inside the arena; readyForSearch gets the pattern's
	 * source text, so an empty pattern string counts as an empty hit at arenaStart.
	 */
	void npxSearch(Pattern target) {
		if (!readyForSearch(target.pattern())) return;
		Matcher m = target.matcher(base);
		m.region(arenaStart,arenaEnd);
		if (m.find()) succeeded(m.start(),m.end());
	}
	
	// search-and-advance versions of searches
	
	public StringScanner endMatchA(String target) {xsSearch(target); if (didFind) end = findStart; return this;}
	/**
	 * A family: the window runs from its old start to the hit's start, so it holds the text before
	 * the hit (findA of s a te over the test sentence gives this i); on a miss nothing moves and
	 * found() is false.
	 */
	public StringScanner startMatchA(String target) {sxSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner findA(String target) {nsxSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner findLastA(String target) {xsnSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner startSpanA(String target) {ixSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner findSpanA(String target) {nixSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner findOneOfA(String target) {ncxSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner endOneOfA(String target) {xcSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner startOneOfA(String target) {cxSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner endSpanA(String target) {xiSearch(target); if (didFind) end = findStart; return this;}
	public StringScanner findPatternA(Pattern target) {npxSearch(target); if (didFind) end = findStart; return this;}

	// search-and-advance-through versions of searches
	
	public StringScanner endMatchAM(String target) {xsSearch(target); if (didFind) end = findEnd; return this;}
	/**
	 * AM family: the window runs from its old start through the end of the hit, e.g. this is a te
	 * for findAM of s a te.
	 */
	public StringScanner startMatchAM(String target) {sxSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner findAM(String target) {nsxSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner findLastAM(String target) {xsnSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner startSpanAM(String target) {ixSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner findSpanAM(String target) {nixSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner findOneOfAM(String target) {ncxSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner endOneOfAM(String target) {xcSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner startOneOfAM(String target) {cxSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner endSpanAM(String target) {xiSearch(target); if (didFind) end = findEnd; return this;}
	public StringScanner findPatternAM(Pattern target) {npxSearch(target); if (didFind) end = findEnd; return this;}

	//search-and-match versions of searches
	
	public StringScanner endMatchM(String target) {xsSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	/**
	 * M family: the window becomes exactly the hit.
	 */
	public StringScanner startMatchM(String target) {sxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findM(String target) {nsxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findLastM(String target) {xsnSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner startSpanM(String target) {ixSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findSpanM(String target) {nixSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findOneOfM(String target) {ncxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner endOneOfM(String target) {xcSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner startOneOfM(String target) {cxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner endSpanM(String target) {xiSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findPatternM(Pattern target) {npxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}

	// same as the search-and-match versions
	
	public StringScanner endMatch(String target) {xsSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner startMatch(String target) {sxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findLast(String target) {xsnSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner startSpan(String target) {ixSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findSpan(String target) {nixSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findOneOf(String target) {ncxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner endOneOf(String target) {xcSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner startOneOf(String target) {cxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner endSpan(String target) {xiSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	public StringScanner findPattern(Pattern target) {npxSearch(target); if (didFind) {start = findStart; end = findEnd;} return this;}
	
	// scanner starts at the found text
	
	public StringScanner endMatchMZ(String target) {xsSearch(target); if (didFind) start = findStart; return this;}
	/**
	 * MZ family: start moves to the hit and end stays, so the window runs from the hit onward.
	 */
	public StringScanner startMatchMZ(String target) {sxSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner findMZ(String target) {nsxSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner findLastMZ(String target) {xsnSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner startSpanMZ(String target) {ixSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner findSpanMZ(String target) {nixSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner findOneOfMZ(String target) {ncxSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner endOneOfMZ(String target) {xcSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner startOneOfMZ(String target) {cxSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner endSpanMZ(String target) {xiSearch(target); if (didFind) start = findStart; return this;}
	public StringScanner findPatternMZ(Pattern target) {npxSearch(target); if (didFind) start = findStart; return this;}
	
	// scanner starts after the found text
	
	public StringScanner endMatchZ(String target) {xsSearch(target); if (didFind) start = findEnd; return this;}
	/**
	 * Z family: start moves past the hit, e.g. startMatchZ of this is a leaves only the text after
	 * it.
	 */
	public StringScanner startMatchZ(String target) {sxSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner findZ(String target) {nsxSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner findLastZ(String target) {xsnSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner startSpanZ(String target) {ixSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner findSpanZ(String target) {nixSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner findOneOfZ(String target) {ncxSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner endOneOfZ(String target) {xcSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner startOneOfZ(String target) {cxSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner endSpanZ(String target) {xiSearch(target); if (didFind) start = findEnd; return this;}
	public StringScanner findPatternZ(Pattern target) {npxSearch(target); if (didFind) start = findEnd; return this;}
	
	// search only; the scanner's bounds stay as they were
	
	public StringScanner endMatchAMZ(String target) {xsSearch(target); return this;}
	/**
	 * Callers read found(), foundAtStart() or foundAtFinish() afterward.
	 */
	public StringScanner startMatchAMZ(String target) {sxSearch(target); return this;}
	public StringScanner findAMZ(String target) {nsxSearch(target); return this;}
	public StringScanner findLastAMZ(String target) {xsnSearch(target); return this;}
	public StringScanner startSpanAMZ(String target) {ixSearch(target); return this;}
	public StringScanner findSpanAMZ(String target) {nixSearch(target); return this;}
	public StringScanner findOneOfAMZ(String target) {ncxSearch(target); return this;}
	public StringScanner endOneOfAMZ(String target) {xcSearch(target); return this;}
	public StringScanner startOneOfAMZ(String target) {cxSearch(target); return this;}
	public StringScanner endSpanAMZ(String target) {xiSearch(target); return this;}
	public StringScanner findPatternAMZ(Pattern target) {npxSearch(target); return this;}
	
//========================== TEST AND MAIN CODE FOLLOWS =============================	
	public static void main(String [] args) {
		
		testSearches(); // defined below
		testEscapes();  // defined below

		// Prints a page title: findZ moves start past <title, findM selects the following >,
		// finish empties the window after it, and findA, now searching to the end of text, selects
		// everything up to the next <.
		StringScanner page = StringScanner.fetchURL("http://pictures.example/annals");
		System.out.println("TITLE: "+
				page.findZ("<title").findM(">").finish().findA("<").toString()
			);
		
		// Test text mixing identifiers, hex, decimal and exponent numbers and a quoted string with
		// escapes; the arrays below hold the expected whitespace tokens, number values and other
		// tokens.
		StringScanner ss = new StringScanner("abcdmnosmnomnososar 0x2 b. 0xC0FFEE hour 3.14159265358979 \"quote \\\" \\0763 \\6 \\^ 602 '\\n'\" -323e-13 . .0 0. ");
		String [] nbtoks = {
				"abcdmnosmnomnososar",
				"0x2",
				"b.",
				"0xC0FFEE",
				"hour",
				"3.14159265358979", 
				"\"quote",
				"\\\"",
				"\\0763",
				"\\6",
				"\\^",
				"602",
				"'\\n'\"",
				"-323e-13",
				".",
				".0",
				"0."
		};
		Number [] numtoks = {
				new Integer(2),
				new Integer(0xc0ffee),
				new Double(3.14159265358979),
				new Double(-3.23e-11),
				new Double(0.0),
				new Double(.0)
		};
		String [] alltoks = {"abcdmnosmnomnososar","b",".","hour","quote \" >3 "+(char )6+" \\^ 602 '\n'","."};
		int tx = 0, cnt = 0;
		// Pass 1 compares whitespace-separated tokens in order with nbtoks; error codes start at
		// 1.
		while (ss.nonblankToken().isNotEmpty()) {
			cnt++;
			System.out.println(ss.toString());
			if (!nbtoks[tx++].equals(ss.toString())) error(cnt);
		}
		tx = 0; int ntx = 0;
		ss.base().start();
		cnt = 100;
		// Pass 2: blanks().next() selects the next non-blank char, or is empty at the end; start()
		// then empties the window before it, so each tokenizer, which begins at the old end,
		// starts on that char.
		while (ss.blanks().next().isNotEmpty()) {
			cnt++;
			ss.start();
			// Numbers are checked against numtoks within 1e-10 and skip the alltoks check through
			// continue.
			if (ss.number().isNotEmpty()) {
				Number n = ss.numberValue();
				System.out.println(n.getClass().getName()+" : "+n.intValue()+"  "+n.floatValue());
				if (Math.abs(n.doubleValue()-numtoks[ntx++].doubleValue()) > 1e-10) {
					error(cnt);
					System.out.println("*** NOOPS   "+Long.toHexString(Double.doubleToLongBits(n.doubleValue()))+
							"   "+Long.toHexString(Double.doubleToLongBits(numtoks[ntx-1].doubleValue())));
				}
				continue;
			} else if (ss.quotedString().isNotEmpty()) {
				System.out.println("Quoted string : "+ss.quotedStringValue().toString());
			} else if (ss.nextId().isNotEmpty()) {
				System.out.println("Java identifier : "+ss.toString());
			} else {
				System.out.println("strange character: "+ss.next().toString());
			}
			// Identifiers, quoted strings and single chars are all checked through
			// quotedStringValue, which returns unquoted text unchanged.
			if (!alltoks[tx++].equals(ss.quotedStringValue().toString())) {
				error(cnt);
				System.out.println(alltoks[tx-1]);
				System.out.println(ss.quotedStringValue().toString());
				System.out.println("*** NOT = ");
			}
		}
		cnt = 200;
		StringScanner b = new StringScanner("01234");
		StringScanner a = new StringScanner("abcdefgh");
		// b becomes an empty window at 7, just before the last char h, and a an empty window at 1
		// after next().finish(); join then gives a the range 1..7, which is bcdefg.
		b = a.ssclone().base().last().start();
		a.base().start().next().finish();
		a.join(b);
		b = new StringScanner(a).base();
		if (!b.toString().equals(a.toString())) error(201);
		if (!a.equals("bcdefg"))
			error(203);
		if (nerrs != 0) System.out.println("$$$$$$$$$$$$ THERE WERE "+nerrs+" ERRORS");
		else System.out.println("SUCCESS !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");	
	}
	
	/**
	 * Codes 1000 and up and 1100 and up come from testEscapeChar, 1200 and up from the checks
	 * here.
	 */
	private static void testEscapes() {
		testEscapeChar('n',(char )0xa);
		testEscapeChar('b',(char )0x8);
		testEscapeChar('r',(char )0xd);
		testEscapeChar('t',(char )0x9);
		testEscapeChar('f',(char )0xc);
		testEscapeChar('\"',(char )0x22);
		testEscapeChar('\'',(char )0x27);
		testEscapeChar('\\',(char )0x5c);
		StringScanner ss = new StringScanner("\\u0061");
		ss.start(); ss.next();
		int ev = ss.escape();
		if (ev != 0x61) error(1200);
		char c = new StringScanner("\\141").start().next().escape();
		if (c != 'a') error(1201);
		// A lone backslash has nothing after it, so escape() refuses and returns 0.
		c = new StringScanner("\\").start().next().escape(); // test : can never advance past the \
		if (c != 0) error(1202);
		// Char literals with escapes go through number(): the unicode form must give 0x61 and the
		// backslash-r form 13.
		Number nn = new StringScanner("'\\u0061'").start().number().numberValue();
		if (nn.intValue() != 0x61) error(1203);
		nn = new StringScanner("'\\r'").start().number().numberValue();
		if (nn.intValue() != 13) error(1204);
	}
	
	/**
	 * Builds a two-char escape, selects its backslash with base().first(), and checks both the
	 * value and that escape() widened the window to both chars.
	 */
	private static void testEscapeChar(char x, char v) {
		String s = "\\"+x; // one escape sequence
		StringScanner ss = new StringScanner(s);
		ss.base().first();
		char c = ss.escape();
		if (!ss.equals(s)) error(1000+v); // stayed in bounds
		if (c != v) error(1100+v); // did correct thing
	}
	
	/**
	 * Each call starts from base(), so the arena is the whole sentence, and the expected string is
	 * the window after the search.
	 */
	private static void testSearches() {
		StringScanner s = new StringScanner("this is a test string. It ends with punctuation!");
		testASearch("findA",         s.base().findA("s a te"),         "this i");
		testASearch("findAM",        s.base().findAM("s a te"),        "this is a te");
		testASearch("findM",         s.base().findM("s a te"),         "s a te");
		testASearch("findMZ",        s.base().findMZ("s a te"),        "s a test string. It ends with punctuation!");
		// The AMZ variant moves nothing, so the window stays the whole text.
		testASearch("findAMZ",       s.base().findAMZ("s a te"),       s.base);
		testASearch("endMatch",      s.base().endMatch("tion!"),       "tion!");
		testASearch("startMatch",    s.base().startMatchZ("this is a"),  " test string. It ends with punctuation!");
		testASearch("findLast",      s.base().findLastAM("is"),        "this is");
		testASearch("startSpan",     s.base().startSpan("hista "),     "this is a t");
		testASearch("findSpan",      s.base().findSpan(" hisa"),       "his is a ");
		testASearch("findOneOf",     s.base().findOneOf("jkgq"),       "g");
		testASearch("endOneOf",      s.base().endOneOf("^!>$%"),       "!");
		testASearch("startOneOf",    s.base().startOneOf("It ehnds"),  "t");
		testASearch("endSpan",       s.base().endSpan("!unctaio"),     "unctuation!");
		testASearch("findPattern",   s.base().findPattern(Pattern.compile("rin.*ends")), "ring. It ends");
	}
	
	private static int cntSearchTests;
	
	/**
	 * Counts calls so that a failure's code is 2000 plus the test's number.
	 */
	private static void testASearch(String function, StringScanner s, String expected) {
		cntSearchTests++;
		if (!s.toString().equals(expected)) {
			System.out.println("*** failed "+function+" search test (#"+cntSearchTests+") expected "+expected+
					" but got "+s);
			error(2000+cntSearchTests);
		}
	}
	
	private static int nerrs = 0;
	
	/**
	 * Only prints and counts; main reports the total at the end.
	 */
	private static void error(int n) {System.out.println("%%%%%%%%% ERROR "+n); nerrs++;}
}
