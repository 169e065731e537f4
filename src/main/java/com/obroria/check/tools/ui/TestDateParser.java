package com.obroria.check.tools.ui;

import com.obroria.tools.ui.DateParser;

import java.util.Calendar;

/**
 * Runs the cases of CheckUI's DateParserPane ("tests" button) on {@link DateParser} and prints
 * each result, as the pane logs them.
 */
public class TestDateParser {
	/**
	 * This sentinel year marks an input expected not to yield a valid date. Such a case passes
	 * only if the parsed year is 999; the other fields are ignored.
	 */
	static final int BAD = 999;

	/**
	 * Takes one case: the expected fields, the zone offset in hours, and the input.
	 */
	interface Case {
		void check(int yr, int mon, int day, int hr, int min, int sec, int offset, String orig);
	}

	/**
	 * The cases, one call each; DateParserPane runs them with its own checkParse.
	 */
	static void cases(Case c) {
		c.check(BAD, 0, 0, 0, 0, 0, 0, "Tuesday, May 32 2000 11:27 UCT");
		c.check(2002, 5, 12, 9, 47, 0, 0, "9:47 5/12/2002");
		c.check(2003, 12, 17, 2, 2, 3, 0, "200312172:2:3");
		c.check(2009, 3, 19, 20, 1, 22, 0, "  20090319 200122");
		c.check(2014, 4, 1, 0, 0, 0, 2, "20140401+0200");
		c.check(2000, 2, 29, 0, 0, 0, 0, "2000 Feb 29");
		c.check(2000, 2, 29, 0, 0, 0, 11, " 2000 Feb 29 GMT + 11:00");
		c.check(BAD, 0, 0, 0, 0, 0, 0, "2100 Feb 29 GMT+11");
		c.check(1975, 7, 6, 17, 22, 1, -10, "1975-7-6T17:22:1-1000");
		c.check(1976, 7, 6, 17, 22, 1, -4, "1976-7-6T17:22:1GMT-4");
	}

	public static void runForOutput() {
		cases((yr, mon, day, hr, min, sec, offset, orig) -> {
			String expected = String.format("%04d-%02d-%02d %02d:%02d:%02d %+03d:00", yr, mon, day, hr, min, sec, offset);
			Calendar cal = DateParser.toCalendar(orig, (String[]) null);
			String result = DateParser.toString(cal);
			boolean ok = (yr == BAD) ? cal.get(Calendar.YEAR) == yr : expected.equals(result);
			System.out.println(orig + " => " + result + "  " + (ok ? "OK" : "***FAIL***"));
		});
	}

	public static void main(String[] args) {
		runForOutput();
	}
}
