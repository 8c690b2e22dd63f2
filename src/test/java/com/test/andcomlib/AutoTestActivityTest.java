/*
 * Tests AutoTestActivity under Robolectric. It clicks the list rows as a user would, then reads
 * the on-screen log and the rig files those rows write. Every test starts and ends with the rig
 * files deleted, so no test sees another's flags.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.test.sdcard.SDCard;
import com.test.testframe.LogView;

import junit.framework.AssertionFailedError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** AutoTest: the card and magcard rows drive the auto-test rig's flag files under /tmp and /data. */
@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {
    private static final String[] RIG_FILES = {"/tmp/iccard_auto", "/tmp/iccard_data", "/tmp/rfcard_auto",
            "/tmp/rfcard_data", "/data/magcard_data", "/data/magcard_auto"};
    private boolean dataExisted;

    @Before
    public void clearRig() {
        dataExisted = new File("/data").exists();
        // Deleting a missing file just returns false, so clearing is harmless when nothing is
        // there.
        for (String f : RIG_FILES) new File(f).delete();
    }

    @After
    public void removeRig() {
        clearRig();
        if (!dataExisted) new File("/data").delete();
    }

    /** Clicks the list row with this label as a user does. */
    static void clickRow(Activity activity, String label) {
        // Matches rows by label and clicks every row that carries it. performItemClick runs the
        // list's click listener with a row view built fresh from the adapter.
        ListView list = activity.findViewById(R.id.lv_test_castList);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    static String shownLog(Activity activity) {
        // Runs the main thread's pending work first, so the log view holds every line the clicks
        // produced.
        shadowOf(Looper.getMainLooper()).idle();
        LogView log = activity.findViewById(R.id.lv_test_showMessage);
        // The whole log is one TextView, the first child of the LogView. Each line ends with \r\n.
        return ((TextView) log.getChildAt(0)).getText().toString();
    }

    @Test
    public void icRfAndMagcardRowsSetTheRigFiles() throws Exception {
        AutoTestActivity activity = Robolectric.setupActivity(AutoTestActivity.class);
        // Each successful click appends one log line in click order. The repeated "Rf In" shows
        // what happens on a second press.
        for (String row : new String[] {"Ic In", "In Out", "Rf Out", "Rf In", "Rf In", "AutoMagcard"}) {
            clickRow(activity, row);
        }
        // The second "Rf In" fails: the card is already in (no rfcard_auto flag to remove).
        assertEquals("setIcCardIn ret:true\r\nsetIcCardOut ret:true\r\nsetRfCardIn ret:true\r\n"
                + "setRfCardIn ret:true\r\nsetRfCardIn ret:false\r\nAutoMagcard\r\n", shownLog(activity));
        // After the IC rows, the IC data file exists and is empty.
        assertEquals("", new String(Files.readAllBytes(new File("/tmp/iccard_data").toPath())));
        assertFalse(new File("/tmp/rfcard_auto").exists());
        // The magcard row writes three track lines to the data file, each ending with \r\n.
        assertEquals("0123456789^0123456789^0123456789^0123456789^ABCDEFGHIJKLMNOPQRSTUVWXYZ^0123D\r\n"
                + "6201234567890123=16371234567890123456\r\n"
                + "6201234567890123=10123000000000000000456789=0123456789=0123456789=0123456789=0123456789=0123456789=01230\r\n",
                new String(Files.readAllBytes(new File("/data/magcard_data").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void environmentCheckNeedsTheCardAndTheMagcardRig() throws Exception {
        AutoTestActivity activity = Robolectric.setupActivity(AutoTestActivity.class);
        // Without mounted external storage, the check fails with an assertion that carries this
        // message.
        assertEquals("请放入SD卡", assertThrows(AssertionFailedError.class, () -> clickRow(activity, "CheckEnv")).getMessage());

        // Storage is mounted now. The AutoMagcard click doesn't create /data/magcard_auto, so the
        // check next fails on the magcard rig.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clickRow(activity, "AutoMagcard");
        assertEquals("自动刷卡环境异常，请执行 自动刷卡环境\\a.bat",
                assertThrows(AssertionFailedError.class, () -> clickRow(activity, "CheckEnv")).getMessage());

        // With the flag present the check passes and creates the AutoTest directory on the card.
        // Failed checks logged nothing, so only two lines appear.
        assertTrue(new File("/data/magcard_auto").createNewFile());
        clickRow(activity, "CheckEnv");
        assertEquals("AutoMagcard\r\nCheckEnv\r\n", shownLog(activity));
        assertTrue(new File(new SDCard().getSDCardPath() + "AutoTest").isDirectory());
    }
}
