/*
 * Wraps the commons-net FTP client, which this class extends, with integer-coded operations to
 * connect, log in, log out, upload, download and check for version updates of files on an FTP
 * server. A caller logs in through ftpLogin, then calls the transfer or lookup methods, then
 * ftpLogOut. All of these act on one control connection and its current working directory, which
 * mkDirAndChangeWorkDir and getFtpFiles move as a side effect. An update lists a remote folder,
 * picks the newest file whose name carries the app prefix, and compares its version with the
 * caller's. It downloads the file only when the remote version is later.
 */
package com.test.fileload;

import android.os.Environment;

import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.sdcard.SDCard;
import com.test.sleeper.Sleeper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * Each instance owns one connection and its own fields: errLog, lastAppVersionName, lasterVersion
 * and the timing pair. The two path settings are static and shared by every instance.
 */
public class FtpUtils extends FTPClient {

    private final static String TAG = "test_tag_andcomlib_FtpUtils";

    /**
     * Static, so setRemoteAppPath changes the remote folder that downApp and downLastVersionApp
     * use, for every instance at once.
     */
    private static String FTP_APP_PATH = "/app";//FTP服务器上的程序路径

    /**
     * Computed once, when the class loads, from the external storage root. It ends with a slash so
     * that downApp can append a bare file name to it.
     */
    private static String FTP_APP_DOWNLOAD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "TestApp/";//本地sdcard下载路径

    /**
     * 失败记录
     */
    String errLog;
    /**
     * Name of the remote file chosen by the latest version search in downLastVersionApp,
     * updateNewestFile or checkFileNewest; null when that search matched nothing.
     */
    public  String lastAppVersionName;
    /**
     * Version string parsed from that file name by updateNewestFile or checkFileNewest.
     * downLastVersionApp keeps its version in a local variable and leaves this field as it was.
     */
    private String lasterVersion;
    String sdCardPath =  new SDCard().getSDCardPath();

    /**
     * Builds the transfer listener that ftpLogin installs. The three-argument callback divides the
     * running byte total by 1024 and stores the result in megsTotal, so 5000 bytes transferred
     * leaves megsTotal at 4. The loop from the old value to the new one runs no statements, so the
     * listener produces no output.
     */
    private  static  CopyStreamListener createListener() {

        return new CopyStreamListener() {
            private long megsTotal = 0;

            public void bytesTransferred(CopyStreamEvent event) {
                // Forwards the event's totals to the overload below, so both callback forms share
                // the one megsTotal counter.
                bytesTransferred(event.getTotalBytesTransferred(),
                        event.getBytesTransferred(), event.getStreamSize());
            }

            public void bytesTransferred(long totalBytesTransferred,
                                         int bytesTransferred, long streamSize) {
                long megs = totalBytesTransferred / 1024;
                for (long l = megsTotal; l < megs; l++) {

                }
                megsTotal = megs;
            }
        };
    }

    public static String getFtpAppDownLoadPath() {
        return FTP_APP_DOWNLOAD_PATH;
    }

    /**
     * No separator is added, so the value needs a trailing one; downApp concatenates it directly
     * with the file name.
     */
    public static void setFtpAppDownLoadPath(String app_download_path) {
        FTP_APP_DOWNLOAD_PATH = app_download_path;
    }

    public static void setRemoteAppPath(String remotePath) {
        FTP_APP_PATH = remotePath;
    }

    public String getLastAppVersionName() {
        return lastAppVersionName;
    }

    /**
     * Synchronized with setLastErr, so another thread reads the latest message. It holds the text
     * of the last exception recorded; nothing in this class clears it after a later success.
     */
    public synchronized String getLastErr() {
        Log.i(TAG, "getLastErr:"+errLog);
        return errLog;
    }

    private synchronized void setLastErr(String s){
        Log.i(TAG, "setLastErr:"+s);
        errLog = s;
    }

    /**
     * 是否输出传输log
     *
     * @param isLogPrint true - 输出，false - 不输出。
     */
    public void setLogPrint(boolean isLogPrint) {
        // Each true call adds another listener, so calling this twice prints every command twice.
        // False adds nothing and leaves earlier listeners in place.
        if (isLogPrint) {
            // 不输出登录口令
            addProtocolCommandListener(new PrintCommandListener(new PrintWriter(
                    System.out), true));
        }
    }

    /**
     * Command logging to standard output is on by default.
     */
    public FtpUtils() {
        setLogPrint(true);
    }

    public FtpUtils(boolean isLogPrint) {
        setLogPrint(isLogPrint);
    }

    /**
     * Applied on every connect: UTF-8 for names on the control channel, passive data connections,
     * a transfer buffer of bufsize bytes and a data-socket timeout of datatimeout milliseconds.
     */
    private void setPar(int bufsize, int datatimeout) {
        setControlEncoding("utf-8");
        enterLocalPassiveMode();
        setBufferSize(bufsize);
        setDataTimeout(datatimeout);
    }

    /**
     * 连接FTP服务器
     *
     * @return 0 连接成功， 2 FTP服务器拒绝连接， 3 连接超时
     */
    public int __ftpConnect(String ip, int port, int TimeoutMillis) {
        int reply;
        int ret = EM_RETURN.EM_SUCCESS;
        // Listing times from the server are read as if they were in the device's default time
        // zone.
        FTPClientConfig config = new FTPClientConfig();
        config.setServerTimeZoneId(TimeZone.getDefault().getID());
        configure(config);
        // Limits only the socket connect. setPar then sets a 4096-byte buffer and a 15 * 60 * 1000
        // = 900000 ms data timeout.
        setConnectTimeout(TimeoutMillis);
        setPar(4096, 15 * 60 * 1000);
        try {
            connect(ip, port);
            reply = getReplyCode();
            // The TCP connect can succeed while the server's greeting is a refusal. The reply code
            // is therefore checked, and the socket is closed before EM_CONNECT_ERROR is reported.
            if (!FTPReply.isPositiveCompletion(reply)) {
                disconnect();
                Log.i(TAG, "登录FTP服务失败！");
                ret = EM_RETURN.EM_CONNECT_ERROR;
            }
        } catch (IOException e) {
            setLastErr(e.getMessage());
            // Only an exception whose message is exactly "Connection timed out" maps to
            // EM_CONNECT_TIMEOUT. Any other I/O failure, including a refused connection, gives
            // EM_CONNECT_ERROR.
            if (e.getMessage().equals("Connection timed out")) {
                ret = EM_RETURN.EM_CONNECT_TIMEOUT;
            } else {
                ret = EM_RETURN.EM_CONNECT_ERROR;
            }
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 登陆FTP服务器
     *
     * @return true 登陆成功~
     */
    public boolean __ftpLogin(String user, String password) {
        boolean isTrue = false;
        try {
            // Sets a 5 second read timeout on the control socket from here on, so a silent server
            // makes login fail with an IOException instead of blocking.
            setSoTimeout(5 * 1000);
            enterLocalPassiveMode();
            // login returns false for a rejected user or password, and the socket is then closed.
            isTrue = login(user, password);
            if (!isTrue) {
                disconnect();
            }
            // Binary mode keeps file bytes unchanged in both directions; __downLoadFile sets it
            // again before each download.
            setFileType(FTP.BINARY_FILE_TYPE);
            FTPClientConfig conf = new FTPClientConfig("WINDOWS");
            conf.setServerLanguageCode("zh");
        } catch (IOException e) {
            e.printStackTrace();
            setLastErr(e.getMessage());
        }
        return isTrue;
    }

    //return
    //0: success
    //2: connect fail
    //3: connect time out
    //4: login fail
    public  int ftpLogin(String ip, int port, String user, String password,int timeout){
        int iRet;
        // A fresh listener on every call, so its byte counter starts from zero for this session.
        setCopyStreamListener(createListener());
        enterLocalPassiveMode();
        // Login is tried only when the connect returned EM_SUCCESS; otherwise the connect code is
        // returned unchanged.
        iRet = __ftpConnect(ip, port, timeout);
        if (iRet==EM_RETURN.EM_SUCCESS){
            if (__ftpLogin(user, password)){
                iRet = EM_RETURN.EM_SUCCESS;
            }else {
                iRet = EM_RETURN.EM_LOGIN_ERROR;
            }
        }
        Log.i(TAG, "ftpLogin:"+(iRet == EM_RETURN.EM_SUCCESS ? " true ":" false "));
        return iRet;
    }

    /**
     * @return true 关闭连接成功，false 关闭连接失败!
     */
    public boolean __ftpDisconnect() {
        // Returns true once disconnect finishes without an IOException; a failure's message is
        // stored for getLastErr.
        boolean isTrue = false;
        try {
            disconnect();
            isTrue = true;
        } catch (IOException e) {
            e.printStackTrace();
            setLastErr(e.getMessage());
            Log.i(TAG, "关闭FTP服务器的连接异常！");
        }
        return isTrue;
    }

    /**
     * 退出FTP服务器登录
     *
     * @return true 退出成功，false 退出失败
     */
    public boolean __ftpLogOut() {
        boolean result = false;
        // Without a live connection there is nothing to send the logout on, so this returns false
        // without contacting the server.
        if (isConnected()) {
            try {
                result = logout();
                if (result) {
                    Log.i(TAG, "成功退出服务器");
                }
            } catch (IOException e) {
                e.printStackTrace();
                setLastErr(e.getMessage());
                Log.i(TAG, "退出FTP服务器异常！");
            }
        }
        return result;
    }

    /**
     * 退出FTP服务器登录
     *
     * @return true 退出成功，false 退出失败
     */
    public boolean ftpLogOut() {
        // Disconnect runs even when logout failed, so the socket is released either way; either
        // failure makes the result false.
        boolean result = __ftpLogOut();

        if (!__ftpDisconnect()){
            result = false;
        }
        // Waits half a second after closing before returning to the caller.
        Sleeper.sleep(500);
        return result;
    }

    /**
     * 判断远程文件目录是否存在，不存在，则创建
     */
    public boolean mkDirAndChangeWorkDir(String remoteFile) {
        // A name without any slash, such as "f.txt", skips all directory work and returns true,
        // leaving the working directory where it was.
        if ( remoteFile.contains( "/" ) ) {
            String remoteFileName = remoteFile.substring( remoteFile.lastIndexOf( "/" ) + 1 );
            Log.i(TAG, "remoteFileName:" + remoteFileName);
            // Keeps the trailing slash, so "a/b/f.txt" gives the directory "a/b/".
            String directory = remoteFile.substring( 0, remoteFile.lastIndexOf( "/" ) + 1 );
            Log.i(TAG, "directory:" + directory);
            // When the directory is "/", or changeWorkingDirectory accepts it, the working
            // directory stays there and nothing is created.
            try {
                // 判断远程文件目录是否存在，不存在，则创建。
                if ( !directory.equalsIgnoreCase( "/" ) && !changeWorkingDirectory( directory ) ) {
                    // 若远程文件目录不存在，则逐级创建远程服务器目录
                    int start;
                    // A leading slash is skipped, so the first segment starts right after it.
                    if ( directory.startsWith( "/" ) ) {
                        start = 1;
                    } else {
                        start = 0;
                    }
                    // directory and remoteFile share the same prefix, so indices found in
                    // directory can cut segments out of remoteFile.
                    int end = directory.indexOf( "/", start );
                    // Every segment is entered relative to the one before, starting from the root,
                    // so a relative path such as "a/b/" is also built under "/".
                    changeWorkingDirectory("/");
                    while ( true ) {
                        Log.i(TAG, "remote file "+remoteFile);
                        String subDirectory = remoteFile.substring( start, end );
                        Log.i(TAG, "changeWorkingDirectory:"+subDirectory);
                        // An existing segment is entered. A missing one is created and then
                        // entered. A failed makeDirectory returns false, with the working
                        // directory left at the last segment reached.
                        if ( !changeWorkingDirectory( subDirectory ) ) {
                            if ( makeDirectory( subDirectory ) ) {
                                changeWorkingDirectory( subDirectory );
                            } else {
                                Log.i(TAG, "创建目录失败");
                                return false;
                            }
                        }

                        // Trace for "a/b/f.txt": the directory is "a/b/", and the segments are "a"
                        // (indices 0 to 1), then "b" (2 to 3). After "b", start becomes 4 and
                        // indexOf returns -1, so the loop ends with the working directory at /a/b.
                        start = end + 1;
                        end = directory.indexOf( "/", start );

                        // 检查所有目录是否创建完毕
                        if ( end <= start ) {
                            break;
                        }
                    }
                }
            } catch ( IOException e ) {
                e.printStackTrace();
                // An I/O error during the walk records its message and reports failure; the
                // working directory may then be partway down the path.
                setLastErr(e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the whole stream under remoteFile in one STOR and closes localStream whether or not
     * that succeeds. Any exception, not only IOException, becomes false, and none is recorded in
     * errLog.
     */
    private boolean __upLoadDo(String remoteFile, InputStream localStream){
        boolean isTrue = true;
        try {
            enterLocalPassiveMode();
            isTrue = storeFile(remoteFile,localStream);
        }catch (Exception e){
            isTrue = false;
            e.printStackTrace();
        }finally {
            try {
                localStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isTrue;
    }

    /**
     * 断点续传
     *
     * @param remoteFile  远程文件名，带路径
     * @param local                本地文件名
     * @param overwrite      是否是覆盖原有远程文件 ture 覆盖  false 不覆盖
     * @return true 上传成功，false 上传失败
     */
    private boolean __upLoadDo(String remoteFile, String local, boolean overwrite) {
        // Resuming upload: the local bytes already on the server are skipped and the rest are
        // appended. result stays true unless a step throws or the server's final reply is
        // negative.
        boolean result = true;
        long remoteSize = 0;
        // Set only on the early return for equal sizes. No data transfer was opened then, so the
        // finally block knows there is no pending reply to read.
        boolean tmpFlag = false;
        OutputStream out = null;
        RandomAccessFile raf = null;
        File f = new File(local);
        long localSize = f.length();
        Log.i(TAG, "local  size:"+localSize );
        long localReadCount;
        try {
            if (!overwrite) {
                // Exactly one listing entry is taken as the existing remote file. Zero or several
                // entries leave remoteSize at 0, so the upload starts from the beginning.
                FTPFile[] files = listFiles(remoteFile);
                if (files.length == 1) {
                    remoteSize = files[0].getSize();
                    Log.i(TAG, "remote size:" + remoteSize);
                    // Equal sizes count as an already complete upload: 2048 bytes local and 2048
                    // remote returns true without sending anything. The finally block still runs
                    // but has no stream to close.
                    if (remoteSize == localSize) {
                        tmpFlag = true;
                        return true;
                    }
                    // A remote file longer than the local one cannot be a partial copy of it, so
                    // it is deleted and the file is sent again from offset 0.
                    if (remoteSize > localSize) {
                        deleteFile(remoteFile);
                        remoteSize = 0;
                    }
                }
                localReadCount = remoteSize;
                raf = new RandomAccessFile(local, "r");
                Log.i(TAG, "ftp file offset:"+remoteSize);
                // Restart offset plus append, with the local file seeked to the same offset. For
                // 2048 bytes local and 1024 remote, only the second 1024 bytes are sent.
                setRestartOffset(remoteSize);
                out = appendFileStream(remoteFile);
                raf.seek(remoteSize);
            } else {
                // Overwrite deletes any remote copy first and then appends from byte 0, which
                // writes a fresh file. A delete that fails because no remote file exists returns
                // false and does not stop the upload.
                localReadCount = 0;
                deleteFile(remoteFile);
                raf = new RandomAccessFile(local, "r");
                out = appendFileStream(remoteFile);
            }

            // Copies in 1024-byte chunks. localReadCount starts at the resume offset, so the
            // logged percentage includes bytes already on the server: 1024 + 512 of 2048 logs
            // "75.00%".
            byte[] bytes = new byte[1024];
            int c;
            while ((c = raf.read(bytes)) != -1) {
                out.write(bytes, 0, c);
                localReadCount += c;
                String percent = String.format("%.2f%%",100f*localReadCount/localSize);
                Log.i(TAG, "upload percent:"+percent );
            }
            out.flush();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // After the data stream closes, the server sends a final reply for the transfer, and
            // completePendingCommand reads it. It must come after out.close, and it is skipped
            // when no transfer was started.
            if (!tmpFlag) {
                try {
                    result = completePendingCommand();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return result;
    }


    //return: 0 (success);5 (check file folder error);6 (ftp transport error)
    public int upLoadFile(String local,String remoteFile,boolean overwrite){
        // mkDirAndChangeWorkDir must run first: it leaves the working directory in the file's
        // folder, and the relative name passed below depends on that.
        boolean isTrue = true;

        Log.i(TAG, "localFile:" + local + " ; remoteFile:" + remoteFile);

        //mkdir, when remote folder is null
        isTrue = mkDirAndChangeWorkDir(remoteFile);

        if (isTrue){
            // beginTime and currentTime bracket only the transfer, so getUpLoadTime excludes the
            // directory setup. On a directory failure both keep their previous values.
            beginTime = System.currentTimeMillis();
            // the working directory is now the file's folder, so a relative path keeps only its name
            isTrue = __upLoadDo(remoteFile.startsWith("/") ? remoteFile
                    : remoteFile.substring(remoteFile.lastIndexOf("/") + 1), local, overwrite);
            currentTime = System.currentTimeMillis();
        }else {
            return EM_RETURN.EM_MK_DIR_ERROR;
        }
        return isTrue ? EM_RETURN.EM_SUCCESS : EM_RETURN.EM_UPLOAD_ERROR;
    }

    /**
     * Defaults to resuming rather than overwriting.
     */
    public int upLoadFile(String local,String remoteFile){
        return upLoadFile(local, remoteFile, false);
    }


    //return: 0 (success);5 (check file folder error);6 (ftp transport error);7 (local file not found)
    public int upLoadFileSimple(String local,String remoteFile){
        FileInputStream localStream = null;
        int iRet;
        Log.i(TAG, "localFile:" + local + " ; remoteFile:" + remoteFile);

        //mkdir, when remote folder is null
        boolean isTrue = mkDirAndChangeWorkDir(remoteFile);

        if (isTrue){
            try {
                // Unlike upLoadFile, this sends the whole file in one STOR, with no size check and
                // no resume.
                localStream = new FileInputStream(local);
                beginTime = System.currentTimeMillis();
                // __upLoadDo closes the stream itself, so the close in the finally block acts on
                // an already closed stream and has no effect.
                isTrue = __upLoadDo(remoteFile.startsWith("/") ? remoteFile
                        : remoteFile.substring(remoteFile.lastIndexOf("/") + 1), localStream);
                currentTime = System.currentTimeMillis();
                iRet = isTrue ? EM_RETURN.EM_SUCCESS : EM_RETURN.EM_UPLOAD_ERROR;
            }catch (FileNotFoundException e){
                e.printStackTrace();
                setLastErr(e.getMessage());
                iRet = EM_RETURN.EM_FILE_NO_FIND;
            }finally {
                try {
                    assert localStream != null;
                    if (null != localStream)
                        localStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else {
            iRet = EM_RETURN.EM_MK_DIR_ERROR;
        }
        return iRet;
    }

    /**
     * @param remoteFile
     *            :服务器上的文件名
     * @param localFile
     *            :本地文件目录和文件名
     */
    public int __downLoadFile(String remoteFile, String localFile) {
        // Streams the remote file into localFile, creating or truncating it. It returns
        // EM_FILE_NO_FIND when the server gives no stream or the local file cannot be opened, and
        // EM_DOWNLOAD_ERROR on any other I/O failure.
        int iRet=EM_RETURN.EM_SUCCESS;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // These settings stay on the client after the call, so later transfers also use a
            // 1024-byte buffer instead of the 4096 set at connect.
            setBufferSize(1024);
            setFileType(FTP.BINARY_FILE_TYPE);
            enterLocalPassiveMode();
            is = retrieveFileStream(remoteFile);
            // retrieveFileStream returns null when the server refuses the transfer, for example
            // for a missing file. The finally block still runs before the return.
            if (is==null){
                iRet = EM_RETURN.EM_FILE_NO_FIND;
                return iRet;
            }
            // The local file is opened only after the server has agreed to send, so a refused
            // download leaves an existing local file's contents alone.
            fos = new FileOutputStream(localFile);
            int curLen;
            int totalLen = 0;
            byte[] buffer = new byte[1024];
            while (-1 != (curLen= is.read(buffer))){
                fos.write(buffer, 0, curLen);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            iRet = EM_RETURN.EM_FILE_NO_FIND;
        } catch (IOException e) {
            e.printStackTrace();
            iRet = EM_RETURN.EM_DOWNLOAD_ERROR;
        } finally {
            try {
                // Both streams are closed before completePendingCommand reads the end-of-transfer
                // reply. A negative reply turns an otherwise complete copy into EM_DOWNLOAD_ERROR.
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // without a stream no transfer was started, so no transfer reply is to come
                if (is != null) {
                    boolean result = completePendingCommand();
                    if (!result)
                        iRet = EM_RETURN.EM_DOWNLOAD_ERROR;
                }
            } catch (IOException e) {
                iRet = EM_RETURN.EM_DOWNLOAD_ERROR;
                e.printStackTrace();
            }
        }

        return iRet;
    }

    /**
     * @param localFile
     *            :本地文件目录和文件名
     * @param remoteFile
     *            :服务器上的文件名
     * @return 0 success 5 check dir error 7 remote is not exist  9 unknow err
     */
    public int downLoadFile(String localFile, String remoteFile) {
        FileCfg fileCfg = new FileCfg();
        FileInputStream localStream = null;
        int iRet;
        Log.i(TAG, "localFile:" + localFile + " ; remoteFile:" + remoteFile);
        // The local path goes through FileCfg.mkFile before any FTP traffic. A false result stops
        // there with EM_MK_DIR_ERROR.
        boolean isTrue = new FileCfg().mkFile(localFile);
        if (isTrue){
            // The argument order flips here: __downLoadFile takes the remote name first.
            iRet = __downLoadFile(remoteFile, localFile);
        }else {
            iRet = EM_RETURN.EM_MK_DIR_ERROR;
        }
        return iRet;
    }

    /**
     * Downloads appName from FTP_APP_PATH into FTP_APP_DOWNLOAD_PATH. With the defaults,
     * "demo.apk" is fetched from "/app/demo.apk" into the TestApp folder as "demo.apk". The return
     * codes are those of downLoadFile.
     */
    public int downApp(String appName) {
        // 下载后的文件名
        String fileDownName = FTP_APP_DOWNLOAD_PATH + appName;
        // 远程文件名
        String remoteFile = FTP_APP_PATH + File.separator + appName;

        return downLoadFile(fileDownName, remoteFile);
    }

    /**
     * Checks FTP_APP_PATH for a newer build of appName and downloads it. It returns EM_ERROR when
     * the folder cannot be listed or the chosen name has no version, and EM_FILE_NO_FIND when
     * nothing matches or the name is not plain. It returns EM_LAST_VERSION when currentVersion is
     * equal or later, and otherwise downApp's code.
     */
    public int downLastVersionApp(String appName, String currentVersion) {
        Log.i(TAG, "downLastVersionApp appName:" + appName + ";currentVersion:" +currentVersion);

        String lastVersion;
        String lastAppName;
        FTPFile[] ff = getFtpFiles( FTP_APP_PATH );
        if (ff != null) {
            lastAppName = getLastVersionFileName(ff, appName);
            // Recorded before any check, so getLastAppVersionName reports the remote candidate
            // even when no download follows.
            lastAppVersionName = lastAppName;
            if (lastAppName != null) {
                lastVersion = getVersion(lastAppName);
                Log.i(TAG, "currentVersion:" + currentVersion + " ;lastVersion:" + lastVersion);
                if (lastVersion == null){
                    Log.i(TAG, "file name is not protocol,please check it");
                    return EM_RETURN.EM_ERROR;
                }
                int ret = checkVersion(currentVersion, lastVersion);
                if (ret >= 0) {
                    android.util.Log.i(TAG, "current version is the last");
                    return EM_RETURN.EM_LAST_VERSION;
                }
                // The name comes from the server listing and is joined onto both the local and the
                // remote folder path, so names with separators, and dot entries, are refused.
                if (!isPlainFileName(lastAppName)) {
                    Log.i(TAG, "invalid remote file name:" + lastAppName);
                    return EM_RETURN.EM_FILE_NO_FIND;
                }
                return downApp( lastAppName );
            }else
                return EM_RETURN.EM_FILE_NO_FIND;
        }else {
            Log.i( TAG, "ftp login error.check the wifi connect" );
            return EM_RETURN.EM_ERROR;
        }
    }

    /**
     * Runs the same search and comparison as downLastVersionApp, but for any remotePath. It saves
     * a newer file under saveName and keeps its parsed version in lasterVersion.
     */
    public int updateNewestFile( String remotePath, String appName, String currentVersion , String saveName) {
        Log.i( TAG, "updateNewestFile appName:" + appName + ";currentVersion:" + currentVersion);

        String lastAppName;
        FTPFile[] ff = getFtpFiles( remotePath );
        if (ff != null) {
            lastAppName = getLastVersionFileName(ff, appName);
            lastAppVersionName = lastAppName;
            if (lastAppName != null) {
                lasterVersion  = getVersion(lastAppName);
                Log.i(TAG, "currentVersion:" + currentVersion + " ;lastVersion:" + lasterVersion);
                if (lasterVersion == null){
                    Log.i(TAG, "file name is not protocol,please check it");
                    return EM_RETURN.EM_ERROR;
                }
                int ret = checkVersion(currentVersion, lasterVersion);
                if (ret >= 0) {
                    android.util.Log.i(TAG, "current version is the last");
                    return EM_RETURN.EM_LAST_VERSION;
                }
                String localPath;
                // A separator is added only when remotePath lacks one, so "/fw" and "/fw/" both
                // give "/fw/" before the file name.
                if ( remotePath.endsWith( "/" ) ) {
                    localPath = remotePath;
                }else {
                    localPath = remotePath + File.separator;
                }
                return downLoadFile( saveName, localPath +lastAppName);
            }else
                return EM_RETURN.EM_FILE_NO_FIND;
        }else {
            Log.i( TAG, "ftp login error.check the wifi connect" );
            return EM_RETURN.EM_ERROR;
        }
    }

    /**
     * deal version ,restore version string like 123.123.123 and F123.123.123
     * @return 1: current > last
     *          0: current = last
     *         -1：current < last
     */
    private int checkVersion(String currentVersion,String lasterVersion){
        // Compares dotted versions that may carry a one-letter prefix. When either string contains
        // a letter, the first characters are compared case-insensitively first. "F1.2" against
        // "G1.0" returns -1 at once. "F1.2" against "f1.10" strips the letters and goes on to
        // compare 1.2 with 1.10.
        String tmp[];
        String tmpLast[];

        Log.i( TAG, "checkVersion(" + currentVersion + "," + lasterVersion + ")");

        Pattern p = Pattern.compile( "[a-zA-z]" );
        //contain alpha
        if (p.matcher( currentVersion ).find() || p.matcher( lasterVersion ).find()) {
            System.out.println( "含有英文字符" );
            String firstCharCurr = currentVersion.substring( 0, 1 );
            String firstCharLast = lasterVersion.substring( 0, 1 );
            int rs = firstCharCurr.compareToIgnoreCase( firstCharLast );
            Log.i( TAG, "rs:"+rs );
            if (rs < 0) //current < last
                return -1;
            else if (rs > 0) //current > last
                return 1;
            else { //current = last
                String currentRealVersion = currentVersion.substring( 1 );
                String lastRealVersion = lasterVersion.substring( 1 );
                tmp = currentRealVersion.split( "\\." );
                tmpLast = lastRealVersion.split( "\\." );
            }
        }else {
            //no alpha contained
            tmp = currentVersion.split( "\\." );
            tmpLast = lasterVersion.split( "\\." );
        }

        for (String str:tmp){
            Log.i(TAG,"currentTmp:"+str);
        }
        for (String str : tmpLast){
            Log.i(TAG,"lastTmp:"+str);
        }

        int currentTmpLen = tmp.length;
        int lastTmpLen = tmpLast.length;
        // len is the smaller part count, so only the shared positions are compared as numbers.
        // "1.2" against "1.10" compares 2 with 10 and returns -1, unlike a plain string
        // comparison.
        int len = currentTmpLen - lastTmpLen >=0 ? lastTmpLen : currentTmpLen;

        Log.i(TAG, "currentTmp.length:" + currentTmpLen+",lastTmp.length:"+lastTmpLen + ",length:" + len);
        int last,current;
        for (int i = 0; i < len; i++) {
            // Each part must be a decimal integer. Otherwise parseInt throws
            // NumberFormatException, which is not caught here and reaches the caller.
            last = Integer.parseInt( tmpLast[i]);
            current = Integer.parseInt(tmp[i]);
            Log.i(TAG, "last:"+last);
            Log.i(TAG, "current:"+current);
            if(last > current) {
                return -1;
            } if (last < current) {
                return 1;
            }
        }
        // the shared parts are equal: the version with more parts is the later
        if (currentTmpLen > lastTmpLen){
            return 1;
        }else if (currentTmpLen < lastTmpLen){
            return -1;
        }
        return 0;
    }

    /**
     * 检查文件是否是最新的版本，是或不是
     * @param appName: 文件名，可不含后缀或中文
     * @param currentVersion : 含协议的版本，如 F0.80.0",需要跟协议中的一致
     * @return 10 文件是最新 ；0 文件不是最新 ；1 ftp 登录错误或文件名不含协议；7 文件不存在
     */
    public int checkFileNewest(String remotePath, String appName, String currentVersion) {
        // Runs the same listing, selection and comparison as updateNewestFile, without
        // downloading. A plain 0 means a newer remote file exists. The call also updates
        // lastAppVersionName and lasterVersion.
        Log.i(TAG, "checkFileNewest appName:" + appName + ";currentVersion:" + currentVersion);

        String lastAppName;
        FTPFile[] ff = getFtpFiles( remotePath );
        if (ff != null) {
            lastAppName = getLastVersionFileName(ff, appName);
            lastAppVersionName = lastAppName;
            if (lastAppName != null) {
                lasterVersion = getVersion(lastAppName);
                Log.i(TAG, "currentVersion:" + currentVersion + " ;lastVersion:" + lasterVersion);
                if (lasterVersion == null){
                    Log.i(TAG, "file name is not protocol,please check it");
                    return EM_RETURN.EM_ERROR;
                }
                int ret = checkVersion(currentVersion, lasterVersion);
                if (ret >= 0) {
                    android.util.Log.i(TAG, "current version is the last");
                    return EM_RETURN.EM_LAST_VERSION;
                }
                return 0;
            }else {
                return EM_RETURN.EM_FILE_NO_FIND;
            }
        }else {
            Log.i( TAG, "ftp login error.check the wifi connect" );
            return EM_RETURN.EM_ERROR;
        }
    }

    /**
     * @param remotePath
     *            :服务器路径
     * @return 远程目录下文件名的列表
     */
    public FTPFile[] getFtpFiles(String remotePath) {
        // Changes the working directory to remotePath and lists it, so later relative names
        // resolve there. It returns null when the directory cannot be entered or an I/O error
        // occurs, and callers report that as a login error.
        FTPFile[] ff = null;
        try {
            enterLocalPassiveMode();
            Log.i(TAG, "changeWorkingDirectory:"+remotePath);
            boolean isTrue = changeWorkingDirectory(remotePath);
            Log.i( TAG,"changeWorkingDirectory "+ remotePath + " :" + isTrue);
            if (!isTrue){
                return ff;
            }
            Log.i(TAG, "getFtpFiles pathName:"+remotePath);
            enterLocalPassiveMode();
            ff = listFiles();
            Log.i(TAG, "getFtpFiles end");
            if (ff != null){
                for (FTPFile f:ff){
                    Log.i(TAG, f.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ff;
    }

    /**
     * 递归遍历出目录下面所有文件
     * @param pathName : FTP目录名，根目录写“/”
     * @param arrayFtpFiles ：遍历所有ftp文件对象存放的容器
     */
    public void getFtpFiles(String pathName, ArrayList<FTPFile> arrayFtpFiles) {
        // Depth-first walk that collects only regular files. Entries keep their plain names, so
        // files from different folders are not told apart by path. A folder that cannot be entered
        // is skipped without any error.
        try {
            enterLocalPassiveMode();
            Log.i( TAG, "changeWorkingDirectory:" + pathName );
            boolean isTrue = changeWorkingDirectory( pathName );
            Log.i( TAG, "changeWorkingDirectory " + pathName + " :" + isTrue );
            if (!isTrue) {
                return;
            }
            Log.i( TAG, "getFtpFiles pathName:" + pathName );
            enterLocalPassiveMode();
            FTPFile[] ftpFiles = listFiles();
            // The builder gets one trailing slash and is reused for every child: "/logs" becomes
            // "/logs/", and the children are visited as "/logs/a", "/logs/b".
            StringBuilder pathNameBuilder = new StringBuilder(pathName);

            for (FTPFile file : ftpFiles) {
                if ( file.isFile() ) {
                    arrayFtpFiles.add(file);
                }else if(file.isDirectory()){
                    // The dot entries point back at the same folder or its parent, so descending
                    // into them would never end.
                    if(file.getName().equals(".") || file.getName().equals("..")){
                        continue;
                    }
                    if(!pathNameBuilder.toString().endsWith("/")){
                        pathNameBuilder.append("/");
                    }
                    // Each recursive call moves the working directory into the child, and nothing
                    // moves it back. After the walk, the working directory is the last folder
                    // visited. This loop is unaffected because its listing is already in memory.
                    getFtpFiles(pathNameBuilder + file.getName(), arrayFtpFiles);
                }
            }
            Log.i( TAG, "getFtpFiles end" );
            // Logs the whole accumulated list at every level, so entries from deeper folders are
            // logged more than once.
            if (arrayFtpFiles.size() != 0) {
                for (FTPFile f : arrayFtpFiles) {
                    Log.i( TAG, f.getName() );
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
    * 获取该目录下所有文件的带路径名称
    * pathName ftp目录
    * */
    public void getFtpFilesContainPath(String pathName, ArrayList<String> arrayFtpFiles, boolean ifSearchSubDir) {
        // Collects entries as path strings built as pathName + "/" + name, so "/logs" and "a.txt"
        // give "/logs/a.txt". With ifSearchSubDir it keeps only files and descends into folders.
        // Without it, every entry except the dot entries is added, folders included, and nothing
        // is descended into.
        try {
            enterLocalPassiveMode();
            Log.i( TAG, "changeWorkingDirectory:" + pathName );
            boolean isTrue = changeWorkingDirectory( pathName );
            Log.i( TAG, "changeWorkingDirectory " + pathName + " :" + isTrue );
            if (!isTrue) {
                return;
            }
            Log.i( TAG, "getFtpFiles pathName:" + pathName );
            enterLocalPassiveMode();
            FTPFile[] ftpFiles = listFiles();
            StringBuilder pathNameBuilder = new StringBuilder(pathName);

            for (FTPFile file : ftpFiles) {
                String tmpStr = pathName + "/";
                if (ifSearchSubDir) {
                    if ( file.isFile() ) {
                        tmpStr += file.getName();
                        arrayFtpFiles.add(tmpStr);
                    }else if(file.isDirectory()){
                        if(file.getName().equals(".") || file.getName().equals("..")){
                            continue;
                        }

                        if(!pathNameBuilder.toString().endsWith("/")){
                            pathNameBuilder.append("/");
                        }
                        // The flag is passed on, so the whole subtree is flattened into the same
                        // list. The working directory moves as it does in getFtpFiles.
                        getFtpFilesContainPath(pathNameBuilder + file.getName(), arrayFtpFiles, ifSearchSubDir);
                    }
                }else {
                    if ( file.getName().equals(".") || file.getName().equals("..") ) {
                        continue;
                    }else {
                        tmpStr += file.getName();
                        arrayFtpFiles.add(tmpStr);
                    }
                }
            }
            Log.i( TAG, "getFtpFiles end" );
            if (arrayFtpFiles.size() != 0) {
                for (String f : arrayFtpFiles) {
                    Log.i( TAG, f );
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first listed name that contains appName's prefix and whose getVersion value equals
     * version exactly; it returns null if none does. Matching uses contains, so the prefix may
     * also occur inside a longer name.
     */
    private String getVersionFileName(FTPFile[] files, String appName,String version){
        String fileName;
        String versionTmp;

        appName = getAppNamePrefix(appName);

        for (FTPFile file:files){
            fileName = file.getName();
            if (!fileName.contains(appName))
                continue;
            versionTmp = getVersion(fileName);
            if (versionTmp != null && versionTmp.equals(version)){
                return fileName;
            }
        }

        Log.i(TAG, appName + " " + version + " is not found");
        return null;//not found
    }

    /**
     * Reduces appName to the prefix used to find its files. "demo-pos" and "demo_pos" give "demo_"
     * (text before the first "-" or "_", plus "_"). "demo.apk" gives "demo_" (a single dot is
     * cut). "demo" gives "demo_". "a.b.c" stays "a.b.c" with no underscore added.
     */
    private String getAppNamePrefix(String appName){
        String appNameRet = appName;
        Log.i( TAG, "appName:" + appName );
        if (appName.contains( "-" )){
            appNameRet = appName.split( "-" )[0]+"_";
            return appNameRet;
        }else if (appName.contains( "_" )){
            appNameRet = appName.split( "_" )[0]+"_";
            return appNameRet;
        } else if (appName.contains(".")){
            Log.i( TAG, "appName contains '.'" );
        }else {
            appNameRet = appName+"_";
        }

        if (appName.split("\\.").length == 2) {
            appNameRet = appName.split("\\.")[0] + "_";
        }
        Log.i( TAG, "setAppNameRet:" + appNameRet );
        return appNameRet;
    }

    /**
     * Picks the newest file among the names that contain the prefix. The first match becomes the
     * candidate unchecked. A later match replaces it when its version compares later, or when the
     * candidate has no version; ties keep the earlier name. "demo_1.2.apk" and "demo_1.10.apk"
     * give "demo_1.10.apk". No match gives null.
     */
    private String getLastVersionFileName(FTPFile[] files, String appName) {

        String fileName;
        String lastVersion = "";
        String version;
        boolean isExistFile = false;
        String tmp;

        tmp = getAppNamePrefix(appName);

        for (FTPFile file : files) {
            fileName = file.getName();
            if (fileName.contains(tmp)) {
                isExistFile = true;
                if ( lastVersion.equals( "" ) ) {
                    lastVersion = fileName;
                    Log.i( TAG, "lastVersion " + lastVersion );
                } else {
                    int ret;
                    version = getVersion( fileName );
                    String last = getVersion( lastVersion );
                    // a name without a version is passed by, and gives way to one with a version
                    if ( version == null ) {
                        continue;
                    }
                    // A candidate without a version counts as older (-1) than any versioned name.
                    ret = last == null ? -1 : checkVersion( last, version );
                    Log.i( TAG, "checkVersion ret:" + ret );
                    if ( ret < 0 ) {
                        lastVersion = fileName;
                    }
                    Log.i( TAG, "last version is " + lastVersion );
                }
            }
        }
        if (isExistFile){
            Log.i(TAG, "lastVersion:"+lastVersion);
            return lastVersion;
        }
        Log.i( TAG, tmp + " is not exists in ftp server");
        return null;
    }

    /**
     * True only for a non-empty name other than "." and ".." with no forward slash, backslash or
     * platform separator, so it stays a single entry inside the folder it is joined to.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    //restore form like "app_V1.1.1Build20091208092919.apk"
    //start: V   end: Build
    private String getVersion(String fileName){
        // Takes the version out of an underscore-separated name; a name without "_" gives null. A
        // part holding "V", "." and "Build" yields the text between "V" and "Build":
        // "app_V1.1.1Build7.apk" gives "1.1.1". Otherwise the first dotted part is returned:
        // "app_F1.2_Build7.apk" gives "F1.2", "app_1.2.apk" gives "1.2", and "app_3.apk" gives
        // "3".
        final String SPLIT1 = "_";
        String tmp[];
        Log.i(TAG, "getVersion:" + fileName);
        tmp = fileName.split( "_" );
        if (!fileName.contains( "_" )){
            return null;
        }
        for (String part:tmp){
            if (part.contains( "V" ) && part.contains( "." ) && part.contains( "Build" )) {
                return part.substring( part.indexOf( "V" ) + 1, part.indexOf( "Build" ) );
            }else if (part.contains( "." )){
                if (!fileName.endsWith( part ))//only the last part carries the extension
                    return part;
                String dotParts[] = part.split( "\\." );
                if (dotParts.length == 2){
                    return dotParts[0];
                }
                int d = part.lastIndexOf( "." );
                return  part.substring( 0,d );
            } else {
                continue;
            }
        }
        return null;
    }

    //restore form like "app_F1.1.1_Build20091208092919.apk"
    //start: Build
    private String getBuildTime(String fileName){
        // Returns the text after "Build" only when it occurs exactly once: "app_F1.2_Build7.apk"
        // gives "7.apk", extension kept. A name with no "Build", a repeated one, or one ending in
        // "Build" gives null.
        final String SPLIT = "Build";
        String tmp[];
        tmp = fileName.split( SPLIT );
        if (tmp != null && tmp.length == 2){
            return tmp[1];
        }
        return null;
    }

    /**
     * Set by upLoadFile and upLoadFileSimple around the transfer only; both start at 0.
     */
    long currentTime;
    long beginTime;
    /**
     * Milliseconds spent in the last upload's transfer. It is 0 before any upload and unchanged by
     * a failed directory step.
     */
    public long getUpLoadTime(){
        return currentTime - beginTime;
    }

    /**
     * Null before updateNewestFile or checkFileNewest runs. It keeps its previous value when a
     * search matched no file.
     */
    public String getLasterVersion() {
        return lasterVersion;
    }
}
