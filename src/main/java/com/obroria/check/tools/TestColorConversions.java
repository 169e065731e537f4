package com.obroria.check.tools;

import com.obroria.tools.Message;
import com.obroria.tools.SSColor;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * testing of the Java color space conversions and of the hsl conversions in
 * SSColor.
 * 
 * The problem: going between rgb and hsb/hsl and back can lose color
 * information.
 * 
 * This class is a small set of tests run over the colors in colorlist.csv.
 * It reports round-trip failures and trends in the converted values.
 */
public class TestColorConversions {

	/**
	 * Filled only by readCSV(); every test iterates this list, so it reports zero colors unless
	 * readCSV() ran first, and a second readCSV() adds every color again.
	 */
	static ArrayList<SSColor> orig = new ArrayList<SSColor>();

	/**
	 * read colorlist.csv into an array.
	 */
	static void readCSV() {
		String colorsList = com.obroria.tools.Assets.fetch("colorlist.csv");
		if (colorsList == null) {
			Message.beep("Unable to read colorlist.csv");
			// Exit status 4 means the color list could not be fetched.
			System.exit(4);
		}
		try {
			// The first row is the header and must name an "RGB" column; empty fields come back as
			// null and lines starting with '!' are skipped.
			CSVParser parser = CSVParser.parse(colorsList, CSVFormat.DEFAULT
					.withFirstRecordAsHeader().withNullString("")
					.withCommentMarker('!'));

			for (CSVRecord data : parser) {

				orig.add(SSColor.from(data.get("RGB")));
			}
		} catch (IOException ex) {

			// Colors read before the failure stay in orig.
			Message.fileException("reading colors", ex);
		}

	}

	public static void testHSB() {
		System.out.println( "Test Color package: rgb->hsb->rgb for all defined colors" );
		int nColors = 0;
		int nOK = 0;

		for (SSColor klr : orig) {
			nColors++;

			float[] hsb = Color.RGBtoHSB(klr.getRed(), klr.getGreen(),
					klr.getBlue(), null);
			int rgbFromHSB = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
			Color fromHSB = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
			// Passes only if both the packed int and the Color built from the same hsb values
			// match the original.
			if (klr.getRGB() == rgbFromHSB && klr.getRGB() == fromHSB.getRGB())
				nOK++;
			else {
				System.out.println("Fail " + klr.toHex() + "  "
						+ SSColor.from(rgbFromHSB).toHex() + "  "
						+ SSColor.from(fromHSB).toHex());
			}
		}

		System.out.println("   tested " + nColors + " colors with " + nOK
				+ " successes");

	}

	/**
	 * convert a h s l color (as value 0...1 for each coordinate) into an rgb
	 * triple, each component 0...255
	 * 
	 * @param h
	 * @param s
	 * @param l
	 * @return
	 */
	public static int[] VPhslToRgb(float h, float s, float l) {
		float r, g, b;
		if (s == 0) {
			r = g = b = l; // achromatic
		} else {
			// For example l=0.25, s=0.5 gives q=0.375 and p=0.125.
			float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
			float p = 2 * l - q;
			// Red and blue sample the hue a third away; VPhueToRgb wraps the result back into
			// 0..1.
			r = VPhueToRgb(p, q, h + 1f / 3);
			g = VPhueToRgb(p, q, h);
			b = VPhueToRgb(p, q, h - 1f / 3);
		}
		int[] rgb = { to255(r), to255(g), to255(b) };
		return rgb;
	}

	/**
	 * Convert a 0...1 value to a value that fits an 8-bit byte, capped at 255
	 * 
	 * @param v
	 * @return
	 */
	static int to255(float v) {
		// Scales by 256 and truncates, so 1.0 gives 256 and is capped to 255, and 0.5 gives 128.
		return (int) Math.min(255, v * 256);
	}

	/**
	 * t is wrapped only once, so it must lie in -1..2; the callers pass a hue in 0..1 plus or
	 * minus one third.
	 */
	public static float VPhueToRgb(float p, float q, float t) {
		if (t < 0)
			t += 1;
		if (t > 1)
			t -= 1;
		if (t < 1f / 6)
			return p + (q - p) * 6 * t;
		if (t < 1f / 2)
			return q;
		if (t < 2f / 3)
			return p + (q - p) * (2f / 3 - t) * 6;
		return p;
	}

	/**
	 * convert an rgb color to hsl; for each coordinate: from 0 to 1.0
	 * 
	 * @param pR
	 * @param pG
	 * @param pB
	 * @return
	 */
	public static float[] VPrgbToHsl(int pR, int pG, int pB) {
		float r = pR / 255f; // 0..1
		float g = pG / 255f; // 0..1
		float b = pB / 255f; // 0..1
		float max = (r > g && r > b) ? r : g > b ? g : b;
		// On ties either equal value is picked, so max and min are still right.
		float min = (r < g && r < b) ? r : g < b ? g : b;
		float l = (max + min) / 2;
		float h, s;
		if (max == min) { // achromatic
			s = 0f;
			h = 0f;
		} else {
			float d = max - min;
			// max+min is above zero here because max > min >= 0.
			s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
			// Red counts only when strictly largest; ties go to the green or blue formula, which
			// gives the same hue.
			if (r > g && r > b) {
				// Adding 6 keeps the hue non-negative; for example r=1, g=0, b=0.5 gives -0.5+6 =
				// 5.5 sixths.
				h = (g - b) / d + (g < b ? 6 : 0);
			} else
				h = g > b ? (b - r) / d + 2 : (r - g) / d + 4;
			h /= 6;
		}
		float[] hsl = { h, s, l };
		return hsl;
	}

	/**
	 * round trip rgb->hsl->rgb with the float conversions above and report
	 * every color that does not come back unchanged.
	 */
	public static void testVosPdroid() {
		int fail = 0;

		for (SSColor klr : orig) {
			float hsl[] = VPrgbToHsl(klr.getRed(), klr.getGreen(),
					klr.getBlue());
			int rgbBack[] = VPhslToRgb(hsl[0], hsl[1], hsl[2]);
			SSColor back = SSColor.from(rgbBack[0], rgbBack[1], rgbBack[2]);
			if (klr.getRGB() != back.getRGB()) {
				System.out.println("Fail " + klr.toHex() + "  " + back.toHex());
				fail++;
			}
		}
		System.out.println("" + orig.size() + " tests, " + fail + " fail");
	}

	public static int outof(float v, int lim) {
		// Maps 0..1 onto 0..lim-1; v=1 gives lim, capped to lim-1.
		return (int) Math.min(lim - 1, v * lim);
	}

	/**
	 * describe a component difference: "-" or "+" for one, "." for none,
	 * otherwise the sign followed by the magnitude.
	 */
	static String del(int a) {
		return (a == -1) ? "-" : (a == 0) ? "." : a == 1 ? "+" : (a<0?"-":"+")+Math.abs(a);
	}
	
	static String deltas(SSColor a, SSColor b) {
		int delr = a.getRed() - b.getRed();
		int delg = a.getGreen() - b.getGreen();
		int delb = a.getBlue() - b.getBlue();
		return del(delr)+del(delg)+del(delb);
	}
	
	public static void testIntVosPdroid() {
		int fail = 0;
		int fail2 = 0;

		for (SSColor klr : orig) {

			// Three round trips; fail counts colors whose first and second returns differ, fail2
			// those still changing on the third.
			String hsl = klr.toHSL();
			SSColor back = SSColor.from(hsl);
			String hsl2 = back.toHSL();
			SSColor back2 = SSColor.from(hsl2);
			String hsl3 = back2.toHSL();
			SSColor back3 = SSColor.from(hsl3);

			klr.toHex();
			String bhex = back.toHex();
			String b2hex = back2.toHex();

			if (!bhex.equals(b2hex)) {
				fail++;
				if (! back2.equals(back3))
					fail2++;
				System.out
						.println("" + klr.toHex() + "  " + hsl
								+ "  " + back.toHex() + 
								(klr.equals(back)?"":" " + deltas(klr,back))+
								"  " + hsl2
								+ (hsl.equals(hsl2)?"":" XXX")+ "  " + back2.toHex()+
								"  " + hsl3 + "  " + back3.toHex()
								+ (back2.equals(back3) ? " OK":" NOPE")
								);
			}

		}
		System.out.println("" + orig.size() + " tests, " + fail + " fail  "
				+ fail2 + " fail2");
	}

	/*
	 * test2IntVosPdroid() runs rgb->hsl->rgb->hsl->rgb->hsl using the int hsl
	 * values from SSColor and reports the trend categories of each hsl
	 * component using the Trend enum.
	 */

	enum Trend {
		ASCEND2, ASCEND, MIXED, EQUAL, DESCEND, DESCEND2;

	}

	/*
	 * addTrend(a,b,c stats) -- look at the deltas between three successive
	 * conversions of one hsl component and reduce the trend to one of six
	 * descriptive findings. New findings are added to stats[] using enum
	 * Trend as indexes.
	 */
	static void addTrend(int a, int b, int c, int[] stats) {
		int ab = Integer.signum(a - b);
		int bc = Integer.signum(b - c);
		Trend tr = Trend.MIXED;
		// Each signum is -1..1, so ab+4*bc yields a distinct value per pair; the mixed pairs (-3
		// and 3) keep MIXED.
		switch (ab + 4 * bc) {
		case -5:
			tr = Trend.ASCEND2;
			break;
		case -4:
			tr = Trend.ASCEND;
			break;
		case -1:
			tr = Trend.ASCEND;
			break;
		case 0:
			tr = Trend.EQUAL;
			break;
		case 1:
			tr = Trend.DESCEND;
			break;
		case 4:
			tr = Trend.DESCEND;
			break;
		case 5:
			tr = Trend.DESCEND2;
			break;
		}
		// stats is indexed by Trend ordinal, so it needs one slot per value and reordering Trend
		// reorders the printed rows.
		stats[tr.ordinal()]++;
	}

	public static void test2IntVosPdroid() {
		System.out.println("test VosPdroid - rgb->hsl->rgb->hsl->rbg->hsl");
		System.out.println( "Count instances where result differs by one or two");
		int hueStats[] = new int[] { 0, 0, 0, 0, 0, 0 };
		int sStats[] = new int[] { 0, 0, 0, 0, 0, 0 };
		int lStats[] = new int[] { 0, 0, 0, 0, 0, 0 };

		for (SSColor klr : orig) {

			int rawhsl[] = klr.getHsl();
			String hsl = klr.toHSL();
			
			SSColor back = SSColor.from(hsl);

			int rawhsl2[] = back.getHsl();
			
			String hsl2 = back.toHSL();
			
			SSColor back2 = SSColor.from(hsl2);
			int rawhsl3[] = back2.getHsl();

			addTrend(rawhsl[0], rawhsl2[0], rawhsl3[0], hueStats);
			addTrend(rawhsl[1], rawhsl2[1], rawhsl3[1], sStats);
			addTrend(rawhsl[2], rawhsl2[2], rawhsl3[2], lStats);
	}
		System.out.println("       \t\tH\tS\tL");
		for (Trend tr : Trend.values())
			System.out.println(tr.name() + "   \t" + (hueStats[tr.ordinal()])
					+ "  \t" + sStats[tr.ordinal()] + "  \t"
					+ lStats[tr.ordinal()]

			);

	}
	
	static void test360() {
		float f = .02f;
		// 0.02*360 = 7.2, truncated to 7.
		int fi = (int) Math.min(359, f*360);
		float fif = fi/360f;
		int fifi = (int) Math.min(359, fif*360);
		float fifif = fifi/360f;
		System.out.println(""+f+"  "+fi+"  "+fif+"  "+fifi+"  "+fifif);
	}

	/**
	 * reads the color list, then runs the hsb test and the hsl trend test,
	 * printing their output.
	 */
	public static void runForOutput() {
		TestColorConversions.readCSV();
		TestColorConversions.testHSB();

		System.out.println();

		TestColorConversions.test2IntVosPdroid();

	}

	public static void main(String[] args) {
		TestColorConversions.runForOutput();

	}

}
