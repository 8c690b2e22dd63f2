package com.test.fileload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.test.andcomlib.R;
import com.test.file.TestPreference;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FtpSimpleTestActivityTest {

    private FtpSimpleTestActivity activity;

    /** Clicks the button and waits (at most 10 s) for its line in the screen's log. */
    private void click(int button, String line) throws Exception {
        activity.findViewById(button).performClick();
        EditText show = activity.findViewById(R.id.et_ftp_simple_test_show);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (show.getText().toString().contains(line + "\r\n")) {
                return;
            }
        }
        throw new AssertionError("no " + line + " in " + show.getText());
    }

    @Test
    public void connectLoginUploadFolderLogoutDisconnect() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The screen uploads the device's /mnt/sdcard/aaa.
        File folder = new File("/mnt/sdcard/aaa");
        File made = folder.getParentFile().exists() ? folder : folder.getParentFile();
        folder.mkdirs();
        Files.write(new File(folder, "f.txt").toPath(), "ftp".getBytes());
        File home = new File(Environment.getExternalStorageDirectory(), "ftp-home");
        try (LoopbackFtp ftp = new LoopbackFtp(home, "AutoTest", "PASSWORD_PLACEHOLDER")) {
            TestPreference preference = new TestPreference(RuntimeEnvironment.getApplication());
            preference.putString("FTP_SIMPLE_IP", "127.0.0.1");
            preference.putString("FTP_SIMPLE_PORT", String.valueOf(ftp.port));
            activity = Robolectric.setupActivity(FtpSimpleTestActivity.class);

            click(R.id.btn_ftp_simple_test_connect, "connect:0");
            click(R.id.btn_ftp_simple_test_login, "Login:true");
            click(R.id.btn_ftp_simple_test_upload, "upload:0");
            assertEquals("ftp", new String(Files.readAllBytes(ftp.file("TestResult/aabbcc/f.txt").toPath())));
            click(R.id.btn_ftp_simple_test_logout, "Logout:true");
            click(R.id.btn_ftp_simple_test_disconnect, "disconnect:true");
        } finally {
            new File(folder, "f.txt").delete();
            folder.delete();
            made.delete();
        }
    }
}
