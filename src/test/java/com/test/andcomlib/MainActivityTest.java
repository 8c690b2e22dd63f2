/*
 * Checks MainActivity's main list: how many rows it shows, which screen each row starts, and that
 * a logcat file is filled after start-up. Robolectric's log is sent to the device log file first.
 * Each row is then clicked in turn and the started intent is read back from the shadow activity,
 * whose queue must first be emptied of start-up requests.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.test.bluetooth.test.BluetoothTransTest;
import com.test.config.AndComLib;
import com.test.fileload.FtpSimpleTestActivity;
import com.test.system.SystemLib;
import com.test.test.Beam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheLabelsOpensEachMappedScreenAndFillsTheLogcatFile() throws Exception {
        // Robolectric's log output is appended, with autoflush, to the file that
        // Device.deviceLog() names.
        ShadowLog.stream = new PrintStream(new FileOutputStream(com.test.start.Device.deviceLog(), true), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // 29 rows in all: 23 map to a screen below and the remaining 6 start nothing.
        assertEquals(29, adapter.getCount());

        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("FingerPrint", FingerPrintActivity.class);
        screens.put("FaceTest", FaceTestActivity.class);
        screens.put("TAudio", TAudioCodesActivity.class);
        screens.put("AutoTest", AutoTestActivity.class);
        screens.put("通讯测试", CommunicationActivity.class);
        screens.put("TcpServer", TcpServer.class);
        screens.put("GPS测试", GpsTestActivity.class);
        screens.put("SD卡测试", SDCardActivity.class);
        screens.put("U盘测试", UDiskActivity.class);
        screens.put("蓝牙测试", BluetoothActivity.class);
        screens.put("照相测试", CameraActivity.class);
        screens.put("文件测试", FileActivity.class);
        screens.put("多媒体测试", MediaActivity.class);
        screens.put("传感器测试", SensorActivity.class);
        screens.put("系统测试", SystemActivity.class);
        screens.put("FTP测试", FtpSimpleTestActivity.class);
        screens.put("BLE", BluetoothLeActivity.class);
        screens.put("蓝牙连接测试", BluetoothTransTest.class);
        screens.put("NFC", Beam.class);
        screens.put("UposTestLib", UposTestLibActivity.class);
        screens.put("MobileTest", MobileActivity.class);
        screens.put("Local Adb", LocalAdbTest.class);
        screens.put("TestPreference", TestPreferenceActivity.class);
        // getNextStartedActivity removes the intent it returns. Looping until null therefore
        // empties the queue, so the first intent read after each click belongs to that click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests of onCreate
        }
        int unmapped = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            String label = (String) adapter.getItem(i);
            // A fresh row view is passed, so rows beyond the visible ones can be clicked too.
            list.performItemClick(adapter.getView(i, null, list), i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (screens.containsKey(label)) {
                // The label is the assertion message, so a failure names the row.
                assertEquals(label, screens.get(label).getName(), started.getComponent().getClassName());
            } else {
                assertNull(label, started);
                unmapped++;
            }
        }
        assertEquals(6, unmapped);

        // The logcat file lives under AndComLib's logcat path and is named by SystemLib's current
        // date plus _logcat.txt.
        File logcat = new File(AndComLib.getInstance().getLogcatPath(), SystemLib.getCurrentDate() + "_logcat.txt");
        // Polls up to 100 times with 100 ms sleeps, about 10 seconds, idling the main looper so
        // posted work can write the file.
        for (int i = 0; i < 100 && logcat.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("logcat stand-in on PATH fills " + logcat, logcat.length() > 0);
    }
}
