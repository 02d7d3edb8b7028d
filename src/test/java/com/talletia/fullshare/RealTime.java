/*
 * Polls a condition while real time and the main looper's clock move forward together. This lets
 * tests wait on work that runs on other threads and on work posted to the main looper.
 */
package com.talletia.fullshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Real time for the app's threads and the main looper's clock, shared by the job tests. */
public final class RealTime {

	private RealTime() {
	}

	/** Lets time pass until cond holds (at most 10 s). */
	public static void await(BooleanSupplier cond) {
		// 500 rounds of 20 ms give the 10 s limit. The condition is checked before each round, so
		// one that already holds costs no time.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("condition not reached in 10 s", cond.getAsBoolean());
	}
}
