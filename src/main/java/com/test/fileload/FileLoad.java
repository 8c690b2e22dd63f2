/*
 * Wraps a single FtpUtils instance so that each public operation (upload, download, listing,
 * version check, app update) is one self-contained FTP session: log in with the stored server
 * settings and the given timeout, do the work, then log out. A failed login skips the work and its
 * code is returned as is. Results come back as EM_RETURN codes, and some state is left behind in
 * fields or in ftpUtils for later getters to read. Examples are the folder upload time, the retry
 * count and the newest version name. The static setters change FtpUtils settings shared by every
 * instance.
 */
package com.test.fileload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.system.AppInfo;
import com.test.system.SystemLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 提供简化的FTP调用接口
 * 
 * 
 */
public class FileLoad {

	private static final String TAG = "test_tag_andcomlib_FileLoad";//日志标识
	/**
	 * Shared by every method of this object; getters such as getUploadTime_File and
	 * getLastVersionFileName read what the most recent operation left in it.
	 */
	private FtpUtils ftpUtils = new FtpUtils(true);//FTP类
	/**
	 * Sum of the per-file upload times of successfully uploaded files in the last uploadPath call;
	 * reset at the start of each uploadPath.
	 */
	private long uploadTime = 0;//上传时间
	/**
	 * Counts re-logins made for retries in uploadPath; it is never reset, so it accumulates over
	 * every uploadPath call on this instance.
	 */
	private int reUpload = 0;//重新上传次数
	private String serverIP; // 服务器ip
	private int port; // 端口号
	private String user; // 用户名
	private String password; // 密码
	String lastVersionFileName;//文件标识

	/**
	 * Stays null unless a Context constructor is used; uploadPath sends its per-file broadcast
	 * only when it is set.
	 */
	private Context context = null;
	
	/**
	 * 获取一个FTP对象，由于FTP的超时时间由参数timeout传参控制，故在构造中不设定超时时间
	 * 
	 * @param serverIP
	 *            FTP服务器IP
	 * @param port
	 *            端口
	 * @param user
	 *            用户
	 * @param password
	 *            密码
	 */
	public FileLoad(String serverIP, int port, String user, String password) {
		this.serverIP = serverIP;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	
	/**
	 * 获取一个FTP对象，由于FTP的超时时间由参数timeout传参控制，故在构造中不设定超时时间
	 * 
	 * @param ftpParam Ftp参数
	 */
	public FileLoad(FtpParam ftpParam){
		this.serverIP = ftpParam.getIp();
		this.port = ftpParam.getPort();
		this.user = ftpParam.getUser();
		this.password = ftpParam.getPassword();
	}
	
	/**
	 * 获取一个FTP对象，由于FTP的超时时间由参数timeout传参控制，故在构造中不设定超时时间
	 * 
	 * @param context
	 *            Context上下文
	 * @param serverIP
	 *            FTP服务器IP
	 * @param port
	 *            端口
	 * @param user
	 *            用户
	 * @param password
	 *            密码
	 */
	public FileLoad(Context context ,String serverIP, int port, String user,
			String password) {
		this.serverIP = serverIP;
		this.port = port;
		this.user = user;
		this.password = password;
		this.context = context;
	}
	
	/**上传文件夹时会对每个文件发送广播，可用于进度指示
	 * 获取一个FTP对象，由于FTP的超时时间由参数timeout传参控制，故在构造中不设定超时时间
	 * @param context
	 *            Context上下文
	 * @param ftpParam Ftp参数
	 */
	public FileLoad(Context context, FtpParam ftpParam){
		this.serverIP = ftpParam.getIp();
		this.port = ftpParam.getPort();
		this.user = ftpParam.getUser();
		this.password = ftpParam.getPassword();
		this.context = context;
	}
	
	/**上传一个文件
	 * @param localFile 本地文件路径
	 * @param remoteFile 远程文件路径
	 * @param timeout 超时时间
	 * @return 操作结果
	 */
	public int uploadFile(String localFile, String remoteFile, int timeout) {
		return uploadFile(localFile, remoteFile, timeout, false);
	}

	/**上传一个文件
	 * @param localFile 本地文件路径
	 * @param remoteFile 远程文件路径
	 * @param timeout 超时时间
	 * @param successExit 传给上传方法的标志
	 * @return 操作结果
	 */
	public int uploadFile(String localFile, String remoteFile, int timeout,
			boolean successExit) {
		int iRet = -1;
		Log.i(TAG, "ip:" + this.serverIP + " ; port:" + this.port + " ; user:"
				+ this.user + " ; password:***" + " ; localFile:"
				+ localFile + " ; remoteFile:" + remoteFile + " ; timeout:"
				+ timeout);
		// Each call opens its own session, so the timeout applies to this login only.
		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, timeout);
		// Logout is reached only on the success path; when login fails its code is returned
		// unchanged and no logout is attempted.
		if (iRet == EM_RETURN.EM_SUCCESS) {
			iRet = ftpUtils.upLoadFile(localFile, remoteFile, successExit);
			ftpUtils.ftpLogOut();
		}
		return iRet;
	}

	/**下载一个文件
	 * @param localFile 本地文件路径
	 * @param remoteFile 远程文件路径
	 * @param timeout 超时时间
	 * @return 操作结果 
	 */
	public int downLoadFile(String localFile, String remoteFile, int timeout) {
		int iRet = -1;
		Log.i(TAG, "ip:" + this.serverIP + " ; port:" + this.port + " ; user:"
				+ this.user + " ; password:***" + " ; localFile:"
				+ localFile + " ; remoteFile:" + remoteFile + " ; timeout:"
				+ timeout);

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, timeout);
		if (iRet == EM_RETURN.EM_SUCCESS) {
			iRet = ftpUtils.downLoadFile(localFile, remoteFile);
			ftpUtils.ftpLogOut();
		}
		return iRet;
	}
	
	/**
	 * 获取远程路径下文件对象集合
	 * @param pathName 文件路径
	 * @param timeout 超时时间
	 * @return FTP文件数组，登录失败时为null
	 */
	public FTPFile[] getFtpFiles(String pathName, int timeout) {
		// Stays null when login fails, which lets callers tell a failed login from a listing.
		FTPFile[] ftpFiles = null;
		int iRet = -1;

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, timeout);
		if (iRet == EM_RETURN.EM_SUCCESS) {
			ftpFiles = ftpUtils.getFtpFiles(pathName);
			ftpUtils.ftpLogOut();
		}
		return ftpFiles;
	}
	
	/**
	 * 获取远程路径下文件对象集合
	 * @param pathName 文件路径
	 * @param ftpFileList 存放结果的FTP文件集合
	 * @param timeout 超时时间
	 */
	public void getFtpFiles(String pathName, ArrayList<FTPFile> ftpFileList, int timeout) {
		int iRet = -1;

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, timeout);
		if (iRet == EM_RETURN.EM_SUCCESS) {
			// Results are appended to the caller's list; on login failure the list is left
			// untouched and nothing signals the failure.
			ftpUtils.getFtpFiles(pathName, ftpFileList);
			ftpUtils.ftpLogOut();
		}
	}

	
	/**上传整个文件夹，每个文件失败后重新登录再试一次
	 * @param localPath 文件路径
	 * @param remotePath 远程路径
	 * @param timeout 超时时间
	 * @param tryReUpload 传给上传方法的标志
	 * @return 操作结果
	 */
	public int uploadPath(String localPath, String remotePath, int timeout,
			boolean tryReUpload) {
		int iRet = -1;
		// Reset before the directory check, so a call on a non-directory still reports zero time
		// afterwards.
		uploadTime = 0;
		Log.i(TAG, "uploadPath localPath:" + localPath + ";remotePath:"
				+ remotePath);
		File tmpFile = new File(localPath);
		// Also true for a path that does not exist; this returns EM_ERROR before any connection is
		// made.
		if (!tmpFile.isDirectory()) {
			Log.i(TAG, "path:" + localPath
					+ " isn't a path.or path is not exits");
			iRet = EM_RETURN.EM_ERROR; // 失败
			return iRet;
		}

		ArrayList<File> fileList = new ArrayList<File>();
		FileCfg.getDirectoryFile(localPath, fileList);
		File[] files = FileCfg.maxFileList(fileList);
		int fileNo = files.length;

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, timeout);
		// If the file array is empty the loop never runs and the login success code is returned.
		if (iRet == EM_RETURN.EM_SUCCESS) {
			for (File file : files) {
				// At most two attempts per file: the first, and one more after a fresh logout and
				// login.
				for (int i = 0; i < 2; i++) {
					String action = "test_andcomlib_FTP_UpLoadFile";
					String filename = file.getAbsolutePath();
					Bundle b = new Bundle();
					b.putString("FILENAME", filename);
					// The broadcast is sent before every attempt, so a file that is retried is
					// announced twice.
					if(context!=null){
						sendBroad(context, action, b);
					}
					// Remote name is remotePath plus the absolute path with localPath removed; for
					// example localPath "/mnt/sdcard/aaa", file "/mnt/sdcard/aaa/x/b.txt" and
					// remotePath "/TestResult" give "/TestResult/x/b.txt".
					iRet = ftpUtils.upLoadFile(file.getAbsolutePath(),
							remotePath
									+ file.getAbsolutePath().replace(localPath,
											""), tryReUpload);
					Log.i(TAG, "uploadFile result:" + iRet);
					if (i == (2 - 1) || iRet == EM_RETURN.EM_SUCCESS) { // 上传第二次或成功,退出
						break;
					} else {
						ftpUtils.ftpLogOut();
						// A fresh session is opened before the retry; if this login fails its code
						// becomes the result and the whole folder upload stops.
						iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
								this.password, timeout);
						if(iRet != EM_RETURN.EM_SUCCESS)
							break;
						reUpload++;
					}
				}
				// The first file that still fails ends the folder upload, and files after it are
				// not tried.
				if(iRet != EM_RETURN.EM_SUCCESS)
					break;
				// Reached only for files that uploaded successfully, so failed attempts add
				// nothing to the total.
				uploadTime += ftpUtils.getUpLoadTime();
			}

		}

		// Runs on every path after the directory check, including when the login above failed.
		ftpUtils.ftpLogOut();
		return iRet;
	}

	/**上传整个文件夹
	 * @param localPath 文件路径
	 * @param remotePath 远程路径
	 * @param timeout 超时时间
	 * @return 操作结果
	 */
	public int uploadPath(String localPath, String remotePath, int timeout) {
		return uploadPath(localPath, remotePath, timeout, false);
	}

	/**发送广播
	 * @param context Context上下文
	 * @param action 广播
	 * @param b 数据
	 */
	public void sendBroad(Context context, String action, Bundle b) {
		Intent broadintent = new Intent();
		broadintent.setAction(action);
		broadintent.putExtras(b);
		context.sendBroadcast(broadintent);
	}

	/**文件夹上传时间
	 * @return 上传整个文件夹所有文件时间总和
	 */
	public long getUploadTime_Path() {
		return uploadTime;
	}

	/**
	 * @return 上一个文件的上传时间
	 */
	public long getUploadTime_File() {
		return ftpUtils.getUpLoadTime();
	}

	/**
	 * @return 重新上传次数
	 */
	public int getReUploadTime() {
		return reUpload;
	}

	/**
	 * 从FTP下载最新版本的应用程序，可选择自动安装
	 * 
	 * @param context
	 * @param isAutoInstall
	 *            是否自动安装（APP）
	 * @return 操作结果
	 */
	public int updateApp(Context context, boolean isAutoInstall) {
		int iRet = -1;
		AppInfo appInfo = new AppInfo(context);
		String appName = appInfo.getAppName();
		String currentVersion = appInfo.getAppVersion();

		Log.i(TAG, "updateApp appName:" + appName + " ;currentVersion:"
				+ currentVersion);

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, 5000);
		if (iRet == EM_RETURN.EM_SUCCESS) {
			iRet = ftpUtils.downLastVersionApp(appName, currentVersion);
			ftpUtils.ftpLogOut();
		}

		if (isAutoInstall && iRet == EM_RETURN.EM_SUCCESS) {
			// The name is read from ftpUtils after logout; it is whatever downLastVersionApp
			// stored there during this call.
			String installName = ftpUtils.getLastAppVersionName();
			SystemLib systemLib = new SystemLib(context);
			systemLib.installAPK(context, installName);
		}

		return iRet;
	}

	/**获取远端最新文件
	 * @param remotePath 远程文件路径
	 * @param fileName 远程文件名称
	 * @param currentVersion 版本
	 * @param downFileName 下载的文件名称
	 * @return 操作结果
	 */
	public int updateNewestFile(String remotePath, String fileName,
			String currentVersion, String downFileName) {
		int iRet = -1;
		Log.i(TAG, "updateNewestFile remotePath:" + remotePath + " fileName:"
				+ fileName + ";currentVersion:" + currentVersion
				+ " ; saveName:" + downFileName);

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, 5000);
		if (iRet == EM_RETURN.EM_SUCCESS) {
			iRet = ftpUtils.updateNewestFile(remotePath, fileName,
					currentVersion, downFileName);
			ftpUtils.ftpLogOut();
		}

		return iRet;
	}
	
	/**检查版本
	 * @param remotePath 最新的远程文件路径
	 * @param fileName 文件名称
	 * @param currentVersion 当前版本
	 * @return 操作结果
	 */
	public int checkFileNewest(String remotePath, String fileName, String currentVersion){
		int iRet = -1;
		Log.i(TAG, "checkFileNewest remotePath:" + remotePath + " fileName:"
				+ fileName + ";currentVersion:" + currentVersion);
		
		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user, this.password
				, 5000);
		if(iRet == EM_RETURN.EM_SUCCESS){
			iRet = ftpUtils.checkFileNewest(remotePath, fileName, currentVersion);
			ftpUtils.ftpLogOut();
		}
		return iRet;
	}

	/**获取远端最新文件名称
	 * @return 最新的文件名称
	 */
	public String getLastVersionFileName() {
		// Meaningful only after an operation such as updateApp or updateNewestFile has set it in
		// ftpUtils.
		return ftpUtils.getLastAppVersionName();
	}

	/**设置FTP文件本地保存路径
	 * 设置了一直有效
	 * @param localPath 本地保存路径
	 */
	public static void setFtpAppDownLoadPath(String localPath) {
		// Static in FtpUtils, so the path applies to every instance until it is set again.
		FtpUtils.setFtpAppDownLoadPath(localPath);
	}

	/**设置远程文件路径
	 * @param remoteRootPath 远程文件路径
	 */
	public static void setRemoteAppPath(String remoteRootPath) {
		FtpUtils.setRemoteAppPath(remoteRootPath);
	}

	/**获取到FTP服务器上下载的文件的放置地址
	 * @return 下载到本地的地址
	 */
	public static String getFtpAppDownLoadPath() {
		return FtpUtils.getFtpAppDownLoadPath();
	}
	
	/**返回FTP服务器最新版本文件夹名
	 * @return 最新版本文件夹名
	 */
	public String getLastVersion(){
		return ftpUtils.getLasterVersion();
	}
	
	/**中断FTP服务器还在进行的命令
	 * @return 返回成功或失败
	 */
	public boolean aboat(){
		boolean isTrue=false;
		try {
			// Meant to be called while another thread is running an operation on this same object,
			// since the shared ftpUtils holds the session.
			isTrue=ftpUtils.abort();
		} catch (IOException e) {
			// An IOException is logged and reported as false, the same as a refused abort.
			e.printStackTrace();
		}
		return isTrue;
	}

}
