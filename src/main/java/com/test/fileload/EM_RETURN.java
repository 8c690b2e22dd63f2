package com.test.fileload;

/**
 * 返回错误码
 * 
 *
 */
public class EM_RETURN {


	/**
	 * 操作成功
	 */
	public static final int EM_SUCCESS = 0 ;
	/**
	 * 操作失败
	 */
	public static final int EM_ERROR = 1 ;
	/**
	 * 连接失败
	 */
	public static final int EM_CONNECT_ERROR = 2 ;
	/**
	 * 连接超时
	 */
	public static final int EM_CONNECT_TIMEOUT = 3 ;
	/**
	 * 登录失败
	 */
	public static final int EM_LOGIN_ERROR = 4 ;
	/**
	 * 创建目录失败
	 */
	public static final int EM_MK_DIR_ERROR = 5 ;
	/**
	 * 文件上传失败
	 */
	public static final int EM_UPLOAD_ERROR = 6 ; 
	/**
	 * 文件不存在
	 */
	public static final int EM_FILE_NO_FIND = 7;
	/**
	 * 退出失败
	 */
	public static final int EM_LOGOUT_ERROR =8 ;
	/**
	 * 文件下载失败
	 */
	public static final int EM_DOWNLOAD_ERROR = 9;
	/**
	 * 当前版本是最新版本
	 */
	public static final int EM_LAST_VERSION = 10;
}
