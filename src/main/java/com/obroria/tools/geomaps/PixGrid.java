package com.obroria.tools.geomaps;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.logging.Logger;

import com.obroria.tools.IOUtils;

/**
* Linear correspondence between stitched aerial photo and lat/long.
* Records the coefficients of the linear transforms in both directions.
*<P>
* The first two input lines give a 2x3 {a,b,c/d,e,f} interpreted as
*  x = a * latitude + b * longitude + c
*  y = d * latitude + e * longitude + f
* Here I pulled out the constant part and added some suggestive names
* to the resulting coefficients.
*<P>
* The last two input lines give the reverse transform in the same way:
*  latitude  = a * x + b * y + c
*  longitude = d * x + e * y + f
*/
public class PixGrid {
    static Logger log = Logger.getLogger(PixGrid.class.getName());

	
    /**
     * Constructor leaving all coefficients zero.
     */
    public PixGrid() {
    
    }
    /**
     * Constructor reading the coefficients from a reader.
     * 
     * @param brdr reader positioned at the four coefficient lines
     */
    public PixGrid(BufferedReader brdr) throws IOException {
    
    	    // The caller keeps the reader and the duty to close it.
    	    readFields(brdr);
    	
    }
	
    /**
     * Create a PixGrid from a configuration file.
     * @param filename
     * @throws IOException when the file cannot be read; a malformed or short line throws a
     *     runtime exception
     */
    public PixGrid(String filename) throws IOException {
    	BufferedReader brdr = null;
    	try {
    		brdr = new BufferedReader(new FileReader(filename));
    		readFields(brdr);
    	} catch (Exception ex) {
    		log.severe("failed reading " + filename + ":  " + ex.getMessage());
    		throw ex;
    	} finally {
    		if (brdr != null) {
    			try { brdr.close(); }
    			catch (IOException ex) {
    				log.severe("failed closing " + filename + ":  " + ex.getMessage());
    			}
    		}
    	}
    }
	

	/**
	 * Read four lines of three whitespace-separated coefficients each.
	 */
	protected void readFields(BufferedReader brdr) throws IOException {
        // Line order is fixed: x, y, latitude, longitude rows. The split caps at three fields, so
        // extra tokens stay in the third and fail parsing; fewer than three fields, or end of
        // input, throws.
        String fields[] = brdr.readLine().trim().split("\\s+", 3);
        xGlatMul = Double.parseDouble(fields[0]);
        xGlongMul = Double.parseDouble(fields[1]);
        xGcon = Double.parseDouble(fields[2]);
        
    	    fields = brdr.readLine().trim().split("\\s+", 3);
    	    yGlatMul = Double.parseDouble(fields[0]);
    	    yGlongMul = Double.parseDouble(fields[1]);
    	    yGcon = Double.parseDouble(fields[2]);
    	    
    	    fields = brdr.readLine().trim().split("\\s+", 3);
    	    latXMul = Double.parseDouble(fields[0]);
    	    latYMul = Double.parseDouble(fields[1]);
    	    latCon = Double.parseDouble(fields[2]);

    	    fields = brdr.readLine().trim().split("\\s+", 3);
    	    longXMul = Double.parseDouble(fields[0]);
    	    longYMul = Double.parseDouble(fields[1]);
    	    longCon = Double.parseDouble(fields[2]);
    	    
    }
    
    
    public double xGlatMul, xGlongMul, xGcon;
    public double yGlatMul, yGlongMul, yGcon;
    
    public double latXMul, latYMul, latCon;
    public double longXMul, longYMul, longCon;
	
	/**
	 * Return the pixel coordinates for a given geographic point.
	 *
	 * @param gpsLat  gps latitude in decimal degrees.  The computation is
	 *   just a linear transform.  Out of range inputs are also
	 *   extrapolated (sorry).
	 *   
	 * @param gpsLong gps longitude in degrees east, *negative* longitude
	 *   is west of prime meridian.
	 *   
	 * @return pixel coordinates, truncated to int
	 */
	public Point pixel(double gpsLat, double gpsLong) {
		
		// The int cast truncates toward zero, so -0.7 and 0.7 both give 0; a pixel taken through
		// gps and back can shift by one.
		return new Point(
			(int)(xGlatMul * gpsLat + xGlongMul * gpsLong  + xGcon),
			(int)(yGlatMul * gpsLat + yGlongMul * gpsLong + yGcon));
	}
	
	public Point pixel(LatLong ll) {
    	return pixel(ll.lat, ll.lng);
    }
	
	
	/**
	 * Given a point in the image pixels, reverse the linear
	 * transform to get the GPS coordinates.
	 * @param x pixel column
	 * @param y pixel row
	 * @return the corresponding latitude/longitude
	 */
	public LatLong gps(int x, int y) {
		// Uses the separately read reverse rows, not an inversion of the forward ones, so round
		// trips agree only as far as the file does.
		return new LatLong(
				latXMul * x + latYMul * y + latCon,
				longXMul * x + longYMul * y + longCon);
	}
	
	public LatLong gps(Point p) {
    	return gps(p.x, p.y);
    }

	/** Same as {@link #gps(int, int)}. */
	public LatLong latlong(int x, int y) {
		return gps(x, y);
	}

	/**
	 * One surveyed point: its pixel position, its latitude/longitude and a name.
	 */
	public static class Datum {
		public enum Col {X, Y, LAT, LONG}

		public int pX, pY;
		public double lat, lng;
		public String comment;

		/** The value in the given column. */
		public double col(Col c) {
			switch (c) {
				case X: return pX;
				case Y: return pY;
				case LAT: return lat;
				default: return lng;
			}
		}
	}

	/**
	 * Read data points: one per line, "x y latitude longitude name", whitespace separated,
	 * the name being the rest of the line. Points go into data until a line "#tests", then
	 * into tests. Blank lines and other lines starting with "#" are skipped.
	 *
	 * @param cls class for "resource:" locators
	 * @param locator where the data is (see IOUtils.getInputStream)
	 */
	public static void readData(Class<?> cls, String locator, ArrayList<Datum> data,
			ArrayList<Datum> tests) throws IOException {
		ArrayList<Datum> into = data;
		try (BufferedReader brdr = new BufferedReader(open(cls, locator))) {
			String line;
			while ((line = brdr.readLine()) != null) {
				line = line.trim();
				if (line.equals("#tests")) {
					into = tests;
				} else if (!line.isEmpty() && !line.startsWith("#")) {
					String fields[] = line.split("\\s+", 5);
					Datum d = new Datum();
					d.pX = Integer.parseInt(fields[0]);
					d.pY = Integer.parseInt(fields[1]);
					d.lat = Double.parseDouble(fields[2]);
					d.lng = Double.parseDouble(fields[3]);
					d.comment = (fields.length > 4) ? fields[4] : "";
					into.add(d);
				}
			}
		}
	}

	static Reader open(Class<?> cls, String locator) throws FileNotFoundException {
		Reader rdr = IOUtils.getReader(locator, cls, null);
		if (rdr == null)
			throw new FileNotFoundException(locator);
		return rdr;
	}

	/**
	 * Least-squares fit of the four linear maps (pixel from lat/long and back) to the data.
	 */
	public static PixGrid computeMap(ArrayList<Datum> data) {
		PixGrid g = new PixGrid();
		double[] c = fit(data, Datum.Col.LAT, Datum.Col.LONG, Datum.Col.X);
		g.xGlatMul = c[0]; g.xGlongMul = c[1]; g.xGcon = c[2];
		c = fit(data, Datum.Col.LAT, Datum.Col.LONG, Datum.Col.Y);
		g.yGlatMul = c[0]; g.yGlongMul = c[1]; g.yGcon = c[2];
		c = fit(data, Datum.Col.X, Datum.Col.Y, Datum.Col.LAT);
		g.latXMul = c[0]; g.latYMul = c[1]; g.latCon = c[2];
		c = fit(data, Datum.Col.X, Datum.Col.Y, Datum.Col.LONG);
		g.longXMul = c[0]; g.longYMul = c[1]; g.longCon = c[2];
		return g;
	}

	/**
	 * Fit t = a * u + b * v + c; returns {a, b, c}. Works on values less their means, since
	 * latitudes and longitudes vary little against their size.
	 */
	static double[] fit(ArrayList<Datum> data, Datum.Col u, Datum.Col v, Datum.Col t) {
		int n = data.size();
		double mu = 0, mv = 0, mt = 0;
		for (Datum d : data) {
			mu += d.col(u); mv += d.col(v); mt += d.col(t);
		}
		mu /= n; mv /= n; mt /= n;
		double suu = 0, suv = 0, svv = 0, sut = 0, svt = 0;
		for (Datum d : data) {
			double du = d.col(u) - mu, dv = d.col(v) - mv, dt = d.col(t) - mt;
			suu += du * du; suv += du * dv; svv += dv * dv;
			sut += du * dt; svt += dv * dt;
		}
		double det = suu * svv - suv * suv;
		double a = (svv * sut - suv * svt) / det;
		double b = (suu * svt - suv * sut) / det;
		return new double[] {a, b, mt - a * mu - b * mv};
	}

	/** Squared distance between two pixels. */
	public static double distSq(int x0, int y0, int x1, int y1) {
		double dx = x1 - x0, dy = y1 - y0;
		return dx * dx + dy * dy;
	}

	/** Report an I/O failure and end the program. */
	public static void fatal(IOException ex) {
		log.severe("fatal: " + ex);
		System.exit(1);
	}

	/** Write the coefficients as {@link #toString()} gives them. */
	public void serialize(File f) throws IOException {
		try (Writer w = new FileWriter(f)) {
			w.write(toString());
		}
	}

	public void serialize(String filename) throws IOException {
		serialize(new File(filename));
	}

	/** Read back what {@link #serialize(File)} wrote. */
	public static PixGrid unserialize(Class<?> cls, String locator) throws IOException {
		try (BufferedReader brdr = new BufferedReader(open(cls, locator))) {
			return new PixGrid(brdr);
		}
	}

	/**
	 * Provide the coefficients as four rows of three.
	 */
	public String toString() {
		// Same row order and whitespace separation that readFields expects.
		return "" + xGlatMul + "\t" + xGlongMul  + "\t" + xGcon + "\n"
			+ yGlatMul + "\t" + yGlongMul  + "\t" + yGcon + "\n"
			+ latXMul + "\t" + latYMul  + "\t" + latCon + "\n"
			+ longXMul + "\t" + longYMul  + "\t" + longCon + "\n";
	}
	
	/**
	 * Keeps the sign of the input, so results lie strictly between -2π and 2π; -7 gives about
	 * -0.717.
	 */
	static public double piedAngle(double angle) {
		if ( angle < 0)
			return -(-angle % (2 * Math.PI));
		else
			return angle % (2 * Math.PI);
	}
	
	/**
	 * Result is always 0..359, truncated before wrapping: -π/2 gives 360 - 90 = 270, and -2π gives
	 * 0 through the outer modulo.
	 */
	public static int intDeg(double rad) {
		if ( rad < 0)
			return (360 - ((int)(-rad * (180 / Math.PI)) % 360)) % 360;
		else
			return (int)(rad * (180 / Math.PI)) % 360;
	}
	
	void testPoint(int x, int y) {
		System.out.println("   point (" + x + "," + y + ")");
		LatLong ll = gps(x, y);
		System.out.println("       => " + ll.latString() + "/" + ll.longString());
		Point reverse = pixel(ll);
		// Flags with *** any point that does not map back to itself.
		System.out.println("       & reverse to (" + reverse.x + "," + reverse.y + ")"
				+ ((reverse.x == x && reverse.y == y) ? "" : "   ***"));
	}
	
	static void test(String filename) throws IOException {
		PixGrid grid;
		try (BufferedReader brdr = 
				new BufferedReader(new FileReader(filename))) {
			grid = new PixGrid(brdr);
		}
		System.out.println("File: " + filename);
		System.out.println(grid.toString());
		grid.testPoint(0,0);
		grid.testPoint(0,1);
		grid.testPoint(1,0);
		grid.testPoint(1,1);
		grid.testPoint(100,100);
		grid.testPoint(30,50);
		grid.testPoint(-10,-10);
		
	}
	
    public static void main(String[] args) {
    	try {
    		test("c:/someuser/java/Photos/configuration/treegrid.txt");
    	} catch (IOException ex) {
    		log.severe("test failed " + ex);
    	}
    }
}
