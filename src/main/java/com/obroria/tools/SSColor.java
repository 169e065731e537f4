package com.obroria.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/***
 * <p>
 * A subclass of java.awt.Color with added methods of assigning colors
 * via a string, so you can say
 * </p><pre>
 *   new SSColor("RoyalBlue")
 *   new SSColor("rgb(203,45,11)")
 *   new SSColor("hsb(0.15,0.478,1.0)")
 *   new SSColor("hsb(0.15,50%,87%)")
 *   new SSColor("rgba(0xff,0,255,0.4)")
 *   new SSColor("0xff0033*50%")</pre>
 */
public class SSColor extends Color {
    /** what an unrecognized spec gives; from(String) then returns this very instance */
    public static final SSColor DEFAULT_COLOR = new SSColor(0xff010101, true); // nearly black
    /** HashMap to translate names to colors
     */
    public static final HashMap<String,Integer> nameMap =  new HashMap<String,Integer>(1114);
    /** HashMap to translate colors to names
     */
    public static final HashMap<Integer, String> colorMap = new HashMap<Integer,String>(1114);
    /** Named colors by ARGB, one entry per name registered for that value.
     */
    protected static final Map<Integer, ArrayList<SSColor>> registered = new HashMap<Integer, ArrayList<SSColor>>();
    /** Number of names registered: all the entries in registered.
     */
    protected static int nNamedColors = 0;
    /** name under which register() files this color; null for unnamed colors */
    private String name;
    
    private static final long serialVersionUID = 1L;
    
	// initialize the color maps
	static {
		// read from resource colors.txt
		URL colorsURL = SSColor.class.getResource("colors.txt");
		// nameMap and colorMap are declared above this block so that they exist when it runs.
		if (colorsURL == null) {
			System.err.println("Unable to read colors.txt from classpath");
		} else {
			try (BufferedReader colors = new BufferedReader(
						new InputStreamReader(colorsURL.openStream()))) {
				String line;
				while ((line = colors.readLine()) != null) {
					// Each line is a name, a tab, then a color spec read by parseColor. Lines
					// without a tab are reported and skipped.
					int tabloc = line.indexOf('\t');
					if (tabloc < 0) {
						System.err.println("bad line in colors.txt: "+line);
						continue;
					}
					from(line.substring(tabloc + 1), line.substring(0, tabloc), "").register();
				}
			} catch (IOException ex) {
				System.err.println("Error reading resource colors.txt: " + ex);
			}
		}
	}
	
	/**
	 * One value: digits, hex letters, x, sign or point, with an optional trailing %, and blanks
	 * around it.
	 */
	static final String NUMBER_PAT = "\\s*([-.x+0-9a-fA-F]+%?)\\s*";
	static final Pattern RGB_PAT = Pattern.compile(
			"^([rR][gG][bB][aA]?|[hH][sS][BbLl][aA]?)\\s*\\(" +
			NUMBER_PAT + ",\\s*" +
			NUMBER_PAT + ",\\s*" +
			NUMBER_PAT + "(,\\s*"+
			NUMBER_PAT + ")?\\)"
			);

	public SSColor(int i) {
		// Color(int) ignores the top byte, so this color is always opaque.
		super(i);
	}
	
    public SSColor(int i, boolean hasAlpha) {
    	// Without alpha the top byte is forced to 0xFF, so 0x00336699 becomes the opaque
    	// 0xFF336699.
    	super(hasAlpha? i: i | 0xFF000000, true);
    }
    
    /** Create a new color given the first non-blank character in ss.  Will attempt to
     *  use a qualified string representing a color, and will use DEFAULT_COLOR if none
     *  is recognized.
     * @param ss the StringScanner from which text is taken to represent the color
     */
    public SSColor(StringScanner ss) {
    	// The alpha flag is set because parseColor's result carries its own alpha.
    	super(parseColor(ss), true);
	}

    /** convenience method to parse color from string
     *
     * @param s color specification string
     */
    public SSColor(String s) {
    	this(new StringScanner(s).start());
    }

    /** Same as new SSColor(s), but an unrecognized spec gives DEFAULT_COLOR itself. */
    public static SSColor from(String s) {
    	SSColor c = new SSColor(s);
    	return c.getRGB() == DEFAULT_COLOR.getRGB() ? DEFAULT_COLOR : c;
    }

    /** An opaque color from the low 24 bits of rgb. */
    public static SSColor from(int rgb) {
    	return new SSColor(rgb);
    }

    public static SSColor from(Color c) {
    	return new SSColor(c.getRGB(), true);
    }

    /** An opaque color from components 0 to 255. */
    public static SSColor from(int r, int g, int b) {
    	return from(new Color(r, g, b));
    }

    /** A named color from spec; register() files it under that name.
     * @param spec color specification, as for new SSColor(spec)
     * @param name the name
     * @param comment free text given with the name; not kept
     */
    public static SSColor from(String spec, String name, String comment) {
    	SSColor c = new SSColor(spec);
    	c.name = name;
    	return c;
    }

    /** Files this color under its name in nameMap, colorMap and registered. */
    public void register() {
    	int argb = getRGB();
    	nameMap.put(name.toLowerCase(), argb);
    	colorMap.put(argb, name.toLowerCase());
    	registered.computeIfAbsent(argb, k -> new ArrayList<SSColor>()).add(this);
    	nNamedColors++;
    }

    /** Undoes register(); colorMap falls back to the latest name still registered. */
    public void unregister() {
    	int argb = getRGB();
    	ArrayList<SSColor> regs = registered.get(argb);
    	if (regs == null || !regs.removeIf(c -> c == this)) {
    		return;
    	}
    	nNamedColors--;
    	nameMap.remove(name.toLowerCase(), argb);
    	if (regs.isEmpty()) {
    		registered.remove(argb);
    		colorMap.remove(argb);
    	} else {
    		colorMap.put(argb, regs.get(regs.size() - 1).name.toLowerCase());
    	}
    }

    /** The registered colors with this ARGB value; empty if none. */
    public static ArrayList<SSColor> colorRegistrees(int argb) {
    	return new ArrayList<SSColor>(registered.getOrDefault(argb, new ArrayList<SSColor>()));
    }
    
    static int procParam(String param) {
    	return procParam(param, false);
    }

    /** Digest a number.  Integral numbers are used unchanged; other numbers
     *  are scaled from 0.0-1.0 to 0-255.  A trailing % scales from 0-100 to 0-255.
     *  
     * @param param string containing the number
     * @param intIsPercent an integral number without % is a percentage too
     * @return integer number 0 to 255 to be packed in color
     */
    static int procParam(String param, boolean intIsPercent) {
    	// divide up and scrub number param
		StringScanner ss = new StringScanner(param);
		SSNumber ssn =  SSNumber.parseNumber(ss);
        char c = ss.nextChar();
        int p; // color field setting
		// Integral values are used as they are, while fractional ones scale from 1.0, rounded. So
		// "1" gives 1 but "1.0" gives 255, "0.4" gives 102, and "50%" gives 128.
		if (ssn.isIntegral()) {
			p = ssn.intValue();
			if (c == '%' || intIsPercent) {
				p = (int) Math.round(p * 255.0/100);
			}
		} else {
			double d = ssn.doubleValue();
			if (c == '%') {
				p = (int) Math.round(d * 255.0/100);
			} else {
				p = (int) Math.round(d * 255.0);
			}
		}
		// Out-of-range values wrap rather than clamp: 256 gives 0 and -1 gives 255.
		return p & 0xff;
    }
    
    /** An integral or % value as a percentage, another as it is: "51", "51%" and ".51" give .51. */
    static float fraction(String param) {
    	SSNumber ssn = SSNumber.parseNumber(new StringScanner(param));
    	return (float) (ssn.isIntegral() || param.endsWith("%") ? ssn.doubleValue() / 100 : ssn.doubleValue());
    }

    /**
     * Group 1 is the function name and groups 2-4 are the three values. Group 5 is the optional
     * comma plus fourth value, and group 6 is that value alone. Alpha stays opaque when it is
     * absent. Integral alpha, and integral hsb/hsl s, b and l, are percentages.
     */
    static int processFunc(Matcher m) {
		String fn = m.group(1).toLowerCase();
		boolean isRgb = fn.startsWith("rgb");
		int pa = 255;
		int pr = procParam(m.group(2));
		int pg = procParam(m.group(3), !isRgb);
		int pb = procParam(m.group(4), !isRgb);
		String aS = m.group(6);
		if (aS != null && aS.length() > 0) {
			pa = procParam(aS, true);
		}
		if (isRgb) {
			return (pa << 24) | (pr << 16) | (pg << 8) | pb;
		} else {
			// The hue is in degrees, so a whole number is taken as it stands: procParam would wrap
			// 300 to 44.
			SSNumber h = SSNumber.parseNumber(new StringScanner(m.group(2)));
			float hue = (h.isIntegral() && !m.group(2).endsWith("%") ? h.intValue() : pr) / 360f;
			float sat = pg / 255f;
			float bri = pb / 255f;
			if (fn.charAt(2) == 'l') {
				// hsl: hue in degrees (up to 359), s and l read unrounded and turned into hsb's s and b
				hue = h.floatValue() / 360f;
				float light = fraction(m.group(4));
				bri = light + fraction(m.group(3)) * Math.min(light, 1 - light);
				sat = bri == 0 ? 0 : 2 * (1 - light / bri);
			}
			// parameters are hsv
			int rgb = Color.HSBtoRGB(hue, sat, bri);
			// Only the RGB bits of HSBtoRGB's result are kept, and pa replaces its alpha.
			return (pa << 24) | (rgb & 0xffffff);
		}
		
    }
    
    /** Decode the contents of the string into an ARGB ("packed int") color.
     *  The string may be any one of the following
     *  
     *  -- one of our stored color names (case insensitive), as read from colors.txt
     *     
     *  -- the function syntax rgb(205,0,255,0.9) gives values for 
     *     red, green, blue, and optionally alpha (0=transparent,
     *     255 or 1.0=opaque)
     *     
     *  -- the function syntax hsb(195,0.5,0.7,0.9) sets h, s and b as in Java.AWT.Color,
     *     and optionally alpha
     *     
     *  -- the function syntax hsl(195,50%,70%), as toHSL() writes it
     *     
     *  -- #hhh or #hhhh format, each hex digit doubled for R,G,B
     *  
     *  -- #hhhhhh format giving R,G,B
     *  
     *  -- a number, whose low 24 bits give R,G,B; the color is opaque
     *     
     *  Any of these may be followed by an alpha in format *pp% or *.pp, for
     *  example rgb(200,100,0)*40%.
     *  
     * @param ss StringScanner source pointing at the color
     *           source string.
     * @return Java units ARGB of the implied color, or default color if nothing found
     */
	public static int parseColor(StringScanner ss) {
		int val;
		switch(ss.blanks().finish().charAtStart()) {
		case '#':
			val = (int) ss.next().finish().spanHex();
			// The result depends on the length of the scanned hex span; any length outside 1 to 8
			// yields DEFAULT_COLOR.
			switch(ss.length()) {
			// short format xxx is expanded to xxxxxx
			case 1: case 2: case 3: case 4:
				// Each digit moves to its own byte and is then doubled: #678 gives 0x060708, then
				// 0x667788, opaque. Only the low three digits are kept, so #4678 gives the same
				// color as #678.
				val = ((val & 0xf00) << 8) | ((val&0xf0) << 4) | (val & 0xf);
				val |= val << 4;
				val |= 0xff000000;
				break;
			case 5: case 6: case 7: case 8:
				// Longer forms are taken as they stand except for the top byte, which is forced
				// opaque: #80FF0000 gives 0xFFFF0000.
				val |= 0xff000000;
				break;
			default:
				return DEFAULT_COLOR.getRGB();
			}
			break;
		case '0': case '1': case '2': case '3': case '4':
		case '5': case '6': case '7': case '8': case '9': case '.':
			val = SSNumber.parseNumber(ss).intValue();
			// clip the alpha off!
			val &= 0xffffff;
			val |= 0xFF000000;
			break;
		case 'r': case 'R': case 'h': case 'H':
			// A leading r or h may also begin a color name. When the function pattern fails,
			// control falls through to the name lookup.
			if (!ss.findPattern(RGB_PAT).isEmpty()) {
				val = processFunc(ss.getMatcher());
				break;
			}
			// not a function; fall through to named color
		default:
			// assume named color, with name chopped into single unblanked string
			if (ss.nextId().isEmpty()) {
				return DEFAULT_COLOR.getRGB();
			}
			String name = ss.toString().toLowerCase();
			// Names are matched lowercased, the way the loader stores them.
			Integer ival = nameMap.get(name);
			if (ival == null) {
				return DEFAULT_COLOR.getRGB();
			}
			val = ival;
		}
		// check for star alpha
		if (ss.nextChar() == '*') {
			ss.next().finish();
			int alpha = procParam(ss.allNext().toString());
			val = (alpha << 24) | (val & 0xffffff);
		}
		return val;
	}

	private static String hex2(int i) {
		// Masked to one byte, so the result is always two uppercase digits: 171 gives "AB".
		i &= 0xff;
		return hexCh[i>>4] + hexCh[i & 0xf];
	}
	
	// hex digit characters, indexed by digit value
	private static final String[] hexCh =
		{"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
	/** return 6 digit hex RGB string
	 * @return the hex RGB value of the color, as uppercase rrggbb string
	 */
	public String toHex() {
		return hex2(this.getRed())+hex2(this.getGreen())+hex2(this.getBlue());
	}

	/** return 8 digit hex ARGB string
	 * @return the hex ARGB value of the color, as uppercase aarrggbb string
	 */
	public String toAHex() {
		int alpha = this.getAlpha();
		return hex2(alpha) + toHex();
	}
	
	int whiteLevel() {
		// A weighted brightness using 30/59/11 percent of red, green and blue. Pure green
		// (0,255,0) gives 150.
		return (30*this.getRed() + 59*this.getGreen() + 11*this.getBlue())/100;
	}
	
	/** mapping from six-digit uppercase hex RGB strings to CSS color names.
	 */
	public static final HashMap<String,String> cssColors = new HashMap<String,String>();
	static {
		// initialize the colors
		cssColors.put("800000","maroon");
		cssColors.put("FF0000","red");
		cssColors.put("FFA500","orange");
		cssColors.put("FFFF00","yellow");
		cssColors.put("808000","olive");
		cssColors.put("800080","purple");
		cssColors.put("FF00FF","fuchsia");
		cssColors.put("FFFFFF","white");
		cssColors.put("00FF00","lime");
		cssColors.put("008000","green");
		cssColors.put("000080","navy");
		cssColors.put("0000FF","blue");
		cssColors.put("00FFFF","aqua");
		cssColors.put("008080","teal");
		cssColors.put("000000","black");
		cssColors.put("C0C0C0","silver");
		cssColors.put("808080","gray");
	}
	
	/** Return a short string naming the color, from cssColors, or a hex description if no
	 *  name known.
	 * @return CSS name for the color, or #HHHHHH type specification
	 */
	public String toCSS() {
		String hex = toHex();
		// Only RGB is looked up, so alpha has no effect on the name.
		String name = cssColors.get(hex);
		if (name != null) {
			return name;
		}
		return "#"+hex;
	}
	
	/** return a name for the color, if we have stored one in our list, or a hex 
	 *  value if not.
	 * @return a standard name for the color's RGB value, or 0xHHHHHH if we have no
	 *         name for this value.
	 */
	public String toString() {
		String nm = colorMap.get(getRGB() | 0xff000000);
		return (nm == null)? "0x"+toHex() : nm;
	}
	
	
	/** hue 0..359, saturation and lightness 0..100, as CSS hsl() has them
	 * @return {h, s, l}
	 */
	public int[] getHsl() {
		int r = getRed();
		int g = getGreen();
		int b = getBlue();
		int max = Math.max(r, Math.max(g, b));
		int min = Math.min(r, Math.min(g, b));
		int d = max - min;
		int sum = max + min;
		double h = 0;
		if (d != 0) {
			h = max == r ? (g - b) / (double) d + 6 : max == g ? (b - r) / (double) d + 2 : (r - g) / (double) d + 4;
		}
		double s = d == 0 ? 0 : (double) d / (sum > 255 ? 510 - sum : sum);
		return new int[] {(int) Math.round(h * 60) % 360, (int) Math.round(s * 100), (int) Math.round(sum / 5.1)};
	}

	/** CSS hsl() form of the color, without its alpha; from() reads it back.
	 * @return hsl(h,s%,l%)
	 */
	public String toHSL() {
		int[] hsl = getHsl();
		return "hsl(" + hsl[0] + "," + hsl[1] + "%," + hsl[2] + "%)";
	}

	/**
	 * A popup of the CSS colour names, each with its swatch, for a text field; the field's
	 * popup trigger (a right click) opens it. Choosing a name puts it in the field and calls
	 * the listener, and so does Enter in the field.
	 */
	public static class PopupForTextField extends JPopupMenu {
		private static final long serialVersionUID = 1L;

		public static PopupForTextField create(JTextField field, ActionListener al) {
			PopupForTextField popup = new PopupForTextField();
			TreeMap<String,String> byName = new TreeMap<>();
			cssColors.forEach((hex, name) -> byName.put(name, hex));
			byName.forEach((name, hex) -> {
				JMenuItem item = new JMenuItem(name, swatch(new Color(Integer.parseInt(hex, 16))));
				item.addActionListener(e -> {
					field.setText(name);
					al.actionPerformed(e);
				});
				popup.add(item);
			});
			field.setComponentPopupMenu(popup);
			field.addActionListener(al);
			return popup;
		}

		static Icon swatch(Color c) {
			return new Icon() {
				public void paintIcon(Component comp, Graphics g, int x, int y) {
					g.setColor(c);
					g.fillRect(x, y, 12, 12);
					g.setColor(Color.GRAY);
					g.drawRect(x, y, 11, 11);
				}
				public int getIconWidth() { return 12; }
				public int getIconHeight() { return 12; }
			};
		}
	}

	static PrintWriter html = null;
	static String[] htmlHead = {
		"<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN'>",
		"<html><head><style type='text/css'>",
		".sample { width: 150pt; }",
		".text {text-align:center; color:#FF6700;opacity:1.0; font-weight: bold; ",
		"             filter:alpha(opacity=100.0); font-size:125%;",
		"}",
		"</style></head><body style='background-repeat:repeat;",
		"background-image: url(http://images.example/images/twomugs-small.gif)'>"
	};
	
	static void testColor(String spec) {
		SSColor tc = new SSColor(spec);
		int alpha = tc.getAlpha();
		System.out.println(spec+" =>  a "+alpha+" r "+tc.getRed()+
				" g "+tc.getGreen()+" b "+tc.getBlue());
		String css = tc.toCSS();

		html.println("<div class='sample'  style=' background-color: "+css+ 
				"; opacity:"+alpha/255.0+";filter:alpha(opacity="+
				(int)(alpha/255.0*100) + "); ' ><div class='text' style=' filter:alpha(opacity=100);  opacity:1.0; ' >"
				+spec+"<br/>"+
				(alpha == 255? css: tc.toAHex())+"</div></div>");
	}

	public static void main(String[] args) throws IOException {
		// Shows the ARGB byte order: a 1, r 2, g 3, b 4.
		Color color = new Color(0x01020304, true);
		System.out.println("0x01020304 is color " + " r " + color.getRed() + " g " + color.getGreen()
			+ " b " + color.getBlue() + " a "+color.getAlpha());
		html = new PrintWriter(new FileWriter("colorTestOut.htm"));
		for (String s: htmlHead) {
			html.println(s);
		}
		
		testColor("0x008000");
		
		testColor("  StanfordCardinal;");
		
		testColor("  rgb( 153, 51, 51)*.2");
		testColor("  rgb( 153, 51, 51)*.4");
		testColor("  rgb( 153, 51, 51)*.6");
		testColor("  rgb( 153, 51, 51)*.8");
		testColor("black*.5");
		
		testColor("  0xCC0000DD");
		testColor("  hsba( 216, 51, 51, 200)");
		testColor("  rgb( 153, 51, 51)");
		testColor(" #678 ,");
		testColor("#4678");
		testColor("  rgb( 153, 51, 51, 100)");
		testColor("  hsb( 216, 51, 51)");
		
		testColor("RazzleDazzleRose*80%");
		html.println("</body></html>");
		html.close();
		
	}

}
