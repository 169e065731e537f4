package com.obroria.tools.ui;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a date and time written in one of the forms of {@link #getFormats()}, optionally followed
 * by a time zone, and writes it back in a few fixed forms.
 * <ul>
 * <li>A zone is GMT, UTC, UCT or UT, each optionally with an offset ("GMT+11", "GMT + 11:00",
 * "GMT-4"), or a bare offset of four digits ("+0200", "-10:00"). Input with no zone is UTC.
 * <li>Every field must be possible: a day the month lacks ("May 32", "2100 Feb 29") or a weekday
 * that does not fit the date fails.
 * <li>Input that fails gives a Calendar in the year 999, never null.
 * </ul>
 */
public class DateParser {

	static final int BAD_YEAR = 999;

	/**
	 * SimpleDateFormat patterns (US English names) for the part before the zone, tried in order.
	 */
	static final String[] FORMATS = {
		"yyyy-M-d H:m:s",			// toString's form
		"yyyy-M-d'T'H:m:s",			// ISO 8601
		"yyyyMMdd HHmmss",
		"yyyyMMddH:m:s",
		"yyyyMMdd",
		"yyyy MMM d",
		"H:mm M/d/yyyy",
		"EEEE, MMM d yyyy H:mm",
	};

	/** The zone at the end of the input. */
	static final Pattern ZONE = Pattern.compile(
			"\\s*((?:GMT|UTC|UCT|UT)(?:\\s*[+-]\\s*\\d{1,2}(?::?\\d{2})?)?|[+-]\\d{2}:?\\d{2})$");

	public static Calendar toCalendar(String text) {
		return toCalendar(text, null);
	}

	/**
	 * @param formats the patterns to try (null for {@link #getFormats()})
	 * @return the date in the zone given (UTC when none is), or a Calendar in the year 999 if the
	 *         text is no possible date in any of the formats
	 */
	public static Calendar toCalendar(String text, String[] formats) {
		String s = text.trim();
		ZoneId zone = ZoneOffset.UTC;
		Matcher m = ZONE.matcher(s);
		if (m.find()) {
			try {
				zone = ZoneId.of(m.group(1).replaceAll("\\s", ""));
			} catch (DateTimeException ex) {
				return bad();
			}
			s = s.substring(0, m.start());
		}
		for (String f : (formats == null) ? FORMATS : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
			sdf.setLenient(false);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				LocalDateTime local = LocalDateTime.ofInstant(d.toInstant(), ZoneOffset.UTC);
				return GregorianCalendar.from(ZonedDateTime.of(local, zone));
			}
		}
		return bad();
	}

	static Calendar bad() {
		return GregorianCalendar.from(ZonedDateTime.of(BAD_YEAR, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC));
	}

	static String format(Calendar cal, String pattern) {
		ZonedDateTime z = ZonedDateTime.ofInstant(cal.toInstant(), cal.getTimeZone().toZoneId());
		return z.format(DateTimeFormatter.ofPattern(pattern, Locale.US));
	}

	/**
	 * @return e.g. "2014-04-01 00:00:00 +02:00"
	 */
	public static String toString(Calendar cal) {
		return format(cal, "uuuu-MM-dd HH:mm:ss xxx");
	}

	/**
	 * @return the PDF form, e.g. "D:20140401000000+02'00'"
	 */
	public static String toPDFString(Calendar cal) {
		return format(cal, "'D:'uuuuMMddHHmmssxxx").replaceFirst(":(\\d\\d)$", "'$1'");
	}

	/**
	 * @return e.g. "2014-04-01T00:00:00+02:00"
	 */
	public static String toISO8601(Calendar cal) {
		return format(cal, "uuuu-MM-dd'T'HH:mm:ssxxx");
	}

	/**
	 * @return the patterns toCalendar tries when given none
	 */
	public static String[] getFormats() {
		return FORMATS.clone();
	}
}
