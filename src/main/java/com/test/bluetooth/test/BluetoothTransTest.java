/*
 * Shows a list with two entries, and each starts a background thread that runs transTest: the
 * first runs TEST_TIME (20) rounds, the second runs one. Each round opens a fresh socket through
 * transRound, sends a 1024-byte pattern and waits for the echo. The round counts as a pass only
 * when every byte comes back equal. Messages go to the on-screen LogView through ShowLogHandler
 * with the file flag set. isExit guards the round loop, and onDestroy sets it.
 */
package com.test.bluetooth.test;

import android.bluetooth.BluetoothSocket;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.test.andcomlib.R;
import com.test.bluetooth.Bluetooth;
import com.test.file.FileCfg;
import com.test.file.TestPreference;
import com.test.poslog.Log;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SPP transfer test against the device whose MAC the settings store holds under BT_MAC (its
 * BluetoothActivity "蓝牙服务端" echoes): each round connects, sends, reads the echo, compares and
 * closes.
 */
public class BluetoothTransTest extends AndComLibBaseActivity {

	private static final String TAG = "test_tag_andcomlib_BluetoothTransTest";
	/** Settings key of the peer's MAC; the TestPreference screen writes it. */
	private static final String KEY_MAC = "BT_MAC";
	private static final int TEST_TIME = 20;
	private static final int DATA_LEN = 1024;

	ListView listView;
	LogView logView;
	ShowLogHandler showLogHandler;
	Bluetooth bluetooth;
	TestPreference testPreference;
	BluetoothSocket socket = null;

	/**
	 * Starts true. Each click thread clears it before transTest and sets it back afterwards, and
	 * onDestroy sets it so no further round starts. A round already under way still runs to its
	 * end.
	 */
	boolean isExit = true;

	int success = 0;
	int error = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏

		bluetooth = new Bluetooth(this);
		testPreference = new TestPreference(this);
		initView();
		setListener();
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.lv_test_castList);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, getData()));

		logView = (LogView) findViewById(R.id.lv_test_showMessage);
		showLogHandler = new ShowLogHandler(logView);
	}

	/**
	 * One round: connect, send DATA_LEN bytes, read the echo for up to 10 s, compare, close.
	 */
	private boolean transRound(String mac) {
		socket = bluetooth.connectBluetooth(mac);
		if (socket == null) {
			showMessage("连接蓝牙失败", true);
			return false;
		}
		byte[] send = FileCfg.createBuf(DATA_LEN, FileCfg.DATA_BUF_00_TO_FF);
		byte[] receive = new byte[DATA_LEN];
		boolean isTrue = bluetooth.send(socket, send);
		if (!isTrue) {
			showMessage("发送数据失败", true);
		} else {
			int length = bluetooth.read(socket, receive, DATA_LEN, 10000);
			// Short-circuits: a short read, say 700 of 1024 bytes within the 10 s, fails the round
			// without comparing. Only a full-length echo reaches cmpBuf.
			isTrue = length == DATA_LEN && FileCfg.cmpBuf(send, receive);
			showMessage("读取数据长度:" + length + (isTrue ? " 比较成功" : " 比较失败"), true);
		}
		// Closed every round, pass or fail, so the next round connects afresh.
		bluetooth.closeBluetoothSocket(socket);
		socket = null;
		return isTrue;
	}

	private void transTest(int time) {
		// Falls back to the fixed address when the settings hold none. The address check below
		// then stops a malformed stored value before any round runs.
		String mac = testPreference.getString(KEY_MAC, "00:11:22:AA:BB:CC");
		if (!Bluetooth.checkBluetoothAddress(mac)) {
			showMessage("蓝牙地址错误:" + mac, true);
			return;
		}
		// Reset on every run, so the summary covers only this run.
		success = 0;
		error = 0;
		// isExit is checked before each round, so a stop takes effect between rounds, never inside
		// one.
		for (int i = 0; i < time && !isExit; i++) {
			showMessage("连接测试 " + mac + ",第:" + (i + 1) + "次", true);
			if (transRound(mac)) {
				success++;
			} else {
				error++;
			}
			showMessage("success = " + success + "/" + (success + error), true);
		}
		Log.i(TAG, "success:" + success + " ; error:" + error);
	}

	private void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					// Runs off the UI thread, because each round blocks on connect and on read.
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							transTest(TEST_TIME);
							isExit = true;
						}
					}.start();
					break;
				case 1:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							transTest(1);
							isExit = true;
						}
					}.start();
					break;
				default:
					break;
				}
			}
		});
	}

	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("整体测试");
		data.add("单项:连接收发");
		return data;
	}

	public void showMessage(String strMsg, boolean isWriteFile) {

		showLogHandler.showMessage(strMsg, isWriteFile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isExit = true;
	}
}
