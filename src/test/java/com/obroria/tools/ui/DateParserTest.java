package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.obroria.check.tools.ui.TestDateParser;
import com.obroria.tools.Stdout;

class DateParserTest {
	@Test
	void rules() throws Exception {
		// DateParserPane's cases through TestDateParser: zones and offsets, impossible dates give 999
		String text = Stdout.of(() -> TestDateParser.runForOutput());
		System.out.print(text);
		assertEquals(10, text.split("  OK\n", -1).length - 1);
		assertFalse(text.contains("FAIL"));

		// every listed form parses, and input with no zone is UTC
		Date leapDay = new SimpleDateFormat("yyyy-MM-dd Z").parse("2000-02-29 +0000");
		for (String form : DateParser.getFormats()) {
			SimpleDateFormat sdf = new SimpleDateFormat(form, Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			assertEquals("2000-02-29 00:00:00 +00:00", DateParser.toString(DateParser.toCalendar(sdf.format(leapDay))), form);
		}

		// the other output forms keep the zone
		assertEquals("D:20140401000000+02'00'", DateParser.toPDFString(DateParser.toCalendar("20140401+0200")));
		assertEquals("1976-07-06T17:22:01-04:00", DateParser.toISO8601(DateParser.toCalendar("1976-7-6T17:22:1GMT-4")));
	}
}
