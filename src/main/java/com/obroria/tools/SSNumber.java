package com.obroria.tools;

/**
 * A number read by a {@link StringScanner} in the form of a Java literal: decimal, 0x hex,
 * 0-octal, a char constant with escapes, or floating point with a point and/or an exponent, NaN
 * and Infinity. A sign is not part of the number. Values beyond a long are errors.
 */
public class SSNumber extends Number {
	private static final long serialVersionUID = 1L;

	/** The form the number was written in; ERROR when it could not be read. */
	public enum NumberSource {INTEGER, FP, HEX, OCTAL, CHAR, ERROR}

	private NumberSource source = NumberSource.ERROR;
	private String error = null;
	private long lval = 0;
	private double dval = 0;
	private int sigChars = 0;
	private int byteSize = 0;

	/**
	 * Reads a number starting at the scanner's end. On success the selection is exactly the
	 * literal (an L suffix or closing apostrophe included), so nextChar() is the char after it. On
	 * failure the selection is empty where the number would have started and getError() says why.
	 * @param ss the scanner to read from
	 * @return the number read, never null
	 */
	public static SSNumber parseNumber(StringScanner ss) {
		SSNumber n = new SSNumber();
		int begin = ss.end;
		ss.latestError();	// drop a message left by an earlier scan
		n.error = n.parse(ss, begin);
		if (n.error != null) {
			n.source = NumberSource.ERROR;
			ss.end = begin;
		}
		ss.start = begin;
		return n;
	}

	/** @return the error message, or null when the number was read */
	private String parse(StringScanner ss, int begin) {
		String b = ss.base;
		if (b.startsWith("NaN", begin) || b.startsWith("Infinity", begin)) {
			boolean nan = b.charAt(begin) == 'N';
			ss.end = begin + (nan ? 3 : 8);
			return setFP(nan ? Double.NaN : Double.POSITIVE_INFINITY, 1);
		}
		if (ss.nextChar() == '\'') {
			ss.next();
			lval = ss.spanChar();
			return set(NumberSource.CHAR, 1, 2, ss.latestError());
		}
		if (b.startsWith("0x", begin) || b.startsWith("0X", begin)) {
			ss.end += 2;
			lval = ss.spanHex();
			if (ss.isEmpty()) {
				return "no digits after 0x";
			}
			int sig = sigDigits(ss.toString(), false);
			if (sig > 16) {
				return "hex number beyond a long";
			}
			return integral(ss, NumberSource.HEX, sig);
		}
		lval = ss.spanInteger();
		String overflow = ss.latestError();
		int intEnd = ss.end;
		if (ss.nextChar() == '.') {
			ss.next().finish().spanInteger();
			ss.latestError();	// a long fraction loses digits, not the value
		}
		String mant = b.substring(begin, ss.end);
		String digits = mant.replace(".", "");
		if (digits.isEmpty()) {
			return "no digits";
		}
		long exp = 0;
		if (ss.nextChar() == 'e' || ss.nextChar() == 'E') {
			ss.next().finish();
			exp = ss.spanSignedInteger();
			if (ss.latestError() != null) {
				return "exponent beyond a long";
			}
		}
		// a point or an exponent makes it floating point
		if (ss.end > intEnd) {
			if (overflow != null) {
				return overflow;
			}
			return setFP(Double.parseDouble(mant + "e" + exp), Math.min(15, sigDigits(digits, true)));
		}
		if (digits.length() > 1 && digits.charAt(0) == '0') {
			lval = 0;
			for (int i = 1; i < digits.length(); ++i) {
				int d = digits.charAt(i) - '0';
				if (d > 7) {
					return "8 or 9 in an octal number";
				}
				if ((lval >>> 61) != 0) {
					return "octal number beyond a long";
				}
				lval = (lval << 3) | d;
			}
			return integral(ss, NumberSource.OCTAL, sigDigits(digits, false));
		}
		if (overflow != null) {
			return overflow;
		}
		return integral(ss, NumberSource.INTEGER, digits.length());
	}

	/** An int holds the value unless it is too big or has an L suffix, which is taken. */
	private String integral(StringScanner ss, NumberSource src, int sig) {
		boolean fitsInt = src == NumberSource.INTEGER ? lval <= Integer.MAX_VALUE : (lval >>> 32) == 0;
		int size = fitsInt ? 4 : 8;
		if (ss.nextChar() == 'L' || ss.nextChar() == 'l') {
			ss.end++;
			size = 8;
		}
		return set(src, sig, size, null);
	}

	private String setFP(double d, int sig) {
		dval = d;
		return set(NumberSource.FP, sig, 8, null);
	}

	private String set(NumberSource src, int sig, int size, String err) {
		source = src;
		sigChars = sig;
		byteSize = size;
		return err;
	}

	/** Digits less leading zeros, and for floating point less trailing zeros; at least 1. */
	private static int sigDigits(String digits, boolean dropTrailingZeros) {
		int from = 0;
		int to = digits.length();
		while (from < to && digits.charAt(from) == '0') {
			++from;
		}
		while (dropTrailingZeros && to > from && digits.charAt(to - 1) == '0') {
			--to;
		}
		return Math.max(1, to - from);
	}

	/** @return why the number could not be read, or null */
	public String getError() {
		return error;
	}

	public NumberSource getSource() {
		return source;
	}

	/** @return significant digits written (at most 15 for floating point) */
	public int getSigChars() {
		return sigChars;
	}

	/** @return true for integers, hex, octal and char constants */
	public boolean isIntegral() {
		return source != NumberSource.FP && source != NumberSource.ERROR;
	}

	/** @return bytes of the Java type the literal has: 2 for char, 4 for int, 8 for long or double */
	public int getByteSize() {
		return byteSize;
	}

	public String toHexString() {
		return isIntegral() ? Long.toHexString(lval) : Double.toHexString(dval);
	}

	@Override
	public int intValue() {
		return isIntegral() ? (int) lval : (int) dval;
	}

	@Override
	public long longValue() {
		return isIntegral() ? lval : (long) dval;
	}

	@Override
	public float floatValue() {
		return (float) doubleValue();
	}

	@Override
	public double doubleValue() {
		return isIntegral() ? lval : dval;
	}
}
