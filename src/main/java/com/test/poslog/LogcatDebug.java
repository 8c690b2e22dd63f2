/*
 * Captures one logcat buffer by reading the command's standard output and appending each line,
 * prefixed with the current time, to a dated text file. startLogcat starts a thread running
 * writeLogcat. writeLogcat needs isExit to be true, creates the day's file, clears the flag and
 * then blocks in writeProcess2File. That loop moves to a new file when the date changes or the
 * file is removed. stopLogcat only sets isExit; the loop ends after its current read returns, then
 * closes the writer and reader and destroys the process.
 */
package com.test.poslog;

import com.test.file.FileCfg;
import com.test.sleeper.Sleeper;
import com.test.system.SystemLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class LogcatDebug {
	//logcat abtain log rank,main is application,
	//radio is radio aspect,event is systems
	public final static String MAIN = "main";
	private String logcatLev = MAIN;

	public final static String RADIO = "radio";
	public final static String EVENTS = "events";
	private final static String TAG = "test_tag_andcomlib_Logcat";
	
	/**
	 * Starts true; writeLogcat refuses to start unless it is true, and stopLogcat sets it back to
	 * end the copy loop.
	 */
	volatile boolean isExit = true;
	FileCfg fileCfg = new FileCfg();
	
	String lastFileName;

	private String PATH = TestLogger.LOG_FILE_PATH;
	
	
	public String getLogcatLev() {
		return logcatLev;
	}
	public void setLogcatLev(String lev) {
		this.logcatLev = lev;
	}
	
	public String getLogcatPath() {
		return PATH;
	}
	public void setLogcatPath(String path) {
		this.PATH = path.endsWith(File.separator)?path:path+File.separator;
	}
	
	/**
	 * One file per day; e.g. radio level gives PATH + current date + "_radio_logcat.txt".
	 */
	private String getLogcatFileName(){
		String lev = "";
		if (this.logcatLev.equals(RADIO))
			lev = "_radio";
		if (this.logcatLev.equals(EVENTS))
			lev = "_event";
		return  (PATH.endsWith(File.separator)?PATH:PATH+File.separator)+SystemLib.getCurrentDate()+lev + "_logcat.txt";
	}
	
	private boolean initEnv(){
		Log.i(TAG,"initEnv:"+getLogcatFileName());
		return fileCfg.mkFile(getLogcatFileName());
	}
	
	private void  writeString2File(String msg,OutputStreamWriter writer){
		
		if(writer == null){
			return;
		}
		try {
			writer.write(msg);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String readStringFromReader(BufferedReader reader){
		
		try {
			return reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Append mode, UTF-8; a null return makes writeString2File drop lines silently.
	 */
	private OutputStreamWriter getOutputStreamWriter(String file){
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file,true),"utf-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return writer;
	}
	
	private void closeOutputStreamWriter(OutputStreamWriter writer){
		try {
			if(writer != null){
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	
	
	private void closeBufferedReader(BufferedReader reader){
		try {
			if(reader != null){
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Before each write it checks whether the daily name has changed or the file was deleted; if
	 * so it closes the writer, recreates the file and reopens it in append mode. Each line becomes
	 * "[time] line\r\n" and is flushed at once.
	 */
	private void writeProcess2File(Process p){
		BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		OutputStreamWriter writer = getOutputStreamWriter(lastFileName);
		File file = new File(lastFileName);
		
		while(!isExit()){
			String line = readStringFromReader(reader);
			if(line != null){
				if(!lastFileName.equals(getLogcatFileName())
						||!file.exists()){
					closeOutputStreamWriter(writer);
					fileCfg.mkFile(getLogcatFileName());
					lastFileName = getLogcatFileName();
					writer = getOutputStreamWriter(lastFileName);
					file = new File(lastFileName);
				}
				
				writeString2File("["+SystemLib.getCurrentTime() + "] "+line + "\r\n", writer);
				
			}else{
				// A null line means end of stream or a read error; the loop pauses briefly and
				// polls again until isExit is set.
				Sleeper.sleep(1);
			}
		}
		closeOutputStreamWriter(writer);
		closeBufferedReader(reader);
		p.destroy();
	}
	
	/**
	 * Without -f, all output arrives on the process's input stream for writeProcess2File to copy.
	 */
	private Process excuseLogcatCmd(){
		Process p = null;
		try {
			String cmd = "logcat -b "+this.logcatLev;
			p = Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return p;
	}
	
	/**
	 * Blocks the worker thread until the copy loop ends; returns false without starting if a
	 * capture is running or the file cannot be created.
	 */
	private boolean writeLogcat(){
		if(!isExit()){
			Log.i(TAG,"a app have start logcat.please stop it first");
			return false;
		}
		
		boolean isTrue = initEnv();
		if(isTrue == false){
			return false;
		}
		
		stop_system(false);
		Log.i(TAG,"start logcat "+logcatLev+":"+getLogcatFileName());
		lastFileName = getLogcatFileName();
		Process p = excuseLogcatCmd();
		if(p != null){
			writeProcess2File(p);//read of process and write to file
		}
		
		return true;
	}
	
	private synchronized boolean isExit() {
		return isExit;
	}

	private synchronized void stop_system(boolean exit) {
		this.isExit = exit;
	}

	public void startLogcat(){
		start_system();
	}
	/**
	 * readLine blocks, so the stop takes effect only when logcat prints another line or its stream
	 * ends.
	 */
	public void stopLogcat(){
		Log.i(TAG,"stop logcat "+logcatLev);
		stop_system(true);
	}
	
	private void start_system() {

		LogcatThread logcatThread = new LogcatThread();
		new Thread(logcatThread).start();
	}
	
	class LogcatThread implements Runnable {
		public void run() {
			LogcatDebug.this.writeLogcat();
		}
	}
}
