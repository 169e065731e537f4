package com.obroria.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;

/**
 * A {@link Charset} implementation that writes UTF-8, but
 * translates a superset of UTF-8 on input.  The superset accommodates
 * files which do not use standards-compliant UTF-8 encoding:
 * 
 * <ul>
 * <li>A byte that does not start a valid UTF-8 sequence is translated
 * through a table.  Bytes 0x80-0xbf map mostly to the characters
 * Windows CP 1252 gives them (euro sign, smart quotes and so on).  The
 * table may be modified at runtime with {@link #putValue(int, int)}.
 * <li>A two-byte sequence starting with 0xc2 is decoded and then
 * looked up in the same table.
 * <li>"Doubly-encoded" UTF-8 (UTF-8 bytes re-encoded as if they were
 * Latin-1) is recognized for characters in the range 0x80-0xff.
 * </ul>
 * 
 * A byte-order mark at the start of the input is consumed; a UTF-16
 * byte-order mark switches decoding to UTF-16.
 */
public class HybridUTF8Charset extends Charset {
	static final String CHARSET_NAME="X-HYBRID-UTF-8";
	static final String CHARSET_ALIASES[] = {
		"HYBRID-UTF-8", "HYBRIDUTF8",
		"HY-UTF-8", "HYUTF8"};
	static final Charset UTF8 = Charset.forName("UTF-8");
	
	@Override
	public boolean contains(Charset cs) {
	    // charset recognizes all legal UTF in its input;
		// and the additional ranges addressed by these tables
		// could be anything anyway
		return true;
	}

	@Override
	public HybridUTF8Decoder newDecoder() {
		return new HybridUTF8Decoder(this);
	}

	@Override
	public CharsetEncoder newEncoder() {
		// output is plain UTF-8
	    return UTF8.newEncoder();
	}

	public HybridUTF8Charset() {
		super(CHARSET_NAME, CHARSET_ALIASES);
	}
	
	public static final HybridUTF8Charset hy8Charset = new HybridUTF8Charset();
	
	/**
	 * Opens an {@link Hy8Reader} to read a file in X-HYBRID_UTF-8 format.
	 * @param f
	 * @throws IOException 
	 */
	public static Hy8Reader hy8Reader (File f) throws IOException {
		// Each reader gets a new decoder, because a decoder holds the BOM, lookahead and pending
		// state of one stream.
		HybridUTF8Decoder decoder = hy8Charset.newDecoder();
		return new Hy8Reader(f, decoder);
	}

	/**
	 * Creates an {@link Hy8Reader} to read data in X-HYBRID_UTF-8 format.
	 * 
	 * @param is the stream to read data from
	 * @throws IOException
	 */
	public static Hy8Reader hy8Reader(InputStream is) throws IOException {
		HybridUTF8Decoder decoder = hy8Charset.newDecoder();
		return new Hy8Reader(is, decoder);
	}

	/** Creates a {@link BufferedReader} that also supports {@link #getBOMtype()},
	 *  so that the type of the BOM can be read.  The BOM itself
	 *  is consumed.
	 */
	public static class Hy8Reader extends BufferedReader {
		/**
		 * Kept so getBOMtype can be read; it stays -1 until the reader has decoded its first
		 * bytes.
		 */
		HybridUTF8Decoder decoder;
		public Hy8Reader(File f, HybridUTF8Decoder dec) 
		    throws FileNotFoundException {
			super(new InputStreamReader(new FileInputStream(f), dec));
			decoder = dec;
		}
		public Hy8Reader(InputStream is, HybridUTF8Decoder dec) 
			throws FileNotFoundException {
			super(new InputStreamReader(is, dec));
			decoder = dec;
		}
		/**
		 * Returns the type of BOM record which started the file
		 * @return the value of {@link HybridUTF8Decoder#getBOMtype()}
		 */
		public int getBOMtype() {
			return decoder.getBOMtype();
		}
	}
		
	/**
	 * Return a buffered Writer that writes UTF-8
	 * @param f
	 * @throws IOException 
	 */
	public static Hy8Writer hy8Writer (File f) throws IOException {
		return new Hy8Writer(f);
	}
	public static Hy8Writer hy8Writer(OutputStream os) throws IOException {
		return new Hy8Writer(os);
	}
	public static class Hy8Writer extends BufferedWriter {
		public Hy8Writer(File f) throws FileNotFoundException {
			// Output goes through the plain UTF-8 encoder, so nothing written passes through
			// transTable.
			super(new OutputStreamWriter(new FileOutputStream(f), hy8Charset.newEncoder()));
		}
		public Hy8Writer(OutputStream os) throws FileNotFoundException {
			super(new OutputStreamWriter(os, hy8Charset.newEncoder()));
		}
	}
	
	
	/**
	 * Get the unicode value of an 8-bit code in the second character
	 * map.
	 * @param ch a character code 0 <= ch <= 0xff.
	 * @return the Unicode value, or -1 if ch is out of range
	 */
	public static int getValue(int ch) {
		// transTable has 256 entries, so valid codes are 0-0xff.
		if (ch<0 || ch >= transTable.length)
			return -1;
		else
			return transTable[ch].value;
	}
	/**
	 * The UTF-8 bytes of one char.
	 * @param ch the char to encode
	 * @return its one to three UTF-8 bytes
	 */
	public static byte[] encodeCharacter(char ch) {
		return String.valueOf(ch).getBytes(UTF8);
	}
	/**
	 * Create a non-standard translation of a special character.
	 * @param code a single byte from 0x80 - 0xbf
	 * @param value the 2-byte (plane 0) Unicode character which
	 * 	corresponds to code.
	 */
	public static void putValue(int code, int value) {
		// Only entries 0x80-0xbf can change, since those are the ones reached by stray bytes and
		// by 0xc2 pairs. Out-of-range arguments are ignored without an error. The table is static,
		// so a change affects every decoder, including those already reading.
		if (code < 0x80 || code > 0xbf || value < 0 || value > Character.MAX_VALUE)
			return;
		transTable[code].value = value;
	}
	
	static class Code {
	    Code(int action,int value) {
	        this.action = action;
	        this.value = value;
	    }
	    int action;
	    int value;
	}
	/**
	 * Actions stored in transTable. INSERT emits Code.value at once; the CHK codes read a UTF-8
	 * sequence of that many bytes, and the last two also handle 0xc2 and 0xc3 pairs specially.
	 */
	static final int INSERT = 1,
					 CHK2=2,
					 CHK3=3,
					 CHK4=4,
					 CHK_2_OR_1252=5,
					 CHK_2_OR_DOUBLE=6;
	
	/**
	 * Indexed by byte value, so it must hold exactly 256 entries. For CHK entries the value is the
	 * lead byte itself, returned as a character when the sequence proves invalid. 0xc0, 0xc1 and
	 * 0xf5-0xff never start a sequence here and are inserted directly.
	 */
	private static final Code transTable[] = {
	        new Code(INSERT, 0x00), 
	        new Code(INSERT, 0x01), new Code(INSERT, 0x02), new Code(INSERT, 0x03),
	        new Code(INSERT, 0x04), new Code(INSERT, 0x05), new Code(INSERT, 0x06), new Code(INSERT, 0x07),
	        new Code(INSERT, 0x08), new Code(INSERT, 0x09), new Code(INSERT, 0x0a), new Code(INSERT, 0x0b),
	        new Code(INSERT, 0x0c), new Code(INSERT, 0x0d), new Code(INSERT, 0x0e), new Code(INSERT, 0x0f),
	        new Code(INSERT, 0x10), new Code(INSERT, 0x11), new Code(INSERT, 0x12), new Code(INSERT, 0x13),
	        new Code(INSERT, 0x14), new Code(INSERT, 0x15), new Code(INSERT, 0x16), new Code(INSERT, 0x17),
	        new Code(INSERT, 0x18), new Code(INSERT, 0x19), new Code(INSERT, 0x1a), new Code(INSERT, 0x1b),
	        new Code(INSERT, 0x1c), new Code(INSERT, 0x1d), new Code(INSERT, 0x1e), new Code(INSERT, 0x1f),
	        new Code(INSERT, 0x20), new Code(INSERT, 0x21), new Code(INSERT, 0x22), new Code(INSERT, 0x23), 
	        new Code(INSERT, 0x24), new Code(INSERT, 0x25), new Code(INSERT, 0x26), new Code(INSERT, 0x27), 
	        new Code(INSERT, 0x28), new Code(INSERT, 0x29), new Code(INSERT, 0x2a), new Code(INSERT, 0x2b), 
	        new Code(INSERT, 0x2c), new Code(INSERT, 0x2d), new Code(INSERT, 0x2e), new Code(INSERT, 0x2f), 
	        new Code(INSERT, 0x30), new Code(INSERT, 0x31), new Code(INSERT, 0x32), new Code(INSERT, 0x33), 
	        new Code(INSERT, 0x34), new Code(INSERT, 0x35), new Code(INSERT, 0x36), new Code(INSERT, 0x37), 
	        new Code(INSERT, 0x38), new Code(INSERT, 0x39), new Code(INSERT, 0x3a), new Code(INSERT, 0x3b), 
	        new Code(INSERT, 0x3c), new Code(INSERT, 0x3d), new Code(INSERT, 0x3e), new Code(INSERT, 0x3f), 
	        new Code(INSERT, 0x40), new Code(INSERT, 0x41), new Code(INSERT, 0x42), new Code(INSERT, 0x43), 
	        new Code(INSERT, 0x44), new Code(INSERT, 0x45), new Code(INSERT, 0x46), new Code(INSERT, 0x47), 
	        new Code(INSERT, 0x48), new Code(INSERT, 0x49), new Code(INSERT, 0x4a), new Code(INSERT, 0x4b), 
	        new Code(INSERT, 0x4c), new Code(INSERT, 0x4d), new Code(INSERT, 0x4e), new Code(INSERT, 0x4f), 
	        new Code(INSERT, 0x50), new Code(INSERT, 0x51), new Code(INSERT, 0x52), new Code(INSERT, 0x53), 
	        new Code(INSERT, 0x54), new Code(INSERT, 0x55), new Code(INSERT, 0x56), new Code(INSERT, 0x57), 
	        new Code(INSERT, 0x58), new Code(INSERT, 0x59), new Code(INSERT, 0x5a), new Code(INSERT, 0x5b), 
	        new Code(INSERT, 0x5c), new Code(INSERT, 0x5d), new Code(INSERT, 0x5e), new Code(INSERT, 0x5f), 
	        new Code(INSERT, 0x60), new Code(INSERT, 0x61), new Code(INSERT, 0x62), new Code(INSERT, 0x63), 
	        new Code(INSERT, 0x64), new Code(INSERT, 0x65), new Code(INSERT, 0x66), new Code(INSERT, 0x67), 
	        new Code(INSERT, 0x68), new Code(INSERT, 0x69), new Code(INSERT, 0x6a), new Code(INSERT, 0x6b), 
	        new Code(INSERT, 0x6c), new Code(INSERT, 0x6d), new Code(INSERT, 0x6e), new Code(INSERT, 0x6f), 
	        new Code(INSERT, 0x70), new Code(INSERT, 0x71), new Code(INSERT, 0x72), new Code(INSERT, 0x73), 
	        new Code(INSERT, 0x74), new Code(INSERT, 0x75), new Code(INSERT, 0x76), new Code(INSERT, 0x77), 
	        new Code(INSERT, 0x78), new Code(INSERT, 0x79), new Code(INSERT, 0x7a), new Code(INSERT, 0x7b), 
	        new Code(INSERT, 0x7c), new Code(INSERT, 0x7d), new Code(INSERT, 0x7e), new Code(INSERT, 0x7f), 

	        new Code(INSERT, 0x20ac), new Code(INSERT, 0x2060), new Code(INSERT, 0x201a), new Code(INSERT, 0x0192), 
	        new Code(INSERT, 0x201e), new Code(INSERT, 0x2026), new Code(INSERT, 0x2020), new Code(INSERT, 0x2021),
	        new Code(INSERT, 0x02c6), new Code(INSERT, 0x2030), new Code(INSERT, 0x0160), new Code(INSERT, 0x2039),
	        new Code(INSERT, 0x0152), new Code(INSERT, 0x0164), new Code(INSERT, 0x017d), new Code(INSERT, 0x0179),
	        new Code(INSERT, 0x2060), new Code(INSERT, 0x2018), new Code(INSERT, 0x0027), new Code(INSERT, 0x201c), // Word Joiner
	        new Code(INSERT, 0x201d), new Code(INSERT, 0x2022), new Code(INSERT, 0x002d), new Code(INSERT, 0x2014), 
	        new Code(INSERT, 0x02dc), new Code(INSERT, 0x2122), new Code(INSERT, 0x0161), new Code(INSERT, 0x203a), 
	        new Code(INSERT, 0x0153), new Code(INSERT, 0x0165), new Code(INSERT, 0x017e), new Code(INSERT, 0x0178),

	        new Code(INSERT, 0x00a0), new Code(INSERT, 0x00a1), new Code(INSERT, 0x00a2), new Code(INSERT, 0x00a3), // "No-Break Space"
	        new Code(INSERT, 0x20ac), new Code(INSERT, 0x00a5), new Code(INSERT, 0x0160), new Code(INSERT, 0x00a7), 
	        new Code(INSERT, 0x0161), new Code(INSERT, 0x00a9), new Code(INSERT, 0x00aa), new Code(INSERT, 0x00ab),
	        new Code(INSERT, 0x00ac), new Code(INSERT, 0x00ad), new Code(INSERT, 0x00ae), new Code(INSERT, 0x00af),
	        new Code(INSERT, 0x00b0), new Code(INSERT, 0x00b1), new Code(INSERT, 0x00b2), new Code(INSERT, 0x00b3),
	        new Code(INSERT, 0x017d), new Code(INSERT, 0x00b5), new Code(INSERT, 0x00b6), new Code(INSERT, 0x00b7),
	        new Code(INSERT, 0x017e), new Code(INSERT, 0x00b9), new Code(INSERT, 0x00ba), new Code(INSERT, 0x00bb),
	        new Code(INSERT, 0x0152), new Code(INSERT, 0x0153), new Code(INSERT, 0x0178), new Code(INSERT, 0x00bf),


	        new Code(INSERT, 0x00c0), new Code(INSERT, 0x00c1), 
	        new Code(CHK_2_OR_1252, 0xc2), new Code(CHK_2_OR_DOUBLE,0xc3),
	        new Code(CHK2,0xc4), new Code(CHK2,0xc5),  new Code(CHK2,0xc6),  new Code(CHK2,0xc7),
	        new Code(CHK2,0xc8), new Code(CHK2,0xc9), new Code(CHK2,0xca), new Code(CHK2,0xcb),
	        new Code(CHK2,0xcc), new Code(CHK2,0xcd), new Code(CHK2,0xce), new Code(CHK2,0xcf),
	        new Code(CHK2,0xd0), new Code(CHK2,0xd1), new Code(CHK2,0xd2), new Code(CHK2,0xd3),
	        new Code(CHK2,0xd4), new Code(CHK2,0xd5), new Code(CHK2,0xd6), new Code(CHK2,0xd7),
	        new Code(CHK2,0xd8), new Code(CHK2,0xd9), new Code(CHK2,0xda), new Code(CHK2,0xdb),
	        new Code(CHK2,0xdc), new Code(CHK2,0xdd), new Code(CHK2,0xde), new Code(CHK2,0xdf),
	        new Code(CHK3,0xe0), new Code(CHK3,0xe1), new Code(CHK3,0xe2), new Code(CHK3,0xe3),
	        new Code(CHK3,0xe4), new Code(CHK3,0xe5), new Code(CHK3,0xe6), new Code(CHK3,0xe7),
	        new Code(CHK3,0xe8), new Code(CHK3,0xe9), new Code(CHK3,0xea), new Code(CHK3,0xeb),
	        new Code(CHK3,0xec), new Code(CHK3,0xed), new Code(CHK3,0xee), new Code(CHK3,0xef),
	        // lead bytes of four-byte sequences
	        new Code(CHK4,0xf0), new Code(CHK4,0xf1), new Code(CHK4,0xf2), new Code(CHK4,0xf3), 
	        new Code(CHK4,0xf4), 
	        new Code(INSERT, 0xf5), new Code(INSERT, 0xf6), new Code(INSERT, 0xf7),
	        new Code(INSERT, 0xf8) , new Code(INSERT, 0xf9), new Code(INSERT, 0xfa) , new Code(INSERT, 0xfb), 
	        new Code(INSERT, 0xfc), new Code(INSERT, 0xfd), new Code(INSERT, 0xfe) , new Code(INSERT, 0xff)
	};

	public static final Object ERROR_STRING = "\uFFFD";
	/**
	 * Indexed by sequence length; entries 0 and 1 are never used.
	 */
	private static final int[] PREFIX_DATA_MASK = new int[] {0,0,0x1f,0xf,0x7};

	private final static ByteBuffer nullinput = ByteBuffer.allocate(0);

	static void impossible(String why) {
		throw new IllegalStateException(why);
	}
	
	public static class HybridUTF8Decoder extends CharsetDecoder {
	    int bomType=-1;
	    Charset currentCharset=null;
	    /**
	     * this means hybrid decoding; a UTF-16 BOM replaces it with a separate decoder.
	     */
	    CharsetDecoder currentDecoder=this;
		ByteBuffer bbin;
		/**
		 * Lookahead window of up to four bytes. bytesFetched counts the bytes held here, and
		 * bytesInUse counts how many of them the current read() has looked at.
		 */
		int c0,c1,c2,c3;
		int bytesFetched = 0, bytesInUse = 0;
		static final int SUFFIX_FLAG_MASK = 0xc0;
		static final int SUFFIX_FLAG_VALUE = 0x80;
		static final int SUFFIX_DATA_MASK = 0x3f;
		static final int SUFFIX_DATA_LENGTH = 6;
		void popcode(int n) {
			// Shifts the bytes fetched but not consumed down to c0, so the next read() starts on
			// them. The switch key packs n and bytesFetched into one number. Example: with 3
			// fetched and n=1, c1 and c2 move to c0 and c1, and bytesFetched becomes 2.
			switch(n*5+bytesFetched) {
			case 1*5+1: case 2*5+2: case 3*5+3: case 4*5+4:
				break; // everything fetched was consumed
			case 1*5+2:
				c0 = c1; break;
			case 1*5+3:
				c0 = c1; c1 = c2; break;
			case 1*5+4:
				c0 = c1; c1 = c2; c2 = c3; break;
			case 2*5+3:
				c0 = c2; break;
			case 2*5+4:
				c0 = c2; c1 = c3; break;
			case 3*5+4:
				c0 = c3; break;
			default:
				impossible("Fetched " + bytesFetched + ", but tried to pop " + n);
				bytesInUse = bytesFetched = 0;
				return;
			}
			bytesFetched -= n;		
		}
		/**
		 * Bytes already held from an earlier, cut-off read are handed back before the buffer is
		 * touched; a new byte is taken only when bytesInUse passes bytesFetched. An empty buffer
		 * throws BufferUnderflowException, and whatever was fetched stays in c0..c3 for the next
		 * decodeLoop call. At the end of input (implFlush's nullinput) a sequence cut off there
		 * reads a 0 instead, which is no continuation byte and is not counted as fetched.
		 */
		void fetchByte() throws BufferUnderflowException {
			bytesInUse++;
			if (bytesInUse <= bytesFetched)
				return;
			boolean cut = bbin == nullinput && bytesFetched > 0;
			switch(bytesFetched) {
			case 0: c0= (bbin.get()) & 255; break;
			case 1: c1= cut ? 0 : (bbin.get()) & 255; break;
			case 2: c2= cut ? 0 : (bbin.get()) & 255; break;
			case 3: c3= cut ? 0 : (bbin.get()) & 255; break;
			default:
				impossible("bytesFetched was" + bytesFetched);
				return;
			}
			if (!cut)
				bytesFetched++;
		}
		private int readBOMtype() {
			if (bbin== null || bomType != -1) {
				return bomType;
			}
			// With fewer than two bytes in this buffer, the stream is treated as having no BOM,
			// and that decision is final.
			if (bbin.remaining() < 2) {
				bomType = 0;
				return 0;
			}
			// Bytes that turn out not to be a BOM are left fetched rather than popped, so read()
			// decodes them as text.
			fetchByte(); fetchByte();
			if (c0==0xfe && c1== 0xff) {
				popcode(2);
				bomType = 2;
				return 2; // it's BE UTF-16
			} else if (c0 == 0xff && c1==0xfe) {
				popcode(2);
				bomType = 3;
				return 3;
			} else if (c0 == 0xef) {
				// If the third byte is not in this buffer, BufferUnderflowException leaves bomType
				// at -1. The check then runs again on the next call, with c0 and c1 still held.
				fetchByte();
				if (c1 == 0xbb && c2 == 0xbf) {
					popcode(3);
					bomType = 1;
					return 1;
				} else if (c1 == 0xbf && c2 == 0xbe) {
					// that's the UTF-8 encoding of U+FFFE, a byte-swapped BOM
					popcode(3);
					bomType=4;
					return 4;
				} else {
					// it's not a BOM
					bomType=0;
					return 0;
				}
			}
			else {
				bomType=0; return 0;
			}
		}
		
		/**
		 * 
		 * @return -1 if the start of the stream has not been examined
		 * yet, otherwise one of:<ul>
		* <li> 0: no BOM</li>
		* <li> 1: UTF-8 BOM</li>
		* <li> 2: big-endian UTF-16 BOM</li>
		* <li> 3: little-endian UTF-16 BOM</li>
		* <li> 4: the UTF-8 encoding of U+FFFE</li>
		* </ul>
		 */
		public int getBOMtype() { return bomType; }
		/** Same as {@link HybridUTF8Charset#getValue(int)}. */
		public int getValue(int ch) { return HybridUTF8Charset.getValue(ch); }
		private int read() throws BufferUnderflowException, MalformedInputException  {
			Code chcode;
		    // Starting at zero makes fetchByte return the held bytes first, so a sequence cut off
		    // by the end of a buffer is decoded from those same bytes on the next call.
		    bytesInUse = 0;
		    fetchByte();
			chcode=transTable[c0];
			switch(chcode.action) {
			case INSERT : 
				popcode(1);
				return chcode.value;
			case CHK_2_OR_1252 : 
			case CHK2 : 
			case CHK_2_OR_DOUBLE : {
				fetchByte();
				// On a bad continuation only the lead byte is consumed, and its table value (the
				// lead byte itself) is returned. The byte after it is then decoded on its own by
				// the next read(); the checks below follow the same rule.
				if ((c1 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					// didn't find a continuation...
					popcode(1);
					return chcode.value;
				}
				// Example: c4 80 gives (0x04 << 6) | 0x00 = 0x100.
				int ch = ((c0 & PREFIX_DATA_MASK[2]) << SUFFIX_DATA_LENGTH) | (c1 & SUFFIX_DATA_MASK); 
				switch (chcode.action) {
				case CHK2:
					popcode(2);
					return ch;
				// ch is always 0x80-0xbf here, so 0xc2 pairs go through the same table entries as
				// stray bytes. Example: c2 93 gives ch 0x93 and returns transTable[0x93].value.
				case CHK_2_OR_1252: 
					popcode(2);
					return transTable[ch].value;
				case CHK_2_OR_DOUBLE: 
					return checkDoubleEncoding(ch);
				}
				}
			break;
			case CHK3:{
				int ch = c0 & PREFIX_DATA_MASK[3];
				fetchByte();
				if ((c1 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1);
					return chcode.value;
				}
				int tempa = c1 & SUFFIX_DATA_MASK;
				fetchByte();
				if ((c2 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1);
					return chcode.value;
				}
				// Example: e2 82 ac gives (((0x2 << 6) | 0x02) << 6) | 0x2c = 0x20ac.
				int val = (((ch << SUFFIX_DATA_LENGTH)|tempa) << SUFFIX_DATA_LENGTH) | (c2 & SUFFIX_DATA_MASK);
				if (val < 0x800) {
					// overlong form: not a valid three-byte sequence
					popcode(1);
					return chcode.value;
				}
				popcode(3);
				return val;
			}
			case CHK4: {
				int ch = (c0 & PREFIX_DATA_MASK[4]);
				fetchByte();
				if ((c1 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1);
					return chcode.value;
				}
				int tempa = c1 & SUFFIX_DATA_MASK;
				fetchByte();
				if ((c2 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1);
					return chcode.value;
				}
				int tempb = c2 & SUFFIX_DATA_MASK;
				fetchByte();
				if ((c3 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
					popcode(1);
					return chcode.value;
				}
				// Example: f0 9f 98 80 gives 0x1f600, which decodeLoop writes as a surrogate pair.
				int val = (((((ch << SUFFIX_DATA_LENGTH) | tempa) << SUFFIX_DATA_LENGTH) | tempb) << SUFFIX_DATA_LENGTH) | (c3 & SUFFIX_DATA_MASK);
				if (val < Character.MIN_SUPPLEMENTARY_CODE_POINT || val > Character.MAX_CODE_POINT) {
					// overlong or beyond the Unicode range
					popcode(1);
					return chcode.value;
				}
				popcode(4);
				return val;
			}
			default:
				break;
			} // end switch
			impossible("illegal value in transTable[x].code)");
			throw new MalformedInputException (1);
		} // end read()
		/**
		 * Entered with a 0xc3 pair already combined into ch (0xc0-0xff). The input counts as
		 * double encoding only when ch is 0xc2 or 0xc3 and is followed by 0xc2 and a continuation
		 * byte; all four bytes are then consumed. Example: c3 83 c2 a9 gives ch 0xc3, then ((0xc3
		 * & 0x1f) << 6) | 0x29 = 0xe9.
		 */
		private int checkDoubleEncoding(int ch) {
			if (ch != 0xc2 && ch != 0xc3) {
				popcode(2);
				return ch;
			}
			fetchByte();
			// Otherwise the first pair is returned as an ordinary two-byte character, and the
			// bytes after it stay held for the next read().
			if (c2 != 0xc2) {
				popcode(2);
				return ch;
			}
			fetchByte();
			if ((c3 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) { 
				popcode(2);
				return ch;
			}
			ch = ((ch & PREFIX_DATA_MASK[2]) << SUFFIX_DATA_LENGTH) | (c3 & SUFFIX_DATA_MASK);
			popcode(4);
			return transTable[ch].value;
		}

		protected HybridUTF8Decoder(Charset cs) {
			// The arguments are the average and maximum chars produced per input byte.
			super(cs, (float)1.2, (float)4.0);
			onUnmappableCharacter(CodingErrorAction.REPLACE);
			// ERROR_STRING is declared as Object, so it is cast back to String here.
			replaceWith((String) ERROR_STRING);
		}
		
		int pending = -1;
		@Override
		protected CoderResult decodeLoop (ByteBuffer in, CharBuffer out) {
			bbin=in;
		    int cx;
		    bytesInUse = 0;
		    
		    // emit the second half of a surrogate pair left over from the last call
		    if (pending != -1) {
		        // pending only ever holds a low surrogate, written before anything else so the
		        // pair stays in order across calls.
		        out.put((char)pending);
		        pending = -1 ;
		    } 
		    
		    try {
		        // choose the charset from the BOM if not already set
		        if (currentCharset == null) {
		            setCharset();
		        }
		        
		        if (currentDecoder!=this) {
		            // endOfInput is always false here; the delegate's end-of-input handling is
		            // reached through implFlush.
		            return currentDecoder.decode(in,out,false);
		        }
		        while (out.hasRemaining()) {
		            // read() can throw a MalformedInputException
		            cx=read();
		            
		            if (cx <= Character.MAX_VALUE) {
		                out.put((char)cx);
		            } else {
		                char[] surrogatePair = new char[2];
		                Character.toChars(cx, surrogatePair, 0);
		                out.put(surrogatePair[0]);
		                if (out.hasRemaining()) {
		                    out.put(surrogatePair[1]);
		                } else {
		                    // The high half is already written, so only the low half is kept back,
		                    // and OVERFLOW makes the caller return with more room.
		                    pending = surrogatePair[1];
		                    return CoderResult.OVERFLOW;
		                }
		            }
		        } // end while
		        // The loop ends only when out is full; running out of input leaves through the
		        // BufferUnderflowException handler instead.
		        return CoderResult.OVERFLOW; // we have no more room and they need to perform another operation
		    } catch (MalformedInputException ex) {
		        return CoderResult.malformedForLength(1);
		    } catch (BufferUnderflowException ex) {
		    	// Any partly read sequence stays in c0..c3 and is finished on the next call.
		    	return CoderResult.UNDERFLOW; // need to restart when input is ready.
		    } catch (BufferOverflowException ex) {
		    	return CoderResult.OVERFLOW;
		    }
		    
		}
		
		private void setCharset() {
			// make sure at least one byte is available before looking for a BOM, unless the input
			// has ended on bytes already held
			bbin.mark();
			if (bytesFetched == 0 || bbin != nullinput)
				bbin.get();
			bbin.reset();
			switch(readBOMtype()) {
			case 0:
			case 1:
			// A UTF-8 BOM and the UTF-8 encoding of U+FFFE are both consumed, and decoding stays
			// hybrid.
			case 4:
				currentCharset = charset();
				currentDecoder = this;
				break;
			case 2:
				currentCharset = Charset.forName("UTF-16BE");
				// Once a UTF-16 BOM is seen, all further input goes to this decoder.
				currentDecoder = currentCharset.newDecoder();
				break;
			case 3:
				currentCharset = Charset.forName("UTF-16LE");
				currentDecoder = currentCharset.newDecoder();
				break;
			}
		}
		
		@Override
		public boolean isAutoDetecting() {
			return true;
		}

		@Override
		public boolean isCharsetDetected() {
			return currentCharset != null;
		}

		@Override
		public Charset detectedCharset() {
			return currentCharset;
		}

		@Override
        protected CoderResult implFlush (CharBuffer out) {
            if (currentDecoder != this) {
                currentDecoder.decode(nullinput, out, true);
                return currentDecoder.flush(out);
            }
            super.implFlush(out);
            // Runs decodeLoop on an empty buffer so a pending low surrogate is written, along with
            // the characters of the held lookahead bytes: fetchByte ends a sequence cut off by the
            // end of input. The first attempt to read past them ends with UNDERFLOW.
            return decodeLoop(nullinput, out);
        }
        
        @Override
        protected void implReset() {
            // Clearing currentCharset makes the next decodeLoop look for a BOM again.
            super.implReset();
            currentCharset = null;
            currentDecoder = this;
            bytesFetched=0;
            bomType=-1;
        }

        @Override
        protected void implOnMalformedInput (CodingErrorAction newAction) {
            super.implOnMalformedInput(newAction);
            // Keeps a UTF-16 delegate's error action in step with this decoder.
            if (currentDecoder != this) {
                currentDecoder.onMalformedInput(newAction);
            }
        }

        @Override
        protected void implOnUnmappableCharacter (CodingErrorAction newAction) {
            super.implOnUnmappableCharacter(newAction);
            if (currentDecoder != this) {
                currentDecoder.onUnmappableCharacter(newAction);
            }
        }

        @Override
        protected void implReplaceWith (String replacement) {
            super.implReplaceWith(replacement);
            // currentDecoder is still null while the superclass constructor runs
            if (currentDecoder != this && currentDecoder != null) {
                currentDecoder.replaceWith(replacement);
            }
        }
	}
}
