/*
 * Drives the app as a terminal and its user would, but only through direct calls: the launch and
 * every later screen are built with Robolectric and set up at once, a tap calls performClick or
 * performItemClick instead of sending touch events, and time passes only in settle's fixed rounds
 * of idling the main looper.
 */
package com.test.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.test.andcomlib.MainActivity;
import com.test.andcomlibservice.VendorTerminal;
import com.test.device.Hardware;
import com.test.device.Peers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: a stand-in for the terminal that runs the app. Under Robolectric it presents the device
 * (external storage mounted, the hardware of com.test.device.Hardware; with -Dvendor=true a vendor terminal with the companion service bound),
 * starts MainActivity as the launcher would, then performs each step of -Dsteps, idles the main
 * looper and prints the screen in front and the new log lines. The device log goes to
 * $ANDCOMLIB_DEVICE_LOG (default /tmp/andcomlib-device.log), which the logcat stand-in reads.
 *
 * Steps, separated by ';': tap:TEXT taps the list row or button showing TEXT (TEXT~N: the N-th of
 * them), type:ID=TEXT types TEXT into the view whose id is ID, back presses Back, menu:TEXT selects
 * the options-menu item showing TEXT; gps:, finger:, nfc:, sensor: and udisk: steps go to the
 * hardware; bt:TEXT has the Bluetooth peer send TEXT to the app's SPP server, ble:TEXT has the BLE
 * peripheral notify TEXT (peers: com.test.device.Peers; -Dftp=DIR serves DIR over FTP).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Hardware.Surface.class, Hardware.Phone.class, Peers.Radio.class, Peers.Remote.class, Peers.Link.class})
public class Device {
    private Application app;
    private Hardware hardware;
    private final Deque<Activity> screens = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();
    private int logShown = 0;
    private String toastShown = null;
    private int skip;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = new PrintStream(new FileOutputStream(deviceLog(), true), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        hardware = Hardware.present(app);
        if (Boolean.getBoolean("vendor")) {
            VendorTerminal.present(app);
        }
        Peers.present(app, System.getProperty("ftp"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        // A screen set up here is created and resumed, while the one behind it is never paused or
        // stopped, unlike on a device.
        screens.push(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        intents.push(launch);
        settle();
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            perform(step.trim());
            settle();
            print(step.trim());
        }
    }

    public static String deviceLog() {
        String path = System.getenv("ANDCOMLIB_DEVICE_LOG");
        return path == null ? "/tmp/andcomlib-device.log" : path;
    }

    private void perform(String step) throws Exception {
        if (step.equals("back")) {
            // Back only calls onBackPressed on the front screen; no key event goes through the
            // window, so a showing dialog does not get it first as it would on a device.
            screens.peek().onBackPressed();
        } else if (step.startsWith("tap:")) {
            tap(step.substring(4));
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            int id = app.getResources().getIdentifier(idText[0], "id", app.getPackageName());
            View v = id == 0 ? null : frontView().findViewById(id);
            if (!(v instanceof TextView)) {
                throw new IllegalArgumentException("no field " + idText[0]);
            }
            ((TextView) v).setText(idText.length > 1 ? idText[1] : "");
        } else if (step.matches("(gps|finger|nfc|sensor|udisk):.*")) {
            hardware.perform(step, screens.peek());
        } else if (step.startsWith("bt:")) {
            System.out.println("(bt device) got back: " + Peers.sppSend(step.substring(3)));
        } else if (step.startsWith("ble:")) {
            System.out.println("(ble peripheral) notified " + Peers.bleNotify(step.substring(4)) + " connection(s)");
        } else if (step.startsWith("menu:")) {
            // A fresh menu is built and prepared for each step, where a device keeps the one from
            // onCreateOptionsMenu and only prepares it again.
            Menu menu = new RoboMenu(app);
            screens.peek().onCreateOptionsMenu(menu);
            screens.peek().onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (step.substring(5).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                    screens.peek().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                    return;
                }
            }
            throw new IllegalArgumentException("no menu item " + step.substring(5));
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void tap(String text) {
        // TEXT~N: the N-th row or button that shows TEXT.
        int mark = text.matches(".*~\\d+") ? text.lastIndexOf('~') : text.length();
        skip = mark < text.length() ? Integer.parseInt(text.substring(mark + 1)) - 1 : 0;
        text = text.substring(0, mark);
        if (!tapIn(frontView(), text)) {
            throw new IllegalArgumentException("nothing shows " + text);
        }
    }

    private boolean tapIn(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (text.equals(String.valueOf(adapter.getItem(i))) && skip-- == 0) {
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())
                && skip-- == 0) {
            v.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapIn(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The dialog in front, else the front screen's window. */
    private View frontView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().getWindow().getDecorView();
    }

    /** Idles the main looper while the workers that a step started post their results. */
    private void settle() throws InterruptedException {
        long wait = Long.getLong("settle", 1000);
        for (long t = 0; t <= wait; t += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screens that were started and closes those that finished, handing on results. */
    private void follow() {
        Activity front = screens.peek();
        if (front.isFinishing() && screens.size() > 1) {
            // A finished screen is only dropped from the stack, never paused or destroyed, and
            // only the front one is checked, so a finishing screen further back stays.
            screens.pop();
            Intent started = intents.pop();
            shadowOf(screens.peek()).receiveResult(started, shadowOf(front).getResultCode(),
                    shadowOf(front).getResultIntent());
            return;
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(cls, next).setup().get());
                intents.push(next);
            } catch (ClassNotFoundException e) {
                System.out.println("cannot open " + next.getComponent().getClassName());
            }
        } else if (next != null) {
            // Activities of other packages are only printed, never opened, and at most one started
            // activity is opened per round of settle.
            System.out.println("started outside the app: " + next);
        }
    }

    private void print(String step) {
        StringBuilder out = new StringBuilder();
        out.append("=== ").append(step).append(" -> ").append(screens.peek().getClass().getSimpleName()).append(" ===\n");
        screen(screens.peek().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("--- dialog ---\n");
            screen(dialog.getWindow().getDecorView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(toastShown)) {
            out.append("(toast) ").append(toast).append('\n');
            toastShown = toast;
        }
        out.append("--- log ---\n");
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logShown < logs.size(); logShown++) {
            out.append(logs.get(logShown).tag).append(": ").append(logs.get(logShown).msg).append('\n');
        }
        System.out.print(out);
    }

    private void screen(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append("[row] ").append(adapter.getItem(i)).append('\n');
            }
        } else if (v instanceof EditText) {
            out.append("[field ").append(idName(v)).append("] ").append(((EditText) v).getText()).append('\n');
        } else if (v instanceof Button) {
            out.append("[button] ").append(((Button) v).getText()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof SurfaceView) {
            out.append(Hardware.drawnText((SurfaceView) v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                screen(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private String idName(View v) {
        return v.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(v.getId());
    }
}
