/*
 * Sets up and drives an automated card and PIN test environment by writing the fixed paths below
 * to set magstripe track data, IC and contactless card state, and PIN bytes, and by appending
 * results to a text file on external storage. initAutoTest is meant to run first: it fails the
 * JUnit test unless storage is mounted, the AutoTest folder and result file exist or can be
 * created, and both magstripe files exist. Each card setter writes its state and then checks it,
 * retrying up to three times. The two static readers return one line of a file, or null when the
 * file can't be read or has too few lines.
 */
package com.test.autoteststandar;

import android.os.Environment;
import android.util.Log;

import com.test.file.FileCfg;
import com.test.sdcard.SDCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AutoTest {
    private static final String TAG = "test_tag_andcomlib_AutoTest";
    private static AutoTest instance = null;

    /**
     * Computed once at class load from the external storage root.
     */
    private static final String RESULT_FILE = Environment.getExternalStorageDirectory().getPath() + File.separator + "AutoTest/result.txt";

    private static String MAG = "/data/magcard_data";
    private static String PINPAD = "/tmp/pin_data";
    private static String RF_AUTO_FLAG = "/tmp/rfcard_auto";
    private static String RF = "/tmp/rfcard_data";
    private static String IC_AUTO_FLAG = "/tmp/iccard_auto";
    private static String IC = "/tmp/iccard_data";

    FileCfg fileCfg = new FileCfg();
    SDCard sdcard = new SDCard();

    public void initAutoTest() {
        //确认自动测试environment
        if (!isSdCardInit()) {
            // Assert.fail throws, so each later check runs only when the earlier ones passed.
            junit.framework.Assert.fail("请放入SD卡");
        }
        // The folder name is joined straight onto getSDCardPath, so it lands inside that path only
        // if the path ends with a separator.
        if (!fileCfg.isExists(sdcard.getSDCardPath() + "AutoTest")) {
            if (!fileCfg.mkDir(sdcard.getSDCardPath() + "AutoTest")) {
                junit.framework.Assert.fail("创建AutoTest失败，确认apk是否有SD卡读写权限");
            }
        }

        if (!fileCfg.isExists(RESULT_FILE)) {
            if (!fileCfg.mkFile(RESULT_FILE)) {
                junit.framework.Assert.fail("创建result.txt失败，确认apk是否有SD卡读写权限");
            }
        }

        //自动磁条卡环境
        if (!isMagcardInit()) {
            junit.framework.Assert.fail("自动刷卡环境异常，请执行 自动刷卡环境\\a.bat");
        }
    }

    public void writeMagCardNumDo(String trk1, String trk2, String trk3) {
        // The first write truncates and the next two append, with no separator added. Callers must
        // pass tracks that already end in "\r\n", e.g. "A\r\n","B\r\n","C\r\n", for checkMagcard
        // to find three lines.
        fileCfg.writeFile(MAG, trk1.getBytes(), false);
        fileCfg.writeFile(MAG, trk2.getBytes(), true);
        fileCfg.writeFile(MAG, trk3.getBytes(), true);
    }

    public boolean writeMagCardNum(String trk1, String trk2, String trk3) {
        boolean isTrue = false;

        for (int i = 0; i < 3; i++) {
            writeMagCardNumDo(trk1, trk2, trk3);
            isTrue = checkMagcard(trk1, trk2, trk3);
            if (isTrue) {
                return true;
            }
        }
        return false;
    }

    public boolean checkMagcard(String trk1, String trk2, String trk3) {
        String trk1Tmp = readFileIndexLine(MAG, 1);
        String trk2Tmp = readFileIndexLine(MAG, 2);
        String trk3Tmp = readFileIndexLine(MAG, 3);

        // readLine strips the line terminator, so "\r\n" is added back before comparing. A missing
        // line reads as null and becomes "null\r\n", which fails the match.
        if (trk1.equals(trk1Tmp + "\r\n") && trk2.equals(trk2Tmp + "\r\n") && trk3.equals(trk3Tmp + "\r\n")) {
            return true;
        }
        return false;
    }

    public boolean writePinPad(String pin) {
        // The && short-circuits, so the PIN bytes are written only when mkFile returns true.
        return (fileCfg.mkFile(PINPAD) && fileCfg.writeFile(PINPAD, pinData(pin), false));
    }

    public boolean setIcCardInDo(boolean isCardIn) {
        boolean isTrue = false;

        // The flag file is created first. If that fails, the method returns false without touching
        // the IC data file.
        if (!fileCfg.mkFile(IC_AUTO_FLAG)) {
            Log.i(TAG, "make iccard_auto file error");
            return false;
        }

        if (fileCfg.mkFile(IC)) {
            // Card out is an empty file, which checkIcCardIn reads back as null and then maps to
            // "".
            String tmp = isCardIn ? "card in" : "";
            isTrue = fileCfg.writeFile(IC, tmp, false);
        }
        return isTrue;
    }

    private boolean checkIcCardIn(boolean isCardIn) {
        String buf = readFileFirstLine(IC);
        // The card-out content is empty, and an empty file reads back as null.
        if (buf == null && fileCfg.isExists(IC)) {
            buf = "";
        }
        // Still null here means the data file is missing or unreadable.
        if (buf == null) {
            return false;
        }
        if (isCardIn) {
            if (buf.equals("card in")) {
                return true;
            }
        } else {
            if (buf.equals("")) {
                return true;
            }
        }

        return false;
    }

    public boolean setIcCardIn(boolean isCardIn) {
        boolean isTrue = false;

        for (int i = 0; i < 3; i++) {
            isTrue = setIcCardInDo(isCardIn);
            if (isTrue) {
                isTrue = checkIcCardIn(isCardIn);
                if (isTrue) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean setRfCardInDo(boolean isCardIn) {
        boolean isTrue = false;

        // Card in is signalled by removing the flag file, and the RF data file is removed as well,
        // ignoring that result. If the flag is already absent, this returns false, so
        // setRfCardIn(true) fails on all three attempts even though checkRfCardIn would pass.
        if (isCardIn) {
            isTrue = fileCfg.isExists(RF_AUTO_FLAG);
            if (isTrue) {
                isTrue = fileCfg.rmFile(RF_AUTO_FLAG);
                fileCfg.rmFile(RF);
            }
        } else {    //off
            // Card out is signalled by the flag file being present.
            if (!fileCfg.mkFile(RF_AUTO_FLAG)) {
                Log.i(TAG, "make rfcard_auto file error");
                return false;
            }
            isTrue = true;
        }

        return isTrue;
    }

    private boolean checkRfCardIn(boolean isCardIn) {
        // The RF state is judged only by whether the flag file exists.
        boolean isTrue = fileCfg.isExists(RF_AUTO_FLAG);

        if (isCardIn) {
            if (!isTrue) {
                return true;
            }
        } else {
            if (isTrue) {
                return true;
            }
        }
        return false;
    }

    public boolean setRfCardIn(boolean isCardIn) {
        boolean isTrue = false;

        for (int i = 0; i < 3; i++) {
            isTrue = setRfCardInDo(isCardIn);
            if (isTrue) {
                isTrue = checkRfCardIn(isCardIn);
                if (isTrue) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean setMagcardOff() {
        // Truncates the magstripe data file to empty.
        return fileCfg.writeFile("/data/magcard_data", "", false);
    }

    private byte[] pinData(String pin) {
        int index = 0;
        int pinLength = pin.length();
        int length = pinLength + 1;
        // The zero-filled 64-byte layout holds the length byte, the PIN bytes and 0x0D, then a run
        // of 0x05 bytes starting at offset 31. For "1234": data[0]=5, data[1..4] hold the digits,
        // data[5]=0x0D, data[31..35]=0x05. The run ends at offset 31+pinLength, so a PIN of more
        // than 32 characters overruns the array and throws.
        byte[] data = new byte[64];


        // Masking keeps only the low byte of the length.
        data[index] = (byte) (length & 0x00FF);
        index++;
        System.arraycopy(pin.getBytes(), 0, data, index, pinLength);
        index += pinLength;
        data[index] = (byte) 0x0D;
        //可循环添加pin部分
        index = 31;
        // Runs length times, one more than the PIN length.
        for (int i = 0; i < length; i++) {
            data[index] = (byte) (0x05);
            index++;
        }
        return data;
    }


    private boolean isMagcardInit() {
        boolean isTrue = false;
        // Both the auto flag file and the data file must exist.
        if (fileCfg.isExists("/data/magcard_auto") && fileCfg.isExists("/data/magcard_data")) {
            isTrue = true;
        }

        Log.i(TAG, "is Auto Magcard init :" + isTrue);
        return isTrue;
    }

    private boolean isSdCardInit() {
        return sdcard.isSDCardMount();
    }

    public void writeResult(String msg) {
        Log.i(TAG, msg);
        // Appends each message as its own CRLF-terminated line.
        fileCfg.writeFile(RESULT_FILE, (msg + "\r\n").getBytes(), true);
    }

    public static String readFileFirstLine(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        String buf = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;

            // The loop exits after the first line, so an empty file leaves buf null.
            while ((tempString = reader.readLine()) != null) {
                buf = tempString;
                break;
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return buf;
    }

    public static String readFileIndexLine(String fileName, int index) {
        File file = new File(fileName);
        BufferedReader reader = null;
        String buf = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            int line = 1;

            // index is 1-based. Zero, a negative value or one past the last line returns null.
            while ((tempString = reader.readLine()) != null) {
                if (line == index) {
                    buf = tempString;
                    break;
                }
                line++;
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return buf;
    }
}
