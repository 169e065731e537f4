package com.obroria.tools.geomaps;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Structure for a latitude/longitude point read from description file.
 * To avoid clutter in places, keep the latitude and longitude in the
 * structure as doubles.  Provide methods to convert them to
 * strings and combined back to display string.  All of the real math
 * is done with just the doubles.
 *
 */
public class LatLong {
	
    public double lat, lng;
    public final static DecimalFormat fmtLL;
    static {
        // Always eight fraction digits, e.g. 45.5 gives "45.50000000"; the decimal separator
        // is always a point, whatever the default locale, as the parser and map links need.
        fmtLL = (DecimalFormat)NumberFormat.getInstance(Locale.ROOT);
        fmtLL.applyPattern("##0.00000000");
    }
    /**
     * Each number must contain a decimal point, so "45,-122" leaves both values NaN; any
     * non-numeric text may come before or between them.
     */
    static Pattern parseLL = 
            Pattern.compile("[^\\-+0-9]*([\\-+]?[0-9]+\\.[0-9]+)[^\\-+0-9]*([\\-+]?[0-9]+\\.[0-9]+)(\\z|[^0-9])");
    
    
    
    /**
     * Construct a LatLong from a string holding two decimal numbers,
     * such as "lat,long".
     * Rather than trying to strictly verify the format, just pick off the
     * pairs of double like patterns.  If none are found, both values
     * are NaN.
     * @param llin the string
     */
    public LatLong(String llin) {
	Matcher m = parseLL.matcher(llin);
	// lookingAt anchors only at the start, so text after the second number is ignored.
	if (! m.lookingAt()) {
	    lat = Double.NaN;
	    lng = Double.NaN;
	} else {
	    lat = Double.parseDouble(m.group(1));
	    lng = Double.parseDouble(m.group(2));
	}
    }
    
    
    public LatLong(String latSin, String longSin) {
	lat = Double.parseDouble(latSin);
	lng = Double.parseDouble(longSin);
    }
    
    public LatLong(double latin, double longin) {
	lat = latin;
	lng = longin;
    }
    
    /**
     * NaN fails every comparison, so a point that failed to parse is never valid.
     */
    public boolean valid() {
	return (-90.0 <= lat) && (lat <= +90.0) 
	&& (-180.0 <= lng) && (lng <= +180.0);
    }
    
    public String latString() {return fmtLL.format(lat); }
    public String longString() {return fmtLL.format(lng);}
    
    public double getLat() { return lat; }
    public double getLong() { return lng; }
    
    /**
     * Squared difference in raw degrees, not a ground distance; fit only for ranking nearness.
     */
    public double distSq(LatLong other) {
	double latDel = lat - other.lat;
	double longDel = lng - other.lng;
	
	return latDel * latDel + longDel * longDel;
    }
    
   
    
    public String toString() {
	return latString() + "," + longString();
    }
    public String toGoogleMap() {
	return "http://maps.google.com/?ll=" + toString() + "&t=h&z=17";
    }
}
