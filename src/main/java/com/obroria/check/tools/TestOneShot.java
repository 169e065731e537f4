package com.obroria.check.tools;

import com.obroria.tools.OneShotTimer;
import com.obroria.tools.debug.ElapsedTime;

import javax.swing.SwingUtilities;

/**
 * Exercises OneShotTimer: starts the timer one or more times, possibly while
 * it is already running, and checks that it fires once at the expected time
 * after the last start.
 */
public class TestOneShot {
	/**
	 * Timer delay in milliseconds.
	 */
	static final int DELAY = 400;
	static ElapsedTime tt = new ElapsedTime();
	static int nstarts = 0;
	static long eta = 0;
	static int expectedStarts;

	static void startTest(String msg, int delay, int starts) {
		expectedStarts = starts;
		nstarts = 0;
		// eta is the expected firing time after the last start; for "try overlapping", starts at 0
		// and 300 fire at 300+400 = 700.
		eta = tt.elapsed() + delay;
		tt.print("Begin test \"" + msg + "\" -- expect finish at "
				+ tt.toSecs(eta));

	}

	static void doAStart() {
		tt.print("   start timer for delay of " + doer.getDelay() + " msec");
		nstarts++;
		doer.start();
	}

	static void done() {
		long t = tt.elapsed();
		long delta = Math.abs(t - eta);
		tt.print("Timer Fired : delta=" + delta + (delta < 30 ? " OK" : "")
				+ "  nstarts=" + nstarts
				+ (nstarts == expectedStarts ? " OK" : ""));
		if (delta > 30)
			tt.print("        *** FAIL *** - timer delta exceeded 30");
		if (nstarts != expectedStarts)
			tt.print("        *** FAIL *** - expected nstarts = "
					+ expectedStarts);
	}

	/**
	 * done() checks the firing against eta within 30 ms.
	 */
	static OneShotTimer doer = OneShotTimer.create(DELAY, () -> done());

	public static void runForOutput() {
		try {
			SwingUtilities.invokeLater(() -> tt.print("EDT is running"));
			// Gives the event thread 200 ms to start before any timing begins.
			Thread.sleep(200);

			startTest("try one wait", DELAY, 1);
			doAStart();
			Thread.sleep(DELAY + DELAY / 2);
			startTest("try overlapping", DELAY + DELAY * 3 / 4, 2);
			doAStart();
			Thread.sleep(DELAY - 100);
			doAStart();
			Thread.sleep(600);

			// next test is racey: it tries to observe the timer while it is
			// off, before it has been restarted
			startTest("try three overlapping", DELAY + DELAY / 2, 3);
			tt.print(doer.isRunning() ? "is running - *** FAIL ***" : "is not running - OK");
			doAStart();
			tt.print(doer.isRunning() ? "is running - OK" : "is not running - *** FAIL ***");
			Thread.sleep(100);
			doAStart();
			Thread.sleep(100);
			doAStart();
			Thread.sleep(600);
			
			// Starts at 0, 100, 100 and 200 should fire at 600; the method returns without waiting
			// for it.
			startTest("try halthook", 600, 4);
			doAStart();
			Thread.sleep(100);
			doAStart();
			doAStart();
			Thread.sleep(100);
			doAStart();

		} catch (InterruptedException ex) {

			System.out.println("Interrupted! UNEXPECTED");

		}
	}

	public static void main(String[] args) {
		runForOutput();
	}

}
