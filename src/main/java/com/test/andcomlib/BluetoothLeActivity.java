/*
 * Drives a Bluetooth LE test screen where each row of a fixed list maps, by its position, to one
 * call on a BluetoothLe helper: turning the radio on or off, scanning, enabling read/write,
 * writing a buffer, or connecting to and disconnecting from a fixed address. Results go through
 * writeStatus, which logs them and posts them to a Handler on the main thread. Because of that
 * hand-off, worker threads started by the click handler can report results without touching views.
 * Bytes the helper passes to onReceive are only logged in hex. The helper's receiver is registered
 * in onCreate and released in onDestroy after disconnecting.
 */
package com.test.andcomlib;

import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.test.bluetooth.BluetoothLe;
import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.poslog.TestLogger;
import com.test.testframe.AndComLibBaseActivity;
import com.test.typetrans.TypeTrans;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLeActivity extends AndComLibBaseActivity {
    /**
     * Message code set on every status message; handleMessage does not check it.
     */
    private static final int REQUEST_TIME = 1;
    private static final String TAG = "test_tag_andcomlib_BluetoothLeActivity";
    /**
     * Counts messages handled by MyHandler so that the result box can be cleared every 100
     * messages.
     */
    int writeResultTime = 0;
    Handler myHandler;
    BluetoothLe bluetoothLe;
    ListView listView;
    EditText et_testResult;
    List<BluetoothGattService> myGattService;
    /**
     * Address that list item 11 connects to.
     */
    String mac = "8C:DE:52:3C:6D:8B";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothle_layout);
        initView();
        setListener();
        // onCreate runs on the main thread, so this Handler delivers there and handleMessage may
        // touch et_testResult. It must exist before any writeStatus call.
        myHandler = new MyHandler(Looper.myLooper());
        // The timestamp logged on each receive can be compared with the one logged before a write
        // in item 10, which gives the round-trip time from the log alone.
        bluetoothLe = new BluetoothLe(BluetoothLeActivity.this) {
            public void onReceive(byte[] receive) {
                Log.i(TAG, "time:" + System.currentTimeMillis());
                Log.i(TAG, "----------------------------------");
                Log.i(TAG, "===>" + TypeTrans.byte2HexString(receive));
            }
        };
        bluetoothLe.registerBluetoothReceiver();

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_test_list_show_castList);
        // Rows come from getData, and their order is the position numbering that onItemClick
        // switches on.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, getData()));
        et_testResult = (EditText) findViewById(R.id.et_test_list_show_showResult);
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow getData. Enabling, disabling, connecting and disconnecting run
                // on new threads, off the main thread. Scanning, stopping the scan, enabling
                // read/write and writing run directly on the main thread.
                switch (position) {
                    case 0:
                        new Thread() {
                            public void run() {
                                super.run();
                                writeStatus("打开蓝牙：" + bluetoothLe.setBluetoothEnable(true, true), false);
                            }
                        }.start();
                        break;
                    case 1:
                        new Thread() {
                            public void run() {
                                super.run();
                                writeStatus("关闭蓝牙：" + bluetoothLe.setBluetoothEnable(false, true), false);
                            }
                        }.start();
                        break;
                    case 2:
                        writeStatus("扫描：" + bluetoothLe.startLeScan(), false);
                        break;
                    case 3:
                        bluetoothLe.stopLeScan();
                        writeStatus("取消扫描", false);
                        break;
                    case 4:
                        writeStatus("connectGatt", false);
                        break;
                    case 5:
                        break;
                    case 6:
                        writeStatus("disConnect", false);
                        break;
                    case 7:
                        writeStatus("closeGatt", false);
                        break;
                    case 8:
                        break;
                    case 9:
                        Log.i(TAG, "enable:" + bluetoothLe.enableReadWrite());
                        break;
                    case 10:
                        Log.i(TAG, "===========================================");
                        Log.i(TAG, "time:" + System.currentTimeMillis());
                        Log.i(TAG, "write:"
                                + bluetoothLe.write(FileCfg.createBuf(110, 1), true));
                        break;
                    case 11:
                        new Thread() {
                            public void run() {
                                super.run();
                                // Uses the fixed mac field; only the boolean result decides which
                                // status line is posted.
                                boolean isTrue = bluetoothLe.connectDevices(mac, true, true);
                                if (isTrue == true) {
                                    writeStatus("连接成功", false);
                                } else {
                                    writeStatus("连接失败", false);
                                }
                            }
                        }.start();
                        break;
                    case 12:
                        new Thread() {
                            public void run() {
                                super.run();
                                bluetoothLe.disConnectDevice(true);
                                writeStatus("disConnectDevice:", false);
                            }
                        }.start();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Labels in position order. Items 11 and 12 repeat the texts of items 5 and 6, but only
     * positions 11 and 12 actually connect and disconnect.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<>();
        data.add("蓝牙打开");
        data.add("蓝牙关闭");
        data.add("蓝牙扫描");
        data.add("取消扫描");
        data.add("connectGatt");
        data.add("connect");
        data.add("disconnect");
        data.add("closeGatt");
        data.add("disCoverService");
        data.add("getServices");
        data.add("write");
        data.add("connect");
        data.add("disconnect");
        return data;
    }

    class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Worked case: messages 1 to 99 are appended. Message 100 clears the box and becomes
            // its only line. Messages 101 to 199 are appended again, so the box never holds more
            // than 100 lines.
            writeResultTime++;
            if (writeResultTime % 100 == 0) {
                writeResultTime = 0;
                et_testResult.setText("");
            }
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Reads the text under the TAG key, the same key writeStatus stores it under; the
            // isWriteFile flag in the bundle is not read here.
            String messageStr = bundle.getString(TAG);
            messageStr += "\r\n";
            et_testResult.append(messageStr);
            et_testResult.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects first, then unregisters the receiver that onCreate registered.
        bluetoothLe.disConnectDevice(true);
        bluetoothLe.unregisteredBluetoothReceiver();
    }

    /**
     * Can be called from worker threads. It logs directly, and also through TestLogger when
     * isWriteFile is true, and it leaves the view update to myHandler on the main thread.
     */
    public void writeStatus(String strMsg, boolean isWriteFile) {
        if (isWriteFile == true) {
            TestLogger.testLog(TAG, strMsg);
        }
        Log.i(TAG, strMsg);
        Message msg = new Message();
        msg.what = REQUEST_TIME;
        Bundle b = new Bundle();
        b.putString(TAG, strMsg);
        b.putBoolean("isWriteFile", isWriteFile);
        msg.setData(b);
        myHandler.sendMessage(msg);
    }
}
