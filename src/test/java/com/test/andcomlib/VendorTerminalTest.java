/*
 * Runs screens as on a vendor terminal. There, VendorTerminal.present registers the companion
 * service and AndComLib.bindService binds to it, and the connection is delivered only when the
 * main looper runs. newProcess resets ServiceConfig's connected flag and ServiceDo's singleton
 * before and after each test, so every test starts unbound. The tests check rows' logged return
 * codes through the companion, the failure values seen before the connection arrives, and that the
 * file test through the companion matches the local result.
 */
package com.test.andcomlib;

import static com.test.andcomlib.AutoTestActivityTest.clickRow;
import static com.test.andcomlib.AutoTestActivityTest.shownLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.test.aidl_do.ServiceConfig;
import com.test.aidl_do.ServiceDo;
import com.test.andcomlibservice.VendorTerminal;
import com.test.config.AndComLib;
import com.test.device.MountService;
import com.test.upostestlib.UposTestLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** On a vendor terminal the screens reach the companion service through ServiceDo. */
@RunWith(RobolectricTestRunner.class)
public class VendorTerminalTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric keeps the app's statics between tests; on a terminal each start is a new process. */
    @Before
    @After
    public void newProcess() {
        // Both resets are needed: the connected flag and the cached ServiceDo instance would
        // otherwise carry one test's binding into the next.
        ServiceConfig.setServerConnectState(false);
        ReflectionHelpers.setStaticField(ServiceDo.class, "instance", null);
    }

    /** As MainActivity does at start; the connection arrives when the main looper runs. */
    private void bindCompanion() {
        AndComLib.setSystemPermission(false);
        // setSystemPermission(false) comes before binding.
        AndComLib.bindService(app);
    }

    @Test
    public void uposRowsReachTheBoundCompanion() throws Exception {
        VendorTerminal.present(app);
        bindCompanion();
        // Set up after binding; by the time setup returns the connection has arrived, as the next
        // assertion requires.
        UposTestLibActivity activity = Robolectric.setupActivity(UposTestLibActivity.class);
        assertTrue(AndComLib.isServerConnect());
        for (String row : new String[] {"setOutput", "getInput", "initEnv", "setEnv", "setDebugEnv", "loadSo", "unloadSo"}) {
            clickRow(activity, row);
        }
        // Some rows log their return code after a colon: 0 for success here, and empty for loadSo.
        assertEquals("setOutput:0\r\ngetInput\r\ninitEnv:0\r\nsetEnv\r\nsetDebugEnv\r\nloadSo:\r\nunloadSo\r\n", shownLog(activity));
        assertEquals("{\"ucRet\":0,\"Debug\":\"test\"}", new UposTestLib().getInputs(0xa0, 1).toString());
    }

    @Test
    public void untilTheCompanionConnectsItsCallsGiveTheirFailureValues() throws Exception {
        // The activity is set up before binding, so its looper run cannot deliver the connection;
        // the rows below run unconnected.
        UposTestLibActivity activity = Robolectric.setupActivity(UposTestLibActivity.class);
        VendorTerminal.present(app);
        bindCompanion();
        clickRow(activity, "setOutput");
        clickRow(activity, "initEnv");
        // fileTest also fails while the companion is not connected.
        assertFalse(new com.test.file.FileCfg().fileTest(tmp.getRoot() + "/", 1024));
        assertEquals("setOutput:-1\r\ninitEnv:-1\r\n", shownLog(activity));

        // Idling delivers the pending connection; the same row then returns 0 and fileTest
        // succeeds.
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(activity, "initEnv");
        assertEquals("setOutput:-1\r\ninitEnv:-1\r\ninitEnv:0\r\n", shownLog(activity));
        assertTrue(new com.test.file.FileCfg().fileTest(tmp.getRoot() + "/", 1024));
    }

    private static String oneFileTestRound() throws Exception {
        // One round of FileActivity's file test (count 1). The state view's text is returned once
        // it holds two lines.
        FileActivity activity = Robolectric.setupActivity(FileActivity.class);
        ((EditText) activity.findViewById(R.id.et_fileTestTime)).setText("1");
        activity.findViewById(R.id.btn_fileTest).performClick();
        return StorageScreensTest.waitForLines(activity, R.id.et_fileTestState, 2);
    }

    @Test
    public void fileTestThroughTheCompanionGivesTheLocalResult() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // tmp.newFile makes a regular file, so the outer card's mount point is not a directory.
        MountService.install(app).mount(false, tmp.newFile("notADirectory")); // an outer card that can't be written
        String local = oneFileTestRound();
        // Records the local-route result, which the companion route must reproduce exactly.
        assertEquals("SD卡测试:true\r\n外置SD卡测试:false\r\n", local);

        VendorTerminal.present(app);
        bindCompanion();
        // The same round run after binding must give identical text.
        assertEquals(local, oneFileTestRound());
        assertTrue(AndComLib.isServerConnect());
    }
}
