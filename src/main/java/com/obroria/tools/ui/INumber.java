package com.obroria.tools.ui;

/**
 * A number at the end of a string, such as "Chapter 12" or "Part iv": a prefix, then the trailing
 * run of decimal digits (of any Unicode digit block) or of roman letters (either case). A '-' is a
 * minus sign only at index 0, so "-88" is -88 while "A-0" is prefix "A-" and 0. The number keeps
 * its digit system: incr turns "Part iv" into "Part v" and "\u0669\u0661" into "\u0669\u0662".
 */
public class INumber {
    private static final String ROMAN = "IVXLCDM";
    private static final int[] ROMAN_LETTER_VALS = { 1, 5, 10, 50, 100, 500, 1000 };
    private static final int[] ROMAN_VALS = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
    private static final String[] ROMAN_SYMS
        = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

    private final String prefix;
    /** as written, for an unusable number */
    private final String text;
    /** 'd' decimal digits, 'r' lower-case roman, 'R' upper-case roman, 'u' unusable */
    private final char format;
    /** the zero of the digit block the number is written in */
    private final char zero;
    private int val;

    private INumber(String prefix, String text, char format, char zero, int val) {
        this.prefix = prefix;
        this.text = text;
        this.format = format;
        this.zero = zero;
        this.val = val;
    }

    /**
     * @return the number at the end of s, or null if s does not end in digits or roman letters. A
     *         roman run that is no well-formed numeral, or digits beyond the int range, give
     *         format 'u'.
     */
    public static INumber parseNumb(String s) {
        int start = s.length();
        boolean digits = start > 0 && Character.digit(s.charAt(start - 1), 10) >= 0;
        while (start > 0 && (digits ? Character.digit(s.charAt(start - 1), 10) >= 0
                : ROMAN.indexOf(Character.toUpperCase(s.charAt(start - 1))) >= 0))
            start--;
        if (start == s.length())
            return null;
        boolean negative = start == 1 && s.charAt(0) == '-';
        String prefix = s.substring(0, negative ? 0 : start);
        String run = s.substring(start);
        long v = 0;
        if (digits) {
            for (char c : run.toCharArray()) // capped: a long run must not overflow the long
                v = Math.min(10 * v + Character.digit(c, 10), 1L << 40);
            char zero = (char) (run.charAt(0) - Character.digit(run.charAt(0), 10));
            if (v > Integer.MAX_VALUE)
                return new INumber(prefix, s.substring(prefix.length()), 'u', zero, 0);
            return new INumber(prefix, null, 'd', zero, (int) (negative ? -v : v));
        }
        String upper = run.toUpperCase();
        for (int x = 0; x < upper.length(); x++) {
            int d = romanValue(upper.charAt(x));
            // a smaller letter before a larger one is subtracted, as in IV and XC
            v += (x + 1 < upper.length() && d < romanValue(upper.charAt(x + 1))) ? -d : d;
        }
        if (v > Integer.MAX_VALUE || !toRoman((int) v).equals(upper))
            return new INumber(prefix, s.substring(prefix.length()), 'u', '0', 0);
        return new INumber(prefix, null, run.equals(run.toLowerCase()) ? 'r' : 'R', '0',
                (int) (negative ? -v : v));
    }

    private static int romanValue(char c) {
        return ROMAN_LETTER_VALS[ROMAN.indexOf(c)];
    }

    /** @return the text before the number (without a leading minus sign) */
    public String getPrefix() {
        return prefix;
    }

    /** @return 'd' for decimal digits, 'r' or 'R' for lower- or upper-case roman, 'u' for unusable */
    public char getFormat() {
        return format;
    }

    public String getFormatName() {
        switch (format) {
        case 'd':
            return "decimal";
        case 'r':
            return "roman";
        case 'R':
            return "ROMAN";
        default:
            return "unusable";
        }
    }

    /** @return the value; 0 for an unusable number */
    public int getVal() {
        return val;
    }

    /** Adds one, keeping the digit system; an unusable number stays as it is. */
    public void incr() {
        if (format != 'u')
            val++;
    }

    /** @return n in decimal, written with the digits of the block that digitSample belongs to */
    public static String toArabic(int n, char digitSample) {
        char zero = (char) (digitSample - Character.digit(digitSample, 10));
        StringBuilder sb = new StringBuilder(Integer.toString(n));
        for (int x = 0; x < sb.length(); x++)
            if (sb.charAt(x) != '-')
                sb.setCharAt(x, (char) (zero + sb.charAt(x) - '0'));
        return sb.toString();
    }

    /** @return n in upper-case roman letters; "N" (nulla) for zero, '-' before a negative */
    public static String toRoman(int n) {
        if (n == 0)
            return "N";
        StringBuilder sb = new StringBuilder(n < 0 ? "-" : "");
        long rest = Math.abs((long) n);
        for (int x = 0; x < ROMAN_VALS.length; x++)
            for (; rest >= ROMAN_VALS[x]; rest -= ROMAN_VALS[x])
                sb.append(ROMAN_SYMS[x]);
        return sb.toString();
    }

    /** @return the prefix and the number in its own digit system */
    @Override
    public String toString() {
        switch (format) {
        case 'd':
            return prefix + toArabic(val, zero);
        case 'r':
            return prefix + toRoman(val).toLowerCase();
        case 'R':
            return prefix + toRoman(val);
        default:
            return prefix + text;
        }
    }
}
