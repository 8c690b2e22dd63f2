/*
 * Abstract activity that runs one test case through the TestFrame callbacks a subclass supplies.
 * onCreate builds a header and a log pane, creates both handlers on the UI thread, calls init(),
 * then starts a worker thread. The worker shows the case name, optionally broadcasts start, runs
 * test(), and writes the result() map through OutputRet. It then shows an end marker and
 * optionally broadcasts stop. destory() runs once, either from the back-key dialog or from
 * onDestroy.
 */
package com.test.testframe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.test.poslog.Log;
import com.test.poslog.OutputRet;
import com.test.system.SystemLib;

import java.util.LinkedHashMap;

abstract public class LandiTestView extends AndComLibBaseActivity implements
		TestFrame {

	public final static String EXTRA_CASE_NAME = "extra_caseName";
	/**
	 * Start and stop broadcasts carry the case name under the matching extra key.
	 */
	public final static String ACTION_TEST_START = "ACTION_LandiTestView_Test_Start";
	public final static String ACTION_TEST_STOP = "ACTION_LandiTestView_Test_STOP";
	public final static String EXTRA_TEST_START = "EXTRA_LandiTestView_Test_START";
	public final static String EXTRA_TEST_STOP = "EXTRA_LandiTestView_Test_STOP";

	private static final String TAG = "test_tag_LandiAndTest_TestView";
	TextView tv_caseName;
	LogView logView;

	MyHandler myHandler;
	/**
	 * Static, so each onCreate replaces it, and showMessage from any instance reaches the most
	 * recently created log pane.
	 */
	static ShowLogHandler showLogHandler;

	/**
	 * Set when the back-key dialog has already called destory(), so onDestroy does not call it a
	 * second time.
	 */
	boolean isPassiveDestory = false;
	/**
	 * Read by the worker thread, so changing it inside init() is certain to take effect, because
	 * init() runs before the thread starts.
	 */
	boolean enableBroadCast = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "onDestory");
		if (!isPassiveDestory) {
			destory();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setView();
		isPassiveDestory = false;
		SystemLib.autoSetViewDisplay(this);
		// Both handlers are created here on the UI thread, so their messages run on the main
		// looper and may touch views. They must exist before the worker starts, because testRunDo
		// uses them at once.
		showLogHandler = new ShowLogHandler(logView);
		myHandler = new MyHandler();
		init();
		new Thread(new TestRun()).start();

	}

	class TestRun implements Runnable {
		@Override
		public void run() {

			testRunDo();
		}
	}

	/**
	 * Runs on the worker thread, so it updates views only by posting messages, never by touching
	 * them directly.
	 */
	private void testRunDo() {
		String caseName = getCaseName();
		// Flag 1 is the only code MyHandler acts on, and it puts the text into the header.
		writeHandler(caseName, 1);

		if (enableBroadCast) {
			sendStartInfo(caseName);
		}

		test();
		LinkedHashMap<String, LinkedHashMap<String, String>> map = result();
		if (map != null) {
			// The append flag defaults to false and can be set with setWriteOutputAppend, ideally
			// from init().
			OutputRet.writeOutputResult(caseName, map, isWriteOutputAppend);
		} else {
			Log.i(TAG, "writeOutputResult:the map is null");
		}

		// Passing true also writes the end marker to the test log file through ShowLogHandler.
		showMessage("**********test end***********", true);
		if (enableBroadCast) {
			sendStopInfo(caseName);
		}

	}

	private void sendStartInfo(String info) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(ACTION_TEST_START);
		sendIntent.putExtra(EXTRA_TEST_START, info);
		Log.i(TAG, "send start broadcast:" + info);
		this.sendBroadcast(sendIntent);
	}

	private void sendStopInfo(String info) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(ACTION_TEST_STOP);
		sendIntent.putExtra(EXTRA_TEST_STOP, info);
		Log.i(TAG, "send stop broadcast:" + info);
		this.sendBroadcast(sendIntent);
	}

	boolean isWriteOutputAppend = false;
	
	public void setWriteOutputAppend(boolean isAppend) {
		isWriteOutputAppend = isAppend;
	}
	
	/**
	 * Stacks the case-name header, sized to its content, above the log pane, which takes the
	 * remaining height.
	 */
	private void setView() {

		ViewGroup.LayoutParams mathParentLayoutPara = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams wrapLayoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout
				.setKeepScreenOn(true);
		setContentView(mainLayout, mathParentLayoutPara);

		tv_caseName = new TextView(this);
		tv_caseName.setTextSize(20);
		tv_caseName.setBackgroundColor(Color.parseColor("#CDAD00"));
		tv_caseName.setTextColor(Color.parseColor("#66aa00"));
		tv_caseName.setGravity(Gravity.CENTER);
		mainLayout.addView(tv_caseName, wrapLayoutParam);

		logView = new LogView(this);
		mainLayout.addView(logView, mathParentLayoutPara);
	}

	@Override
	public void showMessage(String msg, boolean isWriteFile) {
		showLogHandler.showMessage(msg, isWriteFile);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed. "No" just closes the dialog, and "Yes" runs teardown before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new android.app.AlertDialog.Builder(this)
					.setTitle("exit")
					.setMessage("sure exit test?")
					.setNegativeButton("No",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("Yes",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Must be set before finish(), so the later onDestroy skips a
									// second destory().
									isPassiveDestory = true;
									destory();
									finish();
								}
							}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The text travels in a Bundle keyed by TAG, and the flag selects what MyHandler does with it.
	 */
	public void writeHandler(String strMsg, int flag) {
		Message msg = new Message();
		msg.what = flag;
		Bundle b = new Bundle();
		b.putString(TAG, strMsg);
		msg.setData(b);
		myHandler.sendMessage(msg);
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();
			int flag = msg.what;
			String strMsg = b.getString(TAG);

			// Any flag other than 1 is ignored.
			if (flag == 1) {
				tv_caseName.setText(strMsg);
				tv_caseName.invalidate();
			}

		}

	}

	public void setEnableBroadCast(boolean enableBroadCast) {
		this.enableBroadCast = enableBroadCast;
	}
}
