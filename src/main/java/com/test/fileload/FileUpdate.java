/*
 * Holds FTP server settings and runs a version-based update of one remote file in its own session.
 * It logs in with a fixed 5000 timeout, asks FtpUtils to compare and download, then logs out.
 * Afterwards the getters read the file name and version that this call left in the shared
 * ftpUtils. Failed logins return their EM_RETURN code without any download.
 */
package com.test.fileload;

import android.content.Context;

import com.test.poslog.Log;

public class FileUpdate {

	private static final String TAG = "test_tag_andcomlib_FileLoad";
	// ftp工具类的调用
	FtpUtils ftpUtils = new FtpUtils(true);
	long uploadTime = 0;
	int reUpload = 0;
	String serverIP; // 服务器ip
	int port; // 端口号
	String user; // 用户名
	String password; // 密码
	String lastVersionFileName;

	Context context = null;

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
	public FileUpdate(String serverIP, int port, String user, String password) {
		this.serverIP = serverIP;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public FileUpdate(FtpParam param) {
		this.serverIP = param.getIp();
		this.port = param.getPort();
		this.user = param.getUser();
		this.password = param.getPassword();
	}

	public FileUpdate(Context context, String serverIP, int port, String user,
			String password) {
		this.serverIP = serverIP;
		this.port = port;
		this.user = user;
		this.password = password;
		this.context = context;
	}
	
	public FileUpdate(Context context, FtpParam ftpParam){
		this.serverIP = ftpParam.getIp();
		this.port = ftpParam.getPort();
		this.user = ftpParam.getUser();
		this.password = ftpParam.getPassword();
		this.context = context;

	}

	public int updateNewestFile(String remotePath, String fileName,
			String currentVersion, String downFileName) {
		int iRet = -1;
		// ftp下载
		Log.i(TAG, "updateNewestFile remotePath:" + remotePath + " fileName:"
				+ fileName + ";currentVersion:" + currentVersion
				+ " ; saveName:" + downFileName);

		iRet = ftpUtils.ftpLogin(this.serverIP, this.port, this.user,
				this.password, 5000);
		// Logout happens only when login succeeded; a login failure code is returned directly.
		if (iRet == EM_RETURN.EM_SUCCESS) {
			iRet = ftpUtils.updateNewestFile(remotePath, fileName,
					currentVersion, downFileName);
			ftpUtils.ftpLogOut();
		}

		return iRet;
	}

	public String getLastVersionFileName() {
		// Reads state from ftpUtils, so it reflects only the last updateNewestFile call on this
		// object.
		return ftpUtils.getLastAppVersionName();
	}
	
	/**返回FTP服务器最新版本文件夹名
	 * @return 最新版本文件夹名
	 */
	public String getLastVersion(){
		return ftpUtils.getLasterVersion();
	}

}
