/*
 * Runs the Local Adb screen's whole-test row end to end against a LoopbackFtp server on the local
 * host. The test builds a minimal APK with aapt, places it on the server and points the screen's
 * preferences at the server. It then clicks the row, waits for the upload message and checks the
 * uploaded result file and APK. The result file counts 20 of 20 for each of download, upload,
 * install and uninstall.
 */
package com.test.andcomlib;

import static com.test.andcomlib.NetScreens.clickRow;
import static com.test.andcomlib.NetScreens.text;
import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.test.file.TestPreference;
import com.test.fileload.LoopbackFtp;
import com.test.poslog.LoggerConfig;
import com.test.testframe.LogView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Needs the stand-ins of stubs/bin on PATH and as /system/bin/su. */
@RunWith(RobolectricTestRunner.class)
public class LocalAdbTestTest {

    /** A minimal APK of package com.example.testapp, made by aapt. */
    private static void makeApk(File dir, File apk) throws Exception {
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.testapp\"/>").getBytes());
        // aapt package overwrites any existing output because of -f. -M takes the manifest, -I the
        // framework resources to link against, and -F the APK to write; inheritIO sends aapt's
        // output to the test's console.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        // A nonzero exit means no APK was made, so the test stops here.
        assertEquals(0, aapt.waitFor());
    }

    @Test
    public void wholeTestRoundsDownloadInstallUninstallUploadAndResult() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // Test logs go under TestLog on the external storage set up above.
        LoggerConfig.setTestLogPath(new File(sd, "TestLog").getPath());
        // The server serves files from ftp-home with user and password test, and it is closed when
        // the test ends.
        try (LoopbackFtp ftp = new LoopbackFtp(new File(sd, "ftp-home"), "test", "test")) {
            ftp.file("LocalAdbTest").mkdirs();
            makeApk(sd, ftp.file("LocalAdbTest/debug.apk"));
            TestPreference preference = new TestPreference(RuntimeEnvironment.getApplication());
            // The screen finds the server through these preferences, which are written before the
            // screen is set up.
            preference.putString("LOCAL_ADB_FTP_IP", "127.0.0.1");
            preference.putString("LOCAL_ADB_FTP_PORT", String.valueOf(ftp.port));
            LocalAdbTest activity = Robolectric.setupActivity(LocalAdbTest.class);
            LogView log = activity.findViewById(R.id.lv_test_showMessage);

            clickRow(activity.findViewById(R.id.lv_test_castList), "整体测试");
            // The whole run takes many rounds, so the wait allows 90 seconds.
            assertTrue(waitFor(90000, () -> text(log).contains("成功上传测试结果")));
            assertTrue(text(log).contains("pmUninstall success:20"));
            // The result file holds one line giving, for each step, passes over tries and the
            // percentage; 20 of 20 gives 100.0.
            assertEquals("$LocalAdb$FtpDown:20/20=100.0 ^!^ FtpUp:20/20=100.0 ^!^ "
                    + "Install:20/20=100.0 ^!^ Uninstall:20/20=100.0 ^!^ \r\n",
                    new String(Files.readAllBytes(ftp.file("LocalAdbTest/robolectric/case_LocalAdbTest_result_log.txt").toPath())));
            assertTrue(ftp.file("LocalAdbTest/robolectric/debug.apk").isFile());
        }
    }
}
