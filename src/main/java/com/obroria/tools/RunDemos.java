package com.obroria.tools;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A menu window with one entry per demo, named by class name. A demo class is loaded only when
 * its entry is chosen, so a name with no class behind it just says so. A demo starts through its
 * static {@code openWindows()} on the event thread, else its static {@code runForOutput()} on a
 * thread of its own, else its {@code main(String[])} on a thread of its own. Closing a demo's
 * window disposes it; closing the menu ends the program.
 */
public class RunDemos extends JFrame {
	private final JPanel entries = new JPanel(new GridLayout(0, 1, 0, 4));
	private final JLabel status = new JLabel(" ");

	public RunDemos() {
		super("Demos");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		entries.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		status.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
		add(entries, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}

	/** Adds an entry, below the earlier ones, that starts the named demo class. */
	public void addDemo(String className) {
		JButton entry = new JButton(className);
		entry.addActionListener(e -> runDemo(className));
		entries.add(entry);
	}

	/** Shows the menu (from the event thread). */
	public void showMenu() {
		SwingUtilities.invokeLater(() -> {
			pack();
			setLocationByPlatform(true);
			setVisible(true);
		});
	}

	/** Loads the named class now and starts it; runs on the event thread. */
	void runDemo(String className) {
		Class<?> demo;
		try {
			demo = Class.forName(className);
		} catch (ClassNotFoundException | LinkageError ex) {
			status.setText(className + " is not available yet");
			return;
		}
		status.setText("Started " + className);
		Method windows = staticMethod(demo, "openWindows");
		if (windows != null) {
			Object frames = call(windows, className);
			if (frames instanceof JFrame[])
				for (JFrame f : (JFrame[]) frames)
					if (f != null)
						f.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			return;
		}
		Method run = staticMethod(demo, "runForOutput");
		Method start = run != null ? run : staticMethod(demo, "main", String[].class);
		if (start == null) {
			status.setText(className + " has no openWindows, runForOutput or main");
			return;
		}
		Object[] args = start == run ? new Object[0] : new Object[] {new String[0]};
		new Thread(() -> call(start, className, args), demo.getSimpleName()).start();
	}

	private static Method staticMethod(Class<?> c, String name, Class<?>... params) {
		try {
			Method m = c.getMethod(name, params);
			return Modifier.isStatic(m.getModifiers()) ? m : null;
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}

	private Object call(Method m, String className, Object... args) {
		try {
			return m.invoke(null, args);
		} catch (InvocationTargetException | IllegalAccessException ex) {
			Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
			cause.printStackTrace();
			SwingUtilities.invokeLater(() -> status.setText(className + " failed: " + cause));
			return null;
		}
	}
}
