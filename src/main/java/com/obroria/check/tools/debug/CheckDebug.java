package com.obroria.check.tools.debug;

import com.obroria.tools.debug.DebugTools;
import com.obroria.tools.debug.ElapsedTime;
import com.obroria.tools.debug.ObjectName;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Check program of the debug package: prints what its tools show for a small panel, the names
 * ObjectName gives its components, a key event with its elapsed time and DebugTools' mouse log.
 */
public class CheckDebug {

	public static void runForOutput() {
		ElapsedTime et = new ElapsedTime();
		et.print("TEST DEBUG");
		JPanel panel = new JPanel();
		panel.add(new JButton("OK"));
		panel.add(new JLabel("ab"));
		panel.add(new JButton(new ImageIcon(
				new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "icon only")));
		// expected: the buttons named "OK" and "icon only", the label "ab"
		ObjectName.dumpTree(panel, "panel tree: ");

		et.printEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'A'));

		// three moves within the skip interval and a click: the log shows one move and the click
		DebugTools db = new DebugTools();
		DebugTools.MouseLoggingAdapter log = db.new MouseLoggingAdapter();
		long now = System.currentTimeMillis();
		for (int x = 10; x <= 30; x += 10)
			log.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, now, 0, x, 10, 0, false));
		log.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, now, 0, 30, 10, 1, false));

		db.traceSize(panel, "sizes: ");
		et.print("called from " + db.callers(true, 2));
	}

	public static void main(String[] args) {
		runForOutput();
	}

}
