/*
 * Runs one JUnit test under Robolectric that drives library calls one section at a time, each fed
 * by JVM system properties and printing its outcome to standard output. The run method first marks
 * external storage as mounted, then hands each section to part. part checks that every property
 * the section needs is set and turns a thrown exception into a printed line, so one failing
 * section never stops the rest. The config section builds a real dialog and walks its views
 * through the shadow main looper. The case section builds the CardCase activity and polls for a
 * result log file named after the case.
 */
package com.test.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.test.file.FileCfg;
import com.test.fileload.FileUpdate;
import com.test.fileload.LoopbackFtp;
import com.test.pinpadutils.ANSIMacUtils;
import com.test.pinpadutils.Key;
import com.test.pinpadutils.PinBlock;
import com.test.pinpadutils.PinData;
import com.test.pinpadutils.Util;
import com.test.poslog.LoggerConfig;
import com.test.poweroff.PowerOff;
import com.test.sdcard.SDCard;
import com.test.testframe.LandiTestView;
import com.test.xml.ClassUtils;
import com.test.xml.LandiTestConfigDialog;
import com.test.xml.XmlRead;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An example for the library's callers: each part runs with its -D inputs (README, "Example for the
 * library's callers") and prints its result; a part whose inputs are absent is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Lets a section body throw checked exceptions for part to catch and print, which Runnable
     * would not allow.
     */
    interface Part {
        void run() throws Exception;
    }

    /**
     * Returns null when the property is unset; part relies on this to skip a section, so section
     * bodies read their listed keys without null checks.
     */
    static String in(String key) {
        return System.getProperty(key);
    }

    /**
     * Each call parses the property again, so the pin section parses pin.key twice: once for its
     * length and once for its bytes.
     */
    static byte[] hex(String key) {
        return Util.hexStringToBytes(in(key));
    }

    /**
     * Every comma-separated key must be set, or the section prints one skipped line naming the
     * first missing key and never runs. Example: inputs "ksn,ipek" with only ksn set prints
     * "dukpt: skipped, no -Dipek". An exception from the body is printed with the section name and
     * swallowed.
     */
    static void part(String name, String inputs, Part part) {
        for (String key : inputs.split(",")) {
            if (in(key) == null) {
                System.out.println(name + ": skipped, no -D" + key);
                return;
            }
        }
        try {
            part.run();
        } catch (Exception e) {
            System.out.println(name + ": error: " + e);
        }
    }

    /**
     * Runs every task queued on the Robolectric main looper, so posted UI work has happened before
     * the next statement.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The caller's config for a case of the config file: the fields its dialog edits. */
    public static class CaseConfig {
        /**
         * Defaults written to the config file for a case it doesn't hold yet; the config section
         * also passes this class name to the dialog, whose clickOkDo hands back the edited object.
         */
        public Object openTime = 60;
        public Object scanTime = 3;
        public Object isDisBond = true;
    }

    /** The caller's test screen: its one case writes -Dcase.bytes random bytes to the card and reads them back. */
    public static class CardCase extends LandiTestView {
        /**
         * Filled by test with pass, fail and bytes, in that order; result returns this same map
         * under the case name, so the map is empty if result runs before test.
         */
        final LinkedHashMap<String, String> counts = new LinkedHashMap<>();

        @Override
        public String getCaseName() {
            // The -Dcase property also names the file that test writes.
            return in("case");
        }

        @Override
        public void init() {
        }

        @Override
        public void test() {
            // The buffer size comes from -Dcase.bytes, or 1024 when that property is unset.
            byte[] data = FileCfg.createBuf(Integer.getInteger("case.bytes", 1024), FileCfg.DATA_BUF_RADON);
            byte[] back = new byte[data.length];
            // The case name plus ".bin" is appended to the SD card path exactly as that path is
            // returned.
            String file = new SDCard().getSDCardPath() + getCaseName() + ".bin";
            FileCfg cfg = new FileCfg();
            // The && chain stops at the first failing step: a failed write skips the read, and a
            // short read skips the compare. All three must hold for pass.
            boolean pass = cfg.writeFile(file, data, false) && cfg.readFile(file, back, back.length) == back.length
                    && FileCfg.cmpBuf(data, back);
            showMessage(file + (pass ? " read back" : " differs"), true);
            // Stored as "1"/"0" because the result maps hold strings.
            counts.put("pass", pass ? "1" : "0");
            counts.put("fail", pass ? "0" : "1");
            counts.put("bytes", "" + data.length);
        }

        @Override
        public LinkedHashMap<String, LinkedHashMap<String, String>> result() {
            // Keyed by case name, so the outer map always holds exactly one entry.
            LinkedHashMap<String, LinkedHashMap<String, String>> result = new LinkedHashMap<>();
            result.put(getCaseName(), counts);
            return result;
        }

        @Override
        public void destory() {
        }
    }

    /**
     * Walks depth-first with the parent before its children, so views come out in layout order.
     * The config loop relies on a label coming before its EditText. EditText, CheckBox and Button
     * all subclass TextView, so they are collected too.
     */
    static List<TextView> texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        // The instanceof test in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void run() {
        // Set before any section runs, so checks on storage state made through Environment report
        // a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The block format defaults to PinData.EM_PIN_BLOCK_FORMAT_0, and the algorithm is the
        // first character of -Dpin.alg, or 'T' when unset.
        part("pin", "pin.block,pan,pin.key", () -> {
            // the library reads one character per nibble of the block: the nibble plus '0'
            byte[] block = new byte[in("pin.block").length()];
            // Example: block "1A" gives the bytes '1' and ':', because 'A' is nibble 10 and '0' +
            // 10 is ':'.
            for (int i = 0; i < block.length; i++) {
                block[i] = (byte) ('0' + Character.digit(in("pin.block").charAt(i), 16));
            }
            byte[] pin = new byte[12];
            int ret = PinBlock.decPinBlock(Integer.getInteger("pin.fmt", PinData.EM_PIN_BLOCK_FORMAT_0),
                    System.getProperty("pin.alg", "T").charAt(0), PinData.EM_pinpad_PIN_ENC_MODE_DEFAULT, in("pan"),
                    block, hex("pin.key").length, hex("pin.key"), pin);
            // trim removes every char up to space, including the trailing zero bytes of the
            // 12-byte buffer. The PIN is printed only when ret is 0.
            System.out.println("pin: ret " + ret + (ret == 0 ? ", PIN " + new String(pin, StandardCharsets.US_ASCII).trim() : ""));
        });

        // The key type defaults to PinData.DUKPT_MAC_RSP_KEY; both 16-byte buffers are passed to
        // getCurDukptKey and printed as hex afterwards.
        part("dukpt", "ksn,ipek", () -> {
            byte[] pinKey = new byte[16];
            byte[] macKey = new byte[16];
            Key.getCurDukptKey(Integer.getInteger("ksn.type", PinData.DUKPT_MAC_RSP_KEY), hex("ipek"), hex("ksn"),
                    pinKey, macKey);
            System.out.println("dukpt: PIN key " + Util.getHexString(pinKey) + ", MAC key " + Util.getHexString(macKey));
        });

        part("mac", "mac.key,mac.data", () -> {
            // The MAC input is the UTF-8 text of the property, not hex, unlike the key.
            byte[] data = in("mac.data").getBytes(StandardCharsets.UTF_8);
            // An 8-byte key selects X9.9 and any other length selects X9.19; a 16-byte key, for
            // example, uses X9.19.
            byte[] mac = hex("mac.key").length == 8 ? ANSIMacUtils.calculateANSIX9_9MAC(hex("mac.key"), data)
                    : ANSIMacUtils.calculateANSIX9_19MAC(hex("mac.key"), data);
            System.out.println("mac: " + Util.getHexString(mac));
        });

        part("poweroff", "board", () -> {
            // -Dboard takes the form name:number. Without a colon, board[1] throws, and a
            // non-numeric part makes parseInt throw; part prints either one as an error. The delay
            // defaults to 1000.
            String[] board = in("board").split(":");
            boolean done = new PowerOff().doPowerOffInMs(board[0], Integer.parseInt(board[1]),
                    Integer.getInteger("board.delay", 1000));
            System.out.println("poweroff: " + (done ? "acknowledged by " : "failed at ") + in("board"));
        });

        part("ftp", "ftp,ftp.name", () -> {
            // try-with-resources closes the loopback server when the section ends, even on error.
            // The server gets the -Dftp directory and -Dftp.port (8989 by default), with the same
            // user and password that FileUpdate then uses against 127.0.0.1.
            try (LoopbackFtp ftp = new LoopbackFtp(new File(in("ftp")), Integer.getInteger("ftp.port", 8989),
                    "test", "test")) {
                File saved = new File(Environment.getExternalStorageDirectory(), in("ftp.name"));
                FileUpdate update = new FileUpdate("127.0.0.1", ftp.port, "test", "test");
                // The remote path defaults to "/" and the known version to "0". The saved file and
                // its size are printed only when ret is 0.
                int ret = update.updateNewestFile(System.getProperty("ftp.path", "/"), in("ftp.name"),
                        System.getProperty("ftp.version", "0"), saved.getPath());
                System.out.println("ftp: ret " + ret + ", newest " + update.getLastVersionFileName()
                        + (ret == 0 ? ", saved to " + saved + " (" + saved.length() + " bytes)" : ""));
            }
        });

        part("config", "config,config.case", () -> {
            String file = new File(in("config")).getAbsolutePath();
            String name = in("config.case");
            XmlRead xml = new XmlRead();
            if (!xml.readXmlOut(file, "name", name, new LinkedHashMap<>())) {
                // a new case starts from the caller's defaults
                xml.writeXml(file, "CaseConfig", "name", name, ClassUtils.getClassToMap(new CaseConfig()));
            }
            // A single-element array lets the anonymous dialog store the object from clickOkDo; it
            // stays null if OK is never clicked.
            Object[] ok = new Object[1];
            // A real set-up activity gives the dialog a context and window to show in.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            LandiTestConfigDialog dialog = new LandiTestConfigDialog(activity, file, CaseConfig.class.getName(), "name", name) {
                @Override
                public void clickOkDo(Object config) {
                    ok[0] = config;
                }
            };
            dialog.show();
            // show queues its work on the main looper; idling runs that work so the decor view has
            // its children before it is walked.
            idle();
            // -Dconfig.set takes label=value, and the split limit of 2 keeps any further '=' in
            // the value. Example: "name=5" gives set[0] "name" and set[1] "5".
            String[] set = System.getProperty("config.set", "=").split("=", 2);
            // Holds the text of the last plain TextView seen, which is taken as the label of the
            // EditText that follows it.
            String label = "";
            for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                // CheckBox must be tested before Button because CheckBox is a Button subclass. The
                // plain TextView case comes last because all three are TextViews.
                if (view instanceof CheckBox) {
                    CheckBox box = (CheckBox) view;
                    String line = "config: " + box.getText() + " = " + box.isChecked();
                    // A checkbox carries its own text, so that text is matched directly instead of
                    // the last label.
                    if (box.getText().toString().equals(set[0])) {
                        box.setChecked(Boolean.parseBoolean(set[1]));
                        line += " -> " + box.isChecked();
                    }
                    System.out.println(line);
                } else if (view instanceof EditText) {
                    String line = "config: " + label + " = " + view.getText();
                    if (label.equals(set[0])) {
                        view.setText(set[1]);
                        line += " -> " + view.getText();
                    }
                    System.out.println(line);
                } else if (view instanceof Button) {
                    // Every Button is clicked as soon as it is reached, so fields later in layout
                    // order are edited only after the click.
                    view.performClick();
                } else {
                    label = view.getText().toString();
                }
            }
            // The object handed to clickOkDo is written back under the case name, then read again
            // to print what the file now holds.
            xml.writeXml(file, "CaseConfig", "name", name, ClassUtils.getClassToMap(ok[0]));
            LinkedHashMap<String, Object> written = new LinkedHashMap<>();
            xml.readXmlOut(file, "name", name, written);
            System.out.println("config: written to " + file + ": " + written);
        });

        part("case", "case", () -> {
            // setup drives the activity through its start-up; the loop below then idles the main
            // looper so posted work can run.
            Robolectric.buildActivity(CardCase.class).setup();
            File out = new File(LoggerConfig.getTestLogPath(), "case_" + in("case") + "_result_log.txt");
            // Polls at most 100 rounds of 50 ms, about 5 s, until the log is non-empty.
            // File.length is 0 for a missing file. If the file is still missing, readAllBytes
            // throws, and part prints the error.
            for (int i = 0; i < 100 && out.length() == 0; i++) {
                Thread.sleep(50);
                idle();
            }
            System.out.print("case: " + out + ": " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        });
    }
}
