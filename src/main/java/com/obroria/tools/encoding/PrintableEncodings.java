package com.obroria.tools.encoding;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Static class for printable encodings of binary data including QuotedPrintable, Base64
 * and UUencoding.
 */
public class PrintableEncodings
{
	/**
	 * LFTEXT makes a bare LF a line break and decodes breaks to LF. CRLFTEXT needs CRLF and
	 * decodes to CRLF. BINARY hex encodes every CR and LF, and decoding then only drops soft
	 * breaks.
	 */
	public enum CRLFoption { LFTEXT, CRLFTEXT, BINARY };
	private static CRLFoption crlfTreatment = CRLFoption.LFTEXT;
	/**
	 * Shared by all callers and reset only by clearShorterBy.
	 */
	private static int shorterby;

	public static CRLFoption getCrlfTreatment()
	{
		return crlfTreatment;
	}


	public static void setCrlfTreatment( CRLFoption opt )
	{
		crlfTreatment = opt;
	}


	public static int getShorterby()
	{
		return shorterby;
	}


	public static void clearShorterBy()
	{
		shorterby = 0;
	}

	private PrintableEncodings()
	{
	}


	/**
	 * Reads data by absolute index after the rewind, so its position stays 0. Returns a flipped
	 * buffer holding the header, 60-char lines, a '`' line and "end".
	 */
	public static ByteBuffer uuencode( ByteBuffer data, String mode, String fileName )
	{
		int datalen = data.rewind().remaining();
		int nquads = ( datalen + 2 ) / 3;		// number of 3-byte groups

		int reslen = nquads * 4; 				// 4/3 expansion
		// This is an upper bound: the header takes 11 bytes plus the name, and "`\n" and "end\n"
		// take 6. The flip at the end limits the result to what was written.
		reslen += 20 + fileName.length(); 	// header, trailer, name
		// Mode is padded with '6' and cut to three chars: "7" becomes "766", "" becomes "666",
		// "0644" becomes "064".
		mode = ( mode + "666" ).substring( 0, 3 );

		// 45 bytes of input become 60 bytes of output: +2 for the length byte and newline
		reslen += ( nquads / 15 ) * 2;
		// Each full line of 15 groups adds a length byte and a newline. For example, 100 bytes
		// give 34 groups, two full lines and a partial one, so 6 extra.
		if ( nquads % 15 != 0 ) // for the incomplete last line
			reslen += 2;

		// terminal "end" extra length
		reslen += 2;

		ByteBuffer result = ByteBuffer.allocate( reslen );

		// header line
		String hdr = "begin " + mode + " " + fileName + "\n";
		// Each header char is written as its low byte only.
		for ( int i = 0; i < hdr.length(); i++ )
			result.put((byte)hdr.charAt(i));

		int dx = 0, linelen = 0;
		// Full groups run only while at least three bytes remain; a 1- or 2-byte tail is handled
		// after the loop.
		while ( dx < datalen-2 ) {
			if ( linelen == 0 ) {
				// store data length as first byte 
				int len = Math.min( 45, datalen - dx );
				result.put( (byte)( len + ' ' ) );
			}

			// retrieve 3 bytes into the low bytes of an integer
			int buf = (( data.get( dx ) & 0xff ) << 16 )
					| (( data.get( dx+1 ) & 0xff ) << 8 )
					| ( data.get( dx+2 ) & 0xff );
			dx += 3;
			
			// Value 0 is written as ' ' here, while padding below uses '`'; the decoder reads both
			// as zero.
			result.put( (byte)(( buf >> 18 & 0x3f ) + ' ' ) );
			result.put( (byte)(( buf >> 12 & 0x3f ) + ' ' ) );
			result.put( (byte)(( buf >>  6 & 0x3f ) + ' ' ) );
			result.put( (byte)(( buf        & 0x3f ) + ' ' ) );

			linelen += 4;
			if ( linelen == 60 ) {    // enough for a line?
				linelen = 0;
				result.put((byte)'\n');
			}
		}

		// here at last group of bytes
		if ( datalen - dx != 0) {
			// On a line already started, the length byte already counts this tail.
			if ( linelen == 0 ) {
				// length byte for final group
				int len = datalen - dx;
				result.put( (byte)(len + ' ') );    // convert len to a printable character
			}
			if ( datalen - dx == 2 ) {		// 2-bytes left?
				// uuencode 2 bytes
				int buf = (( data.get( dx ) & 0xff ) << 16 )
						| (( data.get( dx+1 ) & 0xff ) << 8 );
				
				result.put( (byte)(( buf >> 18 & 0x3f ) + ' ' ) );
				result.put( (byte)(( buf >> 12 & 0x3f ) + ' ' ) );
				result.put( (byte)(( buf >>  6 & 0x3f ) + ' ' ) );
				result.put( (byte)'`' );	// pad
			}
			else {
				// uuencode single byte: pads with two '`' chars
				int buf = ( data.get( dx ) & 0xff ) << 16;		// retrieve final byte
				result.put( (byte)(( buf >> 18 & 0x3f ) + ' ' ) );
				result.put( (byte)(( buf >> 12 & 0x3f ) + ' ' ) );
				result.put( (byte)'`' );			// pad
				result.put( (byte)'`' );
			}
			// Counted so that the closing newline below is written.
			linelen += 4;
		}

		if ( linelen != 0 )  // unterminated line?
			result.put((byte)'\n');

		result.put((byte)'`');		// zero-length line marks the end of data
		result.put((byte)'\n');

		result.put((byte)'e');
		result.put((byte)'n');
		result.put((byte)'d');
		result.put((byte)'\n');

		result.flip();
		return result;
	}


	/**
	 * Set by every uudecode call; null when the input has no begin header.
	 */
	static String uuFilename = null;
	

	public static String getUUFilename()
	{
		return uuFilename;
	}


	public static ByteBuffer uudecode( ByteBuffer data )
	{
		int datalen = data.rewind().remaining();

		// check for "begin" on the first line, and straighten up the start if found
		byte b;
		// If any test fails, the position is left partway into the header and is rewound below.
		if ( datalen > 10 && data.get() == 'b' && data.get() == 'e' && data.get() == 'g' && data.get() == 'i'
				&& data.get() == 'n' && data.get() == ' ' && (b = data.get()) >= '0' && b <= '7' ) {
			// These skip the other two mode digits and the space; the rest of the line up to '\n'
			// is the file name.
			data.get();
			data.get();
			data.get();
			StringBuilder fname = new StringBuilder(32);
			// include filename
			while ( data.remaining() > 0 && (b = data.get()) != '\n' )
				fname.append( (char)b );
			uuFilename = fname.toString();
		}
		else {
			uuFilename = null;
			data.rewind();		// no header: the data starts at the beginning
		}
		
		// now positioned at the first data line

		// count total bytes
		int datastart = data.position(), reslen = 0;
		while ( data.remaining() > 0 ) {
			// Both ' ' and '`' mask to zero, so a '`' line ends the data and '`' padding decodes
			// as zero bits.
			int linelen = ( data.get() - ' ' ) & 0x3f;
			if ( linelen == 0 )
				break;		// zero length is the end
			reslen += linelen;

			// total quads in this line, and advanced to next by that amount
			int nq = ( linelen + 2 ) / 3;
			int p = data.position() ;
			// Jumps 4 chars per group; a 45-byte line skips 60. Each data line must end in '\n',
			// or the relative get throws BufferUnderflowException.
			data.position( p + 4 * nq );

			// skip to next line
			while ( data.get() != '\n' )
				;
		}

		// reslen is the sum of the length bytes, so the result holds exactly the decoded bytes.
		ByteBuffer result = ByteBuffer.allocate( reslen );
		// now decode the lines

		// rewind to the start, and do it again
		data.position( datastart );
		while ( data.remaining() > 0 ) {
			// bytes below the space are treated as zero by the mask
			int linelen = ( data.get() - ' ' ) & 0x3f;
			if ( linelen == 0 )
				break;        // done

			// A 45-byte line runs 15 full groups; a 10-byte line runs 3 and leaves 1 for the
			// partial group.
			while ( linelen > 2 ) {
				// xfer 4 encoded chars to 3 binary bytes at a time
				int shrg = ((( data.get() - ' ' ) & 0x3f ) << 18 )
						+ ((( data.get() - ' ' ) & 0x3f ) << 12 )
						+ ((( data.get() - ' ' ) & 0x3f ) << 6 )
						+  (( data.get() - ' ' ) & 0x3f );
				result.put( (byte)( shrg >> 16 ));		// write to output buffer
				result.put( (byte)( shrg >> 8 ));
				result.put( (byte)( shrg ));

				// decrement the total line length; loop until two or fewer are left
				linelen -= 3;
			}

			// decode the final incomplete group on the line
			if ( linelen > 0 ) {
				// One leftover byte needs two chars and two need three; the pad char is passed
				// over by the scan to '\n'.
				int shrg = ((( data.get() - ' ' ) & 0x3f ) << 18 )
						| ((( data.get() - ' ' ) & 0x3f ) << 12 );
				result.put( (byte)(shrg >> 16 ));
				if ( linelen > 1 ) {
					shrg |= (( data.get() - ' ' ) & 0x3f ) << 6;
					result.put( (byte)(shrg >> 8 ));
				}
			}

			// skip to next line
			while ( data.get() != '\n' )
				;
		}

		result.flip();
		return result;
	}

	static final byte[] base64Codes = {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
		'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/' };
	static final short[] base64Decodes = new short[256]; // -1 is the '=' pad, -2 is ignored characters
	static final int BASE64LINELEN = 76;


	static {
		// create the Decode array
		for ( int i = 0; i < 256; i++ )          // entire array to -2 initially
			base64Decodes[i] = -2;

		base64Decodes['='] = -1;             // terminal chacter that means all done
		for ( int i = 0; i < base64Codes.length; i++ )
			base64Decodes[base64Codes[i]] = (short)i;
	}

	/**
	 * Rewinds data and reads it to its limit. A CRLF follows every 76 chars, with none after a
	 * shorter last line.
	 */
	public static ByteBuffer encodeBase64( ByteBuffer data )
	{
		int datalen = data.rewind().remaining();
		int reslen = ( datalen + 2 ) / 3; 		// number of 3-byte groups
		reslen *= 4;                      		// number if characters: 4/3 expansion
		// For example, 57 bytes give 76 chars plus 2. The capacity is an upper bound, and the flip
		// trims the result.
		reslen += 2 * ( reslen / BASE64LINELEN );  // plus 2-byte extra for each crlf pair
		ByteBuffer result = ByteBuffer.allocate( reslen );
		int linelen = 0;
		while ( data.remaining() > 2) {
			// retreive 3 bytes into 3 low bytes of integer
			int buf = (( data.get() & 0xff ) << 16 )
					| (( data.get() & 0xff ) << 8 )
					| ( data.get() & 0xff );
			result.put(base64Codes[buf >> 18 & 0x3f]);
			result.put( base64Codes[buf >> 12 & 0x3f]);
			result.put( base64Codes[buf >>  6 & 0x3f]);
			result.put( base64Codes[buf       & 0x3f]);

			// add crlf pair if needed
			linelen += 4;
			if ( linelen == BASE64LINELEN ) {
				linelen = 0;
				result.put((byte)'\r');
				result.put((byte)'\n');
			}
		}

		switch ( data.remaining() ) {
			case 1: {
				// pad out so that this buffer is full: add two '=' chars
				int buf = (( data.get() & 0xff ) << 16 );
				result.put( base64Codes[buf >> 18 & 0x3f]);
				result.put( base64Codes[buf >> 12 & 0x3f]);
				result.put((byte)'=');
				result.put((byte)'=');
				break;
			}
			case 2: {
				// pad out so that this buffer is full: add one '=' char
				int buf = (( data.get() & 0xff ) << 16 ) | (( data.get() & 0xff ) << 8 );
				result.put( base64Codes[buf >> 18 & 0x3f]);
				result.put( base64Codes[buf >> 12 & 0x3f]);
				result.put( base64Codes[buf >>  6 & 0x3f]);
				result.put((byte)'=');
				break;
			}
		}

		result.flip();
		return result;
	}



	/**
	 * Bytes outside the alphabet, such as line breaks, are skipped, and decoding stops at the
	 * first '='.
	 */
	public static ByteBuffer decodeBase64( ByteBuffer data )
	{
		int datalen = data.rewind().remaining();
		// count the non-ignored characters, and npads to know the result's size
		int n = 0, i;
		for ( i = 0; i < datalen; i++ )
			if ( base64Decodes[data.get(i) & 0xff] >= 0)
				n++;

		// now count trailing pads (maybe)
		int npads = 0;
		// Only '=' in the trailing run of non-alphabet bytes is counted, so "QUI=\r\n" still
		// yields npads=1.
		for ( i = datalen - 1; i >= 0; i-- ) {
			short q = base64Decodes[data.get(i) & 0xff];
			if ( q >= 0)
				break;
			if ( q == -1)
				npads++;
		}

		// Worked sizes: "QUJD" gives n=4, npads=0, 3 bytes; "QUI=" gives n=3, npads=1, (3*4/4)-1 =
		// 2 bytes; "QQ==" gives n=2, npads=2, 1 byte.
		int reslen = ( 3 * ( n + npads ) / 4 ) - npads;	// total expanded bytes
		ByteBuffer result = ByteBuffer.allocate( reslen );
		int shrg = 0;    // shift register

		// walk through the buffer decoding
		int sx = 0;
		while ( data.remaining() > 0 ) {
			byte b = data.get();
			short v = base64Decodes[b & 0xff];
			if ( v == -2 )
				continue;   // skip other characters

			if ( v == -1 )
				break;  // end of sequence

			// got a byte: add into shift register
			shrg = ( shrg << 6 ) | v;
			// Older bits stay in shrg above bit 23, but the byte casts keep only the low 24.
			if ( ++sx == 4 ) { // if 4, write out and empty
				result.put( (byte)( shrg >> 16 ));
				result.put( (byte)( shrg >>  8 ));
				result.put( (byte)( shrg ));
				sx = 0;
			}
		}

		// Sextets left over without '=' padding are not written.
		switch ( npads ) {
			case 1:
				// one pad: two bytes
				shrg >>= 2;
				result.put( (byte)( shrg >> 8 ));
				result.put( (byte)( shrg ));
				break;
			case 2:
				// two pads: one byte
				result.put((byte)( shrg >> 4 ));
				break;
		}

		result.flip();
		return result;
	}


	// Quoted Printable Interface
	enum QPEncode {
		SPACE, TAB, CR, LF, EQUAL, PRINTABLE, HEX
	}

	public static void setCRLFtreatment( CRLFoption crlf )
	{
		crlfTreatment
				= crlf;
	}

	static final byte[] hexCode = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	static final QPEncode[] qpEncodes = new QPEncode[256];
	static final short[] qpDecodes = new short[256];
	static final int QP_LINEMAX = 76;
	static {
		for ( int i = 0; i < 0x100; i++ )
			base64Decodes[i] = -2;

		base64Decodes['='] = -1;             // terminal chacter that means all done
		for ( int i = 0; i < base64Codes.length; i++ )
			base64Decodes[base64Codes[i]] = (short)i;


		for ( int i = 0; i < 0x100; i++ )
			qpEncodes[i] = QPEncode.HEX;         // initial

		qpEncodes[' '] = QPEncode.SPACE;
		qpEncodes['\t'] = QPEncode.TAB;
		qpEncodes['\r'] = QPEncode.CR;
		qpEncodes['\n'] = QPEncode.LF;
		qpEncodes['='] = QPEncode.EQUAL;

		// '!' to ';' and '>' to '}' are copied as is; '<', '~' and every byte not set above are
		// hex encoded.
		for ( byte b = '!'; b < '<'; b++ )
			qpEncodes[b] = QPEncode.PRINTABLE;

		for ( byte b = '>'; b < '~'; b++ )
			qpEncodes[b] = QPEncode.PRINTABLE;
	}
	private static final byte[] unhexVal = new byte[0x100]; // value of the hex code numbers
	
	static {
		// initialize 
		int i;
		for ( i = 0; i < 0x100; i++ )
			unhexVal[i] = (byte)-1; // mark all bad, then ok the goods:
		for ( i = 0; i < 10; i++ )
			unhexVal['0' + i] = (byte)i;
		for ( i = 65; i < 71; i++ )
			unhexVal[i] = (byte)( 10 + ( i - 65 ) ); // A-F
		for ( i = 97; i < 103; i++)
			unhexVal[i] = (byte)( 10 + ( i - 97 ) ); // a-f
	}

	private static int qpErrCount = 0;
	/**
	 * Writes '=' and two upper-case hex digits at x and returns the next free index; 13 becomes
	 * "=0D".
	 */
	static int hexOut( byte[] buf, int x, byte b )
	{
		buf[x++] = '=';
		buf[x++] = hexCode[( b & 0xf0 ) >> 4];
		buf[x++] = hexCode[b & 0xf];
		return x;
	}


	public static ByteBuffer encodeQuotedPrintable( ByteBuffer data )
	{
		int datalen = data.rewind().remaining();

		// allocate maximum result
		int reslen = datalen * 3 * QP_LINEMAX / ( QP_LINEMAX - 3 ) + 3;
		byte[] result = new byte[reslen];
		int resx = 0, linestart = 0, dx = 0;
		byte b;

		while ( dx < datalen ) {
			b = data.get( dx++ );
			// Breaking at 73 leaves room for one escape plus the '=' of a soft break within 76
			// chars.
			if ( resx - linestart >= ( QP_LINEMAX - 3 )) {
				// make space if needed: break the line
				result[resx++] = '=';
				result[resx++] = 0xd;
				result[resx++] = 0xa;
				linestart = resx;
			}
			
			// act based on qpEncodes type
			switch ( qpEncodes[b & 0xff] ) {
				case SPACE:
				case TAB:
				case PRINTABLE:		// simple copy these
					result[resx++] = b;
					continue;

				case CR:
					// if not "binary" and next byte is LF then use it as a line break, else encode
					if ( crlfTreatment != CRLFoption.BINARY && dx < datalen && data.get( dx ) == '\n' ) {
						dx++;
						if ( crlfTreatment == CRLFoption.LFTEXT )
							shorterby++;
						// break leaves the switch for the line-end code below, while continue
						// skips it and goes to the next input byte.
						break;
					}
					// otherwise encode the CR
					resx = hexOut( result, resx, b );
					continue; // next input char

				case LF:				// in LFTEXT mode a bare LF is a line break
					if ( crlfTreatment == CRLFoption.LFTEXT)
						break;
					resx = hexOut( result, resx, b );		// else encode the LF
					continue;

				case HEX:
				case EQUAL:
					resx = hexOut( result, resx, b );
					continue;
			}

			// here at end of line: a trailing space or tab must be hex encoded
			if ( resx >= 1 && (( b = result[resx - 1] ) == ' ' || b == '\t' )) {
				resx--;
				resx = hexOut( result, resx, b );  // redo the tabs and spaces
			}

			// finish up
			result[resx++] = '\r';  // crlf pair is needed (from lf or crlf )
			result[resx++] = '\n';
			linestart = resx;
		}

		return ByteBuffer.wrap( result, 0, resx );
	}

	/**
	 * Decoder state and the saved hex digit are static and outlive each call. An escape split
	 * across two buffers in text mode is completed by the next call, and all callers share this
	 * state.
	 */
	private static State qpState = State.Sfree;
	private static byte qpSavedHex;
	/**
	 * Rows are indexed by State ordinal and columns by CharClass ordinal, so both enums must keep
	 * the order shown in the header comment. Each entry gives the next state, whether the byte
	 * counts as an error, and output codes that run in order.
	 */
	private static final QPAction[][] act = new QPAction[][]{
			//           HEX             EQ                PRBLE            UNPR            CR                LF            WHITE
			/* Sfree */  {new QPAction( State.Sfree, false, "c" ),     new QPAction( State.Seq, false, "" ),         new QPAction( State.Sfree, false, "c" ),
					new QPAction( State.Sfree, true, "q" ), new QPAction( State.SCR, false, "" ), new QPAction( State.Sfree, true, "U" ), new QPAction( State.Sfree, false, "c" )},
			/* Seq */ {new QPAction( State.Seqx, false, "z" ),    new QPAction( State.Seq, true, "e" ),   new QPAction( State.Sfree, true, "ec" ),
					new QPAction( State.Sfree, true, "eq" ),    new QPAction( State.SeqCR, false, "" ), new QPAction( State.Sfree, true, "U" ), new QPAction( State.Seq, false, "" )},
			/* Seqx */ {new QPAction( State.Sfree, false, "x" ),  new QPAction( State.Seq, true, "es" ), new QPAction( State.Sfree, true, "esc" ),
					new QPAction( State.Sfree, true, "esq" ), new QPAction( State.SCR, true, "es" ), new QPAction( State.Sfree, true, "esU" ), new QPAction( State.Sfree, true, "esc" )},
			/* SeqCR */  {new QPAction( State.Sfree, true, "c" ),     new QPAction( State.Seq, true, "" ),    new QPAction( State.Sfree, true, "c" ),
					new QPAction( State.Sfree, true, "q" ), new QPAction( State.SCR, true, "" ),  new QPAction( State.Sfree, false, "" ), new QPAction( State.Sfree, true, "c" )},
			/* SCR */{new QPAction( State.Sfree, true, "Nc" ),  new QPAction( State.Seq, true, "N" ),  new QPAction( State.Sfree, true, "Nc" ),
					new QPAction( State.Sfree, true, "Nq" ), new QPAction( State.SCR, true, "N" ), new QPAction( State.Sfree, false, "N" ), new QPAction( State.Sfree, true, "Nc" )},
	};
	private static final CharClass[] characterClass = new CharClass[0x100];
	static {
		int i;
		// Ranges are set first and specific bytes after, so hex digits end up HEX rather than
		// PRBLE. Space stays PRBLE; only tab is WHITE.
		for ( i = 0; i < 0x20; i++ )
			characterClass[i] = CharClass.UNPR;
		for ( i = 0x20; i < 0x7f; i++ )
			characterClass[i] = CharClass.PRBLE;
		
		for ( i = 0x7f; i < 0x100; i++ )
			characterClass[i] = CharClass.UNPR;
		
		characterClass[ '\t' ] = CharClass.WHITE;
		characterClass[ '\r' ] = CharClass.CR;
		characterClass[ '\n' ] = CharClass.LF;
		characterClass[ '=' ] = CharClass.EQ;

		for ( i = 0; i < hexCode.length; i++ )
			characterClass[hexCode[i]] = CharClass.HEX;
		for ( i = 10; i < 16; i++)
			characterClass['a' + i - 10] = CharClass.HEX;
	}

	private enum CharClass {
		HEX, EQ, PRBLE, UNPR, CR, LF, WHITE
	}

	private enum State {
		Sfree, Seq, Seqx, SeqCR, SCR
	}

	// "action codes" for the output
	private static class QPAction {
		State next;
		boolean error;
		String outcodes;

		QPAction( State n, boolean b, String s )
		{
			next = n;
			error = b;
			outcodes = s;
		}
	}


	public static ByteBuffer decodeQuotedPrintable( ByteBuffer data )
	{
		data.rewind();
		// result is bounded by three bytes per data byte: a line break after a CR, then the byte
		byte[] result = new byte[3 * data.limit()];
		int resx = 0;

		if ( crlfTreatment == CRLFoption.BINARY ) {
			// BINARY option is fast and easy: "=" crlf is a soft break:
			// write out all bytes except soft-breaks and handle
			// remaining "=" chars as an escape sequence
			while ( data.remaining() > 0) {
				try {
					byte b = data.get();
					// In BINARY mode "=\r\n" is dropped and '=' plus two hex digits is decoded, so
					// "=3D" gives '='. Any other '=' is kept, and the next two bytes are read
					// again.
					if ( b == '=' ) {              // equals, maybe quoted or a soft break
						if ( data.remaining() >= 2 ) {
							byte b1 = data.get();
							byte b2 = data.get();
							if ( b1 == '\r' && b2 == '\n' )     // soft break?
								continue; // next byte of stream

							byte v1 = unhexVal[b1 & 0xff];
							byte v2 = unhexVal[b2 & 0xff];

							if (v1 >= 0 && v2 >= 0) {    // good hex numbers?
								if ( v1 >= 'a' || v2 >= 'a')
									qpErrCount++;
								b = (byte)(( v1 << 4 ) | ( v2 & 0x0f ));
							}
							else {
								// go back: handle bare equal sign as a normal character
								qpErrCount++;
								data.position( data.position() - 2 );
							}
						}
						else // end-of-data: the final '=' is kept as is
							qpErrCount++;
					}

					// a good character to add: either a plain "=" or a decoded or normal byte
					result[resx++] = b;

				} catch (BufferUnderflowException ex)  {
					// Any underflow is reported as IllegalStateException.
					throw new IllegalStateException( "bufferunderflow()", ex );
				}
			}
		}
		else {
			while ( data.remaining() > 0 ) {
				try {
					byte b = data.get();

					// get the current state & the action code string
					CharClass cc = characterClass[b & 0xff];
					QPAction action = act[qpState.ordinal()][cc.ordinal()];
					qpState = action.next;

					if ( action.error )
						qpErrCount++;

					for ( int i = 0; i < action.outcodes.length(); i++) {
						switch ( action.outcodes.charAt( i ) ) {
							case 'q': { // unprintable byte is replaced by '?'
								result[resx++] = '?';
								break;
							}

							case 'c': {   // regular byte passed through the logic
								result[resx++] = b;
								break;
							}

							case 'e': { // a pending '=' written out as is
								result[resx++] = '=';
								break;
							}

							case 's': { // the saved first hex digit written out as is
								result[resx++] = qpSavedHex;
								break;
							}

							case 'x': { // finally, here with a new 2-digit hex
								if ( b >= 'a')
									qpErrCount++;
								// For example, a saved '4' followed by 'a' gives 0x4A, and the
								// lower-case digit is counted as an error.
								result[resx++] = (byte)(( unhexVal[qpSavedHex] << 4 ) | ( unhexVal[b] & 0xf ));
								break;
							}

							case 'z': { // save the first hex digit
								if ( b >= 'a')
									qpErrCount++;
								qpSavedHex = b;
								break;
							}

							case 'U': { // lone LF: written only in LFTEXT mode
								if ( crlfTreatment == CRLFoption.LFTEXT )
									result[resx++] = '\n';
								break;
							}

							// Emitted once the byte after a CR is seen, before that byte's own
							// output.
							case 'N': { // line break after a CR: LF or CRLF depending on the mode
								if ( crlfTreatment == CRLFoption.LFTEXT )
									result[resx++] = '\n';
								else {
									result[resx++] = '\r';     // CRLF instead
									result[resx++] = '\n';
								}
								break;
							}
						}
					}
				} catch (BufferUnderflowException ex)  {
					throw new IllegalStateException( "bufferunderflow()", ex );
				}
			}
		}

		return ByteBuffer.wrap( result, 0, resx );
	}
}
