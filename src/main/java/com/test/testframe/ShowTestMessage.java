/*
 * Contract for showing a test message and optionally writing it to a file.
 */
package com.test.testframe;

public interface ShowTestMessage {
	public abstract void showMessage(String msg, boolean isWriteFile);
}
