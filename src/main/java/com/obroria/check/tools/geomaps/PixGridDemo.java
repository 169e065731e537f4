package com.obroria.check.tools.geomaps;

import com.obroria.tools.IOUtils;
import com.obroria.tools.Message;
import com.obroria.tools.debug.ObjectName;
import com.obroria.tools.geomaps.LatLong;
import com.obroria.tools.geomaps.PixGrid;
import com.obroria.tools.ui.blox.Blox;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Demo of computing a map to go between pixels and
 * latitude/longitudes.
 */
public class PixGridDemo extends Blox implements MouseMotionListener, MouseListener {

	PixGrid map;
	JLabel location;
	JLabel diagram;
	ArrayList<PixGrid.Datum> data = new ArrayList<>(100);

	public PixGridDemo() {
		super(BoxLayout.Y_AXIS);
	}

	public void init() {
		try {
			BufferedImage dgm = ImageIO.read(IOUtils.getInputStream(PixGridDemo.class,
					"resource:/com/obroria/check/tools/geomaps/treedgm3.gif"));

			diagram = new JLabel(new ImageIcon(dgm));

			// readData fills both lists, but only data feeds the map here.
			ArrayList<PixGrid.Datum> tests = new ArrayList<>();

			PixGrid.readData(getClass(), "resource:/com/obroria/check/tools/geomaps/treemap2.txt", data, tests);
			map = PixGrid.computeMap(data);
		} catch (IOException ex) {
			Message.fileException("startup", ex);
		}
		diagram.addMouseListener(this);
		diagram.addMouseMotionListener(this);
		location = new JLabel(" lbl ");
		add(diagram);
		add(location);
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		Message.show("Click: " + ObjectName.awtEvent(e));
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Returns true only when the two values are exactly equal, so a round trip must reproduce
	 * every double bit for bit. A NaN never equals itself and is always reported as a mismatch.
	 */
	boolean checkParm(String name, double orig, double copy, double eps) {
		if (orig == copy) {
			return true;
		}
		System.out.println(name + "  " + orig + " != " + copy);
		return false;
	}

	/**
	 * Serialize {@link #map} to a temporary file, read it
	 * back, and compare the recovered parameters with
	 * those of {@link #map}.
	 */
	void testSerialization() {
		PixGrid recovered;

		try {
			// Round-trips map through a fresh temp file, so the comparison checks only what
			// serialize writes and unserialize reads.
			File gridParams = File.createTempFile("pxg", ".ser");
			map.serialize(gridParams);
			recovered = PixGrid.unserialize(getClass(), gridParams.getAbsolutePath());
			gridParams.delete();
		} catch (IOException ex) {
			Message.fileException("test serialization", ex);
			return;
		}
		boolean ok = true;
		ok &= checkParm("x from ll p1", map.xGlatMul, recovered.xGlatMul, 1e-8);
		ok &= checkParm("x from ll p2", map.xGlongMul, recovered.xGlongMul, 1e-8);
		ok &= checkParm("x from ll p3", map.xGcon, recovered.xGcon, 1e-8);
		ok &= checkParm("y from ll p1", map.yGlatMul, recovered.yGlatMul, 1e-8);
		ok &= checkParm("y from ll p2", map.yGlongMul, recovered.yGlongMul, 1e-8);
		ok &= checkParm("y from ll p3", map.yGcon, recovered.yGcon, 1e-8);

		ok &= checkParm("lat from xy p1", map.latXMul, recovered.latXMul, 1e-19);
		ok &= checkParm("lat from xy p2", map.latYMul, recovered.latYMul, 1e-19);
		ok &= checkParm("lat from xy p3", map.latCon, recovered.latCon, 1e-19);
		ok &= checkParm("lng from xy p1", map.longXMul, recovered.longXMul, 1e-19);
		ok &= checkParm("lng from xy p2", map.longYMul, recovered.longYMul, 1e-19);
		ok &= checkParm("lng from xy p3", map.longCon, recovered.longCon, 1e-19);
		if (ok) {
			System.out.println("Recovered map == built map");
		}
	}

	String getName(int x, int y) {
		/*
		 * Need to organize data.  For now, linear search.
		 */
		int inx;

		// Skipping stops at the first entry with pX >= x-6, so data is expected in ascending pX
		// order. Otherwise a nearby entry later in the list is never reached.
		for (inx = 0; inx < data.size() && data.get(inx).pX < (x - 6); inx++) {
			;
		}
		PixGrid.Datum item;

		// The window of pX within x±6 covers the hit radius of 5 pixels (distSq < 25). The first
		// entry inside the radius wins, and "" is returned when none is.
		while (inx < data.size() && (item = data.get(inx)).pX < (x + 6)) {
			if (PixGrid.distSq(x, y, item.pX, item.pY) < 25.0) {
				return item.comment;
			}
			inx++;
		}
		return "";
	}

	void showCoords(MouseEvent e) {
		LatLong ll = map.latlong(e.getX(), e.getY());
		String name = getName(e.getX(), e.getY());
		location.setText("" + ll.latString() + " " + ll.longString() + " " + " " + name);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		showCoords(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		showCoords(e);
	}


	public static JFrame[] openWindows() {
		PixGridDemo demo = new PixGridDemo();
		// init must run first, since it builds map, which testSerialization reads, and adds the
		// labels before the window opens.
		demo.init();
		demo.testSerialization();
		demo.openWindow("PixGrid Demo");
		try {
			// Reads the same data again into local lists and builds a separate map, independent of
			// demo.map.
			processData("resource:/com/obroria/check/tools/geomaps/treemap2.txt", "testoutput/junk-treegridmap.ser");
		} catch (IOException ex) {
			PixGrid.fatal(ex);
		}
		// Now some test stuff.
		LatLong ll = new LatLong("38.6345697, -90.2802411");

		Message.show("For " + ll + " Google form is ");
		Message.show("" + ll.toGoogleMap());
		return new JFrame[]{Message.getMsgWindow(), demo.getFrame()};
	}

	/**
	 * Return a string (e.g. "E-05") representing the
	 * floor of the log<sub>10</sub>(x).  This is just
	 * a quick n'dirty estimator based on the IEEE floating
	 * point format.  The only value it can't do is 0.0!
	 * @param x argument to log<sub>10</sub>
	 * @return a string of the form "E#"
	 */
	public static String dec_exp(double x) {
		// The exponent is truncated toward zero. For x = 1e-5, getExponent is -17, and -17 *
		// 0.31579 = -5.37, giving "E-5". For 0.0, getExponent returns -1023, giving "E-323".
		return "E" + (int) (Math.getExponent(x) * 0.31579);
	}
	static void showDeltas(PixGrid map, ArrayList<PixGrid.Datum> cases) {
		Message.show("\nx   y    dx dy   dlat dlong");
		for (PixGrid.Datum dat : cases) {
			int x = (int) dat.col(PixGrid.Datum.Col.X);
			int y = (int) dat.col(PixGrid.Datum.Col.Y);
			double lat = dat.col(PixGrid.Datum.Col.LAT), longg = dat.col(PixGrid.Datum.Col.LONG);
			// Maps each datum both ways. dx and dy are pixel errors of the forward map, and dlat
			// and dlong are the reverse map's error shown only as a power of ten.
			Point xy = map.pixel(lat, longg);
			LatLong ll = map.latlong(x, y);
			Message.show("" + x + " " + y + ":  " + (x - xy.x) + "  " + (y - xy.y) + "    "
					+ dec_exp(lat - ll.lat) + "  " + dec_exp(longg - ll.lng));
		}
	}
	/**
	 * Read some data, compute its map, and print it and dump
	 * within-sample and tests.  You must provide the input
	 * data file and the output file to which the map is serialized.
	 * @param dataFileName URL for data
	 * @param mapFile pathname for the serialized map
	 * @throws IOException
	 */
	static void processData(String dataFileName, String mapFile) throws IOException {
		ArrayList<PixGrid.Datum> data = new ArrayList<>();
		ArrayList<PixGrid.Datum> tests = new ArrayList<>();

		PixGrid.readData(PixGridDemo.class, dataFileName, data, tests);
		PixGrid map = PixGrid.computeMap(data);
		Message.show("");
		Message.show("Computed parameters");
		Message.show(map.toString());
		map.serialize(mapFile);
		Message.show("");
		Message.show("Results are off by");
		showDeltas(map, data);
		if (!tests.isEmpty()) {
			Message.show("#tests");
			showDeltas(map, tests);
		}
	}
	public static void main(String[] args) {
		openWindows();
	}

}
