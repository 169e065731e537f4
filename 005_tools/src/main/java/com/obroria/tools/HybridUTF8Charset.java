/*
 * Decodes bytes as UTF-8, but wherever a byte cannot start or finish a well-formed sequence it
 * emits that byte's fallback character from a mutable static table instead of failing. Encoding is
 * plain UTF-8. Each decoder first looks for a byte-order mark: FE FF or FF FE hands all later
 * input to a UTF-16 decoder, and any other start is decoded by this class itself. Up to four
 * lookahead bytes, c0 to c3, persist between decodeLoop calls and are drained at flush. A low
 * surrogate that did not fit in the output is kept in pending. Reader and writer wrappers and
 * static factories build streams on the shared instance.
 */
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
 * Charset whose decoder auto-detects a byte-order mark and whose encoder is the UTF-8 one.
 */
public class HybridUTF8Charset extends Charset {
  /**
   * Canonical name; the provider compares requested names against this and CHARSET_ALIASES.
   */
  static final String CHARSET_NAME = "X-HYBRID-UTF-8";
  static final String[] CHARSET_ALIASES = { "Hybrid-UTF-8", "HYBRIDUTF8",
      "HY-UTF-8", "HYUTF8" };

  static final Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Shared instance handed out by the factories below and by the provider.
   */
  public static final HybridUTF8Charset hy8Charset = new HybridUTF8Charset();

  /**
   * Actions read() takes for a lead byte: INSERT consumes the byte and yields the entry's value,
   * while CHK2, CHK3 and CHK4 try a well-formed sequence of that many bytes and fall back to the
   * value.
   */
  static final int INSERT = 1;
  static final int CHK2 = 2;
  static final int CHK3 = 3;
  static final int CHK4 = 4;
  /**
   * Decodes the two-byte code c as usual but then yields transTable[c].value; for example C2 80
   * gives c = 0x80 and returns entry 0x80's value.
   */
  static final int CHK_2_OR_1252 = 5;
  /**
   * Passes the two-byte code to checkDoubleEncoding, which may consume two more bytes.
   */
  static final int CHK_2_OR_DOUBLE = 6;

  /**
   * Table entry: action picks how read() treats the lead byte, and value is what INSERT yields and
   * what a failed sequence falls back to; putValue can change value at run time.
   */
  static class Code {
    int action;
    int value;

    Code(int act, int val) {
      action = act;
      value = val;
    }
  }

  // Decoding action and fallback character for every possible leading byte
  private static final Code[] transTable = { new Code(INSERT, 0x0000),
      new Code(INSERT, 0x0001), new Code(INSERT, 0x0002),
      new Code(INSERT, 0x0003), new Code(INSERT, 0x0004),
      new Code(INSERT, 0x0005), new Code(INSERT, 0x0006),
      new Code(INSERT, 0x0007), new Code(INSERT, 0x0008),
      new Code(INSERT, 0x0009), new Code(INSERT, 0x000A),
      new Code(INSERT, 0x000B), new Code(INSERT, 0x000C),
      new Code(INSERT, 0x000D), new Code(INSERT, 0x000E),
      new Code(INSERT, 0x000F), new Code(INSERT, 0x0010),
      new Code(INSERT, 0x0011), new Code(INSERT, 0x0012),
      new Code(INSERT, 0x0013), new Code(INSERT, 0x0014),
      new Code(INSERT, 0x0015), new Code(INSERT, 0x0016),
      new Code(INSERT, 0x0017), new Code(INSERT, 0x0018),
      new Code(INSERT, 0x0019), new Code(INSERT, 0x001A),
      new Code(INSERT, 0x001B), new Code(INSERT, 0x001C),
      new Code(INSERT, 0x001D), new Code(INSERT, 0x001E),
      new Code(INSERT, 0x001F), new Code(INSERT, 0x0020),
      new Code(INSERT, 0x0021), new Code(INSERT, 0x0022),
      new Code(INSERT, 0x0023), new Code(INSERT, 0x0024),
      new Code(INSERT, 0x0025), new Code(INSERT, 0x0026),
      new Code(INSERT, 0x0027), new Code(INSERT, 0x0028),
      new Code(INSERT, 0x0029), new Code(INSERT, 0x002A),
      new Code(INSERT, 0x002B), new Code(INSERT, 0x002C),
      new Code(INSERT, 0x002D), new Code(INSERT, 0x002E),
      new Code(INSERT, 0x002F), new Code(INSERT, 0x0030),
      new Code(INSERT, 0x0031), new Code(INSERT, 0x0032),
      new Code(INSERT, 0x0033), new Code(INSERT, 0x0034),
      new Code(INSERT, 0x0035), new Code(INSERT, 0x0036),
      new Code(INSERT, 0x0037), new Code(INSERT, 0x0038),
      new Code(INSERT, 0x0039), new Code(INSERT, 0x003A),
      new Code(INSERT, 0x003B), new Code(INSERT, 0x003C),
      new Code(INSERT, 0x003D), new Code(INSERT, 0x003E),
      new Code(INSERT, 0x003F), new Code(INSERT, 0x0040),
      new Code(INSERT, 0x0041), new Code(INSERT, 0x0042),
      new Code(INSERT, 0x0043), new Code(INSERT, 0x0044),
      new Code(INSERT, 0x0045), new Code(INSERT, 0x0046),
      new Code(INSERT, 0x0047), new Code(INSERT, 0x0048),
      new Code(INSERT, 0x0049), new Code(INSERT, 0x004A),
      new Code(INSERT, 0x004B), new Code(INSERT, 0x004C),
      new Code(INSERT, 0x004D), new Code(INSERT, 0x004E),
      new Code(INSERT, 0x004F), new Code(INSERT, 0x0050),
      new Code(INSERT, 0x0051), new Code(INSERT, 0x0052),
      new Code(INSERT, 0x0053), new Code(INSERT, 0x0054),
      new Code(INSERT, 0x0055), new Code(INSERT, 0x0056),
      new Code(INSERT, 0x0057), new Code(INSERT, 0x0058),
      new Code(INSERT, 0x0059), new Code(INSERT, 0x005A),
      new Code(INSERT, 0x005B), new Code(INSERT, 0x005C),
      new Code(INSERT, 0x005D), new Code(INSERT, 0x005E),
      new Code(INSERT, 0x005F), new Code(INSERT, 0x0060),
      new Code(INSERT, 0x0061), new Code(INSERT, 0x0062),
      new Code(INSERT, 0x0063), new Code(INSERT, 0x0064),
      new Code(INSERT, 0x0065), new Code(INSERT, 0x0066),
      new Code(INSERT, 0x0067), new Code(INSERT, 0x0068),
      new Code(INSERT, 0x0069), new Code(INSERT, 0x006A),
      new Code(INSERT, 0x006B), new Code(INSERT, 0x006C),
      new Code(INSERT, 0x006D), new Code(INSERT, 0x006E),
      new Code(INSERT, 0x006F), new Code(INSERT, 0x0070),
      new Code(INSERT, 0x0071), new Code(INSERT, 0x0072),
      new Code(INSERT, 0x0073), new Code(INSERT, 0x0074),
      new Code(INSERT, 0x0075), new Code(INSERT, 0x0076),
      new Code(INSERT, 0x0077), new Code(INSERT, 0x0078),
      new Code(INSERT, 0x0079), new Code(INSERT, 0x007A),
      new Code(INSERT, 0x007B), new Code(INSERT, 0x007C),
      new Code(INSERT, 0x007D), new Code(INSERT, 0x007E),
      new Code(INSERT, 0x007F), new Code(INSERT, 0x20AC),
      new Code(INSERT, 0x2060), new Code(INSERT, 0x201A),
      new Code(INSERT, 0x0192), new Code(INSERT, 0x201E),
      new Code(INSERT, 0x2026), new Code(INSERT, 0x2020),
      new Code(INSERT, 0x2021), new Code(INSERT, 0x02C6),
      new Code(INSERT, 0x2030), new Code(INSERT, 0x0160),
      new Code(INSERT, 0x2039), new Code(INSERT, 0x0152),
      new Code(INSERT, 0x0164), new Code(INSERT, 0x017D),
      new Code(INSERT, 0x0179), new Code(INSERT, 0x2060),
      new Code(INSERT, 0x2018), new Code(INSERT, 0x0027),
      new Code(INSERT, 0x201C), new Code(INSERT, 0x201D),
      new Code(INSERT, 0x2022), new Code(INSERT, 0x002D),
      new Code(INSERT, 0x2014), new Code(INSERT, 0x02DC),
      new Code(INSERT, 0x2122), new Code(INSERT, 0x0161),
      new Code(INSERT, 0x203A), new Code(INSERT, 0x0153),
      new Code(INSERT, 0x0165), new Code(INSERT, 0x017E),
      new Code(INSERT, 0x0178), new Code(INSERT, 0x00A0),
      new Code(INSERT, 0x00A1), new Code(INSERT, 0x00A2),
      new Code(INSERT, 0x00A3), new Code(INSERT, 0x20AC),
      new Code(INSERT, 0x00A5), new Code(INSERT, 0x0160),
      new Code(INSERT, 0x00A7), new Code(INSERT, 0x0161),
      new Code(INSERT, 0x00A9), new Code(INSERT, 0x00AA),
      new Code(INSERT, 0x00AB), new Code(INSERT, 0x00AC),
      new Code(INSERT, 0x00AD), new Code(INSERT, 0x00AE),
      new Code(INSERT, 0x00AF), new Code(INSERT, 0x00B0),
      new Code(INSERT, 0x00B1), new Code(INSERT, 0x00B2),
      new Code(INSERT, 0x00B3), new Code(INSERT, 0x017D),
      new Code(INSERT, 0x00B5), new Code(INSERT, 0x00B6),
      new Code(INSERT, 0x00B7), new Code(INSERT, 0x017E),
      new Code(INSERT, 0x00B9), new Code(INSERT, 0x00BA),
      new Code(INSERT, 0x00BB), new Code(INSERT, 0x0152),
      new Code(INSERT, 0x0153), new Code(INSERT, 0x0178),
      new Code(INSERT, 0x00BF), new Code(INSERT, 0x00C0),
      new Code(INSERT, 0x00C1), new Code(CHK_2_OR_1252, 0x00C2),
      new Code(CHK_2_OR_DOUBLE, 0x00C3), new Code(CHK2, 0x00C4),
      new Code(CHK2, 0x00C5), new Code(CHK2, 0x00C6), new Code(CHK2, 0x00C7),
      new Code(CHK2, 0x00C8), new Code(CHK2, 0x00C9), new Code(CHK2, 0x00CA),
      new Code(CHK2, 0x00CB), new Code(CHK2, 0x00CC), new Code(CHK2, 0x00CD),
      new Code(CHK2, 0x00CE), new Code(CHK2, 0x00CF), new Code(CHK2, 0x00D0),
      new Code(CHK2, 0x00D1), new Code(CHK2, 0x00D2), new Code(CHK2, 0x00D3),
      new Code(CHK2, 0x00D4), new Code(CHK2, 0x00D5), new Code(CHK2, 0x00D6),
      new Code(CHK2, 0x00D7), new Code(CHK2, 0x00D8), new Code(CHK2, 0x00D9),
      new Code(CHK2, 0x00DA), new Code(CHK2, 0x00DB), new Code(CHK2, 0x00DC),
      new Code(CHK2, 0x00DD), new Code(CHK2, 0x00DE), new Code(CHK2, 0x00DF),
      new Code(CHK3, 0x00E0), new Code(CHK3, 0x00E1), new Code(CHK3, 0x00E2),
      new Code(CHK3, 0x00E3), new Code(CHK3, 0x00E4), new Code(CHK3, 0x00E5),
      new Code(CHK3, 0x00E6), new Code(CHK3, 0x00E7), new Code(CHK3, 0x00E8),
      new Code(CHK3, 0x00E9), new Code(CHK3, 0x00EA), new Code(CHK3, 0x00EB),
      new Code(CHK3, 0x00EC), new Code(CHK3, 0x00ED), new Code(CHK3, 0x00EE),
      new Code(CHK3, 0x00EF), new Code(CHK4, 0x00F0), new Code(CHK4, 0x00F1),
      new Code(CHK4, 0x00F2), new Code(CHK4, 0x00F3), new Code(CHK4, 0x00F4),
      new Code(INSERT, 0x00F5), new Code(INSERT, 0x00F6),
      new Code(INSERT, 0x00F7), new Code(INSERT, 0x00F8),
      new Code(INSERT, 0x00F9), new Code(INSERT, 0x00FA),
      new Code(INSERT, 0x00FB), new Code(INSERT, 0x00FC),
      new Code(INSERT, 0x00FD), new Code(INSERT, 0x00FE),
      new Code(INSERT, 0x00FF) };

  /**
   * Replacement installed on each decoder; it is typed Object, so the constructor casts it to
   * String.
   */
  public static final Object ERROR_STRING = "\uFFFD";

  public HybridUTF8Charset() {
    super(CHARSET_NAME, CHARSET_ALIASES);
  }

  @Override
  public boolean contains(Charset cs) {
    // Returns true for any argument, since the encoder is UTF-8's and can encode every char.
    return true;
  }

  @Override
  public HybridUTF8Decoder newDecoder() {

    // Each call builds a fresh decoder with its own lookahead and BOM state, so a decoder belongs
    // to one stream.
    return new HybridUTF8Decoder(this);
  }

  @Override
  public CharsetEncoder newEncoder() {
    // Output is plain UTF-8; the fallback table and BOM detection apply only when reading.
    return UTF8.newEncoder();
  }

  /**
   * Keeps its decoder so that getBOMtype can report what detection found once reading has started.
   */
  public static class Hy8Reader extends BufferedReader {
    HybridUTF8Decoder decoder;
    
    public Hy8Reader(File file, HybridUTF8Decoder dec) throws FileNotFoundException {
	super(new InputStreamReader(new FileInputStream(file), dec));
	decoder = dec;
    }
    
    public Hy8Reader(InputStream stream, HybridUTF8Decoder dec) throws FileNotFoundException {
	super(new InputStreamReader(stream, dec));
	decoder = dec;
    }
    
    /**
     * Returns -1 until bytes have passed through the decoder; afterwards 0 for no mark, 1 for EF
     * BB BF, 2 for FE FF, 3 for FF FE and 4 for EF BF BE.
     */
    public int getBOMtype() {
	return decoder.getBOMtype();
    }
  }

  /**
   * Buffered writer that encodes through the UTF-8 encoder returned by newEncoder.
   */
  public static class Hy8Writer extends BufferedWriter {
    
    public Hy8Writer(File file) throws FileNotFoundException {
	super(new OutputStreamWriter(new FileOutputStream(file), hy8Charset.newEncoder()));
    }
    
    public Hy8Writer(OutputStream stream) throws FileNotFoundException {
	super(new OutputStreamWriter(stream, hy8Charset.newEncoder()));
    }
    
  }
  
  /**
   * Each reader factory creates its own decoder, so BOM state is never shared between readers.
   */
  public static Hy8Reader hy8Reader(File file) throws IOException {
    HybridUTF8Decoder dec = hy8Charset.newDecoder();
    return new Hy8Reader(file, dec);
  }
  
  public static Hy8Reader hy8Reader(InputStream stream) throws IOException {
    HybridUTF8Decoder dec = hy8Charset.newDecoder();
    return new Hy8Reader(stream, dec);
  }
  
  public static Hy8Writer hy8Writer(File file) throws IOException {
    return new Hy8Writer(file);
  }
  
  public static Hy8Writer hy8Writer(OutputStream stream) throws IOException {
    return new Hy8Writer(stream);
  }
  
  /**
   * Stateful decoder: decodeLoop feeds read(), which pulls bytes through fetchByte into the
   * lookahead and releases them with popcode; after a UTF-16 mark every call is forwarded to
   * currentDecoder.
   */
  public static class HybridUTF8Decoder extends CharsetDecoder {
    /**
     * -1 means not yet examined; otherwise it holds the result of readBOMtype.
     */
    int bomType = -1;
    /**
     * Null until setCharset runs, which is what isCharsetDetected reports.
     */
    Charset currentCharset = null;
    /**
     * Either this decoder or the UTF-16 decoder that took over after a mark.
     */
    CharsetDecoder currentDecoder = this;
    /**
     * Buffer that fetchByte reads from; decodeLoop sets it on every call, and it is nullinput
     * during flush.
     */
    ByteBuffer bbin;
    /**
     * Bytes taken from a buffer but not yet consumed, oldest in c0.
     */
    int c0, c1, c2, c3;
    /**
     * Count of valid lookahead bytes, kept across decodeLoop calls so that a sequence split
     * between buffers resumes.
     */
    int bytesFetched = 0;
    /**
     * How many bytes the current read has asked for; it is reset per read so held bytes are served
     * first.
     */
    int bytesInUse = 0;
    /**
     * Low surrogate still owed to the output, or -1.
     */
    int pending = -1;

    /**
     * A continuation byte matches 10xxxxxx, meaning (b & 0xC0) == 0x80, and carries 6 payload bits
     * taken with mask 0x3F.
     */
    static final int SUFFIX_FLAG_MASK = 0xC0;
    static final int SUFFIX_FLAG_VALUE = 0x80;
    static final int SUFFIX_DATA_LENGTH = 6;
    static final int SUFFIX_DATA_MASK = (1 << SUFFIX_DATA_LENGTH) - 1;

    /**
     * Drops codeLength consumed bytes and shifts the remaining lookahead down to c0.
     */
    void popcode(int codeLength) {
      // The key is unique because bytesFetched is at most 4; for example, popping 2 of 3 fetched
      // bytes gives 13 and moves c2 to c0, and 6, 12, 18 and 24 pop everything, so nothing moves.
      switch (5 * codeLength + bytesFetched) {
      case 9:
        c0 = c1;
        c1 = c2;
        c2 = c3;
        break;
      case 8:
        c0 = c1;
        c1 = c2;
        break;
      case 19:
        c0 = c3;
        break;
      case 14:
        c0 = c2;
        c1 = c3;
        break;
      case 13:
        c0 = c2;
        break;
      case 24:
        break;
      case 18:
        break;
      case 12:
        break;
      case 7:
        c0 = c1;
        break;
      case 6:
        break;
      default:
        impossible("Fetched " + bytesFetched + ", but tried to pop "
            + codeLength);
        // never get here
        bytesFetched = 0;
        bytesInUse = 0;
        return;
      }
      // The bytes left become the start of the next read's lookahead.
      bytesFetched -= codeLength;
    }

    /**
     * Makes one more byte available for the current read. Bytes left over from an earlier read are
     * reused without touching the buffer. On an empty buffer, get() throws
     * BufferUnderflowException, and the bytes fetched so far are kept for the next decodeLoop. At
     * the end of input (implFlush's nullinput), a sequence cut off there reads a 0 instead, which
     * is no continuation byte and is not counted as fetched.
     */
    void fetchByte() throws BufferUnderflowException {
      bytesInUse++;
      if (bytesInUse <= bytesFetched)
        return;
      // Cut applies only while flushing with bytes held; a fetch at index 0 still calls get(), so
      // the empty nullinput throws underflow and ends the flush.
      boolean cut = bbin == nullinput && bytesFetched > 0;
      switch (bytesFetched) {
      case 0:
        c0 = bbin.get() & 0xFF;
        break;
      case 1:
        c1 = cut ? 0 : bbin.get() & 0xFF;
        break;
      case 2:
        c2 = cut ? 0 : bbin.get() & 0xFF;
        break;
      case 3:
        c3 = cut ? 0 : bbin.get() & 0xFF;
        break;
      default:
        impossible("bytesFetched was" + bytesFetched);
        return;
      }
      if (!cut)
        bytesFetched++;
    }

    /**
     * Returns the cached type once decided. Bytes that match no mark stay in the lookahead and are
     * decoded as text; only a matched mark is popped. If an EF arrives without its third byte, the
     * underflow leaves bomType at -1 and detection runs again on the next call.
     */
    private int readBOMtype() {
      if (bbin == null || bomType != -1) {
	return bomType;
      }
      // remaining() counts only the current buffer, not bytes already held.
      if (bbin.remaining() < 2) {
	return bomType = 0;
      }
      
      fetchByte();
      fetchByte();
      if (c0 == 0xFE && c1 == 0xFF) {
        popcode(2);
        bomType = 2;
      } else if (c0 == 0xFF && c1 == 0xFE) {
        popcode(2);
        bomType = 3;
      } else if (c0 != 0xEF) {
        bomType = 0;
      } else {
        fetchByte();
        if (c1 == 0xBB && c2 == 0xBF) {
          popcode(3);
          bomType = 1;
        } else if (c1 == 0xBF && c2 == 0xBE) {
          popcode(3);
          bomType = 4;
        } else {
          bomType = 0;
        }
      }
      return bomType;
    }
    
    public int getBOMtype() {
	    return bomType;
    }
    
    /**
     * Returns one code point, consuming one to four bytes. If the buffer runs out mid-sequence,
     * get() throws BufferUnderflowException and the bytes fetched so far stay in the lookahead for
     * the next call.
     */
    private int read() throws BufferUnderflowException, MalformedInputException {

      bytesInUse = 0;
      fetchByte();
      Code cp = transTable[c0];
      switch (cp.action) {
      case INSERT:
        popcode(1);
        return cp.value;
      case CHK2:
      case CHK_2_OR_1252:
      case CHK_2_OR_DOUBLE:
        fetchByte();
        // On a failed continuation only the lead is consumed, and the fetched byte becomes c0 of
        // the next read.
        if ((c1 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
          popcode(1);
          return cp.value;
        }
        // For C3 A9, (0x03 << 6) | 0x29 = 0xE9.
        int c = (((c0 & PREFIX_DATA_MASK[2]) << SUFFIX_DATA_LENGTH) | (c1 & SUFFIX_DATA_MASK));
        switch (cp.action) {
        case CHK2:
          popcode(2);
          return c;
        case CHK_2_OR_1252:
          popcode(2);
          // With lead C2, c lies in 0x80 to 0xBF, inside the table.
          return transTable[c].value;
        case CHK_2_OR_DOUBLE:
          return checkDoubleEncoding(c);
        }
        break;
      case CHK3:
        int cp3 = PREFIX_DATA_MASK[3] & c0;
        fetchByte();
        if ((c1 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
          popcode(1);
          return cp.value;
        }
        // For E2 82 AC, this builds (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC over two shifts.
        cp3 = (cp3 << SUFFIX_DATA_LENGTH) | (SUFFIX_DATA_MASK & c1);
        fetchByte();
        if ((c2 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
          popcode(1);
          return cp.value;
        }
        cp3 = (cp3 << SUFFIX_DATA_LENGTH) | (SUFFIX_DATA_MASK & c2);
        popcode(3);
        return cp3;
      case CHK4:
        int cp4 = PREFIX_DATA_MASK[4] & c0;
        fetchByte();
        if ((c1 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
          popcode(1);
          return cp.value;
        }
        cp4 = (cp4 << SUFFIX_DATA_LENGTH) | (SUFFIX_DATA_MASK & c1);
        fetchByte();
        if ((c2 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
          popcode(1);
          return cp.value;
        }
        cp4 = (cp4 << SUFFIX_DATA_LENGTH) | (SUFFIX_DATA_MASK & c2);
        fetchByte();
        if ((c3 & SUFFIX_FLAG_MASK) != SUFFIX_FLAG_VALUE) {
          popcode(1);
          return cp.value;
        }
        cp4 = (cp4 << SUFFIX_DATA_LENGTH) | (SUFFIX_DATA_MASK & c3);
        // Beyond U+10FFFF there is no character, so only the lead byte is consumed.
        if (cp4 > Character.MAX_CODE_POINT) {
          popcode(1);
          return cp.value;
        }
        popcode(4);
        return cp4;
      }
      impossible("illegal value in transTable[x].code)");
      // never get here
      throw new MalformedInputException(1);
    }

    /**
     * For C3 83 C2 A9, c is first 0xC3; c2 is 0xC2, and c3 = 0xA9 gives ((0xC3 & 0x1F) << 6) |
     * 0x29 = 0xE9, so four bytes are popped and transTable[0xE9].value is returned. In every other
     * case only the two bytes of c are consumed and c is returned, and any extra fetched bytes
     * stay in the lookahead.
     */
    private int checkDoubleEncoding(int c) {
      if (c == 0xC2 || c == 0xC3) {
        fetchByte();
        if (c2 == 0xC2) {
          fetchByte();
          if ((c3 & SUFFIX_FLAG_MASK) == SUFFIX_FLAG_VALUE) {
            c = ((c & PREFIX_DATA_MASK[2]) << SUFFIX_DATA_LENGTH)
                | (c3 & SUFFIX_DATA_MASK);
            popcode(4);
            return transTable[c].value;
          }
        }
      }
      popcode(2);
      return c;
    }

    protected HybridUTF8Decoder(Charset cs) {
      super(cs, 1.2f, 4.0f);
      // Unmappable input is replaced, by default with ERROR_STRING.
      super.onUnmappableCharacter(CodingErrorAction.REPLACE);
      replaceWith((String) ERROR_STRING);
    }

    @Override
    protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
      bbin = in;
      bytesInUse = 0;
      // The held low surrogate goes out first, so the pair split by the last OVERFLOW stays
      // contiguous.
      if (pending != -1) {
        out.put((char) pending);
        pending = -1;
      }
      try {
	if (currentCharset == null) {
	  setCharset();
	}
        if (currentDecoder != this) {
          // Passes endOfInput false, because the end is signalled through implFlush.
          return currentDecoder.decode(in, out, false);
        }
        // The loop ends with OVERFLOW when out is full, or with UNDERFLOW when read() runs out of
        // bytes and throws.
        while (out.hasRemaining()) {
          int c = read();
          if (c <= Character.MAX_VALUE) {
            out.put((char) c);
            continue;
          }
          char[] chars = new char[2];
          Character.toChars(c, chars, 0);
          out.put(chars[0]);
          if (!out.hasRemaining()) {
            // The output had room for only the high surrogate, so the low one waits for the next
            // call.
            pending = chars[1];
            return CoderResult.OVERFLOW;
          }
          out.put(chars[1]);
        }
        return CoderResult.OVERFLOW;
      } catch (MalformedInputException e) {
        return CoderResult.malformedForLength(1);
      } catch (BufferUnderflowException e) {
        // Every byte of the buffer has been taken, and any partial sequence is held in the
        // lookahead.
        return CoderResult.UNDERFLOW;
      } catch (BufferOverflowException e) {
        return CoderResult.OVERFLOW;
      }
    }
    
    private void setCharset() {
      // The get() throws on an empty buffer, so detection waits until at least one byte is
      // available and the position stays unchanged; at the end of input the held bytes will do.
      bbin.mark();
      if (bytesFetched == 0 || bbin != nullinput)
        bbin.get();
      bbin.reset();
	// Types 0, 1 and 4 keep this decoder, and types 2 and 3 switch to UTF-16. Their two mark bytes
	// were popped, so no lookahead is left behind when delegating.
	switch (readBOMtype()) {
      case 0:
      case 1:
      case 4:
	currentCharset = charset();
	currentDecoder = this;
	break;
      case 2:
	currentCharset = Charset.forName("UTF-16BE");
	currentDecoder = currentCharset.newDecoder();
	break;
      case 3:
	currentCharset = Charset.forName("UTF-16LE");
	currentDecoder = currentCharset.newDecoder();
	break;
      }
    }
    
    @Override
    public boolean isCharsetDetected() {
      return (currentCharset != null);
    }

    @Override
    public Charset detectedCharset() {
      return currentCharset;
    }

    @Override
    public boolean isAutoDetecting() {
      return true;
    }

    /**
     * Empty buffer used at flush; fetchByte recognises it by identity and pads cut sequences.
     */
    private static final ByteBuffer nullinput = ByteBuffer.allocate(0);

    @Override
    protected CoderResult implFlush(CharBuffer out) {
      if (currentDecoder != this) {
        currentDecoder.decode(nullinput, out, true);
        return currentDecoder.flush(out);
      }
      super.implFlush(out);
      return decodeLoop(nullinput, out);
    }

    @Override
    protected void implReset() {
      super.implReset();
      currentCharset = null;
      currentDecoder = this;
      bytesFetched = 0;
      bomType = -1;
    }

    @Override
    protected void implOnMalformedInput(CodingErrorAction newAction) {
      super.implOnMalformedInput(newAction);
      if (currentDecoder != this) {
	currentDecoder.onMalformedInput(newAction);
      }
    }

    @Override
    protected void implOnUnmappableCharacter(CodingErrorAction newAction) {
      super.implOnUnmappableCharacter(newAction);
      if (currentDecoder != this) {
	currentDecoder.onUnmappableCharacter(newAction);
      }
    }

    @Override
    protected void implReplaceWith(String newReplacement) {
      super.implReplaceWith(newReplacement);
      // The null test covers the call made while CharsetDecoder's constructor runs, before the
      // field initialiser has set currentDecoder.
      if (currentDecoder != this && currentDecoder != null) {
	currentDecoder.replaceWith(newReplacement);
      }
    }
  }

  /**
   * Indexed by sequence length, these are the payload bits of a lead byte: 0x1F for 2 bytes, 0x0F
   * for 3 and 0x07 for 4; indices 0 and 1 are unused.
   */
  private static final int[] PREFIX_DATA_MASK = { 0x00, 0x00, (1 << 5) - 1,
      (1 << 4) - 1, (1 << 3) - 1 };

  /**
   * Gives a byte's fallback value, or -1 outside 0 to 255.
   */
  public static int getValue(int ch) {
    if (ch < 0 || ch >= transTable.length)
      return -1;
    return transTable[ch].value;
  }

  /**
   * Changes only entries 0x80 to 0xBF with values 0 to 0xFFFF and ignores every other call. The
   * table is static, so a change affects every decoder, including C2-led pairs and four-byte
   * double sequences that look up these entries.
   */
  public static void putValue(int ch, int value) {
    if (!((ch < 0x80) | value < 0 | value > Character.MAX_VALUE | ch > 0xBF))
      transTable[ch].value = value;
  }

  /**
   * Throws IllegalStateException for a lookahead state the bookkeeping should not reach, so it
   * never returns.
   */
  static void impossible(String s) {
    throw new IllegalStateException(s);
  }

}
