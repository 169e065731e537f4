/*
 * Runs the one-shot timer scenarios and expects exactly four Timer Fired lines and no FAIL.
 */
package com.obroria.check.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obroria.tools.Stdout;

import org.junit.jupiter.api.Test;

class TestOneShotTest {
	@Test
	void everyScenarioFiresOnceOnTime() throws Exception {
		String text = Stdout.of(() -> {
			TestOneShot.runForOutput();
			Thread.sleep(1000); // the last scenario fires after runForOutput returns
		});
		System.out.print(text);
		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts every occurrence.
		assertEquals(4, text.split("Timer Fired", -1).length - 1);
		assertFalse(text.contains("FAIL"));
	}
}
