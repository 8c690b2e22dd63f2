package com.test.fileload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.test.andcomlib.FtpTestActivity;
import com.test.andcomlib.FtpUtilsTestActivity;
import com.test.andcomlib.NetScreens;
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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FtpSimpleTestActivityTest {

    /**
     * Set in the first test before click is used, since click reads its views.
     */
    private FtpSimpleTestActivity activity;

    /** Clicks the button and waits (at most 10 s) for its line in the screen's log. */
    private void click(int button, String line) throws Exception {
        // The click only starts the action; its result shows up later in the log field, so the
        // loop below polls for it.
        activity.findViewById(button).performClick();
        EditText show = activity.findViewById(R.id.et_ftp_simple_test_show);
        // Polls every 20 ms for up to 10 s. Each pass idles the main looper so that results the
        // screen posts to the UI thread reach the EditText.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Requiring the trailing CRLF matches whole lines only, so "connect:0" would not match
            // "connect:01".
            if (show.getText().toString().contains(line + "\r\n")) {
                return;
            }
        }
        // The message holds the whole log so a failed step shows what the screen did write.
        throw new AssertionError("no " + line + " in " + show.getText());
    }

    @Test
    public void connectLoginUploadFolderLogoutDisconnect() throws Exception {
        // Without a mounted state, the screen and Environment would treat external storage as
        // unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The screen uploads the device's /mnt/sdcard/aaa.
        File folder = new File("/mnt/sdcard/aaa");
        // Records the highest directory this test creates: only aaa if /mnt/sdcard already exists,
        // else /mnt/sdcard too. The finally block removes just that.
        File made = folder.getParentFile().exists() ? folder : folder.getParentFile();
        folder.mkdirs();
        Files.write(new File(folder, "f.txt").toPath(), "ftp".getBytes());
        File home = new File(Environment.getExternalStorageDirectory(), "ftp-home");
        try (LoopbackFtp ftp = new LoopbackFtp(home, "AutoTest", "PASSWORD_PLACEHOLDER")) {
            TestPreference preference = new TestPreference(RuntimeEnvironment.getApplication());
            // The screen reads its server address and port from these preferences, so they must be
            // stored before the activity is set up.
            preference.putString("FTP_SIMPLE_IP", "127.0.0.1");
            preference.putString("FTP_SIMPLE_PORT", String.valueOf(ftp.port));
            // Each click waits for its own result line, so the steps run strictly in the order
            // connect, login, upload, logout, disconnect. A step that fails stops the test at that
            // click.
            activity = Robolectric.setupActivity(FtpSimpleTestActivity.class);

            click(R.id.btn_ftp_simple_test_connect, "connect:0");
            click(R.id.btn_ftp_simple_test_login, "Login:true");
            click(R.id.btn_ftp_simple_test_upload, "upload:0");
            // Checks that the upload wrote the same bytes under TestResult/aabbcc on the server
            // side.
            assertEquals("ftp", new String(Files.readAllBytes(ftp.file("TestResult/aabbcc/f.txt").toPath())));
            click(R.id.btn_ftp_simple_test_logout, "Logout:true");
            click(R.id.btn_ftp_simple_test_disconnect, "disconnect:true");
        } finally {
            // Files are removed before their folders, because File.delete does not remove a folder
            // that still has entries.
            new File(folder, "f.txt").delete();
            folder.delete();
            made.delete();
        }
    }

    private static void enter(FtpTestActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** FtpTestActivity uploads the folder in its file field to the server in its fields. */
    @Test
    public void ftpTestUploadsTheFileFieldToTheEnteredServer() throws Exception {
        // The screen's file field points at FTP_TEST on external storage, so the card must be
        // mounted before the folder is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "FTP_TEST");
        folder.mkdirs();
        Files.write(new File(folder, "f.txt").toPath(), "ftp".getBytes());
        // The server home sits beside FTP_TEST, so the uploaded copy is kept apart from the source
        // folder.
        try (LoopbackFtp ftp = new LoopbackFtp(new File(folder.getParentFile(), "ftp-home"), "tester", "secret")) {
            FtpTestActivity screen = Robolectric.setupActivity(FtpTestActivity.class);
            EditText show = screen.findViewById(R.id.et_ftp_show);
            enter(screen, R.id.edt_ftp_ip, "127.0.0.1");
            enter(screen, R.id.edt_ftp_user, "tester");
            enter(screen, R.id.edt_ftp_password, "secret");
            enter(screen, R.id.edt_ftp_file, folder.getPath());
            // A port that is no number falls back to 21, where nothing listens here.
            enter(screen, R.id.edt_ftp_port, "x");
            // The first start targets port 21. The wait below expects the failure text with a
            // count of 1.
            screen.findViewById(R.id.btn_ftp_start).performClick();
            assertTrue(NetScreens.waitFor(10000, () -> show.getText().toString().contains("上传错误总次数：1 ")));
            // The same screen is started again with the real port. Its result text must now read
            // 0.
            enter(screen, R.id.edt_ftp_port, String.valueOf(ftp.port));
            screen.findViewById(R.id.btn_ftp_start).performClick();
            assertTrue(NetScreens.waitFor(10000, () -> show.getText().toString().contains("上传结果：0 ")));
            // The screen builds this remote path itself. The file's bytes must match the source.
            assertEquals("ftp", new String(Files.readAllBytes(ftp.file("readCharacteristicNotification/robolectric/f.txt").toPath())));
        }
    }

    @Test
    public void ftpUtilsLogoutRowLogsOut() throws Exception {
        // Uses the app's files dir, so no mounted card is needed.
        File home = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ftp-home");
        try (LoopbackFtp ftp = new LoopbackFtp(home, "test", "test")) {
            FtpUtilsTestActivity screen = Robolectric.setupActivity(FtpUtilsTestActivity.class);
            // The private ftpUtils field is read by reflection so that connect and login can be
            // called directly instead of through list rows.
            FtpUtils ftpUtils = ReflectionHelpers.getField(screen, "ftpUtils");
            // 0 is the success value of __ftpConnect. 3000 is its timeout argument.
            assertEquals(0, ftpUtils.__ftpConnect("127.0.0.1", ftp.port, 3000));
            assertTrue(ftpUtils.__ftpLogin("test", "test"));
            ListView rows = screen.findViewById(R.id.lv_test_list_show_castList);
            int logout = 0;
            while (!"logout".equals(rows.getItemAtPosition(logout))) logout++;
            // Clicks the row found above, passing its index as both position and id.
            rows.performItemClick(null, logout, logout);
            // 221 is the FTP reply to QUIT that closes the control connection. The wait covers a
            // logout that completes off the calling thread.
            assertTrue(NetScreens.waitFor(5000, () -> ftpUtils.getReplyCode() == 221));
            // Asserts that the server home holds no entry named "test" after logout.
            assertFalse(ftp.file("test").exists());
        }
    }
}
