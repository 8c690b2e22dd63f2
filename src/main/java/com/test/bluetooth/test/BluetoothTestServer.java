/*
 * Echoes data back over Bluetooth. serverBluetooth blocks the calling thread in an accept loop.
 * For each client it reads chunks into one reused 1024-byte buffer and writes each chunk back,
 * until isExit is set or the listen fails. cancelServerListen, called from another thread, stops
 * the loop by closing the two sockets that serverBluetooth keeps in fields and interrupting the
 * thread it recorded.
 */
package com.test.bluetooth.test;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.test.bluetooth.Bluetooth;
import com.test.poslog.Log;

import java.util.Arrays;

/**
 * SPP echo server (the Bluetooth twin of TcpServer): listens on the MY_UUID record, sends every
 * received chunk back to the client, and reports through writeLog, which subclasses override to
 * show the lines on their screen.
 */
public class BluetoothTestServer {

	private static final String TAG = "test_tag_andcomlib_BluetoothTestServer";

	Bluetooth bluetooth;
	BluetoothServerSocket bluetoothServerSocket = null;
	BluetoothSocket bluetoothSocket = null;
	Thread serverThread;
	/**
	 * volatile because setExitTestFlag runs on another thread than the loop in serverBluetooth.
	 * The flag is only checked between accepts and reads, so a call that is already blocked still
	 * needs cancelServerListen.
	 */
	volatile boolean isExit = false;

	public BluetoothTestServer(Context context) {
		bluetooth = new Bluetooth(context);
	}

	public void writeLog(String msg) {
		Log.i(TAG, msg);
	}

	public void setExitTestFlag(boolean isExit) {
		this.isExit = isExit;
	}

	/**
	 * Runs on the calling thread: serves one client at a time until the exit flag is set or the
	 * server socket fails.
	 */
	public void serverBluetooth() {
		serverThread = Thread.currentThread();
		bluetoothServerSocket = bluetooth.createBluetoothServerSocket();
		if (bluetoothServerSocket == null) {
			writeLog("蓝牙服务创建失败");
			return;
		}
		// Reused for every read. The echo copies only the first length bytes, so a 300-byte read
		// sends back exactly 300 bytes, not the whole 1024.
		byte[] buf = new byte[1024];
		while (!isExit) {
			writeLog("等待蓝牙连接...");
			BluetoothSocket socket = bluetooth.listenBluetooth(bluetoothServerSocket);
			if (socket == null) { // 监听被取消或出错
				break;
			}
			// Kept in the field so cancelServerListen can close it while read is blocked on
			// another thread.
			bluetoothSocket = socket;
			writeLog("有设备连接:" + socket.getRemoteDevice().getAddress());
			while (!isExit) {
				int length = bluetooth.read(socket, buf);
				if (length == -1) { // 连接断开
					break;
				}
				if (length == 0) {
					continue;
				}
				writeLog("收到长度为 " + length + " 数据");
				if (!bluetooth.send(socket, Arrays.copyOf(buf, length))) {
					break;
				}
			}
			bluetooth.closeBluetoothSocket(socket);
			bluetoothSocket = null;
			writeLog("设备断开连接");
		}
		bluetooth.closeBluetoothServerSocket(bluetoothServerSocket);
		writeLog("蓝牙服务端已关闭");
	}

	/**
	 * Closes the server and the client socket. The interrupt also releases an accept or read on a
	 * stack whose close does not wake it.
	 */
	public void cancelServerListen() {
		if (bluetoothServerSocket != null) {
			bluetooth.closeBluetoothServerSocket(bluetoothServerSocket);
		}
		BluetoothSocket socket = bluetoothSocket;
		if (socket != null) {
			bluetooth.closeBluetoothSocket(socket);
		}
		if (serverThread != null) {
			serverThread.interrupt();
		}
	}
}
