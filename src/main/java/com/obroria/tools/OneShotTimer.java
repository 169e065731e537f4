package com.obroria.tools;

import javax.swing.Timer;

/**
 * Runs a payload once, on the event thread, a fixed delay after the last {@link #start()}.
 * Starting it again while it is running restarts the delay, so a burst of starts gives one run.
 */
public class OneShotTimer {
	private final Timer timer;

	private OneShotTimer(int ms, Runnable payload) {
		timer = new Timer(ms, e -> payload.run());
		timer.setRepeats(false);
	}

	/**
	 * A stopped timer that will run {@code payload} {@code ms} milliseconds after each start.
	 */
	public static OneShotTimer create(int ms, Runnable payload) {
		return new OneShotTimer(ms, payload);
	}

	/** Starts the delay, or restarts it when the timer is already running. */
	public void start() {
		timer.restart();
	}

	/** The delay in milliseconds from the last start to the run. */
	public int getDelay() {
		return timer.getInitialDelay();
	}

	/** True from a start until the payload has run. */
	public boolean isRunning() {
		return timer.isRunning();
	}
}
