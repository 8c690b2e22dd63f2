/*
 * Handler that moves log text onto the thread that created it. showMessage and clearShow only
 * enqueue messages, so any thread can call them. handleMessage then changes the LogView on the
 * handler's own thread. It either clears the pane or appends one line, also writing that line to
 * TestLogger when asked.
 */
package com.test.testframe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.test.poslog.TestLogger;

public class ShowLogHandler extends Handler implements ShowTestMessage {

	/**
	 * Message codes, plus the two Bundle keys "isWriteFile" and "message", are shared between the
	 * senders and handleMessage.
	 */
	private static final int SHOW_MESSAGE = 1;
	private static final int CLEAR_SHOW = 2;
	private static final String TAG = "test_tag_andcomlib_ShowHandler";

	private LogView logView;

	public ShowLogHandler(LogView logView) {
		this.logView = logView;
	}

	@Override
	public void showMessage(String str, boolean isWriteFile) {
		Message msg = obtainMessage();
		msg.what = SHOW_MESSAGE;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isWriteFile", isWriteFile);
		bundle.putString("message", str);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	public void clearShow() {
		Message msg = obtainMessage();
		msg.what = CLEAR_SHOW;
		msg.sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {

		boolean isWriteFile = false;

		if (msg.what == CLEAR_SHOW) {
			logView.clsShow();
		}

		if (msg.what == SHOW_MESSAGE) {
			Bundle b = msg.getData();
			if (b == null) {
				return;
			}
			isWriteFile = b.getBoolean("isWriteFile");
			String str = b.getString("message");
			if (isWriteFile) {
				TestLogger.testLog(TAG, str);
			}

			// The CRLF is added here because LogView joins entries without separators.
			logView.appendText(str + "\r\n");
			logView.invalidate();
		}

	}
}
