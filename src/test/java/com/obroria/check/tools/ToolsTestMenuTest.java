/*
 * Starts the tools test menu with standard output sent to a buffer, and checks that the menu shows
 * ten buttons. It clicks the TestOneShot entry and polls the buffer for its timer lines. It then
 * opens the PixGrid demo, closes it, and checks that the menu is still displayable. The old output
 * stream is restored in finally.
 */
package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ToolsTestMenuTest {
	/**
	 * Walks the tree depth-first, parent before children; a component that is not a container
	 * yields only itself.
	 */
	static Stream<Component> all(Component c) {
		return c instanceof Container ? Stream.concat(Stream.of(c),
				Arrays.stream(((Container) c).getComponents()).flatMap(ToolsTestMenuTest::all)) : Stream.of(c);
	}

	/**
	 * Clicks the first button whose text equals name, on the event thread; get throws if none
	 * matches.
	 */
	static void click(Frame menu, String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> all(menu).filter(c -> c instanceof AbstractButton)
				.map(c -> (AbstractButton) c).filter(b -> b.getText().equals(name)).findFirst().get().doClick());
	}

	@Test
	void menuStartsItsDemos() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true));
		ToolsTestMenu.main(new String[0]);
		// An empty invokeAndWait returns only after the events queued by main have run, so the
		// menu frame exists before the search.
		SwingUtilities.invokeAndWait(() -> {});
		Frame menu = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ToolsTestMenu).findFirst().get();
		try {
			assertTrue(menu.isVisible());
			assertEquals(10, all(menu).filter(c -> c instanceof AbstractButton).count());

			click(menu, "com.obroria.check.tools.TestOneShot");
			// Polls at most 100 times at 100 ms, about ten seconds, until the fourth start has
			// been printed.
			for (int i = 0; i < 100 && !buf.toString().contains("nstarts=4"); i++)
				Thread.sleep(100);
			assertTrue(buf.toString().contains("Timer Fired : delta="), buf.toString());

			click(menu, "com.obroria.check.tools.geomaps.PixGridDemo");
			SwingUtilities.invokeAndWait(() -> {});
			Frame demo = Arrays.stream(Frame.getFrames()).filter(f -> "PixGrid Demo".equals(f.getTitle())).findFirst().get();
			SwingUtilities.invokeAndWait(demo::dispose);
			assertTrue(menu.isDisplayable(), "closing a demo's window leaves the menu");
		} finally {
			System.setOut(out);
			SwingUtilities.invokeAndWait(menu::dispose);
		}
	}
}
