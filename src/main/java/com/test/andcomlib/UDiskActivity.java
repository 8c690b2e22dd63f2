/*
 * Tests USB storage by registering three broadcast receivers in onCreate, from OTG, from UDisk and
 * from this activity, and unregistering all three in onDestroy. The activity's own receiver
 * listens for the UdiskUtilsAction broadcast and logs its action and path extras to a text box.
 * The button prints the mount state, the path and a file test result from both the older and the
 * New UDisk queries, side by side. All output goes through writeLog, which posts to the handler so
 * the text is appended on the main thread.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.VolumeInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.udisk.ExternalStorageUtil;
import com.test.udisk.OTG;
import com.test.udisk.UDisk;
import com.test.udisk.UdiskFileTest;

import java.util.List;

public class UDiskActivity extends Activity {
    private static final String TAG = "test_tag_andcomlib_UDiskActivity";
    UDisk uDisk;
    OTG otg;
    FileCfg fileCfg = new FileCfg();
    EditText udiskStatus;
    Button udiskTestStart;
    UdiskFileTest udiskFileTest;
    TmpBroadcastReceiver tmpBroadcastReceiver;
    private ExternalStorageUtil externalStorageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.udisk_layout);
        otg = new OTG(this);
        uDisk = new UDisk(this);
        otg.registerUDiskOtgBroadcastReceiver();
        uDisk.registerUDiskBroadcastReceiver();
        registerUDiskBroadcastReceiver();
        initView();
        udiskFileTest = new UdiskFileTest(this);
    }

    public void registerUDiskBroadcastReceiver() {
        Log.i(TAG, "registerUDiskBroadcastReceiver...");
        // The null check makes a second call do nothing, so this receiver is never registered
        // twice; unregister sets the field back to null, so the pair can be repeated.
        if (null == tmpBroadcastReceiver) {
            tmpBroadcastReceiver = new TmpBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("UdiskUtilsAction");
            registerReceiver(tmpBroadcastReceiver, filter);
        }
    }


    public void unRegisterUDiskBroadcastReceiver() {
        Log.i(TAG, "unRegisterUDiskBroadcastReceiver...");
        if (null != tmpBroadcastReceiver) {
            unregisterReceiver(tmpBroadcastReceiver);
            tmpBroadcastReceiver = null;
        }
    }

    class TmpBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            // Both values are read from the extras Bundle under the keys UdiskExtraAction and
            // UdiskExtraPath; a missing key yields null, which is printed as the word null.
            Bundle b = intent.getExtras();
            String action = b.getString("UdiskExtraAction");
            String path = b.getString("UdiskExtraPath");
            Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@action:" + action);
            Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@" + path);
            writeLog("getAction:" + action + " # path:" + path);
        }
    }

    private void initView() {
        udiskTestStart = (Button) findViewById(R.id.udiskTestStart);
        udiskStatus = (EditText) findViewById(R.id.udiskStatus);
        udiskTestStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                writeLog("is Udisk mount: " + uDisk.isUDiskMount());
                writeLog("this UDisk path : " + uDisk.getUDiskPath());
                // Each file test runs on the path that was just queried, so the old and New
                // results can be compared line by line.
                writeLog("this UDisk FileTest: " + fileCfg.fileTest(uDisk.getUDiskPath(), 1024));
                writeLog("is Udisk mount NEW: " + uDisk.isUDiskMountNew());
                writeLog("this UDisk path NEW: " + uDisk.getUDiskPathNew());
                writeLog("this UDisk FileTest New: " + fileCfg.fileTest(uDisk.getUDiskPathNew(), 1024));
            }
        });
    }

    /**
     * Because writeLog only posts, a broadcast that arrives early still reaches udiskStatus after
     * initView has set it, since the message is handled on the same thread after onCreate returns.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String messageStr = bundle.getString(TAG);
            messageStr += "\r\n";
            udiskStatus.append(messageStr);
            udiskStatus.invalidate();
        }
    };

    public void writeLog(String log) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString(TAG, log);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three unregister calls mirror the three registrations in onCreate; the activity's
        // own one does nothing if its receiver is already cleared.
        otg.unRegisterUDiskOtgBroadcastReceiver();
        uDisk.unRegisterUDiskBroadcastReceiver();
        unRegisterUDiskBroadcastReceiver();
    }

    private void test() throws Exception {
        Log.i("test_tag_andcomlib_UDiskActivity", "11111111111111111111111111");
        // The anonymous subclass only logs when a public volume changes state.
        externalStorageUtil = new ExternalStorageUtil(this) {
            @Override
            protected void onPublicVolumeStateChangedInternal(VolumeInfo vol) {
                Log.i("test_tag_andcomlib_UDiskActivity", "aaaaaaaaaaaaaaaaaaa");
            }
        };

        // The true argument is passed through to getExternalStoragePath, and each returned path is
        // logged on its own line.
        List<String> paths = externalStorageUtil.getExternalStoragePath(true);
        for (String path : paths) {
            Log.i("test_tag_andcomlib_UDiskActivity", ">>>>>" + path);
        }
    }
}
