/*
 * File-system and data helpers for device tests: recursive listing and sorting by size, test
 * buffer generation, random numbers, buffer comparison, XOR checksums, and creating, deleting,
 * writing, reading and line-replacing files. The public file helpers forward to _system variants
 * that use java.io directly, and those variants call back into the wrappers, so the two layers
 * recurse together. fileTest picks between the local fileTest_system and the bound remote service,
 * depending on AndComLib.isSystemPermission. fileTest_system chains the helpers: it makes a
 * directory and a file, writes, reads back and compares, then deletes the file and the directory.
 */
package com.test.file;

import android.content.Context;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.sdcard.SDCard;
import com.test.system.ProductInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * ClassName : FileCfg
 *
 */

public class FileCfg
{
    private static final String TAG = "test_tag_andcomlib_FileCfg";
    /**
     * 将指定目录下的文件存放列表中
     * @param dirPath 指定目录
     * @param list 存放结果
     */
    public static void getDirectoryFile(String dirPath, ArrayList<File> list)
    {
        // Walks the tree depth-first and appends every entry that is not a directory; directories
        // are descended into and never added. The list is only appended to, so repeated calls with
        // the same list accumulate entries.
        File      file  = new File(dirPath);
        File[]    files = file.listFiles();
        // listFiles gives null for a missing, unreadable or non-directory path, and that level
        // then adds nothing.
        if(files == null) return;

        for(File f : files)
        {
            if(f.isDirectory())
            {
                // Nested levels are listed from the absolute path, so their entries carry absolute
                // paths even when dirPath is relative.
                getDirectoryFile(f.getAbsolutePath(), list);
            }
            else
            {
                list.add(f);
            }
        }
    }

    /**
     * 返回文件以容量由小到大进行排序的文件列表
     * @param list 文件列表
     * @return 有序的文件列表
     */
    public static File[] maxFileList(ArrayList<File> list)
    {
        // Copies the list into an array so it can be sorted in place. An empty list yields an
        // empty array.
        File[] files = null;
        int listLength = list.size();
        files = new File[listLength];
        for(int i=0;i<listLength;i++)
        {
            files[i] = list.get(i);
        }

        File temp;
        // Pairwise exchange sort, ascending by byte length, with O(n²) comparisons, each calling
        // File.length. Example with lengths 30, 10, 20: pass i=0 gives 10, 30, 20; pass i=1 gives
        // 10, 20, 30. Equal lengths are never swapped.
        for(int i=0;i<files.length-1;i++)
        {
            for(int j=i+1;j<files.length;j++)
            {
                if(files[i].length() > files[j].length())
                {
                    temp     = files[i];
                    files[i] = files[j];
                    files[j] = temp;
                }
            }
        }

        for(int i=0;i<listLength;i++)
        {
            Log.i(TAG, "file: " + files[i].getAbsolutePath() + " ;length:" + files[i].length());
        }

        return files;
    }

    /**
     * createBuf 生成的数据类型*/
    public final static int DATA_BUF_FF     = 1;
    public final static int DATA_BUF_00_TO_FF = 2;
    public final static int DATA_BUF_00       = 3;
    public final static int DATA_BUF_RADON    = 4;

    /**
     * 生成需要测试的数据buffer
     * @param len
     * @param dataBufType
     * @return byte[]
     */
    public static byte[] createBuf(int len, int dataBufType)
    {
        // len must be zero or more; a negative len throws NegativeArraySizeException before any
        // fill.
        byte[] buf = new byte[len];
        switch(dataBufType)
        {
            case DATA_BUF_FF:
                for (int i = 0; i < buf.length; i++)
                    buf[i] = (byte) 0xff;
                break;
            // Counts up and wraps every 256 bytes: index 255 holds 0xFF and index 256 holds 0x00
            // again.
            case DATA_BUF_00_TO_FF:
                for (int i = 0; i < buf.length; i++)
                    buf[i] = (byte) (i%256);
                break;
            case DATA_BUF_00:
                for (int i = 0; i < buf.length; i++)
                    buf[i] = (byte) 0;
                break;
            case DATA_BUF_RADON:
                for (int i = 0; i < buf.length; i++)
                {
                    // Math.random()*2560 truncates to 0..2559, and %256 maps that to 0..255, so
                    // any byte value can occur. The content differs from run to run.
                    buf[i] = (byte) (((int)(Math.random()*10*256))%(0xff+1));
                }
                break;
            // An unknown type leaves the new array at Java's default of all zero bytes, the same
            // as DATA_BUF_00.
            default:
                break;
        }

        return buf;
    }

    /**
     * 生成指定范围内的随机数
     * @param max
     * @return int
     */
    public static int randomInt(int max) {
        // A fresh Random seeded with the current millisecond is built on every call, so calls
        // within the same millisecond return the same number. max must be positive or nextInt
        // throws IllegalArgumentException; the result is 0..max-1.
        Random ran = new Random(System.currentTimeMillis());
        return ran.nextInt(max);
    }

    public static int range(int min, int max) {
        // The result lies in min..max-1 and max must exceed min. For example, range(5, 10) draws
        // 0..4 and adds 5, giving 5..9.
        int intRange = randomInt(max - min);
        return intRange + min;
    }

    /**
     * 将两buf进行比较
     * @param send
     * @param receive
     * @return boolean
     */
    public static boolean cmpBuf(byte[] send, byte[] receive)
    {
        // True when both are null, or when both have the same length and equal bytes at every
        // index.
        return Arrays.equals(send, receive);
    }

    /**
     * 将两buf进行比较（采用反码）
     * @param send
     * @param receive
     * @return boolean
     */
    public static boolean cmpBuf(byte[] send, byte[] receive, boolean isReverse)
    {
        byte[] buf;

        // send must be non-null even when isReverse is false, because the complement is always
        // built first. Each byte is bitwise inverted, e.g. 0x0F becomes 0xF0 and 0xFF becomes
        // 0x00, so with isReverse the receiver must hold the inverse of send.
        buf = new byte[send.length];
        for(int i=0; i<buf.length; i++)
        {
            buf[i] = (byte)(~(send[i]));
        }

        if(isReverse)
            return cmpBuf(buf, receive);
        else
            return cmpBuf(send, receive);
    }

    public static byte getLRC(byte[] buf)
    {
        // XOR of every byte: {0x01, 0x02, 0x03} gives 0x00, and {0x12, 0x34} gives 0x26. An empty
        // buffer gives 0.
        byte bLRC = 0;
        for(byte aBuf : buf)
        {
            bLRC ^= aBuf;
        }

        return bLRC;
    }

    private boolean checkAPos() {
        boolean isTrue = false;

        // True when the model is exactly "AC809", or when its lower-cased form contains "c10"
        // anywhere, so "XC100" also matches.
        if ("AC809".equals(ProductInfo.getModel())
                || (ProductInfo.getModel().toLowerCase().contains("c10"))) {
            isTrue = true;
        }

        return isTrue;
    }

    /**
     * 判断文件路径是否存在
     *
     * @param filePath
     * @return flag is true, the file is exist.
     */
    public boolean isExists(String filePath) {
        File file = new File(filePath);

        return isExists(file);
    }

    /**
     * 判断文件路径是否存在
     *
     * @param file
     * @return flag is true, the file is exist.
     */
    public boolean isExists(File file) {

        return file.exists();
    }

    /**
     * 创建文件夹
     *
     * @param dirPath
     * @return flag true is success
     */
    public boolean mkDir(String dirPath) {
        // Each wrapper forwards to its _system counterpart. rmDir_system recurses through rmDir
        // and mkFile(File) calls mkDir, so changing a wrapper changes those paths too.
        return mkDir_system(dirPath);
    }

    /**
     * 创建文件夹
     *
     * @param dirPath
     * @return flag true is success
     */
    public boolean mkDir_system(String dirPath) {
        boolean isTrue = false;
        Log.i(TAG,"mkdir path:" + dirPath);
        // A null path returns false. Any existing path, directory or file, counts as success;
        // otherwise mkdirs also creates missing parents, e.g. a/b/c when only a exists.
        if (dirPath != null) {
            File file = new File(dirPath);
            // 如果文件夹不存在，则创建并返回创建结果
            isTrue = (file.exists()) || (file.mkdirs());
        }
        Log.i(TAG,"mkdir path " + isTrue);

        return isTrue;
    }

    /**
     * 删除文件夹
     *
     * @param dirPath
     * @return return true is success
     */
    public boolean rmDir(String dirPath) {
        return rmDir_system(dirPath);
    }

    /**
     * 删除文件夹
     *
     * @param dirPath
     * @return return true is success
     */
    public boolean rmDir_system(String dirPath) {
        // Starts true so that an empty directory, whose listing has no entries, goes straight to
        // deleting itself.
        boolean isTrue = true;
        Log.i(TAG,"rmDir path:" + dirPath);

        // 判断传入的String是否为文件夹格式，如果不为文件夹格式，则将其转换为文件夹格式
        if (!dirPath.endsWith(File.separator)) {
            // A trailing separator is appended when missing; File drops it again when it
            // normalises the path.
            dirPath = dirPath + File.separator;
        }
        // 将String转化为文件夹格式
        File dirFile = new File(dirPath);
        // A missing path or a regular file returns false and nothing is deleted.
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }

        File[] files = dirFile.listFiles();
        if (files != null) {
            // Children are removed depth-first: regular files through rmFile, every other entry
            // through rmDir. The first failure stops the loop and leaves the remaining entries in
            // place. The directory itself is deleted last, because delete only succeeds on an
            // empty directory.
            for (File file : files) {
                if (file.isFile()) {
                    // 删除子文件
                    isTrue = rmFile(file.getAbsolutePath());
                    if (!isTrue) {
                        break;
                    }
                } else {
                    // 删除子文件夹
                    isTrue = rmDir(file.getAbsolutePath());
                    if (!isTrue) {
                        break;
                    }
                }
            }
        } else {
            // A directory that cannot be listed is left untouched.
            return false;
        }

        // 删除当前文件夹
        if (isTrue && dirFile.delete()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 创建文件，先创建父目录
     *
     * @param fileName
     * @return true is success.
     */
    public boolean mkFile(String fileName) {
        return mkFile_system(fileName);
    }


    /**
     * 创建文件，先创建父目录
     *
     * @param fileName
     * @return true is success.
     */
    public boolean mkFile_system(String fileName) {
        File file = new File(fileName);

        return mkFile(file);
    }

    /**
     * 创建文件，先创建父目录
     *
     * @param file
     * @return true is success.
     */
    public boolean mkFile(File file) {

        Log.i(TAG, "mkFile...");
        // getParent is null for a bare name such as "log.txt", and mkDir(null) returns false, so
        // such a name fails without creating anything. The parent directories are made before the
        // file.
        String parentDir = file.getParent();
        if (!mkDir(parentDir)) {
            Log.i(TAG, "make parent dir :" + parentDir + " error");
            return false;
        }
        try {
            // An existing file counts as success and is left unchanged. A createNewFile exception
            // is printed and the method returns false.
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除文件，非保密区
     *
     * @param fileName
     * @return true is success.
     */
    public boolean rmFile(String fileName) {
        return rmFile_system(fileName);
    }

    /**
     * 删除文件
     *
     * @param fileName
     * @return true is success.
     */
    public boolean rmFile_system(String fileName) {
        File file = new File(fileName);

        return rmFile(file);
    }

    /**
     * 删除文件
     *
     * @param file
     * @return true is success.
     */
    public boolean rmFile(File file) {
        boolean isTestSuccess = false;
        Log.i(TAG,"rmDir rmFile:" + file.getAbsolutePath() );
        // Only regular files are deleted; a directory or a missing path returns false and nothing
        // changes.
        if (file.isFile() && file.exists()) {
            isTestSuccess = file.delete();
        }
        Log.i(TAG,"rmFile " + file.getAbsolutePath() + " " + isTestSuccess);

        return isTestSuccess;
    }

    /**
     * 写文件,文件必须存在，默认打开或生成
     *
     * @param fileName
     * @param msgBuf
     * @param isAppend
     * @return true is success
     */
    public boolean writeFile(String fileName, String msgBuf, boolean isAppend) {

        // String writes use UTF-8 unless an encoding is passed.
        return writeFile(fileName, msgBuf, isAppend, "utf-8");

    }

    /**
     * 写文件,文件必须存在，默认打开或生成
     *
     * @param fileName
     * @param msgBuf
     * @param isAppend
     * @return true is success
     */
    public boolean writeFile(String fileName, String msgBuf, boolean isAppend,
                                   String encode) {

        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream outputStream = null;
        boolean isTestSuccess = true;

        // A missing file is first created together with its parent directories; if that fails,
        // nothing is written.
        if (!this.isExists(fileName)) {
            Log.i(TAG, "when write "+fileName+" .the file is not exists");
            isTestSuccess = this.mkFile(fileName);
            if (!isTestSuccess) {
                Log.i(TAG, "mkFile " + fileName + " error");
                return false;
            }
        }

        try {
            // isAppend false truncates existing content when the file is opened. An unknown encode
            // name makes the writer constructor throw, which is caught and reported as false.
            outputStream = new FileOutputStream(fileName, isAppend);
            outputStreamWriter = new OutputStreamWriter(outputStream, encode);

            //########### 写入 ###########
            outputStreamWriter.write(msgBuf);
            outputStreamWriter.flush();

        } catch (Exception e) {
            isTestSuccess = false;
            e.printStackTrace();
        } finally {
            try {
                // ########## 关闭输出流 #############
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                isTestSuccess = false;
                e.printStackTrace();
            }
        }

        return isTestSuccess;
    }

    /**
     * 写文件，默认文件不存在时，生成文件，打开与生成文件时，都是追加是否追加由isAppend设置
     * 写文件2，文件必须存在，默认打开或生成
     *
     * @param fileName
     * @param msgBuf 需要写的内容
     * @param isAppend 是否追加
     * @return
     */
    public boolean writeFile(String fileName, byte[] msgBuf, boolean isAppend) {
        return writeFile_system(fileName, msgBuf, isAppend);
    }

    /**
     * 写文件，默认文件不存在时，生成文件，打开与生成文件时，都是追加是否追加由isAppend设置
     * 写文件2，文件必须存在，默认打开或生成
     *
     * @param fileName
     * @param msgBuf 需要写的内容
     * @param isAppend 是否追加
     * @return
     */
    public boolean writeFile_system(String fileName, byte[] msgBuf, boolean isAppend) {
        FileOutputStream out = null;
        boolean isTestSuccess = true;

        // Same create-then-write order as the string variant, but the bytes are written unchanged,
        // with no encoding.
        if (!this.isExists(fileName)) {
            Log.i(TAG, "when write " + fileName + " .the file is not exists");
            isTestSuccess = this.mkFile(fileName);
            if (!isTestSuccess) {
                Log.i(TAG, "mkFile " + fileName + " error");
                return false;
            }
        }

        try {
            out = new FileOutputStream(fileName, isAppend);
            out.write(msgBuf);
            out.flush();
        } catch (Exception e) {
            Log.i(TAG, "write exception...");
            isTestSuccess = false;
            e.printStackTrace();
        } finally {
            try {
                // A failed close also reports false, even after a successful write.
                if (out != null) out.close();
            } catch (IOException e) {
                Log.i(TAG, "close exception...");
                isTestSuccess = false;
                e.printStackTrace();
            }
        }

        return isTestSuccess;
    }

    /**
     * 获取文件长度
     *
     * @param filePath
     * @return 文件长度
     */
    public long getFileLength(String filePath) {
        File file = new File(filePath);

        // File.length returns 0 for a missing file, so 0 does not tell an empty file from an
        // absent one.
        return file.length();
    }

    /**
     * 读取文件 读取文件的时候必须确保文件存在 建议：可先将文件复制到私有目录后再进行读取
     *
     * @param fileName
     * @param buf
     * @param len 最大获取长度
     * @return flag 实际读取长度
     */
    public int readFile(String fileName, byte[] buf, int len) {
        return readFile_system(fileName, buf, len);
    }

    /**
     * 读取文件
     * 读取文件的时候必须确保文件存在
     * 建议：可先将文件复制到私有目录后再进行读取
     * @param fileName
     * @param buf
     * @param len 最大获取长度
     * @return flag 实际读取长度
     */
    public int readFile_system(String fileName, byte[] buf, int len) {
        FileInputStream in = null;
        int flag = 0;

        try {

            in = new FileInputStream(fileName);
            // A single read fills at most len bytes starting at buf[0], and it may return fewer.
            // For an empty file with a positive len it returns -1. If len exceeds buf.length the
            // read throws, and the result stays 0, as it does when the open fails.
            flag = in.read(buf, 0, len);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed close discards the count already read and returns 0.
                flag = 0;
            }
        }

        return flag;
    }

    /**
     * 创建、删除文件夹，创建、删除文件
     *
     * @param context
     * @return true is success
     */
    public boolean createRemoveFile(Context context) {
        boolean isTrue = false;

        // Runs mkDir, mkFile, rmDir of the whole tree, then mkFile again, which recreates the
        // directory through mkFile's parent step. Success leaves fileTest/test.txt in place; the
        // first failed step makes the result false.
        String sdcardPath = new SDCard().getSDCardPath();
        String DirPath = sdcardPath + "fileTest/";

        // mkDir测试
        isTrue = mkDir(DirPath);
        Log.i(TAG,"mkDir:" + isTrue);
        if (isTrue) {
            // mkFile测试
            isTrue = mkFile(DirPath + "test.txt");
            Log.i(TAG,"mkFile:" + isTrue);
            if (isTrue) {
                // rmDir测试
                isTrue = rmDir(DirPath);
                if (isTrue) {
                    isTrue = mkFile(DirPath + "test.txt");
                    Log.i(TAG,"mkFile:" + isTrue);
                    if (isTrue) {
                        isTrue = true;
                    } else {
                        isTrue = false;
                    }
                } else {
                    isTrue = false;
                }
            } else {
                isTrue = false;
            }
        } else {
            isTrue = false;
        }

        return isTrue;
    }

    public void writeTest() {
        boolean isTrue = false;
        int errorTime=0;
        int excuseTime=0;

        // Appends one numbered line per pass to a fixed path. The loop exits only after three
        // failed writes in total, consecutive or not, since errorTime is never reset.
        do {
            isTrue = writeFile("/mnt/sdcard/fileTest/debug.txt",
                    "#########excuseTime:" + (++excuseTime) + "#############", true);
            Log.i(TAG, "writeTest " + excuseTime +":"+ isTrue);
            if(!isTrue) {
                errorTime++;
                if(errorTime==3)break;
            }
        } while (true);

    }

    public boolean fileTest(String PARENT_PATH, int fileTestLength) {
        boolean isTrue = false;
        
        // With system permission the test runs locally through java.io. Otherwise it goes to the
        // remote service object from ServiceConfig, which the bindService note says must be bound
        // beforehand.
        if(AndComLib.isSystemPermission() == true)
        {
            isTrue = fileTest_system(PARENT_PATH, fileTestLength);
        }
        else
        {
            isTrue = ServiceConfig.getServiceDo().fileTest_aidl(PARENT_PATH, fileTestLength);
        }
        
        return isTrue;
    }
    
    /**
     * 文件操作测试
     *
     * @param PARENT_PATH 测试所在目录
     * @param fileTestLength 测试读写的数据长度 单位：字节
     * @return true is success
     */
    public boolean fileTest_system(String PARENT_PATH, int fileTestLength) {
        // testResult gathers the outcome. A failing step is logged but later steps still run, so
        // the cleanup at the end is reached.
        boolean testResult = true;
        Log.i(TAG, "fileTest(" + PARENT_PATH + "," + fileTestLength + ")");

        boolean isTestSuccess = true;
        // PARENT_PATH is joined as text, so it needs a trailing separator: "/sdcard/" gives
        // /sdcard/test/log.txt, while "/sdcard" gives /sdcardtest/log.txt.
        PARENT_PATH += "test/";
        String TEST_FILENAME = PARENT_PATH + "log.txt";

        Log.i(TAG, "file test name:" + TEST_FILENAME);

        // 申请读取文件的空间
        byte[] recBuf = new byte[fileTestLength];

        // mkDir测试
        isTestSuccess = mkDir(PARENT_PATH);
        if (!isTestSuccess) {
            Log.e(TAG, "mkDir:" + PARENT_PATH + " error!!!");
            testResult = false;
        } else {
            // mkFile测试
            isTestSuccess = mkFile(TEST_FILENAME);
            if (!isTestSuccess) {
                Log.e(TAG, "mkFile " + TEST_FILENAME + " err!");
                testResult = false;
            } else {
                // create data buffer
                byte[] buf = createBuf(fileTestLength, DATA_BUF_FF);

                // write data to file.
                isTestSuccess = writeFile(TEST_FILENAME, buf, false);
                // The write uses isAppend false, so a leftover log.txt is truncated and the length
                // check stays exact. A failed write is logged and the read-back still runs.
                if (!isTestSuccess) {
                    Log.e(TAG, "writeFile:" + fileTestLength + " err!");
                    testResult = false;
                }

                Log.i("TAG","after writeFile,getFileLength():"+getFileLength(TEST_FILENAME));

                // 读取文件
                int flag = readFile(TEST_FILENAME, recBuf, fileTestLength);

                // 确认读取的是否和原文件 长度一致
                if (flag != fileTestLength) {
                    // With fileTestLength 0, the zero-length read returns 0 and passes. A short
                    // read fails here, but the content comparison below still runs.
                    Log.e(TAG, "readFile err! exp" + fileTestLength + " act:" + flag);
                    testResult = false;
                }

                // 确认读取的内容是否和原文件一致
                isTestSuccess = cmpBuf(buf, recBuf);
                if (!isTestSuccess) {
                    Log.e(TAG, "cmp err!");
                    testResult = false;
                }
            }

            // 删除文件
            isTestSuccess = rmFile(TEST_FILENAME);
            // The file is removed whenever the directory was made, even if creating or writing the
            // file failed.
            if (!isTestSuccess) {
                Log.e(TAG, "delete file:" + TEST_FILENAME + " err!");
                testResult = false;
            }
        }

        // 删除文件目录
        isTestSuccess = rmDir(PARENT_PATH);
        // rmDir is attempted even when mkDir failed; for a missing directory it returns false and
        // the test is marked failed.
        if (!isTestSuccess) {
            Log.e(TAG, "rmDir" + PARENT_PATH + " err!");
            testResult = false;
        }

        return testResult;
    }

    /**
     * 文件替换操作(将文件中的source字符换成replace字符)
     * @param fileName 文件全路径
     * @param source 源字符
     * @param replace 集体要换的字符
     * @throws IOException
     */
    public void replaceTest(String fileName,String source,String replace) throws IOException{
        // A line that contains source is replaced as a whole by replace, not just the matching
        // part: with source "port", the line "port=80" becomes exactly replace. Every line,
        // including the last, is rejoined with \r\n.
        File file = new File(fileName);
        Log.i(TAG,"EXISTS:" + file.exists() + " ; length :" + file.length());

        StringBuffer sbForFile = new StringBuffer();
        // FileReader uses the platform default charset, and the whole file is kept in sbForFile
        // before rewriting.
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        Log.i(TAG,"TEST:" + file.length());
        String buf;
        while((buf = br.readLine()) != null) {
            Log.i(TAG, buf);
            if(buf.contains(source)){
                Log.i(TAG,"contains the source buf");
                sbForFile.append(replace + "\r\n");
            }else{
                Log.i(TAG,"dis contains the source buf");
                sbForFile.append(buf + "\r\n");
            }
        }

        // Opening FileWriter truncates the file, so it must stay after the read loop has consumed
        // every line.
        BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
        bw.write(sbForFile.toString());

        br.close();
        bw.close();
    }

}
