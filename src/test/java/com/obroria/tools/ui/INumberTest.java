package com.obroria.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class INumberTest {
	@Test
	void parseIncrRomanArabic() {
		INumber n = INumber.parseNumb("Arabic.\u0669\u0661\u0661\u0662\u06F3\u06F4");
		assertEquals("Arabic.", n.getPrefix());
		assertEquals(911234, n.getVal());
		n = INumber.parseNumb("\u0669\u0661");
		n.incr();
		assertEquals("\u0669\u0662", n.toString());
		n = INumber.parseNumb("Roman-mMDCCCLXXXiv");
		assertEquals("Roman-", n.getPrefix());
		assertEquals(2884, n.getVal());
		n = INumber.parseNumb("Part iv");
		n.incr();
		assertEquals("Part v", n.toString());
		assertEquals(-88, INumber.parseNumb("-88").getVal());
		n = INumber.parseNumb("A-0");
		assertEquals("A-", n.getPrefix());
		assertEquals(0, n.getVal());
		assertNull(INumber.parseNumb("no number"));
		assertEquals('u', INumber.parseNumb("IIX").getFormat());
		assertEquals(-999, PropertyPack.toInt("IIX", -999));
		assertEquals("\u0661\u0669", INumber.toArabic(19, '\u0661'));
		assertEquals("MCMXCIV", INumber.toRoman(1994));
	}
}
