/*
 * Tests for the logging package. They cover the logcat switch in LoggerConfig, TestLogger's dated
 * file under a path built from brand and model, OutputRet's per-case result file, and Logcat.exec
 * running a shell command. The test log path is a static setting, so it is saved before each test
 * and restored after.
 */
package com.test.poslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.test.sdcard.SDCard;
import com.test.system.SystemLib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

	/**
	 * The path held before the test, put back in restore so later tests see it unchanged.
	 */
	private String savedPath;

	@Before
	public void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path is fixed when TestLogger first loads (maybe in an earlier test): take it afresh.
		savedPath = LoggerConfig.getTestLogPath();
		LoggerConfig.setTestLogPath(TestLogger.getDefaultPath());
	}

	@After
	public void restore() {
		LoggerConfig.setTestLogPath(savedPath);
		// Logging is switched back on because the first test turns it off, and the switch is
		// static.
		LoggerConfig.logcatEnable();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void switchGatesTheLogAndTestLogWritesTheDatedFileOnTheCard() throws Exception {
		// Log here is the package's own Log class. ShadowLog only records calls that get through
		// to android.util.Log.
		LoggerConfig.logcatDisable();
		Log.i("test_tag_andcomlib_t", "hidden");
		assertTrue(ShadowLog.getLogsForTag("test_tag_andcomlib_t").isEmpty());
		LoggerConfig.logcatEnable();
		Log.e("test_tag_andcomlib_t", "shown");
		assertEquals("shown", ShadowLog.getLogsForTag("test_tag_andcomlib_t").get(0).msg);

		// getSDCardPath is joined without a separator, so it must end in one. The directory is
		// named from the current brand and model.
		String dir = new SDCard().getSDCardPath() + "TestLog_" + android.os.Build.BRAND + "_" + android.os.Build.MODEL;
		assertEquals(dir, LoggerConfig.getTestLogPath());
		assertTrue(TestLogger.testLog("tagA", "first"));
		assertTrue(TestLogger.testLog("tagB", "second"));
		// A new file is made per day, named by SystemLib.getCurrentDate. Both calls append to it.
		String text = read(dir + "/" + SystemLib.getCurrentDate() + "_log.txt");
		// Each line is a bracketed timestamp, then tag:message, then CRLF.
		assertTrue(text, text.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]tagA:first\r\n"
				+ "\\[[-0-9 :]+\\]tagB:second\r\n"));
	}

	@Test
	public void slashesAndSpacesInBrandAndModelBecomeUnderscores() {
		ShadowBuild.setBrand("Pos/Brand");
		ShadowBuild.setModel("A8 Pro/2");
		// Both '/' and ' ' become '_', so "A8 Pro/2" becomes "A8_Pro_2".
		assertEquals(new SDCard().getSDCardPath() + "TestLog_Pos_Brand_A8_Pro_2", TestLogger.getDefaultPath());
	}

	@Test
	public void outputResultReplacesOrAppendsOneLinePerCase() throws Exception {
		LinkedHashMap<String, String> c1 = new LinkedHashMap<>();
		c1.put("pass", "3");
		c1.put("fail", "0");
		LinkedHashMap<String, LinkedHashMap<String, String>> map = new LinkedHashMap<>();
		map.put("c1", c1);
		String file = LoggerConfig.getTestLogPath() + "/case_demo_result_log.txt";

		assertTrue(OutputRet.writeOutputResult("demo", map, false));
		// Writing twice with append false leaves one line. Each entry is written as key:value
		// followed by " ^!^ ", after the $case$ prefix.
		assertTrue(OutputRet.writeOutputResult("demo", map, false));
		assertEquals("$c1$pass:3 ^!^ fail:0 ^!^ \r\n", read(file));
		assertTrue(OutputRet.writeOutputResult("demo", map, true));
		assertEquals("$c1$pass:3 ^!^ fail:0 ^!^ \r\n$c1$pass:3 ^!^ fail:0 ^!^ \r\n", read(file));

		// A null or empty map returns false. For null, no file is created.
		assertFalse(OutputRet.writeOutputResult("none", null, false));
		assertFalse(new File(LoggerConfig.getTestLogPath() + "/case_none_result_log.txt").exists());
		assertFalse(OutputRet.writeOutputResult("empty", new LinkedHashMap<>(), false));
	}

	@Test
	public void logcatExecGivesStderrThenStdoutOrTheFailure() {
		// The returned text has stderr first, even though stdout was written first.
		assertEquals("err\nout\n", Logcat.exec("sh", "-c", "echo out; echo err 1>&2"));
		assertTrue(Logcat.exec("no-such-program-here").contains("no-such-program-here"));
	}

	@Test
	public void logcatExecTakesMoreOutputThanAPipeHolds() {
		// timeout ends the command after 5 s if it blocks on a full pipe.
		String got = Logcat.exec("timeout", "5", "sh", "-c", "head -c 100000 /dev/zero; echo err 1>&2");
		// 100000 bytes of stdout plus "err\n" give 100004 chars. Reading both streams keeps the
		// child from blocking on a full pipe.
		assertEquals(100004, got.length());
		assertTrue(got.startsWith("err\n"));
	}
}
