/*
 * Blocks the calling thread for a while, so callers need not catch InterruptedException.
 */
package com.test.sleeper;

public class Sleeper {
	/**
	 * Sleeps ms milliseconds; an interrupt ends the sleep early.
	 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Thread.sleep cleared the interrupt flag when it threw, and the flag isn't set again
			// here.
			e.printStackTrace();
		}
	}
}
