/*
 * Immutable holder of the host, port, user name and password for one FTP login. Values are stored
 * as given, without checks, and read back through getters.
 */
package com.test.fileload;

/**
 * Where and as whom FileLoad logs in to an FTP server.
 */
public class FtpParam {
	private final String ip;
	private final int port;
	private final String user;
	private final String password;

	public FtpParam(String ip, int port, String user, String password) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
