/*
 * Writes tagged messages both to the Android log and to a per-day text file in a folder on
 * external storage named from the device brand and model. The folder path is computed once when
 * the class loads. createLogFile rebuilds the file name from the current date on each write, so
 * entries roll into a new file each day. Both public entry points lock on the class, so writes
 * from several threads do not interleave.
 */
package com.test.poslog;

import android.os.Build;

import com.test.file.FileCfg;
import com.test.sdcard.SDCard;
import com.test.system.SystemLib;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestLogger {
    private static final String TAG = "test_tag_andcomlib_TestLogger";

    static String LOG_FILE_PATH = getDefaultPath();
    static String LOG_FILE_NAME = null;
    static FileCfg fileCfg = new FileCfg();

    static String getDefaultPath(){
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Slashes in brand or model become "_" so each stays a single folder name; e.g. brand
        // "A/B" and model "X 1" give a folder ending "TestLog_A_B_X_1" once pathNameReplace turns
        // the space into "_".
        if(brand.contains("/")){
            Log.i(TAG,"--->brand contain '/'");
            brand = brand.replace("/","_");
        }

        if(model.contains("/")){
            Log.i(TAG, "--->model contain '/'");
            model = model.replace("/","_");
        }

        return pathNameReplace(new SDCard().getSDCardPath() + "TestLog_" + brand + "_"+ model);
    }

    public static String getCurrentDataFormat() {
        // 商定的log文件名
        String format = "yyyy-MM-dd";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * 创建LOG文件
     */
    private static boolean createLogFile() {
        boolean isTrue = true;
        LOG_FILE_NAME = LOG_FILE_PATH + File.separator + getCurrentDataFormat() + "_log.txt";
        // An existing file is kept and appended to; only a missing file is created, and a failed
        // create makes the write return false.
        if (!fileCfg.isExists(LOG_FILE_NAME)) {
            if (!fileCfg.mkFile(LOG_FILE_NAME)) {
                isTrue = false;
            }
        }
        return isTrue;
    }

    /**
     * 打印日志,并写入到日志文件
     * @param msg
     */
    public static synchronized boolean testLog(String tag, String msg) {
        Log.i(tag,msg);
        return writeLogToFile(tag,msg);
    }

    /**
     * 把日志信息写入到txt文件中
     * @param msg
     */
    private static synchronized boolean writeLogToFile(String tag,String msg) {
        boolean isTrue = true;
        isTrue = createLogFile();
        if (isTrue) {
            // 商定日志文件中信息的格式
            isTrue = fileCfg.writeFile(LOG_FILE_NAME,"[" + SystemLib.getCurrentTime() + "]" + tag +":" + msg + "\r\n",true);
        } else {
            Log.i(TAG,"createLogFile error.fileName:" + LOG_FILE_NAME);
        }
        return isTrue;
    }


    /**
     * replace " " char of String with "_".
     * @param orgPathName
     * @return
     */
    private static String pathNameReplace(String orgPathName){
        String ret = orgPathName;
        while(true){
            Log.i(TAG,"----->pathNameReplace:" + ret);
            // String.replace already swaps every space, so the loop runs at most twice: one pass
            // to replace and one to confirm none remain.
            if(!ret.contains(" ")){
                break;
            }else{
                ret = ret.replace(" ","_");
            }
        }
        return ret;
    }
}
