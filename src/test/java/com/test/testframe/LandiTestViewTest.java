/*
 * Tests LandiTestView's run order through Harness, a subclass that records which thread ran each
 * hook. init runs on the UI thread; test and result run on one worker. The harness then writes the
 * result file under the test log path and sends start and stop broadcasts when enabled. Harness
 * keeps its state in static fields, so mountCard resets them before each test.
 */
package com.test.testframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.test.poslog.LoggerConfig;
import com.test.sdcard.SDCard;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandiTestViewTest {

	/** A library caller's test screen. */
	public static class Harness extends LandiTestView {
		/**
		 * These fields are static and volatile because the worker thread writes them and the test
		 * thread reads them.
		 */
		static volatile Thread initThread, testThread, resultThread;
		static volatile LinkedHashMap<String, LinkedHashMap<String, String>> result;
		static volatile boolean broadcast = true;

		@Override
		public String getCaseName() {
			return "harness";
		}

		@Override
		public void init() {
			initThread = Thread.currentThread();
			// Called in init, so the switch takes effect before the run starts.
			setEnableBroadCast(broadcast);
		}

		@Override
		public void test() {
			testThread = Thread.currentThread();
			// The second argument is false in every call here. The expected log shows the message
			// followed by CRLF.
			showMessage("round 1 ok", false);
		}

		@Override
		public LinkedHashMap<String, LinkedHashMap<String, String>> result() {
			resultThread = Thread.currentThread();
			// A null result means no result file is written.
			return result;
		}

		@Override
		public void destory() {
		}
	}

	private String savedPath;

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The log path is static, so the old value is saved here and restored after the test.
		savedPath = LoggerConfig.getTestLogPath();
		LoggerConfig.setTestLogPath(new SDCard().getSDCardPath() + "TestLog");
		Harness.broadcast = true;
		Harness.result = null;
		// testThread is cleared so that shownWhenDone waits for this test's worker, not a thread
		// left over from an earlier test.
		Harness.testThread = null;
	}

	@After
	public void restore() {
		LoggerConfig.setTestLogPath(savedPath);
	}

	private static String shownWhenDone(Harness view) throws InterruptedException {
		// Waits up to 100 × 50 ms = 5 s for the worker to start and finish. It idles the main
		// looper each time, so UI updates the worker posts get applied.
		for (int i = 0; i < 100 && (Harness.testThread == null || Harness.testThread.isAlive()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle runs anything posted as the worker ended, such as the end marker.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) view.logView.getChildAt(0)).getText().toString();
	}

	private static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void initOnUiThreadThenTestAndResultOnAWorkerWithFileAndBroadcasts() throws Exception {
		LinkedHashMap<String, String> counts = new LinkedHashMap<>();
		counts.put("pass", "1");
		Harness.result = new LinkedHashMap<>();
		Harness.result.put("open", counts);

		Harness view = Robolectric.buildActivity(Harness.class).setup().get();
		String shown = shownWhenDone(view);

		assertEquals("round 1 ok\r\n**********test end***********\r\n", shown);
		assertEquals("harness", view.tv_caseName.getText().toString());
		// init must run on the main looper's thread. test must run on another thread, and result
		// on the same thread as test.
		assertSame(Looper.getMainLooper().getThread(), Harness.initThread);
		assertNotSame(Harness.initThread, Harness.testThread);
		assertSame(Harness.testThread, Harness.resultThread);
		// The result file is named case_harness_result_log.txt after getCaseName, in the TestLog
		// folder set in mountCard.
		String file = new SDCard().getSDCardPath() + "TestLog/case_harness_result_log.txt";
		assertEquals("$open$pass:1 ^!^ \r\n",
				new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
		List<Intent> sent = broadcasts();
		// Exactly two broadcasts, start then stop, each carrying the case name.
		assertEquals(2, sent.size());
		assertEquals(LandiTestView.ACTION_TEST_START, sent.get(0).getAction());
		assertEquals("harness", sent.get(0).getStringExtra(LandiTestView.EXTRA_TEST_START));
		assertEquals(LandiTestView.ACTION_TEST_STOP, sent.get(1).getAction());
		assertEquals("harness", sent.get(1).getStringExtra(LandiTestView.EXTRA_TEST_STOP));
	}

	@Test
	public void aNullResultWritesNoFileAndBroadcastsCanBeSwitchedOff() throws Exception {
		// With broadcasts switched off in init, neither the start nor the stop broadcast is sent.
		Harness.broadcast = false;
		Harness view = Robolectric.buildActivity(Harness.class).setup().get();
		assertTrue(shownWhenDone(view).endsWith("**********test end***********\r\n"));
		assertFalse(new File(new SDCard().getSDCardPath() + "TestLog/case_harness_result_log.txt").exists());
		assertTrue(broadcasts().isEmpty());
	}
}
