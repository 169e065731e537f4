/*
 * Parses "data:" URIs into an in-memory payload and supplies the byte codecs they need. The
 * constructor strips the scheme and splits the header at the first comma into a media type and its
 * ';' parameters. It picks a MIMEType converter from typeMap, falling back to Octets, and runs
 * decodeBase64 first when the last parameter is "base64". The result sits in value, which read
 * returns and write replaces. init registers a validator under "data" whose locate builds such an
 * object, and the class also carries base64 and uuencode codecs with their static tables, plus
 * console self-tests driven by main.
 */
package com.obroria.tools.xput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;

public class DataXput extends Xput
{
    /**
     * Payload of this Xput. It is a String when the uri lacks the "data:" prefix or has an empty
     * header, and the converter's result otherwise (a byte array for every converter defined
     * here). After write it is whatever was last stored.
     */
    Object value;

    /**
     * Single shared converter instances; many typeMap keys point at the same object, for example
     * every "+xml" type at processXml.
     */
    static MIMEType processCompress = new Compress();
    static MIMEType processDeflate  = new Deflate();
    static MIMEType processGif      = new Gif();
    static MIMEType processGunzip   = new Gunzip();
    static MIMEType processHtml     = new Html();
    static MIMEType processJar      = new Jar();
    static MIMEType processJpg      = new Jpg();
    static MIMEType processLharc    = new Lharc();
    /**
     * Fallback the constructor uses for any media type not found in typeMap; it is not itself
     * stored as a map value.
     */
    static MIMEType processOctets   = new Octets();
    static MIMEType processPng      = new Png();
    static MIMEType processSerialized=new Serialized();
    static MIMEType processText     = new Text();
    static MIMEType processUU       = new UU();
    static MIMEType processXml      = new Xml();

    /**
     * Exact, case-sensitive lookup from the bare media type (the text before the first ';') to its
     * converter; 150 is only the initial capacity.
     */
    static HashMap<String,MIMEType> typeMap = new HashMap<String,MIMEType>(150);
    static
    {
       // application, image, message, model, text

       typeMap.put("application/atom+xml",                processXml);
       typeMap.put("application/java-archive",            processJar);
       typeMap.put("application/java-serialized-object",  processSerialized);
       typeMap.put("application/mathml+xml",              processXml);
       typeMap.put("application/ms-infopath.xml",         processXml);
       typeMap.put("application/postscript",              processText);
       typeMap.put("application/rdf+xml",                 processXml);
       typeMap.put("application/rss+xml",                 processXml);
       typeMap.put("application/rtf",                     processText);
       typeMap.put("application/smil",                    processXml);
       typeMap.put("application/srgs+xml",                processXml);
       typeMap.put("application/vnd.adobe.xdp+xml",       processXml);
       typeMap.put("application/vnd.adobe.xfd+xml",       processXml);
       typeMap.put("application/vnd.google-earth.kml+xml",processXml);
       typeMap.put("application/vnd.mozilla.xul+xml",     processXml);
       typeMap.put("application/voicexml+xml",            processXml);
       typeMap.put("application/x-compress",              processCompress);
       typeMap.put("application/x-csh",                   processText);
       typeMap.put("application/x-deflate",               processDeflate);
       typeMap.put("application/x-gzip",                  processGunzip);
       typeMap.put("application/xhtml+xml",               processXml);
       typeMap.put("application/x-httpd-php4",            processText );
       typeMap.put("application/x-httpd-php-source",      processText );
       typeMap.put("application/x-java-jnlp-file",        processXml );
       typeMap.put("application/x-javascript",            processText );
       typeMap.put("application/x-javascript;charset",    processText );
       typeMap.put("application/x-javascript-config",     processText );
       typeMap.put("application/x-latex",                 processText );
       typeMap.put("application/x-lha-compressed",        processLharc );
       typeMap.put("application/xml-dtd",                 processXml );
       typeMap.put("application/x-perl",                  processText );
       typeMap.put("application/x-sh",                    processText );
       typeMap.put("application/xslt+xml",                processXml );
       typeMap.put("application/x-tcl",                   processText );
       typeMap.put("application/x-tex",                   processText );
       typeMap.put("application/x-texinfo",               processText );
       typeMap.put("application/x-troff",                 processText );
       typeMap.put("application/x-troff-man",             processText );
       typeMap.put("application/x-troff-me",              processText );
       typeMap.put("application/x-troff-ms",              processText );
       typeMap.put("application/x-uuencode",              processUU );

       typeMap.put("image/gif",            processGif );
       typeMap.put("image/jpeg",           processJpg );
       typeMap.put("image/png",            processPng );
       typeMap.put("image/svg+xml",        processXml );

       typeMap.put("message/rfc822",       processText);

       typeMap.put("model/iges",           processText );
       typeMap.put("model/vrml",           processText );

       typeMap.put("text/calendar",        processText );
       typeMap.put("text/ccs",             processText );
       typeMap.put("text/comma-separated-values",    processText );
       typeMap.put("text/css",             processText );

       typeMap.put("text/dss",             processText );
       typeMap.put("text/h323",            processText);
       typeMap.put("text/html",            processHtml );
       typeMap.put("text/iuls",            processText );
       typeMap.put("text/lsp",             processText );
       typeMap.put("text/parsnegar-document",  processText );
       typeMap.put("text/plain",            processText );
       typeMap.put("text/richtext",         processText );
       typeMap.put("text/scriptlet",        processText );
       typeMap.put("text/sgml",             processText );
       typeMap.put("text/tab-separated-values", processText );
       typeMap.put("text/vnd.rn-realtext3d",processText );
       typeMap.put("text/vnd.sun.j2me.app-descriptor",processText);
       typeMap.put("text/vnd.wap.wml",      processText );
       typeMap.put("text/vnd.wap.wmlscript",processText );
       typeMap.put("text/webviewhtml",      processText );
       typeMap.put("text/x-component",      processText );
       typeMap.put("text/x-hdml",           processText );
       typeMap.put("text/xml",              processXml );
       typeMap.put("text/x-ms-odc",         processText );
       typeMap.put("text/x-ms-rqy",         processText );
       typeMap.put("text/x-setext",         processText );
       typeMap.put("text/x-speech",         processText );
       typeMap.put("text/x-vcard",          processText );


}


    /**
     * Converter base class. Every subclass below leaves its body empty, so each media type gets
     * these same three conversions. The constructor calls only the byte[] and String overloads.
     */
    public static class MIMEType
    {
        /**
         * Block size for the stream overload of convert.
         */
        static final int BUFLEN = 512;

        /**
         * Collects the stream in blocks of at most BUFLEN bytes until read reports end of stream,
         * then joins the blocks into one array.
         */
        public Object convert(InputStream iin, ArrayList<String> parms) throws XputException
        {
           ArrayList<byte[]> bufs = new ArrayList<byte[]>();
           int nbytes = 0;
           try {
               for(;;) {
                   byte[] buf = new byte[BUFLEN];
                   int n = iin.read(buf);
                   if (n < 0)
                      break;
                   // copyOf trims each block to the n bytes actually read, so short reads leave no
                   // gaps and the join can use each array's own length.
                   bufs.add(Arrays.copyOf(buf, n));
                   nbytes += n;
               }
            } catch (IOException ex) {
                // Any read failure is wrapped, and the blocks collected so far are dropped.
                throw new XputException(null, ex, "reading stream");
            }

            // nbytes equals the sum of the block lengths, so the copy fills result exactly; an
            // empty stream gives a zero-length array.
            byte[] result = new byte[nbytes];
            int pos = 0;
            for (byte[] bb : bufs) {
                System.arraycopy(bb, 0, result, pos, bb.length);
                pos += bb.length;
            }
            return result;
        }

        /**
         * Binary input, such as base64-decoded data, is returned as the same array, not a copy.
         */
        public Object convert(byte[] bin, ArrayList<String> parms) throws XputException
        {
            return bin;
        }

        /**
         * Plain (non-base64) payload text is turned into bytes by toBytes, one byte per char.
         */
        public Object convert(String sin, ArrayList<String> parms) throws XputException
        {
             return toBytes(sin);
        }
    }

    /**
     * Converter for unknown media types; like the other subclasses here it inherits MIMEType
     * unchanged.
     */
    static class Octets extends MIMEType { }

    static class Serialized extends MIMEType
    {

    }

    //-------------------------------------
    static class Compress extends MIMEType { }

    static class Gunzip extends MIMEType
    {

    }


    static class Deflate extends MIMEType { }

    static class Lharc extends MIMEType { }

    //-------------------------------------
    static class Text extends MIMEType
    {

    }

    //-------------------------------------
    static class Html extends MIMEType
    {

    }

    static class Jpg extends MIMEType { }
    static class Gif extends MIMEType { }
    static class Png extends MIMEType { }
    //-------------------------------------
    static class Jar extends MIMEType
    {

    }

    //-------------------------------------
    static class UU extends MIMEType { }

    //-------------------------------------
    static class Xml extends MIMEType
    {

    }

    static void init()
    {
        // Hooks DataXput into the scheme registry under "data" through an anonymous Validator.
        register("data", new Validator()
        {
            int syntacticLikelihood(String uri, int hints)
            {

                // The same value 4 is returned whatever uri and hints are passed; neither argument
                // is examined.
                return 4;
            }

            @Override
            Xput locate(String uri, EnumSet<Flags> flags)
            {
                try{
                    // Parses the uri. A parse failure, such as a missing comma, becomes a null
                    // result rather than an exception.
                    return new DataXput(uri, flags);
                } catch (XputException ex) {
                    return null;
                }
            }

        });
    }
    //=========================================================================
    DataXput()
    {
        // Starts with no payload, so read returns null until write is called.
        value = null;
    }

    @Override
    public Object read()
    {
        // Returns the stored object itself, so callers must tell a String from a byte array
        // themselves.
        return value;
    }

    @Override
    public void write(Object contents)
    {
        // Replaces the payload with any object, with no type check or conversion.
        value = contents;
    }

    DataXput(String svalue)
    {
        // Stores the string unparsed, even when it starts with "data:".
        value = svalue;
    }

    /**
     * Parses data:[type][;param]...[;base64],payload. Example:
     * "data:text/plain;charset=x;base64,AAAA" yields parameters [text/plain, charset=x, base64]
     * and selects processText. The "base64" marker is then dropped, and AAAA decodes to three zero
     * bytes.
     */
    DataXput(String uri, EnumSet<Flags> flags) throws XputException
    {
        super(uri, flags);
        // Anything without the exact lowercase prefix is kept verbatim as a String payload.
        if (!uri.startsWith("data:")) {
            value = uri;
            return;
        }
        uri = uri.substring(5); // chop 'data:'
        // Only the first comma separates header from payload, so any later commas stay in the
        // data.
        int comma = uri.indexOf(',');
        if (comma < 0)
           throw new XputException(null, null, "no comma after \"data:\"");
        // An empty header such as "data:,abc" keeps "abc" as a String, with no conversion to bytes
        // and no base64 check.
        if (comma == 0) {
            value = uri.substring(1); // data is anything after the comma
        } else {
            String ty = uri.substring(0,comma);
            String data = uri.substring(comma+1);
            ArrayList<String> parameters = new ArrayList<String>();
            int semi;
            // Splits on every ';', so "a;b;c" yields [a, b, c], and an empty segment, as in
            // "a;;b", becomes an empty-string entry.
            while ((semi = ty.indexOf(';')) >= 0) {
                parameters.add(ty.substring(0,semi));
                ty = ty.substring(semi+1);
            }
            parameters.add(ty);
            // Index 0 is the media type. The lookup is exact, so differing case or stray spaces
            // fall through to processOctets.
            MIMEType processor = typeMap.get(parameters.get(0));
            if (processor == null)
               processor = processOctets;

            int nparms = parameters.size();
            // Base64 is recognised only as the exact last parameter and only when something
            // precedes it. "data:base64,xyz" has a single parameter, so its payload is taken as
            // plain text and looked up as type "base64".
            if (nparms > 1 && "base64".equals(parameters.get(nparms-1))) {
                nparms--;
                // Removing the marker means converters see only the media type and its remaining
                // parameters.
                parameters.remove(nparms);
                // Decoding first yields a byte[], which selects the byte[] overload of convert;
                // the else branch passes the String, which is turned into bytes.
                value = processor.convert(decodeBase64(toBytes(data)), parameters);
            } else {
                value = processor.convert(data, parameters);
            }
        }
    }

//=========================================================================
    // constants for BASE64 coding
    static final byte[] base64Codes = {
      (byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',
      (byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',
      (byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',
      (byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',
      (byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',
      (byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',
      (byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',(byte)'2',(byte)'3',
      (byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'+',(byte)'/'
    };

    /**
     * Reverse table indexed by an unsigned byte value. It holds 0..63 for a code character, -1 for
     * the pad '=', and -2 for everything else, which decodeBase64 skips.
     */
    static final short[] base64Decodes = new short[256];
    static {
       for (int i = 0; i < 256; i++)
           base64Decodes[i] = -2;
       base64Decodes[(byte)'=']  = -1;  // equals means pad char

       // The code bytes are all ASCII and hence positive, so they index the table directly; for
       // example 'A' gets 0 and '/' gets 63.
       for (int i = 0; i < base64Codes.length; i++)
           base64Decodes[base64Codes[i]] = (short)i;
    }

    /**
     * Characters per line in encodeBase64 before a CR LF is inserted; 76 chars carry 57 input
     * bytes.
     */
    static final int BASE64LINELEN = 76;

//=========================================================================
    /**
     * Convert a java String to ascii bytes.  For characters > 255,
     * export just the low 8 bits of the value.
     */
    public static byte[] toBytes(String text)
    {
        int slen = text.length();
        byte[] result = new byte[slen];
        // Uses the deprecated String.getBytes(int,int,byte[],int), which copies chars one-for-one
        // without a charset, so the result length always equals the string length.
        text.getBytes(0, slen, result, 0);
        return result;
    }

//=========================================================================
    /**
     * encode binary data to ascii using "uuencode"
     */
    public static byte[] uuencode(byte[] cin)
    {
        int cinlen = cin.length;
        // Each started 3-byte group becomes 4 chars. Every full 45-byte line adds a length char
        // and a newline, a partial last line adds the same 2, and the closing "`" plus newline
        // adds 2 more. So 45 bytes give 60+2+2 = 64, 1 byte gives 4+2+2 = 8, and empty input gives
        // just "`\n".
        int nquads = (cinlen+2)/3;
        int reslen = nquads * 4;
        reslen += nquads / 15 * 2;
        if (nquads % 15 != 0)
           reslen += 2;
        reslen += 2;

        byte[] result = new byte[reslen];
        int cx = 0;
        int linelen = 0;
        int resx = 0;
        // Encodes whole 3-byte groups while at least three bytes remain; a tail of one or two
        // bytes is handled after the loop.
        while (cx < cinlen - 2) {
            if (linelen == 0) {
               // Each line opens with its byte count plus 32. Full lines hold 45 bytes, and the
               // last line holds whatever remains.
               int len = Math.min(45, cinlen - cx);
               result[resx++] = (byte) (len + 32);
            }
            int buf = (cin[cx  ] & 0xff) << 16
                    | (cin[cx+1] & 0xff) <<  8
                    | (cin[cx+2] & 0xff);
            cx += 3;
            // Each 6-bit value is offset by 32, so a zero sextet becomes a space here, while the
            // tail pads with '`'. Both decode to 0, since (96-32) & 0x3f is 0.
            result[resx++] = (byte) ((buf >> 18 & 0x3f) + 32);
            result[resx++] = (byte) ((buf >> 12 & 0x3f) + 32);
            result[resx++] = (byte) ((buf >>  6 & 0x3f) + 32);
            result[resx++] = (byte) ((buf       & 0x3f) + 32);
            linelen += 4;
            // 60 chars are 15 groups, the 45 bytes announced by the line's length char.
            if (linelen == 60) {
               linelen = 0;
               result[resx++] = '\n';
            }
        }

        if (cinlen - cx != 0) {
            if (linelen == 0) {
               int len = cinlen - cx;
               result[resx++] = (byte) (len + 32);
            }
            // Two leftover bytes fill 16 of 24 bits, so three chars carry them and '`' pads the
            // fourth. One leftover byte needs two chars and two pads.
            if (cinlen - cx == 2) {
               int buf = (cin[cx  ] & 0xff) << 16
                       | (cin[cx+1] & 0xff) << 8;
               result[resx++] = (byte) ((buf >> 18 & 0x3f) + 32);
               result[resx++] = (byte) ((buf >> 12 & 0x3f) + 32);
               result[resx++] = (byte) ((buf >>  6 & 0x3f) + 32);
               result[resx++] = '`';
            } else {
               int buf = (cin[cx  ] & 0xff) << 16;
               result[resx++] = (byte) ((buf >> 18 & 0x3f) + 32);
               result[resx++] = (byte) ((buf >> 12 & 0x3f) + 32);
               result[resx++] = '`';
               result[resx++] = '`';
            }
            // The tail counts as a group, so the newline below closes this partial line.
            linelen += 4;
        }
        if (linelen != 0)
           result[resx++] = '\n';
        // A line whose length char is '`' (count 0) ends the data; uudecode stops there.
        result[resx++] = '`';
        result[resx++] = '\n';
        return result;
      }

//=========================================================================
    /**
     * decode "uuencoded" text to binary data
     */
    public static byte[] uudecode(byte[] cin)
    {
        int cinlen = cin.length;
      int cinstart = 0;
      // if starts with begin, strip up until and including next newline
      if (cin[0] == 'b' && cin[1] == 'e' && cin[2] == 'g' && cin[3] == 'i' && cin[4] == 'n'
              && cin[5] == ' ' && cin[6] >= '0' && cin[6] <= '7') {
            while (cinstart < cinlen && cin[cinstart] != '\n')
              cinstart++;
          cinstart++;
       }

       // compute the length of the byte array.
       int datalen = 0;
       int cx = cinstart;
       while (cx < cinlen) {
          // The length char minus 32, masked to 6 bits, gives the line's byte count. Space and '`'
          // both give 0, which marks the end.
          int dn = (cin[cx] - 32) & 0x3f;

          if (dn == 0)
              break;

          datalen += dn;
          // Each 3 bytes, or part of them, take 4 chars, so a 45-byte line skips 60 chars. The
          // newline scan below then passes any extra chars on the line.
          int nq = (dn+2)/3;
          cx += 4 * nq;

          // if missed ended, synchronize the datastream by skipping to the next newline.
          while (cx < cinlen && cin[cx] != '\n')
             cx++;
          // Steps past the newline to the next length char.
          cx++;
       }

       // Sized by the first pass, so for uuencode output the second pass writes exactly datalen
       // bytes.
       byte[] result = new byte[datalen];
       int rx = 0;
      cx = cinstart;
      while (cx < cinlen) {
          int dn = (cin[cx++] - 32) & 0x3f;
          if (dn == 0)
              break;
          // For each full group, four chars rebuild 24 bits, which are emitted as three bytes,
          // high to low.
          while (dn > 2) {
              int shrg =         (((cin[cx]   - 32) & 0x3f) << 18)
                               + (((cin[cx+1] - 32) & 0x3f) << 12)
                               + (((cin[cx+2] - 32) & 0x3f) <<  6)
                               + ((cin[cx+3] - 32) & 0x3f) ;
              result[rx++] = (byte) (shrg >> 16);
              result[rx++] = (byte) (shrg >>  8);
              result[rx++] = (byte) shrg;
              dn -= 3;
              cx += 4;
          }
          // With one or two bytes left, three chars are read either way (the third is padding when
          // one byte remains). cx advances one char per byte emitted, and the newline skip below
          // passes the rest.
          if (dn > 0) {
              int shrg =         (((cin[cx]   - 32) & 0x3f) << 18)
                               + (((cin[cx+1] - 32) & 0x3f) << 12)
                               + (((cin[cx+2] - 32) & 0x3f) <<  6);
              result[rx++] = (byte) (shrg >> 16);
              cx++;
              if (dn > 1) {
                  result[rx++] = (byte) (shrg >>  8);
                  cx++;
              }
          }

          // if missed ended, synchronize the datastream by skipping to the next newline.
          while (cx < cinlen && cin[cx] != '\n')
             cx++;
          cx++;
       }

       return result;
      }

//=========================================================================
    /**
     * encode binary data to ascii using base64
       @see decodeBase64
    */
   public static byte[] encodeBase64(byte[] bin)
   {
       int binlen = bin.length;
       // 4 chars per started 3-byte group, plus CR LF after each 76-char line of full groups. For
       // 57 bytes: 76 + 2 = 78, with the CR LF at the very end; a line that a padded last group
       // completes (55 or 56 bytes) gets none. Empty input yields an empty array.
       int reslen = (binlen +  2)/3;
       reslen *= 4;
       reslen +=   2 * (binlen / 3 * 4 / BASE64LINELEN);
       byte[] result = new byte[reslen];
       int x = 0;
       int resx = 0;
       int linelen = 0;
       // Whole 3-byte groups are encoded here; x stops with 0, 1 or 2 bytes unread.
       while (x < binlen - 2) {
           int buf = (bin[x  ] & 0xff) << 16
                   | (bin[x+1] & 0xff) <<  8
                   | (bin[x+2] & 0xff);
           x += 3;
           result[resx++] = base64Codes[buf >> 18 & 0x3f];
           result[resx++] = base64Codes[buf >> 12 & 0x3f];
           result[resx++] = base64Codes[buf >>  6 & 0x3f];
           result[resx++] = base64Codes[buf       & 0x3f];
           linelen += 4;
           // A CR LF follows every 19 groups. None follows the padded tail, which keeps the output
           // at the size computed above; for 58 bytes that is 76+2+4 = 82.
           if (linelen == BASE64LINELEN) {
              linelen = 0;
              result[resx++] = '\r';
              result[resx++] = '\n';
           }
       }
      int buf;
      // Tail example: one byte 0x41 fills the top 8 bits of buf, giving sextets 16 and 16, so the
      // output is "QQ==". Two bytes give three chars and one '='.
      switch (binlen - x) {
      case 2:
         buf = (bin[x]   & 0xff) << 16
             | (bin[x+1] & 0xff) << 8;
         result[resx++] = base64Codes[buf >> 18 & 0x3f];
         result[resx++] = base64Codes[buf >> 12 & 0x3f];
         result[resx++] = base64Codes[buf >> 6  & 0x3f];
         result[resx++] = '=';
         break;
      case 1:
         buf = (bin[x]   & 0xff) << 16;
         result[resx++] = base64Codes[buf >> 18 & 0x3f];
         result[resx++] = base64Codes[buf >> 12 & 0x3f];
         result[resx++] = '=';
         result[resx++] = '=';
         break;
      case 0:
      default:
         break;
      }
      return result;
   }

//=========================================================================
   /**
    * decode base64 codes back to binary
    * @see encodeBase64
    */
   public static byte[] decodeBase64(byte cin[])
   {
       int cinlen = cin.length;
       int n = 0;

       // n counts code characters only, so CR, LF, spaces and '=' are excluded.
       for (int i = 0; i < cinlen; i++)
           if (base64Decodes[cin[i] & 0xff] >= 0)
              n++;

       int npads = 0;

       //  count the pad chars at the end of the input,
       // ignoring any crlf and trailing spaces.
       for (int i = cinlen - 1; i >= 0; i--) {
          short code = base64Decodes[cin[i] & 0xff];

          // The scan stops at the last code character, so '=' signs before it are not counted.
          if (code >= 0)
              break;
          if (code == -1)
             npads++;
       }

       // Every 4 chars hold 3 bytes, so the pads complete the last quad and are then subtracted.
       // "QQ==" has n 2 and npads 2, giving 3*4/4-2 = 1 byte; 8 chars with no pads give 6.
       int reslen = (3 * (n + npads))/4 - npads;
       byte[] result = new byte[reslen];
       int rx = 0;
         int shrg = 0;
         int sx = 0;
      for (int i = 0; i < cinlen; i++) {
          byte b = cin[i];
          short v = base64Decodes[b & 0xff];
          if (v == -2) {
              // skip characters that are not base64 codes
              continue;
          }
          // Decoding stops at the first '=', and anything after it is ignored.
          if (v == -1)
              break;
          // shrg is never cleared. Each full quad's 24 bits sit lowest, and the casts below take
          // only bits 0..23, so older bits shifted above them do not matter.
          shrg = (shrg << 6) | v;
          sx++;
          if (sx == 4) {
              result[rx++] = (byte) (shrg >> 16);
              result[rx++] = (byte) (shrg >>  8);
              result[rx++] = (byte) shrg;
              sx = 0;
         }
      }

      // With two pads, the last two sextets hold 12 bits, whose top 8 form the final byte. With
      // one pad, three sextets hold 18 bits, whose top 16 form two bytes.
      switch (npads) {
      case 2:
         shrg >>= 4;
             result[rx++] = (byte) shrg;
         break;
      case 1:
         shrg >>= 2;
         result[rx++] = (byte) (shrg >> 8);
             result[rx++] = (byte) shrg;
         break;
      case 0:
      default:
         break;
      }

      return result;
   }

//=========================================================================
    // check that encoding and decoding give back the original data.

    static void test64(byte data[])
    {
       int datalen = data.length;
          System.out.println("input length " + datalen);
       // Prints the encoded text with CR dropped and LF shown as a line break, then round-trips it
       // through decodeBase64 and reports the result via compare.
       byte [] encoded = encodeBase64(data);
          System.out.println("encoded length " + encoded.length);
          for (int i = 0; i < encoded.length;  i++) {
              byte b = encoded[i];
              if (b == '\r')
                 ;
              else if (b == '\n')
                  System.out.println();
              else
                  System.out.print((char)(b & 0xff));
        }
        System.out.println();

       byte [] decoded = decodeBase64(encoded);
       if (compare("base64", data, decoded))
          System.out.println("testuu at size " + data.length + "  OKAY");
   }

   //---------------------------------------------------------------------
   static void testuu(byte data[])
   {
       int datalen = data.length;
          System.out.println("input length " + datalen);
       // Same round trip as test64, using uuencode and uudecode. The encoded text begins with a
       // length char or '`', never "begin ", so uudecode's header skip does not apply.
       byte [] encoded = uuencode(data);
          System.out.println("uuencoded length " + encoded.length);
          for (int i = 0; i < encoded.length;  i++) {
              byte b = encoded[i];
              if (b == '\r')
                 ;
              else if (b == '\n')
                  System.out.println();
              else
                  System.out.print((char)(b & 0xff));
        }
        System.out.println();

       byte [] decoded = uudecode(encoded);
       if (compare("testuu", data, decoded))
          System.out.println("testuu at size " + data.length + "  OKAY");
   }

//=========================================================================
    //
    // Compare "original" to "result"
    //
    // returns false if there was an error, true otherwise.
    static boolean compare(String msg, byte[] orig, byte[] result)
    {
       // A length mismatch is reported alone. Otherwise each differing position is printed,
       // stopping after the tenth, with the bytes shown both as signed numbers and as chars.
       int errcnt = 0;
       if (orig.length != result.length) {
           errcnt++;
           System.out.println(msg + " orig len (" + orig.length + ") != result len" + " (" +
                 result.length + ")");
       } else {
           for (int i = 0; i < orig.length;  i++) {
               if (orig[i] != result[i]) {
                   System.out.println(msg + " at position " + i + "  data is " + orig[i]
                                + " (" + (char)(orig[i]) + ")" +
                                "  but uudecoded value is " + result[i]
                                 + " (" + (char)(result[i]) + ")");
                   if (++errcnt > 9)
                      break;
               }
           }
       }
       if (errcnt != 0)
            System.out.println("*** FAILED test " + msg);
       return errcnt == 0;
   }

   //---------------------------------------------------------------------
    static boolean testAtSize(int size)
   {
       // construct "random" data for testing.
       byte [] data = new byte[size];
       // Math.random() lies in [0,1), so each value is 0..255 before the cast.
       for (int i = 0; i < size;  i++)
           data[i] = (byte) (256 * Math.random());

       // translate
       byte []uu = uuencode(data);
       byte []b64 = encodeBase64(data);

       // translate back
       byte []uuresult = uudecode(uu);
       // Both comparisons below are joined with a non-short-circuit &, so the base64 check runs
       // and reports even when the uu check fails.
       byte [] b64result = decodeBase64(b64);

       // check
       return compare("uu at size " + size, data, uuresult) &
           compare("b64 at size " + size, data, b64result)
             ;
   }

   //---------------------------------------------------------------------
   static void testWriting()
   {
       // Names resolve against the working directory; each input writes name.uu and name.b64
       // beside it.
       ArrayList<String> files = new ArrayList<String>();
       files.add("57.txt");
       files.add("yes.exe");
       files.add("empty");
       for (String fn : files) {
           try {
            byte[] bin = new byte[100000];
            InputStream fin = new BufferedInputStream( new FileInputStream(fn) );
            // A single read of up to 100000 bytes. It returns -1 for an empty file, which Math.max
            // turns into 0, so an empty array is encoded.
            int n = fin.read(bin);
            n = Math.max(0, n);
            System.out.println("for " + fn + " read size " + n);
            fin.close();
            byte [] data = new byte[n];
            System.arraycopy(bin, 0, data, 0, n);

            byte[] uu = uuencode(data);
            OutputStream uout = new BufferedOutputStream( new FileOutputStream( (fn + ".uu")) );
            uout.write(uu);
            uout.close();
            byte[] b64 = encodeBase64(data);
            OutputStream bout = new BufferedOutputStream( new FileOutputStream( (fn + ".b64")) );
            bout.write(b64);
            bout.close();

            } catch (Exception ex) {
                // A failure on one file is printed, and the loop moves on to the next.
                ex.printStackTrace();
               }

           }
   }


   //---------------------------------------------------------------------
    public static void main(String[] args)
   {
      // Fixed 1000-byte pattern: the first byte is 0xff, then (i+16) & 0xff, which cycles through
      // all 256 byte values.
      byte [] testdata = new byte[1000];
      testdata[0] = -1;
      for (int i = 1; i < 1000;  i++)
           testdata[i] = (byte) ((i + 16) & 0xff);

        // The small cases cover lengths 0 to 5, and hence each remainder mod 3, including CR, LF
        // and negative byte values.
        byte [] test2 = { -2, -1 };
        byte [] test0 = { 0 };
        byte [] test1 = { 'a' };
        byte [] test3 = { '\n', '\r', 7 };
        byte [] test4 = { 'a', 'b', 'c', 'd' };
        byte [] test5 = { -3, 'a', 'b', 'd', -6 };

        test64(new byte[0]);
        test64(test0);
      test64(test1);
      test64(test2);
      test64(test3);
      test64(test4);
        test64(test5);
        test64(testdata);

      testuu(new byte[0]);
      testuu(test0);
      testuu(test1);
      testuu(test2);
      testuu(test3);
      testuu(test4);
        testuu(test5);
        testuu(testdata);

        // Sizes 0..119 print OKAY on success; the larger sizes below print only failures, through
        // compare.
        for (int i = 0; i < 120; i++)
            if (testAtSize(i))
               System.out.println("test at size " + i + "  OKAY");
        for (int i = 121; i < 2100; i++)
             testAtSize(i);
   }

//=========================================================================

}
