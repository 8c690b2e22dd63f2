/*
 * Drives SystemActivity's buttons under Robolectric and checks two things: the text appended to
 * the result view, and the state left in shadowed system services (keyguard, power manager, alarm
 * manager, settings). The helpers click a button, answer its input dialog and idle the main
 * looper, so that posted UI work is done before the view is read. The sleep loop runs on a
 * background thread. The test therefore polls every 10 ms, finds that thread by its
 * setRTCAlarm_system frame, fires the alarms it schedules and interrupts its waits, under an
 * iteration cap. The last test calls SysCmd and Wake directly.
 */
package com.test.andcomlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import com.test.system.SysCmd;
import com.test.system.Wake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

/** 系统测试: the buttons of SystemActivity on the local route (no vendor terminal). */
@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {

    private static String shown(SystemActivity activity) {
        // Idling first lets any text that a click posted reach the view; the whole accumulated
        // text is returned, so callers match with contains or endsWith.
        shadowOf(Looper.getMainLooper()).idle();
        return ((EditText) activity.findViewById(R.id.systemResultView)).getText().toString();
    }

    /** Clicks the button, types input into its dialog's field and answers Yes. */
    private static void answerDialog(SystemActivity activity, int button, String input) {
        activity.findViewById(button).performClick();
        // The latest dialog is the one this click just opened; the cast below expects that
        // dialog's custom view to be the EditText itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler finish its posted work before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean keyguardEnabled(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reads the enabled flag through the shadow of a newly created lock; the assertions rely
        // on it reflecting the activity's last disable or enable.
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("probe"))).isEnabled();
    }

    @Test
    public void systemInfoKeyguardScreenOffTimeoutAndReboot() {
        SystemActivity activity = Robolectric.setupActivity(SystemActivity.class);
        activity.findViewById(R.id.getSystemInfo).performClick();
        String info = shown(activity);
        assertTrue(info, info.contains("设备厂商：" + Build.MANUFACTURER + "\r\n"));
        // The expected SDK number is the API level that Robolectric emulates for this run.
        assertTrue(info, info.contains("SDK 版本：35\r\n"));

        activity.findViewById(R.id.disableKeyguard).performClick();
        assertTrue(shown(activity).endsWith("取消锁屏\r\n"));
        assertFalse(keyguardEnabled(activity));

        // The dialog's Yes sets the seconds typed.
        answerDialog(activity, R.id.setScrOffTimeout, "30");
        activity.findViewById(R.id.getScrOffTimeout).performClick();
        // The dialog takes seconds and the getter reports milliseconds: 30 typed is read back as
        // 30000 ms.
        assertTrue(shown(activity).endsWith("30000 ms后进休眠\r\n"));

        activity.findViewById(R.id.reboot).performClick();
        assertTrue(shown(activity).endsWith("重启\r\n"));
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Exactly one reboot request must reach the shadow power manager.
        assertEquals(1, shadowOf(pm).getTimesRebooted());
    }

    private static Thread sleepLoopThread() {
        // Scans every live thread's stack; the result is null until the worker is inside
        // setRTCAlarm_system, so callers poll.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : t.getStackTrace()) {
                if (frame.getMethodName().equals("setRTCAlarm_system")) return t;
            }
        }
        return null;
    }

    private static boolean inSleeper(Thread t) {
        // True only in a timed wait with a com.test.sleeper.Sleeper frame on the stack, the point
        // at which the test fires the wake alarm and interrupts.
        if (t.getState() != Thread.State.TIMED_WAITING) return false;
        for (StackTraceElement frame : t.getStackTrace()) {
            if (frame.getClassName().equals("com.test.sleeper.Sleeper")) return true;
        }
        return false;
    }

    @Test
    public void alarmLightsTheScreenDuringTheSleepLoopWhichEndsWhenItsAlarmsFire() throws Exception {
        SystemActivity activity = Robolectric.setupActivity(SystemActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long before = SystemClock.elapsedRealtime();
        answerDialog(activity, R.id.setAlarmTime, "5");
        // The alarm from the first dialog: 5 typed gives an elapsed-realtime wakeup 5000 ms after
        // the click.
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The click happened between the two clock reads, so the trigger time must lie in [before
        // + 5000, now + 5000].
        assertTrue(alarm.triggerAtTime >= before + 5000 && alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 5000);

        // Ten rounds of: wait 10 s (cut short here by an interrupt), set an RTC alarm, sleep, wait for it.
        answerDialog(activity, R.id.goSleep, "1");
        Thread loop = null;
        int wakeAlarms = 0;
        // At most 1000 polls of 10 ms (about 10 s), ending early once the worker has been found
        // and has finished.
        for (int i = 0; i < 1000 && (loop == null || loop.isAlive()); i++) {
            Thread.sleep(10);
            if (loop == null) {
                loop = sleepLoopThread();
                // No alarm is handled until the worker thread is known.
                continue;
            }
            if (inSleeper(loop)) {
                // The earlier wake alarm is fired only while it is still scheduled, and only
                // during a Sleeper wait.
                if (alarms.getScheduledAlarms().contains(alarm)) alarms.fireAlarm(alarm); // while its receiver listens
                shadowOf(Looper.getMainLooper()).idle();
                loop.interrupt();
            }
            for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
                // Only RTC_WAKEUP alarms are the per-round alarms; each one fired counts as one
                // round, and ten rounds are expected.
                if (scheduled.type == AlarmManager.RTC_WAKEUP) {
                    alarms.fireAlarm(scheduled);
                    wakeAlarms++;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loop);
        assertFalse(loop.isAlive());
        assertEquals(10, wakeAlarms);
        // The sleep loop leaves the screen-off timeout at Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE,
                Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // The first alarm took and released the wake lock and lifted the keyguard.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("andcomlib", shadowOf(lock).getTag());
        // The lock was acquired exactly once and is no longer held.
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
        assertFalse(keyguardEnabled(activity));
        // Pressing release when nothing is held must leave the lock unheld without failing.
        activity.findViewById(R.id.releaseWakeLock).performClick();
        assertFalse(lock.isHeld());
    }

    @Test
    public void enableKeyguardAndTheDialogsTakeWhatIsTyped() throws Exception {
        SystemActivity activity = Robolectric.setupActivity(SystemActivity.class);
        activity.findViewById(R.id.disableKeyguard).performClick();
        // Disabling first gives the enable button a change to make.
        activity.findViewById(R.id.enableKeyguard).performClick();
        assertTrue(shown(activity).endsWith("打开锁屏\r\n"));
        assertTrue(keyguardEnabled(activity));

        // Text that is no number sets no alarm and starts no sleep loop.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        answerDialog(activity, R.id.setAlarmTime, "abc");
        answerDialog(activity, R.id.goSleep, "abc");
        // The 200 ms pause gives any worker started by the bad input time to schedule an alarm
        // before the emptiness check.
        Thread.sleep(200);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Ten rounds that sleep at once (0 s), each woken by its RTC alarm.
        answerDialog(activity, R.id.goSleep, "0");
        int wakeAlarms = 0;
        // At most 500 polls (about 5 s), stopping at ten. Every scheduled alarm is fired and
        // counted, since the bad-input dialogs left none of their own.
        for (int i = 0; i < 500 && wakeAlarms < 10; i++) {
            Thread.sleep(10);
            for (ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
                alarms.fireAlarm(scheduled);
                wakeAlarms++;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10, wakeAlarms);
    }

    @Test
    public void commandOutputBeyondAPipeAlarmCancelReceiverAndWakeAlarmWithTheScreenOn() throws Exception {
        // timeout ends the command after 5 s if it blocks on a full pipe.
        assertEquals(100000, SysCmd.execString("timeout 5 head -c 100000 /dev/zero").length());

        SystemActivity activity = Robolectric.setupActivity(SystemActivity.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Wake wake = Wake.getInstance(activity);
        // setAlarmTime followed by cancelAlarm on the same Wake must leave nothing scheduled.
        wake.setAlarmTime(5);
        wake.cancelAlarm();
        assertNull(alarms.peekNextScheduledAlarm());

        Wake.getInstance(activity).registerAlarm();
        Wake.getInstance(activity).unRegisterAlarm();
        // After register and then unregister, no receiver for ACTION_ALARM_WAKEUP remains on the
        // application.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Wake.ACTION_ALARM_WAKEUP)).isEmpty());

        // No screen-on broadcast comes here: the wake alarm ends the wait.
        Thread waiting = new Thread(() -> wake.setWakeAlarm_system(1));
        // setWakeAlarm_system blocks, so it runs on its own thread. The loop fires every scheduled
        // alarm and idles the looper until the thread returns, for at most 500 polls.
        waiting.start();
        for (int i = 0; i < 500 && waiting.isAlive(); i++) {
            Thread.sleep(10);
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(waiting.isAlive());
    }
}
