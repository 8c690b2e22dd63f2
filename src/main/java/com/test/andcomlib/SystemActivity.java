/*
 * Shows a test screen whose buttons call device-info, keyguard, screen-timeout, alarm, reboot and
 * wake-lock functions and print the results into a text box. onCreate obtains the Wake object and
 * wires the buttons, so every listener relies on wake and resultView being set first. Every button
 * reports through writeLog, which logs the text and posts a Message to the handler. The handler
 * appends that text on the thread that owns it, so writeLog may also be called from worker
 * threads. The three timing buttons read a number from an input dialog before they call wake.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.test.system.ProductInfo;
import com.test.system.SystemLib;
import com.test.system.Wake;

public class SystemActivity extends Activity {

    private static final String TAG = "test_tag_andcomlib_systemActivity";
    EditText resultView;
    ProductInfo info;
    Wake wake;
    Button btn_getSystemInfo;
    Button btn_enableKeyguard;
    Button btn_disableKeyguard;
    Button btn_getScrOffTimeout;
    Button btn_setScrOffTimeout;
    Button btn_setAlarmTime;
    Button btn_reboot;
    Button btn_goSleep;
    Button btn_releaseWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_layout);
        Log.i(TAG, SystemLib.getCurrentTime());
        info = new ProductInfo();
        // Wake is obtained once here with this activity as context and reused by every listener
        // below.
        wake = Wake.getInstance(this);
        // initView must run before setBtnListen, because the listeners are attached to the buttons
        // it looks up; swapping the two calls would call setOnClickListener on null fields.
        initView();
        setBtnListen();
    }

    private void initView() {
        resultView = (EditText) findViewById(R.id.systemResultView);
        btn_getSystemInfo = (Button) findViewById(R.id.getSystemInfo);
        btn_enableKeyguard = (Button) findViewById(R.id.enableKeyguard);
        btn_disableKeyguard = (Button) findViewById(R.id.disableKeyguard);
        btn_setScrOffTimeout = (Button) findViewById(R.id.setScrOffTimeout);
        btn_getScrOffTimeout = (Button) findViewById(R.id.getScrOffTimeout);
        btn_setAlarmTime = (Button) findViewById(R.id.setAlarmTime);
        btn_reboot = (Button) findViewById(R.id.reboot);
        btn_goSleep = (Button) findViewById(R.id.goSleep);
        btn_releaseWakeLock = (Button) findViewById(R.id.releaseWakeLock);
    }

    private void setBtnListen() {
        btn_getSystemInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each line goes through writeLog, so these fifteen lines reach the text box as
                // separate handler messages, in the order they are written.
                writeLog("设备：" + ProductInfo.getDevice());
                writeLog("设备品牌：" + ProductInfo.getBrand());
                writeLog("设备厂商：" + ProductInfo.getManufacturer());
                writeLog("设备制造商：" + ProductInfo.getProduct());
                writeLog("设备型号：" + ProductInfo.getModel());
                writeLog("系统版本：" + ProductInfo.getRelease());
                writeLog("SDK 版本：" + ProductInfo.getSDKVersion());
                writeLog("CPU 硬件：" + ProductInfo.getCPUABI());
                // The two frequency readings are joined with a tilde, giving a range of the form
                // min~max.
                writeLog("CPU 主频：" + ProductInfo.getMinCpuFreq() + "~" + ProductInfo.getMaxCpuFreq());
                writeLog("CPU 个数：" + ProductInfo.getProcessorsNum());
                // Width and height are joined with an asterisk, for example 1080*1920 for a screen
                // 1080 pixels wide.
                writeLog("分辨率  ：" + ProductInfo.getSrcWidthPixels(SystemActivity.this) + "*" + ProductInfo.getSrcHeightPixels(SystemActivity.this));
                writeLog("R A M   ：" + ProductInfo.getTotalMemory(SystemActivity.this));
                writeLog("Kernel Version: " + ProductInfo.getKernelVersion());
                writeLog("BluetoothRelease Mac: " + ProductInfo.getBluetoothMac());
                writeLog("Mac: " + ProductInfo.getWifiMacAddress(SystemActivity.this));
                ProductInfo.getInfo(SystemActivity.this);
            }
        });
        btn_enableKeyguard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wake.enableKeyguard();
                writeLog("打开锁屏");
            }
        });

        btn_disableKeyguard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wake.disableKeyguard();
                writeLog("取消锁屏");
            }
        });

        btn_setScrOffTimeout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A fresh EditText is built on every click and becomes the dialog's only content;
                // the Yes handler reads it through this final local.
                final EditText et = new EditText(SystemActivity.this);
                new AlertDialog.Builder(SystemActivity.this).setTitle("休眠").setMessage("设置进入休眠时间").setView(et).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                    // No only closes the dialog and leaves the timeout untouched.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          // Seconds; an empty field or one that is not a number sets -1, never.
                          String time = et.getText().toString();
                          // The pattern allows an optional minus sign and at most nine digits, so
                          // parseInt cannot overflow: 999999999 parses, and -5 parses as -5, while
                          // 1234567890 fails the match and becomes -1.
                          wake.setSrcOffTimeout(time.matches("-?\\d{1,9}") ? Integer.parseInt(time) : -1);
                      }
                  }).show();
            }
        });

        btn_getScrOffTimeout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The value is read back from wake, and the printed text labels it in
                // milliseconds.
                writeLog(wake.getSrcOffTimeout() + " ms后进休眠");
            }
        });
        btn_setAlarmTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final EditText et = new EditText(SystemActivity.this);
                new AlertDialog.Builder(SystemActivity.this).setTitle("闹钟").setMessage("设置闹钟点亮屏幕时间").setView(et).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          String time = et.getText().toString();
                          // Unlike the timeout dialog, input that fails the same nine-digit
                          // pattern is ignored here, and setAlarmTime is not called at all.
                          if (time.matches("-?\\d{1,9}")) {
                              wake.setAlarmTime(Integer.parseInt(time));
                          }
                      }
                  }).show();
            }
        });
        btn_reboot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new SystemLib is built with this activity on each click; the log line is
                // written only after reboot() returns.
                SystemLib systemLib = new SystemLib(SystemActivity.this);
                systemLib.reboot();
                writeLog("重启");
            }
        });

        btn_goSleep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final EditText et = new EditText(SystemActivity.this);
                new AlertDialog.Builder(SystemActivity.this).setTitle("休眠").setMessage("设置屏幕休眠时间").setView(et).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                  .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          String time = et.getText().toString();
                          // The seconds each of the ten rounds waits before the terminal sleeps.
                          if (time.matches("\\d{1,6}")) {
                              final int timeout = Integer.parseInt(time);
                              // The ten setRTCAlarm calls run on a new thread, so the dialog
                              // callback returns straight away and the UI thread is not held while
                              // they run.
                              Thread th = new Thread() {
                                  @Override
                                  public void run() {
                                      super.run();
                                      for (int i = 0; i < 10; i++) {
                                          wake.setRTCAlarm(timeout, 20);
                                      }
                                      // The dashed line marks in the log that all ten rounds have
                                      // finished.
                                      Log.i(TAG, "--------------------");
                                  }
                              };
                              th.start();
                          }
                      }
                  }).show();
            }
        });
        btn_releaseWakeLock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // This button only releases the lock held by wake and writes nothing to the text
                // box.
                wake.releaseWakeLock();
            }
        });
    }

    /**
     * The handler is created as a field with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the activity, which is the main thread; that is what lets
     * writeLog be called from any thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // The text is stored under TAG as its key, so writeLog must use the same key;
            // otherwise this reads null and the box gets the word null.
            String messageStr = bundle.getString(TAG);
            messageStr += "\r\n";
            // Moving the caret to the end before appending keeps the view on the newest line.
            resultView.setSelection(resultView.length());
            resultView.append(messageStr);
            resultView.invalidate();
        }
    };

    public void writeLog(String log) {
        Log.i(TAG, log);
        // The log call happens at once, but the text box update is only queued and appears when
        // the handler runs on the main thread.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(TAG, log);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
