/*
 * Test screen for trying FTP steps one at a time: connect, disconnect, login, logout, and a folder
 * upload through FileLoad. Each button starts a new background thread, because network calls may
 * not run on the Android main thread. Each thread reports its result through writeLog. writeLog
 * hands the text to a Handler so that the EditText is changed only on the UI thread. Connect,
 * login and logout act on one shared FtpUtils and so must be pressed in order. Upload creates its
 * own FileLoad, which manages its own session.
 */
package com.test.fileload;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.test.andcomlib.R;
import com.test.file.TestPreference;
import com.test.poslog.Log;

/**
 * FTP 基本功能测试界面
 */
public class FtpSimpleTestActivity extends Activity {

	private static final String TAG = "test_tag_test_andcomlib_FtpSimpleTestActivity";
	Button btn_connect;
	Button btn_disconnect;
	Button btn_login;
	Button btn_logout;
	Button btn_upload;
	Button btn_download;

	EditText et_show;

	FtpUtils ftpUtils;

	/**
	 * Defaults; ip and port are replaced in onCreate by saved preferences when present, while user
	 * and password are always these values.
	 */
	private String ip = "203.0.113.10";
	private int port = 8989;
	private String user = "AutoTest";
	private String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Local folder whose contents the upload button sends.
	 */
	private String fileName = "/mnt/sdcard/aaa";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_simple_test_layout);
		TestPreference testPreference = new TestPreference(this);
		ip = testPreference.getString("FTP_SIMPLE_IP", ip);
		// Throws NumberFormatException if the stored port text is not a number.
		port = Integer.parseInt(testPreference.getString("FTP_SIMPLE_PORT", String.valueOf(port)));

		ftpUtils = new FtpUtils(true);

		initView();
		setListener();
	}

	private void initView() {
		btn_connect = (Button) findViewById(R.id.btn_ftp_simple_test_connect);
		btn_disconnect = (Button) findViewById(R.id.btn_ftp_simple_test_disconnect);
		btn_login = (Button) findViewById(R.id.btn_ftp_simple_test_login);
		btn_logout = (Button) findViewById(R.id.btn_ftp_simple_test_logout);
		btn_upload = (Button) findViewById(R.id.btn_ftp_simple_test_upload);
		btn_download = (Button) findViewById(R.id.btn_ftp_simple_test_download);
		et_show = (EditText) findViewById(R.id.et_ftp_simple_test_show);
	}

	private void setListener() {
		/**
		 * FTP连接
		 */
		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						// Opens only the connection; login is a separate step on the same
						// ftpUtils.
						int iRet = ftpUtils.__ftpConnect(ip, port, 10000);
						writeLog("connect:" + iRet);
					}
				}.start();
			}
		});

		/**
		 * FTP断开连接
		 */
		btn_disconnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						boolean isTrue = ftpUtils.__ftpDisconnect();
						writeLog("disconnect:" + isTrue);
					}
				}.start();

			}
		});

		/**
		 * FTP登录
		 */
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						boolean isTrue = ftpUtils.__ftpLogin(user, password);
						writeLog("Login:" + isTrue);
					}
				}.start();

			}
		});

		/**
		 * FTP登出
		 */
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						boolean isTrue = ftpUtils.__ftpLogOut();
						writeLog("Logout:" + isTrue);
					}
				}.start();

			}
		});

		/**
		 * FTP上传
		 */
		btn_upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						FileLoad ftpLib = new FileLoad(ip, port, user, password);
						for (int i = 0; i < 1; i++) {
							// FileLoad logs in and out by itself, so this works whatever state the
							// manual buttons left ftpUtils in.
							int iRet = ftpLib.uploadPath(fileName, "/TestResult/aabbcc/", 5000);
							writeLog("upload:" + iRet);
							if (EM_RETURN.EM_SUCCESS != iRet) {
								break;
							}

						}

					}
				}.start();
			}
		});
	}

	/**
	 * Created when the Activity is constructed on the main thread, so handleMessage runs there and
	 * may touch et_show.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			// The text travels under the key TAG, matching the key writeLog uses.
			String tmp = b.getString(TAG);
			tmp = tmp + "\r\n";
			// Moves the cursor to the end so the appended line stays in view.
			et_show.setSelection(et_show.length());
			Log.i(TAG, tmp);
			et_show.append(tmp);
			et_show.invalidate();
		}

	};

	/**
	 * Safe to call from any thread: it only posts a message, and the view update happens in the
	 * handler.
	 */
	public void writeLog(String log) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString(TAG, log);
		msg.setData(b);
		handler.sendMessage(msg);
	}

}
