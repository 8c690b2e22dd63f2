/*
 * Captures one Android log buffer (main, radio or events) into dated text files, using logcat's
 * own -f option on a background thread. startLogcat starts a thread that runs writeLogcat.
 * writeLogcat kills other logcat processes seen in ps, creates the directory, clears isExit and
 * then blocks in a polling loop. Each pass of the loop recomputes the file name and restarts
 * logcat when that name changes or the file is gone. stopLogcat destroys the current process and
 * sets isExit to end the loop. The process handle and the flag are shared between threads, so they
 * are read and written through synchronized accessors.
 */
package com.test.poslog;

import com.test.file.FileCfg;
import com.test.sleeper.Sleeper;
import com.test.system.SysCmd;
import com.test.system.SystemLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logcat {
	//logcat abtain log rank,main is application,
	//radio is radio aspect,event is systems
	public final static String MAIN = "main";
	public final static String RADIO = "radio";
	public final static String EVENTS = "events";
	private final static String TAG = "test_tag_andcomlib_Logcat";
	/**
	 * True means no capture loop is running: writeLogcat refuses to start unless it is true,
	 * clears it before looping, and stopLogcat sets it back.
	 */
	volatile boolean 		isExit = true;
	FileCfg 				fileCfg = new FileCfg();
	String 					lastFileName = "";
	Process 				p = null;
	/**
	 * Rollover counter put into the file name when a size limit is set; getLogcatFileName raises
	 * it when the previous file grows past the limit and resets it to 0 on a new date.
	 */
	int 					name_index = 0;
	String 					currentDate = "";

	/**
	 * PIDs, as strings, of logcat processes still listed after five kill attempts; killLogcatPid
	 * skips them on later starts.
	 */
	List<String> shellLogcat = new ArrayList<>();
	
	private String logcatLev = MAIN;
	private String PATH = TestLogger.LOG_FILE_PATH;
	/**
	 * Copied once at construction, so a later LoggerConfig.setLogcatMaxLength does not reach this
	 * instance; -1 turns rollover off, any other value is compared against the file size in KB.
	 */
	private long maxAvailable = LoggerConfig.max_length;
	
	public String getLogcatLev() {
		return logcatLev;
	}
	public void setLogcatLev(String lev) {
		this.logcatLev = lev;
	}
	
	public String getLogcatPath() {
		return this.PATH;
	}
	public void setLogcatPath(String path) {
		this.PATH = path.endsWith(File.separator)?path:path+File.separator;
	}
	
	private static String getCurrentDataFormat(){
		String format = "yyyy-MM-dd";
		SimpleDateFormat formatter    =   new    SimpleDateFormat(format); 
		Date curDate    =   new    Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	/**
	 * Example: radio level, limit 512, index 1 and a previous file of 600,000 bytes (585 KB > 512)
	 * on the same day give PATH + date + "_radio_logcat(2).txt"; with limit -1 the name is PATH +
	 * date + "_radio_logcat.txt".
	 */
	private String getLogcatFileName(){
		String date = getCurrentDataFormat();
		String lev = "";
		if (this.logcatLev.equals(RADIO))
			lev = "_radio";
		if (this.logcatLev.equals(EVENTS))
			lev = "_event";

		if(!this.currentDate.equals(date)){
			this.currentDate = date;
			this.name_index = 0;
		}

		String fileName = (PATH.endsWith(File.separator)?PATH:PATH+File.separator)+date+lev;
		if(maxAvailable != -1){
			// While lastFileName is still empty no suffix is added, so the name ends at the level
			// tag.
			if(!lastFileName.equals("") && lastFileName != null){
				if((fileCfg.getFileLength(lastFileName)/1024)>maxAvailable) {
					this.name_index ++;
				}
				fileName += "_logcat(" + this.name_index + ").txt";
			}
		}else{
			fileName += "_logcat" + ".txt";
		}
		return  fileName;
	}

	private boolean initEnv(){
		Log.i(TAG,"initEnv:"+PATH);
		return fileCfg.mkDir(PATH);
	}

	private synchronized Process getCurrentProcess(){
		return p;
	}
	private synchronized void setCurrentProcess(Process pocess){
		this.p = pocess;
	}

	/**
	 * Each pass redirects output to the current name; a new day or a rollover changes the name,
	 * which forces a restart of logcat.
	 */
	private void writeLogcatDo(){
		Process p = null;
		boolean isChange = false;
		int index = 0;
		while(!isExit()){
			String curFileName = getLogcatFileName();
			if(!lastFileName.equals(curFileName)){
				Log.i(TAG,"====> lastFileName != currentFileName");
				lastFileName = curFileName;
				isChange = true;
			}

			if(isChange || !fileCfg.isExists(lastFileName)){
				if(isChange){
					Log.i(TAG,"++++++++++++date change++++++++++++++++++++++++++");
				}else{
					Log.i(TAG,"++++++++++++file no exits++++++++++++++++++++++++++");
				}
				// The old process is destroyed before the new one starts, so two logcat processes
				// never write at once.
				destroyProcess(getCurrentProcess());
				p = excuseLogcatCmd();
				setCurrentProcess(p);
				isChange = false;
			}

			// Null means the last start failed; it is retried on the next pass instead of pausing.
			if(p == null) {
				Log.i(TAG, "#######logcat process == null##################");
				p = excuseLogcatCmd();
				setCurrentProcess(p);
			}else{
				Sleeper.sleep(50);
			}
		}
	}

	private Process excuseLogcatCmd(){
		Log.i(TAG,"-------------excuseLogcatCmd start------------------------");
		Process p = null;
		try {
			lastFileName = getLogcatFileName();
			boolean isTrue = initEnv();
			if(isTrue == false){
				Log.i(TAG,"===> excuseLogcatCmd initEnv error");
				return null;
			}
			String cmd = "logcat -b "+ this.logcatLev +" -v time -f "+ lastFileName;
			Log.i(TAG,"logcat cmd:"+cmd);
			p = Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Without this pause the next existence check could find the file not yet created and
		// restart logcat again.
		Sleeper.sleep(1000);
		Log.i(TAG,"===========excuseLogcatCmd end=============================");
		return p;
	}

	private synchronized void destroyProcess(Process p){
		if(p == null)
			return;

		Log.i(TAG,"destory logcat process");
		p.destroy();
		// Only the parameter is cleared; the field keeps its reference until setCurrentProcess
		// replaces it.
		p=null;
	}

	/**
	 * Runs on the worker thread and returns only after stopLogcat ends the loop; returns false at
	 * once if a capture is running or the directory cannot be made.
	 */
	private boolean writeLogcat(){
		if(!isExit()){
			Log.i(TAG,"a app have start logcat.please stop it first");
			return false;
		}

		killLogcatPid();

		if(!initEnv()){
			Log.i(TAG,"init file env error");
			return false;
		}

		stop_system(false);

		lastFileName = getLogcatFileName();
		this.currentDate = SystemLib.getCurrentDate();
		Log.i(TAG,"start logcat "+logcatLev+":"+lastFileName);
		writeLogcatDo();
		return true;
	}

	private void killLogcatPid(){
		List<String> logcatPidList = getPid("logcat");
		for(String logcatPid:logcatPidList){
			if(shellLogcat.contains(logcatPid))
				continue;

			killPid(Integer.parseInt(logcatPid));
		}
	}

	/**
	 * Up to five tries, re-reading ps after each kill; isKill ends false only when the PID is
	 * still listed, and then the PID goes into shellLogcat.
	 */
	private void killPid(int pid){
		boolean isKill = true;
		for(int i = 0;i<5;i++) {
			Log.i(TAG, "====> logcat pid:" + pid);
			android.os.Process.killProcess(pid);

			List<String> logcatPidList = getPid("logcat");
			for (String logcatPid : logcatPidList) {
				if (pid == Integer.parseInt(logcatPid)) {
					isKill = false;
					break;
				}
				isKill = true;
			}
			if(isKill)
				break;
		}

		if(!isKill){
			shellLogcat.add(""+pid);
		}
	}

	/**
	 * Takes the PID from bytes 10 to 15 of each matching ps line, trimmed; a line shorter than 16
	 * bytes makes arraycopy throw, and the catch returns the PIDs gathered so far.
	 */
	private List<String> getPid(String server) {
		List<String> logcatPidList = new ArrayList<>();
		try {
			Process p = Runtime.getRuntime().exec("ps");
			BufferedReader in = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			String line = null;
			logcatPidList.clear();
			while ((line = in.readLine()) != null) {
				if (line.contains(server)) {
					Log.i(TAG,"PS:"+line);
					//shell user can't kill.its logcat start in Mobile App
					if (line.contains("shell")||line.contains("root"))
						continue; //Can't kill shell user app

					byte[] pidByte = new byte[6];
					System.arraycopy(line.getBytes(), 10, pidByte, 0, 6);
					String pidStr = new String(pidByte);
					pidStr = pidStr.trim();

					logcatPidList.add(pidStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logcatPidList;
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
	 * The loop sees isExit on its next pass and returns.
	 */
	public void stopLogcat(){
		destroyProcess(getCurrentProcess());
		Log.i(TAG,"stop logcat " + logcatLev);
		this.isExit = true;
	}

	private void start_system() {
		LogcatThread logcatThread = new LogcatThread();
		new Thread(logcatThread).start();
	}
	
	class LogcatThread implements Runnable {
		public void run() {
			Logcat.this.writeLogcat();
		}
	}

	/**
	 * Arguments go to ProcessBuilder separately, with no shell parsing; an IOException on start
	 * returns its message in place of output.
	 */
	public static String exec(String... cmd){
		String output="";
		try {
			ProcessBuilder builder = new ProcessBuilder();
			builder.command(cmd);
			// SysCmd drains stdout while it reads stderr, so a full pipe never blocks the command.
			output=SysCmd.getProcessResult(builder.start());
		} catch (IOException e) {
			output=e.getMessage();
		}
		return output;
	}
}
