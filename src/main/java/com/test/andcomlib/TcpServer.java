/*
 * Runs an echo server on TCP port 5000 once the button is pressed and shows its events in a log
 * view. The click sets isRunning and starts TcpRunnable, which accepts connections in a loop and
 * hands each socket to its own SocketRunnable thread. Both loops read the isRunning flag, which
 * onDestroy clears before it closes the server socket.
 */
package com.test.andcomlib;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.test.communication.Tcp;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.net.ServerSocket;
import java.net.Socket;

/***
 * TCP 通信类
 *
**/
public class TcpServer extends AndComLibBaseActivity {

	private static final String TAG = "test_tag_andcomlib_TcpServer";
	/**
	 * 自定义log工具
	 */
	ShowLogHandler showLogHandler;
	/** 自定义log view */
	LogView logView;

	Button btn_server;
	Tcp tcp = new Tcp();
	ServerSocket server = null;
	boolean isRunning ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tcp_server_layout);
		initView();
		setListener();
	}

	private void initView() {

		logView = (LogView) findViewById(R.id.logview_ssp_showMessage);
		showLogHandler = new ShowLogHandler(logView);
		btn_server = (Button) findViewById(R.id.btn_tcp_server_Server);

		showMessage("中国");


	}

	class TcpRunnable implements Runnable {

		@Override
		public void run() {
			server = tcp.createServerSocket(5000);
			if (server == null) {
				showMessage("TCP 服务创建失败");
				return;
			}
			while (isRunning) {
				Log.i(TAG, "wait connect...");
				Socket socket = tcp.serverSocketAccept(server);
				showMessage("有设备连接");
				new Thread(new SocketRunnable(socket)).start();
			}
		}
	}

	class SocketRunnable implements Runnable {
		/**
		 * Each connection owns its own 1024-byte buffer, so threads do not share receive storage.
		 */
		byte[] buf = new byte[1024];
		Socket socket;

		public SocketRunnable(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			while (isRunning) {
				int length = tcp.receiveMsg(socket, buf);
				if (length == -1)  // socket 状态异常
					break;
				if (length == 0) { // 没有数据
					Sleeper.sleep(100);
					continue;
				}
				showMessage("收到长度为 " + length + " 数据");
				// Only the first length bytes are copied and echoed; a 5-byte read, for example,
				// sends back exactly those 5 bytes rather than the whole buffer.
				tcp.sendMsg(socket, java.util.Arrays.copyOf(buf, length));
			}
			// This is reached either when the flag clears or when a read reports -1, and the
			// socket is closed on both paths.
			tcp.closeSocket(socket);
		}

	}

	private void setListener() {
		btn_server.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRunning = true ;
				new Thread(new TcpRunnable()).start();
			}
		});

	}


	public void showMessage(final String strMsg){
		showLogHandler.showMessage(strMsg, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag first makes both loops stop at their next check.
		isRunning = false ;
		tcp.serverSocketClose(server);

	}
}
