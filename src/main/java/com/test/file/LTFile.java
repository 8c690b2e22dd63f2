/*
 * Keeps one output and one input stream open per path string, so a file can be written many times
 * without reopening. openFile creates the file if needed and registers both streams in writeMap
 * and readMap. The writeFile overloads then look up the output stream by the same exact string,
 * write and flush, and leave it open. The other helpers check existence and create or delete files
 * and directories without touching the maps.
 */
package com.test.file;

import com.test.poslog.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * ClassName : LTFile
 *
 */

public class LTFile {
    private static final String TAG = "test_tag_andcomlib_LTFile";
    /**
     * Keys are the literal path strings passed in, so "a.txt" and "./a.txt" are separate entries.
     */
    HashMap<String, FileOutputStream> writeMap = new HashMap<>();
    HashMap<String, FileInputStream> readMap = new HashMap<>();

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
     * 创建文件夹
     *
     * @param dirPath
     * @return flag true is success
     */
    public boolean mkDir(String dirPath) {
        // null gives false. An existing path of any kind counts as created; otherwise mkdirs also
        // builds missing parents.
        boolean isTrue = false;
        if (dirPath != null) {
            File file = new File(dirPath);
            // 如果文件夹不存在，则创建并返回创建结果
            if (file.exists()) {
                //file存在即表示创建成功
                isTrue = true;
            } else {
                isTrue = file.mkdirs();
            }
        }

        return isTrue;
    }

    /**
     * 删除文件夹
     *
     * @param dirPath
     * @return return true is success
     */
    public boolean rmDir(String dirPath) {
        // Starts true so that an empty directory goes straight to deleting itself.
        boolean isTrue = true;
        // 判断传入的String是否为文件夹格式，如果不为文件夹格式，则将其转换为文件夹格式
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        // 将String转化为文件夹格式
        File dirFile = new File(dirPath);
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }

        // Children are removed depth-first: regular files through deleteFile, all other entries
        // through rmDir. The first failure stops the loop, and the directory is then kept.
        File[] files = dirFile.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                // 删除子文件
                isTrue = deleteFile(file.getAbsolutePath());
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

        // 删除当前文件夹
        if (isTrue && dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 创建文件，非保密区
     *
     * @param fullName
     * @return true is success.
     */
    public boolean createNewFile(String fullName) {
        File file = new File(fullName);

        return createNewFile(file);
    }

    /**
     * 创建文件，非保密区
     *
     * @param file
     * @return true is success.
     */
    public boolean createNewFile(File file) {

        try {
            // No parent directories are created here. An existing file counts as success, and an
            // IOException is printed and returns false.
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除文件
     *
     * @param fileName
     * @return true is success.
     */
    public boolean deleteFile(String fileName) {
        File file = new File(fileName);

        return deleteFile(file);
    }

    /**
     * 删除文件
     *
     * @param file
     * @return true is success.
     */
    public boolean deleteFile(File file) {
        boolean isTestSuccess = false;

        // Only regular files are deleted; a directory or a missing path returns false.
        if (file.isFile() && file.exists()) {
            isTestSuccess = file.delete();
        }
        Log.i(TAG, "rmFile " + file.getAbsolutePath() + " " + isTestSuccess);

        return isTestSuccess;
    }

    public boolean openFile(String fileName, boolean isAppend) {
        // A path already in either map returns true at once without reopening, so isAppend on a
        // later call has no effect.
        if (writeMap.containsKey(fileName) || readMap.containsKey(fileName)) {
            return true;
        } else {
            File file = new File(fileName);
            FileOutputStream outputStream = null;
            FileInputStream inputStream = null;
            // The file is created if missing, but its parent directory is not; a missing parent
            // makes this false and nothing is opened.
            boolean isTestSuccess = this.isExists(file) || this.createNewFile(file);
            if (isTestSuccess) {
                try {
                    // Output is opened first, so with isAppend false the file is truncated before
                    // the input stream reads from its start. Both streams are put only after both
                    // have opened; if the input open fails, the output stream is closed and
                    // neither map changes.
                    outputStream = new FileOutputStream(file, isAppend);
                    inputStream = new FileInputStream(fileName);
                    writeMap.put(fileName, outputStream);
                    readMap.put(fileName, inputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        // true only when the path is open now
        return writeMap.containsKey(fileName);
    }

    /**
     * 写文件
     *
     * @param file
     * @param msgBuf
     * @param isAppend
     * @return true is success
     */
    public boolean writeFile(String file, String msgBuf, boolean isAppend) {
        OutputStreamWriter outputStreamWriter = null;
        // isAppend is not used here; the append mode was fixed when openFile created the stream.
        FileOutputStream outputStream = writeMap.get(file);
        // A path that openFile did not open has no stream.
        if (outputStream == null) {
            return false;
        }

        try {
            // Each call wraps the shared stream in a new writer that is flushed but never closed,
            // so the stream stays open for later writes. UTF-8 is always supported, so this catch
            // does not trigger in practice.
            outputStreamWriter = new OutputStreamWriter(outputStream, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            //########### 写入 ###########
            outputStreamWriter.write(msgBuf);
            outputStreamWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 写文件2
     *
     * @param file
     * @param msgBuf 需要写的内容
     * @param isAppend 是否追加
     * @return
     */
    public boolean writeFile(String file, byte[] msgBuf, boolean isAppend) {
        // Bytes go straight to the stream that openFile opened, and isAppend is not used. A write
        // error returns false and the stream stays registered.
        FileOutputStream outputStream = writeMap.get(file);
        if (outputStream == null) {
            return false;
        }

        try {
            outputStream.write(msgBuf);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean readFile(){
        return true;
    }

    public boolean closeFile(String file){
        return true;
    }
}
