/*
 * Holds one ByteBuffer and rewrites it in place through a set of transforms: raw deflate and
 * inflate, zlib, gzip, Pack200, uuencoding and Base64. Each transform reads the current contents
 * and replaces the field with a new buffer. The stream-based transforms share two helpers. The
 * InputStream constructor drains a stream into a freshly sized buffer, and BBOutputStream collects
 * written bytes in 1000-byte blocks and installs them as the new buffer when it is closed.
 * Transforms are chained by calling them in turn on one instance, so getting the input back needs
 * the matching decode after each encode. Static test methods round-trip fixed and random arrays
 * through every codec and compare the results.
 */
package com.obroria.tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.compress.java.util.jar.Pack200;

/************************************************************************************************/

public class ByteBufferManager {

  /**
   * The current contents. It is null until a constructor or setData supplies one, and null again
   * between getOutputStream and the close of the stream it returns. Transforms replace this
   * reference rather than writing into the old buffer.
   */
  ByteBuffer data = null;

  Charset USASCII = Charset.forName("US-ASCII");
  Charset ISO88591 = Charset.forName("ISO-8859-1");
  Charset UTF8 = Charset.forName("UTF-8");

  /**
   * Constructors
   */
  public ByteBufferManager() {
  }

  /**
   * ByteBuffer.wrap does not copy, so later changes to the array show through until a transform
   * replaces the buffer.
   */
  public ByteBufferManager(byte[] array) {
    data = ByteBuffer.wrap(array);
  }

  public ByteBufferManager(String s, Charset cs) {
    // Charset.encode returns a buffer with position 0 and its limit at the end of the encoded
    // bytes.
    data = cs.encode(s);
  }

  /**
   * Shares the caller's buffer; the transforms rewind it before reading and then replace the
   * reference.
   */
  public ByteBufferManager(ByteBuffer bb) {
    data = bb;
  }

  /**
   * Create a byte buffer from the contents of an InputStream
   *
   * @param instr
   */
  public ByteBufferManager(InputStream instr) {
    // Records one chunk and how many of its bytes the read actually filled, since read may return
    // fewer than available promised.
    class Pair {

      Pair(int n, byte[] b) {
        got = n;
        buf = b;
      }

      int got;
      byte[] buf;
    }

    // Chunks are kept until the total is known, so the final buffer can be allocated at exactly
    // that size.
    ArrayList<Pair> segments = new ArrayList<Pair>(10);
    int totalLength = 0;
    try {
      int avail;
      // Reading stops as soon as available reports 0. The inflating and deflating streams used
      // here report 1 until their end is reached, so for them this loop reads one byte per pass.
      while ((avail = instr.available()) > 0) {
        byte[] buf = new byte[avail];
        int got = instr.read(buf);
        // A read of -1 ends the loop even though available was positive.
        if (got < 0) {
          break;
        }
        totalLength += got;
        segments.add(new Pair(got, buf));
      }
    } catch (Exception ex) {
      // Any exception stops reading. The chunks already read are kept, and the message reports the
      // length the result is cut to.
      System.out.println("*** truncate to " + totalLength + " bytes (" + ex.getMessage() + ")");
    }
    // Allocated after the loop, so an empty stream yields a zero-length buffer. The puts leave
    // position at the end; toBytes and the transforms rewind before reading.
    data = ByteBuffer.allocate(totalLength);
    for (Pair p : segments) {
      data.put(p.buf, 0, p.got);
    }
  }

  public ByteBuffer getByteBuffer() {
    return data;
  }

  /**
   * Clears the current contents first and returns a stream whose close installs everything written
   * as the new buffer. Until that close the field stays null, so callers keep their own reference
   * to the old buffer, as gzipEncode and the Pack200 methods do.
   */
  public OutputStream getOutputStream() {
    data = null;
    return new BBOutputStream(this);
  }

  /**
   * Collects bytes in full 1000-byte blocks plus one partly filled block, so that close can size
   * the result exactly.
   */
  class BBOutputStream extends OutputStream {

    ByteBufferManager host;
    ArrayList<byte[]> buffers = new ArrayList<byte[]>(10);
    byte[] buf = new byte[1000];
    /**
     * Count of bytes used in buf. A full block moves to buffers as soon as this reaches 1000, so
     * between calls it stays below 1000.
     */
    int bx = 0;

    BBOutputStream(ByteBufferManager h) {
      host = h;
    }

    @Override
    public void close() {
      // Example: writing 2500 bytes leaves two full blocks and bx 500. newdata is then 2500 long,
      // with the blocks copied to offsets 0 and 1000 and the tail copied to 2000.
      byte[] newdata = new byte[1000 * buffers.size() + bx];
      int nx = 0;
      for (byte[] b : buffers) {
        System.arraycopy(b, 0, newdata, nx, 1000);
        nx += 1000;
      }
      System.arraycopy(buf, 0, newdata, nx, bx);
      // Wrapping gives position 0 and a limit equal to the total written.
      host.data = ByteBuffer.wrap(newdata);
    }

    @Override
    public void write(int b) {
      // Only the low 8 bits of b are kept. Only the single-byte write is overridden, so array
      // writes reach here one byte at a time through OutputStream's default loop.
      buf[bx++] = (byte) b;
      if (bx == 1000) {
        buffers.add(buf);
        buf = new byte[1000];
        bx = 0;
      }
    }
  }

  public void setData(ByteBuffer bb) {
    data = bb;
  }

  public Image toImage() {
    // Toolkit.createImage treats the bytes as an encoded image such as GIF, JPEG or PNG.
    Toolkit tk = Toolkit.getDefaultToolkit();
    return tk.createImage(toBytes());
  }

  public byte[] toBytes() {
    // Rewinds first, so the copy covers position 0 up to the limit whatever earlier reads did; it
    // leaves the position at the limit.
    data.rewind();
    byte[] result = new byte[data.remaining()];
    int rx = 0;
    while (data.remaining() > 0) {
      result[rx++] = data.get();
    }
    return result;
  }

  /**
   * Writes lowercase hex from the current position onward and consumes it: two digits per byte, a
   * space after every 4 bytes and a newline after every 32. Example: bytes 1 to 5 print as
   * 01020304 05 followed by a newline.
   */
  public void printBytes(OutputStream os) {
    try {
      int cnt = 0;
      while (data.remaining() > 0) {
        String cs = Integer.toString((int) data.get() & 0xff, 16);
        // Single-digit values get a leading zero, so 0x0a prints as 0a.
        if (cs.length() < 2) {
          os.write('0');
          os.write(cs.charAt(0));
        } else {
          os.write(cs.charAt(0));
          os.write(cs.charAt(1));
        }
        if (++cnt % 32 == 0) {
          os.write('\n');
        } else if (cnt % 4 == 0) {
          os.write(' ');
        }
      }
      // Ends a partial last row with a newline. A full 32-byte row already has one, and an empty
      // remainder prints nothing.
      if (cnt % 32 != 0) {
        os.write('\n');
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Write the contents of this BBMgr to the specified file.
   *
   * @param filename
   */
  public void toFile(String filename) {
    try {
      // Writes bytes 0 up to the limit of the backing array, since rewind returns the buffer and
      // remaining is then the limit. array() needs an array-backed buffer.
      OutputStream outf = new BufferedOutputStream(new FileOutputStream(filename));
      outf.write(data.array(), 0, data.rewind().remaining());
      outf.close();
    } catch (Exception ex) {
      // Failures, such as a file that cannot be opened, print a stack trace and return normally.
      ex.printStackTrace();
    }
  }

  public String toString(Charset cs) {
    // Decodes from the current position to the limit and moves the position to the limit. A second
    // call therefore returns an empty string unless the buffer is rewound in between.
    return cs.decode(data).toString();
  }

  public void decode() {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  /**
   * Feeds bytes 0 up to the limit of the backing array through a DeflaterInputStream with a
   * 10000-byte buffer and drains it with the InputStream constructor. The Deflater's nowrap
   * setting decides whether the output is raw deflate or zlib-wrapped.
   */
  void deflate(Deflater def) {
    ByteArrayInputStream bais = new ByteArrayInputStream(data.array(), 0, data.rewind().remaining());
    DeflaterInputStream dis = new DeflaterInputStream(bais, def, 10000);
    ByteBufferManager bbm = new ByteBufferManager(dis);
    // Only the new buffer is kept; the temporary manager is dropped.
    data = bbm.data;
  }

  /**
   * nowrap true expects raw deflate data with no zlib header or checksum, the form deflate()
   * produces. false expects the zlib wrapper that zlibEncode adds.
   */
  void inflate(boolean nowrap) {
    InputStream bais = new ByteArrayInputStream(data.array(), 0, data.rewind().remaining());

    Inflater inf = new Inflater(nowrap);
    if (nowrap) {
      // Wraps the compressed stream so that one extra "dummy" byte follows it, as Inflater needs
      // with nowrap; available() counts that byte until it has been delivered.
      class DummyByteInputStream extends InputStream {

        DummyByteInputStream(InputStream other) {
          base = other;
        }

        @Override
        public int available() throws IOException {
          return (did1 ? 0 : 1) + base.available();
        }

        @Override

        public void close() throws IOException {
          base.close();
        }

        @Override
        public void mark(int readlimit) {
          base.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
          return base.markSupported();
        }

        /**
         * At the first end of stream this returns one filler byte instead of -1. The flag then
         * lets every later end report -1 as usual.
         */
        @Override
        public int read() throws IOException {
          int c = base.read();
          if (c < 0 && !did1) {
            did1 = true;
            return 'x';
          }
          return c;
        }

        @Override
        public int read(byte[] b) throws IOException {
          return read(b, 0, b.length);
        }

        /**
         * At the first end of stream this writes a single filler byte at off and reports 1, so the
         * inflater sees one byte past the compressed data.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
          int n = base.read(b, off, len);
          if (n < 0 && !did1) {
            did1 = true;
            b[off] = 'z';
            return 1;
          }
          return n;
        }

        @Override
        public void reset() throws IOException {
          base.reset();
        }

        @Override
        public long skip(long n) throws IOException {
          // Skip goes straight to the base stream, so skipping never counts the filler byte.
          return base.skip(n);
        }

        InputStream base;
        /**
         * Set once either read method has returned the filler byte.
         */
        boolean did1 = false;

      }
      // Only the raw case is wrapped; zlib-wrapped input is inflated straight from the array
      // stream.
      bais = new DummyByteInputStream(bais);
    }
    // 10000 is the size of the buffer that feeds compressed bytes to the inflater.
    InflaterInputStream iis = new InflaterInputStream(bais, inf, 10000);
    ByteBufferManager bbm = new ByteBufferManager(iis);
    data = bbm.data;
  }

  /**
   * Deflater's level constants, exposed for deflate(int) and zlibEncode: 0 for no compression, 1
   * for fastest, 9 for best and -1 for the default.
   */
  public static final int NO_COMPRESSION = Deflater.NO_COMPRESSION;
  public static final int BEST_SPEED = Deflater.BEST_SPEED;
  public static final int BEST_COMPRESSION = Deflater.BEST_COMPRESSION;
  public static final int DEFAULT_COMPRESSION = Deflater.DEFAULT_COMPRESSION;

  public void deflate() {
    deflate(DEFAULT_COMPRESSION);
  }

  public void deflate(int level) {
    // true makes the Deflater emit raw deflate with no zlib header or checksum, which inflate()
    // reads back with nowrap.
    deflate(new Deflater(level, true));
  }

  public void inflate() {
    inflate(true);
  }

  public void zlibEncode(int level) {
    // false gives the zlib wrapper with its header and Adler-32 checksum, matching zlibDecode.
    deflate(new Deflater(level, false));
  }

  public void zlibDecode() {
    inflate(false);
  }

  /**
   * Keeps the old buffer in a local because getOutputStream nulls the field. It then writes that
   * buffer byte by byte into a GZIPOutputStream over a BBOutputStream. Closing the gzip stream
   * closes the BBOutputStream, which installs the compressed bytes.
   */
  public void gzipEncode() {
    try {
      ByteBuffer unencoded = data;
      GZIPOutputStream gzos = new GZIPOutputStream(getOutputStream());
      for (unencoded.rewind(); unencoded.remaining() > 0;) {
        gzos.write(unencoded.get());
      }
      // finish completes the deflate data and writes the gzip trailer before the underlying stream
      // is closed.
      gzos.finish();
      gzos.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public void gzipDecode() {
    ByteArrayInputStream bais = new ByteArrayInputStream(data.array(), 0, data.rewind().remaining());
    InputStream gzis = null;
    try {
      // The GZIPInputStream constructor reads the gzip header. If that fails, the trace is printed
      // and the method returns with the contents unchanged.
      gzis = new GZIPInputStream(bais, 10000);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    if (gzis == null) {
      return;
    }
    ByteBufferManager bbm = new ByteBufferManager(gzis);
    data = bbm.data;
  }

  public void pack200Pack() {
    // Treats the current contents as a JAR and replaces them with its Pack200 form, using the
    // commons-compress Pack200 port.
    Pack200.Packer packer = Pack200.newPacker();
    Map p = packer.properties();
    // Settings: effort 7 on the 0 to 9 scale; no segment limit, so the archive is one segment;
    // file order may change; every entry gets the latest modification time; deflate hints are
    // dropped; LineNumberTable attributes are stripped, so unpacked classes lose their line
    // numbers.
    p.put(Pack200.Packer.EFFORT, "7");
    p.put(Pack200.Packer.SEGMENT_LIMIT, "-1");
    p.put(Pack200.Packer.KEEP_FILE_ORDER, Pack200.Packer.FALSE);
    p.put(Pack200.Packer.MODIFICATION_TIME, Pack200.Packer.LATEST);
    p.put(Pack200.Packer.DEFLATE_HINT, Pack200.Packer.FALSE);
    p.put(Pack200.Packer.CODE_ATTRIBUTE_PFX + "LineNumberTable", Pack200.Packer.STRIP);

    try {
      ByteBuffer bb = data;
      // Reads bytes 0 up to the limit of the backing array, whatever the current position is.
      JarInputStream jarstr = new JarInputStream(new ByteArrayInputStream(bb.array(), 0, bb.limit()));
      // Called after the input stream is built from bb, so clearing the field does not lose the
      // JAR bytes.
      OutputStream bbos = getOutputStream();
      packer.pack(jarstr, bbos);
      jarstr.close();
      // Closing bbos is what installs the packed bytes as the new contents.
      bbos.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void pack200Unpack() {
    try {
      ByteBuffer encoded = data;
      InputStream bbis = new ByteArrayInputStream(encoded.array(), 0, encoded.limit());
      // The JarOutputStream wraps a BBOutputStream. Closing the jar stream closes that stream too,
      // which installs the rebuilt JAR.
      JarOutputStream jostream = new JarOutputStream(getOutputStream());
      Pack200.Unpacker unpacker = Pack200.newUnpacker();
      unpacker.unpack(bbis, jostream);
      jostream.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public void uuencode(String fileName) {
    // Uses mode 666 in the begin line.
    uuencode("666", fileName);
  }

  /**
   * Builds uuencoded text. A begin line carries the mode and name. Each following line covers up
   * to 45 input bytes and starts with a length character. Every 3 bytes become 4 characters, each
   * a 6-bit value plus 32. A grave-accent line and an end line close the text.
   */
  public void uuencode(String mode, String fileName) {
    int datalen = data.rewind().remaining();
    // Size estimate: each group of up to 3 bytes takes 4 characters, a line holds 15 groups, and
    // each line adds a length byte and a newline. Example: 100 bytes give 34 groups and 136
    // characters, in two full lines and one partial line.
    int nquads = (datalen + 2) / 3;
    int reslen = nquads * 4;
    reslen += 20 + fileName.length();
    // Appends 666 and keeps the first three characters, so an empty mode becomes 666 and 64
    // becomes 646.
    mode = (mode + "666").substring(0, 3);
    reslen += (nquads / 15) * 2;
    if (nquads % 15 != 0) {
      reslen += 2;
    }
    reslen += 2;
    ByteBuffer result = ByteBuffer.allocate(reslen);

    // Each char is cast to a byte, so only its low 8 bits reach the header.
    String hdr = "begin " + mode + " " + fileName + "\n";
    for (int i = 0; i < hdr.length(); i++) {
      result.put((byte) hdr.charAt(i));
    }
    int dx = 0, linelen = 0;
    // Runs while at least 3 bytes remain, so it handles full groups only; one or two leftover
    // bytes go to the tail code below. The absolute get(dx) calls leave the buffer position
    // unchanged.
    while (dx < datalen - 2) {
      if (linelen == 0) {
        // The length character is 45 for a full line, otherwise the bytes left; 45 plus 32 is M.
        // Example: 50 bytes give M on the first line and 5 plus 32, a percent sign, on the second.
        int len = Math.min(45, datalen - dx);
        result.put((byte) (len + 32));
      }
      // Packs three bytes into 24 bits, high byte first. Each 6-bit slice plus 32 falls between
      // space and underscore.
      int buf = ((int) data.get(dx) & 0xff) << 16
              | ((int) data.get(dx + 1) & 0xff) << 8
              | ((int) data.get(dx + 2) & 0xff);
      dx += 3;
      result.put((byte) (((buf >> 18) & 0x3f) + 32));
      result.put((byte) (((buf >> 12) & 0x3f) + 32));
      result.put((byte) (((buf >> 6) & 0x3f) + 32));
      result.put((byte) ((buf & 0x3f) + 32));
      linelen += 4;
      // 15 groups make 60 characters, which is one 45-byte line.
      if (linelen == 60) {
        linelen = 0;
        result.put((byte) '\n');
      }
    }

    // One or two bytes are left. If they start a new line, they get their own length character.
    // Otherwise the current line's length character, taken as min(45, remaining) when the line
    // began, already counts them.
    if (datalen - dx != 0) {
      if (linelen == 0) {
        int len = datalen - dx;
        result.put((byte) (len + 32));
      }

      // The missing low bits are zero, and the unused character positions get a grave accent,
      // which the decoder reads as 0 just as it reads a space.
      if (datalen - dx == 2) {
        int buf = ((int) data.get(dx) & 0xff) << 16
                | ((int) data.get(dx + 1) & 0xff) << 8;
        result.put((byte) (((buf >> 18) & 0x3f) + 32));
        result.put((byte) (((buf >> 12) & 0x3f) + 32));
        result.put((byte) (((buf >> 6) & 0x3f) + 32));
        result.put((byte) '`');
      } else {
        int buf = ((int) data.get(dx) & 0xff) << 16;
        result.put((byte) (((buf >> 18) & 0x3f) + 32));
        result.put((byte) (((buf >> 12) & 0x3f) + 32));
        result.put((byte) '`');
        result.put((byte) '`');
      }
      // Counted so that the newline below is written for this partial line.
      linelen += 4;
    }
    if (linelen != 0) {
      result.put((byte) '\n');
    }
    // The grave-accent line decodes to length 0 and marks the end of the data; the end line
    // follows it.
    result.put((byte) '`');
    result.put((byte) '\n');
    result.put((byte) 'e');
    result.put((byte) 'n');
    result.put((byte) 'd');
    result.put((byte) '\n');
    // flip sets the limit to what was written, so any unused estimated space is left out.
    result.flip();
    data = result;
  }

  /**
   * Name from the begin line seen by the last uudecode call, or null when that input had none.
   */
  String uuFilename = null;

  public String getUUFilename() {
    return uuFilename;
  }

  /**
   * Decode uuencoded data, remembering the file name from the "begin" header if present.
   */
  public void uudecode() {
    /*
     * Skip the initial "begin " header if it exists. Also, capture the filename.
     */
    byte b;
    // datalen above 10 leaves room for the header prefix. The && chain stops at the first
    // mismatch, after consuming the bytes up to it.
    int datalen = data.rewind().remaining();
    if (datalen > 10
            && data.get() == 'b'
            && data.get() == 'e'
            && data.get() == 'g'
            && data.get() == 'i'
            && data.get() == 'n'
            && data.get() == ' '
            && (b = data.get()) >= '0' && b <= '7') { // permissions as octal digits
      // Ignore the rest of the file-permissions value and the following space
      data.get();
      data.get();
      data.get();
      // Now collect the file name until a '\n' or the remaining count hits zero
      StringBuffer fname = new StringBuffer(32);
      // The name runs up to the newline, which is consumed, so decoding starts on the first data
      // line; each byte becomes one char.
      while (data.remaining() > 0 && (b = data.get()) != '\n') {
        fname.append((char) b);
      }
      uuFilename = fname.toString();
    } else {
      // No header: decoding starts again at the first byte, which the checks above may have read.
      data.rewind();
      uuFilename = null;
    }
    // Start of the encoded lines, reused by the second pass.
    int datastart = data.position();
    //
    // Figure out how much room to allocate
    //
    int reslen = 0;
    // The first pass reads only each line's length character and jumps over its groups of 4
    // characters, summing the exact output size. Example: M means 45 bytes, or 15 groups, so the
    // position moves 60 ahead before the scan for the newline.
    while (data.remaining() > 0) {
      // Masking with 0x3f makes both space and grave accent give 0.
      int linelen = (data.get() - 32) & 0x3f;  // will be 0 for the EOF
      if (linelen == 0) {
        break;
      }
      reslen += linelen;
      int nq = (linelen + 2) / 3;
      data.position(data.position() + 4 * nq);
      // Passes over anything after the groups, such as a carriage return, up to and including the
      // newline.
      while (data.get() != '\n') {
        continue;
      }
    }
    ByteBuffer result = ByteBuffer.allocate(reslen);
    //
    // Now repeat the exercise but without computing the sizes
    //
    data.position(datastart);
    while (data.remaining() > 0) {
      int linelen = (data.get() - 32) & 0x3f;  // will be 0 for the EOF
      if (linelen == 0) {
        break;
      }
      // Each full group of 4 characters gives 3 bytes; the byte casts keep the low 8 bits of each
      // shift.
      while (linelen > 2) {  // any full groups of three in the line?
        int shrg = (((data.get() - 32) & 0x3f) << 18)
                + (((data.get() - 32) & 0x3f) << 12)
                + (((data.get() - 32) & 0x3f) << 6)
                + ((data.get() - 32) & 0x3f);
        result.put((byte) (shrg >> 16));
        result.put((byte) (shrg >> 8));
        result.put((byte) shrg);
        linelen -= 3;
      }
      // A leftover byte needs 2 characters and two leftover bytes need 3. Any grave-accent padding
      // after them is passed over by the newline scan below.
      if (linelen > 0) {  // last half-group in the line?
        int shrg = (((data.get() - 32) & 0x3f) << 18)
                + (((data.get() - 32) & 0x3f) << 12);
        result.put((byte) (shrg >> 16));
        if (linelen > 1) {
          shrg += ((data.get() - 32) & 0x3f) << 6;
          result.put((byte) (shrg >> 8));
        }
      }
      //
      // skip over the rest of the line up to its newline
      //
      while (data.get() != '\n') {
        //
      }
    }
    // flip leaves position 0 and the limit at the decoded length.
    result.flip();
    data = result;
  }

  /*
   * A table providing a mapping from integer values
   * to their Base64 representation
   */
  final static byte[] base64Codes = {
    (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
    (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K',
    (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q',
    (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W',
    (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c',
    (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
    (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o',
    (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u',
    (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0',
    (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
    (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
  };

  /**
   * Inverse table indexed by unsigned byte value: 0 to 63 for alphabet characters, -1 for '=', and
   * -2 for every other byte, which decoding skips.
   */
  final static short base64Decodes[];

  static {
    base64Decodes = new short[256];
    for (int i = 0; i < 256; i++) {
      base64Decodes[i] = -2;        // value returned for chars that are to be ignored
    }
    base64Decodes['='] = -1;
    for (int i = 0; i < base64Codes.length; i++) {
      // Filled after the -2 default and the '=' entry, so each alphabet byte maps to its own
      // index.
      base64Decodes[base64Codes[i]] = (short) i;
    }
  }

  /**
   * Encoded characters per line before a CRLF.
   */
  final static int BASE64LINELEN = 76;

  public void encodeBase64() {
    int datalen = data.rewind().remaining();
    // Example: 100 bytes give 34 groups and 136 characters, plus 2 times 136/76, which is 2, for
    // the one CRLF after the first 76. The last group holds one byte, so it ends in ==.
    int reslen = (datalen + 2) / 3;
    reslen *= 4;
    // Room for a CRLF after each full 76-character line; no line break follows a final partial
    // line.
    reslen += 2 * (reslen / BASE64LINELEN);
    ByteBuffer result = ByteBuffer.allocate(reslen);
    int linelen = 0;
    // Relative gets move forward from position 0 after the rewind; the loop stops with 0, 1 or 2
    // bytes left.
    while (data.remaining() > 2) {
      int buf = (((int) data.get() & 0xff) << 16)
              | (((int) data.get() & 0xff) << 8)
              | (((int) data.get()) & 0xff);
      result.put(base64Codes[(buf >> 18) & 0x3f]);
      result.put(base64Codes[(buf >> 12) & 0x3f]);
      result.put(base64Codes[(buf >> 6) & 0x3f]);
      result.put(base64Codes[buf & 0x3f]);
      linelen += 4;
      if (linelen == BASE64LINELEN) {
        linelen = 0;
        result.put((byte) '\r');
        result.put((byte) '\n');
      }
    }
    int buf;
    // Zero leftover bytes add nothing. One byte gives 2 characters and ==, and two bytes give 3
    // characters and one =. Padding is not counted in linelen, so no CRLF follows it.
    switch (data.remaining()) {
      case 1:
        buf = ((int) data.get() & 0xff) << 16;
        result.put(base64Codes[(buf >> 18) & 0x3f]);
        result.put(base64Codes[(buf >> 12) & 0x3f]);
        result.put((byte) '=');
        result.put((byte) '=');
        break;
      case 2:
        buf = (((int) data.get() & 0xff) << 16) | (((int) data.get() & 0xff) << 8);
        result.put(base64Codes[(buf >> 18) & 0x3f]);
        result.put(base64Codes[(buf >> 12) & 0x3f]);
        result.put(base64Codes[(buf >> 6) & 0x3f]);
        result.put((byte) '=');
        break;
    }
    result.flip();
    data = result;
  }

  public void decodeBase64() {
    int datalen = data.rewind().remaining();
    /*
     * Count the number of valid Base64 characters so we won't be wasting space
     * when decoding input that contains whitespace or line breaks.
     */
    int n = 0;
    // The absolute gets leave the position at 0 for the decoding loop.
    for (int i = 0; i < datalen; i++) {
      if (base64Decodes[data.get(i) & 0xff] >= 0) {
        ++n;
      }
    }
    /*
     * Count the number of '=' pad characters at end of stream
     */
    int npads = 0;
    // Scans back from the end over non-alphabet bytes, counting '=' until it reaches the last
    // alphabet character.
    for (int i = datalen - 1; i >= 0; i--) {
      short code = base64Decodes[data.get(i) & 0xff];
      if (code >= 0) {
        break;
      }
      if (code == -1) {
        ++npads;
      }
    }
    // Example: QQ== gives n 2 and npads 2, so 3*4/4-2 = 1 byte; QUI= gives n 3 and npads 1, so
    // 3*4/4-1 = 2 bytes.
    int reslen = (3 * (n + npads) / 4) - npads;
    ByteBuffer result = ByteBuffer.allocate(reslen);
    /*
     * shrg accumulates 6 bits at a time and we output 3 bytes
     * after every 4 characters.  Some values returned by
     * base64Decodes we ignore.  A -1 terminates the
     * string, that's the '=' padding character.
     */
    int shrg = 0;
    int sx = 0;
    while (data.remaining() > 0) {
      byte b = data.get();
      short v = base64Decodes[b & 0xff];
      // Whitespace and line breaks map to -2 and are passed over.
      if (v == -2) {
        continue;
      }
      // Decoding stops at the first '='; bytes after it are not read.
      if (v == -1) {
        break;
      }
      // shrg keeps growing past 24 bits, but the byte casts after every fourth character use only
      // its low 24 bits.
      shrg = (shrg << 6) | v;
      if (++sx == 4) {
        result.put((byte) (shrg >> 16));
        result.put((byte) (shrg >> 8));
        result.put((byte) shrg);
        sx = 0;
      }
    }
    // With one pad, 3 characters hold 18 bits, the low 2 of them zero fill; shifting by 2 leaves
    // the 16 bits of two bytes. With two pads, 2 characters hold 12 bits, and shifting by 4 leaves
    // the one byte.
    switch (npads) {
      case 0:
        break;
      case 1:
        shrg = shrg >> 2;
        result.put((byte) (shrg >> 8));
        result.put((byte) shrg);
        break;
      case 2:
        result.put((byte) (shrg >> 4));
        break;
    }
    result.flip();
    data = result;
  }

  /**
   * Prints the encoded form with CR dropped and LF shown as a line break, then prints OKAY only
   * when compare finds the round trip equal.
   */
  static void dothetests(String name, byte[] data, byte[] encoded, byte[] decoded) {
    int datalen = data.length;
    System.out.println("test " + name + "   input length " + datalen);
    System.out.println("encoded length " + encoded.length);
    for (int i = 0; i < encoded.length; i++) {
      byte b = encoded[i];
      if (b != '\r') {
        if (b == '\n') {
          System.out.println();
        } else {
          // The mask makes bytes above 127 print as chars 128 to 255 rather than from negative
          // values.
          System.out.print((char) ((int) b & 0xff));
        }
      }
    }
    System.out.println();
    if (compare(name, data, decoded)) {
      System.out.println("OKAY");
    }

  }

  /**
   * Encodes, copies the bytes into a fresh manager, decodes, and prints the file name recovered
   * from the begin line.
   */
  static void testuu(byte[] data) {
    ByteBufferManager bbm = new ByteBufferManager(data);
    // The name includes the length, for example dummy5.bin for 5 bytes.
    bbm.uuencode("666", "dummy" + data.length + ".bin");
    byte[] encoded = bbm.toBytes();
    bbm = new ByteBufferManager(encoded);
    bbm.uudecode();
    byte[] decoded = bbm.toBytes();
    System.out.println("file name is " + bbm.getUUFilename());
    dothetests("testuu " + data.length, data, encoded, decoded);
  }

  static void testbase64(byte[] data) {
    ByteBufferManager bbm = new ByteBufferManager(data);
    bbm.encodeBase64();
    byte[] encoded = bbm.toBytes();

    bbm = new ByteBufferManager(encoded);
    bbm.decodeBase64();
    byte[] decoded = bbm.toBytes();
    dothetests("base64 len " + data.length, data, encoded, decoded);

  }

  /**
   * Raw deflate round trip at the default level.
   */
  static void testflate(byte[] data) {
    ByteBufferManager bbm = new ByteBufferManager(data);
    bbm.deflate();
    byte[] encoded = bbm.toBytes();
    bbm = new ByteBufferManager(encoded);
    bbm.inflate();
    byte[] decoded = bbm.toBytes();
    dothetests("flate " + data.length, data, encoded, decoded);
  }

  static void testzlib(byte[] data) {
    ByteBufferManager bbm = new ByteBufferManager(data);
    // zlib round trip at level 9.
    bbm.zlibEncode(BEST_COMPRESSION);
    byte[] encoded = bbm.toBytes();
    bbm = new ByteBufferManager(encoded);
    bbm.zlibDecode();
    byte[] decoded = bbm.toBytes();
    dothetests("zlib " + data.length, data, encoded, decoded);

  }

  static void testgzip(byte[] data) {
    ByteBufferManager bbm = new ByteBufferManager(data);
    bbm.gzipEncode();
    byte[] encoded = bbm.toBytes();
    bbm = new ByteBufferManager(encoded);
    bbm.gzipDecode();
    byte[] decoded = bbm.toBytes();
    dothetests("gzip " + data.length, data, encoded, decoded);
  }

  /**
   * Compare two byte arrays
   */
  static boolean compare(String msg, byte[] orig, byte[] result) {
    // A length mismatch counts as one error, and the contents are not checked. Otherwise each
    // differing byte is printed, stopping at the tenth. The result is true only with no errors.
    int errcnt = 0;
    if (orig.length != result.length) {
      ++errcnt;
      System.out.println(msg + " orig len (" + orig.length + ") != result len (" + result.length + ")");
    } else {
      for (int i = 0; i < orig.length; i++) {
        if (orig[i] != result[i]) {
          System.out.println(msg + " at position " + i
                  + "  data is " + orig[i] + " (" + (char) orig[i] + ")"
                  + "  but uudecoded value is " + result[i] + " (" + (char) result[i] + ")");
          if (++errcnt > 9) {
            break;
          }
        }
      }
    }
    if (errcnt != 0) {
      System.out.println("*** FAILED test " + msg);
    }
    return errcnt == 0;
  }

  /**
   * For each codec, encode and decode run on the same manager, so each decode reads the buffer its
   * encode installed.
   */
  static boolean testAtSize(int size) {

    byte[] data = new byte[size];
    for (int i = 0; i < size; i++) {
      // 256.0 * random() is below 256, so each value from 0 to 255 is narrowed to a byte.
      data[i] = (byte) ((256.0 * Math.random()));
    }
    ByteBufferManager bbm = new ByteBufferManager(data);
    bbm.uuencode("dummy.bin");
    bbm.uudecode();
    byte[] uuresult = bbm.toBytes();
    bbm = new ByteBufferManager(data);
    bbm.encodeBase64();
    bbm.decodeBase64();
    byte[] b64result = bbm.toBytes();
    bbm = new ByteBufferManager(data);
    bbm.deflate();
    bbm.inflate();
    byte[] flateresult = bbm.toBytes();
    bbm = new ByteBufferManager(data);
    bbm.zlibEncode(BEST_SPEED);
    bbm.zlibDecode();
    byte[] zlibresult = bbm.toBytes();
    bbm = new ByteBufferManager(data);
    bbm.gzipEncode();
    bbm.gzipDecode();
    byte[] gzipresult = bbm.toBytes();

    // The non-short-circuit & runs every compare, so each failing codec is reported.
    return compare("uu at size " + size, data, uuresult)
            & compare("b64 at size " + size, data, b64result)
            & compare("deflate at size " + size, data, flateresult)
            & compare("zlib at size " + size, data, zlibresult)
            & compare("gzip at size " + size, data, gzipresult);
  }

  /**
   * Open some input files and generate output in encoded form
   */
  static void testWriting() {
    // Reads up to 100000 bytes of each named file in one read and writes its uuencoded and Base64
    // forms beside it, with .uu and .b64 suffixes. A file that fails to open is reported, and the
    // next file is tried.
    ArrayList<String> files = new ArrayList<String>();
    files.add("57.txt");
    files.add("yes.exe");
    files.add("empty");

    for (String fn : files) {
      try {
        byte[] bin = new byte[100000];
        InputStream fin = new BufferedInputStream(new FileInputStream(fn));
        int n = fin.read(bin);
        // read returns -1 for an empty file; clamping to 0 gives an empty array.
        n = Math.max(0, n);
        System.out.println("for " + fn + " read size " + n);
        fin.close();
        byte[] data = new byte[n];
        System.arraycopy(bin, 0, data, 0, n);

        ByteBufferManager bbm = new ByteBufferManager(data);
        bbm.uuencode("dummier.bin");
        byte[] uu = bbm.toBytes();
        OutputStream uout = new BufferedOutputStream(new FileOutputStream(fn + ".uu"));
        uout.write(uu);
        uout.close();

        bbm = new ByteBufferManager(data);
        bbm.encodeBase64();
        byte[] b64 = bbm.toBytes();
        OutputStream bout = new BufferedOutputStream(new FileOutputStream(fn + ".b64"));
        bout.write(b64);
        bout.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  static void testPack200() {
    ByteBufferManager bbm = null;
    try {
      // Drains the JAR through the InputStream constructor.
      bbm = new ByteBufferManager(new FileInputStream("dist/Tools.jar"));
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }
    bbm.pack200Pack();
    bbm.pack200Unpack();
    // The first unpacked JAR is saved to unpacked200.jar and later compared with the result of a
    // second pack and unpack.
    byte[] packed = bbm.toBytes();
    bbm.toFile("unpacked200.jar");
    bbm.pack200Pack();
    bbm.pack200Unpack();
    byte[] repacked = bbm.toBytes();
    compare("pack200", packed, repacked);
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) {
    // Prints the working directory, which the relative path in testPack200 is resolved against.
    System.out.println(System.getProperty("user.dir"));
    /*
     * Generate some test data with interesting patterns
     */
    byte[] testdata = new byte[1000];
    // One byte of 255, then a ramp from 0x11 that wraps at 256.
    testdata[0] = (byte) 255;
    for (int i = 1; i < 1000; i++) {
      testdata[i] = (byte) ((i + 0x10) & 0xff);
    }
    /*
     * Generate a bunch of other, smaller arrays containing interesting sequences
     * to convert.
     */
    byte[] test0 = {
      0
    };
    byte[] test1 = {
      'a'
    };
    byte[] test2 = {
      (byte) 0xfe, (byte) 0xff
    };
    byte[] test3 = {
      (byte) '\n', (byte) '\r', 7
    };
    byte[] test4 = {
      'a', 'b', 'c', 'd'
    };
    byte[] test5 = {
      (byte) 0xfd, 'a', 'b', 'd', (byte) 0xfa
    };

    byte[][] tests = {
      test0, test1, test2, test3, test4, test5, testdata
    };

    testPack200();

    // Each fixed array goes through all five round trips, and each trip prints its encoded form.
    for (int i = 0; i < tests.length; i++) {
      System.out.println();
      System.out.println("------------------- tests[" + i + "] --------------------");
      testbase64(tests[i]);
      testuu(tests[i]);
      testflate(tests[i]);
      testzlib(tests[i]);
      testgzip(tests[i]);
    }
    // Sizes 0 to 119 cover every remainder mod 3 and the line lengths of both uuencoding and
    // Base64.
    for (int i = 0; i < 120; i++) {
      if (testAtSize(i)) {
        System.out.println("test at size " + i + "  OKAY");
      }
    }
    // These sizes print only failures, since testAtSize prints through compare alone.
    for (int i = 121; i < 2100; i++) {
      testAtSize(i);
    }

  }
}
