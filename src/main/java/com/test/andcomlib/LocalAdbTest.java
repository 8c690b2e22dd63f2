/*
 * Runs a repeatable device test of FTP transfer and package management, picked from a list of
 * seven entries. Each entry starts its own background thread, because the FTP calls and shell
 * commands block. A full run repeats download, install, uninstall and upload twenty times and
 * tallies each outcome in shared int counters. It then writes success rates to a result log and
 * uploads that log. Install and uninstall go through exc, which pipes a command into a su shell
 * and returns the joined output, and all progress text reaches the LogView through showMessage.
 */
package com.test.andcomlib;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.test.file.FileCfg;
import com.test.file.TestPreference;
import com.test.fileload.FileLoad;
import com.test.poslog.Log;
import com.test.poslog.LoggerConfig;
import com.test.poslog.OutputRet;
import com.test.sdcard.SDCard;
import com.test.system.ProductInfo;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LocalAdbTest extends AndComLibBaseActivity {

	private static final String TAG = "test_tag_andcomlib_BluetoothTransTest";

	ListView listView;
	LogView logView;
	ShowLogHandler showLogHandler;
	FileLoad fileLoad;
	FileCfg fileCfg = new FileCfg();
	SDCard sdCard = new SDCard();

	String localPath;
	String localFileName;

	String packageName = "com.example.testapp";

	boolean isExit = true;

	/**
	 * Only initCount, at the start of a full run, resets these counters; single-item tests add to
	 * them without resetting.
	 */
	int ftpDownLoadError = 0;
	int ftpDownLoadSuccess = 0;
	int ftpUpLoadError = 0;
	int ftpUpLoadSuccess = 0;
	int pmInstallSuccess = 0;
	int pmInstallError = 0;
	int pmUninstallSuccess = 0;
	int pmUninstallError = 0;

	/**
	 * Starts a su shell, writes the command to its stdin and closes stdin so the shell reaches end
	 * of input. It then reads stdout line by line and joins the lines with no separator. Any
	 * exception is printed, and whatever was read so far, possibly nothing, is returned; stderr is
	 * never read.
	 */
	public static String exc(String commands) {

		Log.i(TAG, "------cmd:" + commands);

		String result = "";
		try {
			Process process = Runtime.getRuntime().exec("/system/bin/su");
			DataOutputStream dOutput = new DataOutputStream(
					process.getOutputStream());
			dOutput.writeBytes(commands);
			dOutput.flush();
			dOutput.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String msg = null;
			try {

				while ((msg = in.readLine()) != null) {
					result += msg;
					Log.i(TAG, "#####Msg:" + msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "-----------------------------------------");
		return result;
	}

	private void initCount() {

		ftpDownLoadError = 0;
		ftpDownLoadSuccess = 0;
		ftpUpLoadError = 0;
		ftpUpLoadSuccess = 0;
		pmInstallSuccess = 0;
		pmInstallError = 0;
		pmUninstallSuccess = 0;
		pmUninstallError = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏

		initView();
		setListener();

		TestPreference testPreference = new TestPreference(this);
		// The FTP host and port come from TestPreference with built-in fallbacks; the port string
		// must parse as an int, or onCreate throws NumberFormatException.
		fileLoad = new FileLoad(testPreference.getString("LOCAL_ADB_FTP_IP", "192.168.55.100"),
				Integer.parseInt(testPreference.getString("LOCAL_ADB_FTP_PORT", "8989")), "test", "test");

		// Downloads land in a LocalAdbTest folder under the SD card path, and ftpUploadTest later
		// uploads that same folder; a failed mkDir only shows a toast and does not block the
		// tests.
		localPath = sdCard.getSDCardPath() + "LocalAdbTest";
		localFileName = localPath + "/debug.apk";
		boolean isTrue = fileCfg.mkDir(localPath);
		if (!isTrue) {
			Toast.makeText(this, "创建本地文件失败,不要进行测试", Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.lv_test_castList);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, getData()));

		logView = (LogView) findViewById(R.id.lv_test_showMessage);
		showLogHandler = new ShowLogHandler(logView);
	}
	
	private void ftpDownloadTest() {

		// Fetches the remote debug.apk into localFileName with 5000 passed as the timeout
		// argument; a return of 0 counts as success, and any other value is shown as the error
		// code.
		int iRet = fileLoad.downLoadFile(localFileName,
				"/LocalAdbTest/debug.apk", 5000);

		if (iRet == 0) {
			ftpDownLoadSuccess++;
			showMessage("downLoadFile success:" + ftpDownLoadSuccess, true);
		} else {
			ftpDownLoadError++;
			showMessage("downLoadFile error." + "ret:" + iRet + ";errorTime:"
					+ ftpDownLoadError, true);
		}
	}

	private void ftpUploadTest() {

		// Uploads the whole local folder, including the downloaded apk, into a remote folder named
		// after the device model.
		int iRet = fileLoad.uploadPath(localPath, "/LocalAdbTest/"
				+ ProductInfo.getModel(), 5000);

		if (iRet == 0) {
			ftpUpLoadSuccess++;
			showMessage("upLoadPath success:" + ftpUpLoadSuccess, true);
		} else {
			ftpUpLoadError++;
			showMessage("upLoadPath error." + "ret:" + iRet + ";errorTime:"
					+ ftpUpLoadError, true);
		}
	}

	private void pmInstallTest() {

		// Counts as success only when the entire joined output of exc equals "success", ignoring
		// case; extra output lines or an empty result count as an error.
		String result = exc("pm install -r " + localFileName);
		if (result.equalsIgnoreCase("success")) {
			pmInstallSuccess++;
			showMessage("pmInstall success:" + pmInstallSuccess, true);
		} else {
			pmInstallError++;
			showMessage("pmInstall error:" + pmInstallError, true);
		}
	}

	private void pmUninstallTest() {

		String result = exc("pm uninstall " + packageName);
		if (result.equalsIgnoreCase("success")) {
			pmUninstallSuccess++;
			showMessage("pmUninstall success:" + pmUninstallSuccess, true);
		} else {
			pmUninstallError++;
			showMessage("pmUninstall error:" + pmUninstallError, true);
		}
	}

	private void amStartActivity() {

		// Launches the browser activity through the su shell; the output is ignored and no counter
		// changes.
		exc("am start -n \"com.android.browser/com.android.browser.BrowserActivity\" -a android.intent.action.MAIN -c android.intent.category.LAUNCHER");
	}

	/**
	 * Runs on a worker thread, and a run with no failures reports 20/20 for each step. A failed
	 * download does not skip the later steps, so install and uninstall are still attempted in that
	 * round.
	 */
	private void localAdbTest() {

		initCount();
		for (int i = 0; i < 20; i++) {
			showMessage("流程测试,第:" + (i + 1) + "次", true);
			ftpDownloadTest();
			pmInstallTest();
			pmUninstallTest();
			ftpUploadTest();
		}

		writeResult();
		uploadResult();
	}

	private void writeResult() {

		LinkedHashMap<String, LinkedHashMap<String, String>> result = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		/*************** 测试结果 ****************/
		float downRate = (ftpDownLoadError + ftpDownLoadSuccess) == 0 ? 0
				: (ftpDownLoadSuccess * 100 / (float) (ftpDownLoadError + ftpDownLoadSuccess));
		float upRate = (ftpUpLoadError + ftpUpLoadSuccess) == 0 ? 0
				: (ftpUpLoadSuccess * 100 / (float) (ftpUpLoadError + ftpUpLoadSuccess));
		float install = (pmInstallError + pmInstallSuccess) == 0 ? 0
				: (pmInstallSuccess * 100 / (float) (pmInstallError + pmInstallSuccess));
		float uninstall = (pmUninstallError + pmUninstallSuccess) == 0 ? 0
				: (pmUninstallSuccess * 100 / (float) (pmUninstallError + pmUninstallSuccess));

		map.put("FtpDown", ftpDownLoadSuccess + "/"
				+ (ftpDownLoadError + ftpDownLoadSuccess) + "="
				+ downRate);
		map.put("FtpUp", ftpUpLoadSuccess + "/"
				+ (ftpUpLoadError + ftpUpLoadSuccess) + "=" + upRate);
		map.put("Install", pmInstallSuccess + "/"
				+ (pmInstallSuccess + pmInstallError) + "=" + install);
		map.put("Uninstall", pmUninstallSuccess + "/"
				+ (pmUninstallError + pmUninstallSuccess) + "=" + uninstall);
		// The four entries are stored in insertion order under the LocalAdb section, then passed
		// to OutputRet under the test name LocalAdbTest.
		result.put("LocalAdb", map);
		OutputRet.writeOutputResult("LocalAdbTest", result, false);

	}

	private void uploadResult() {

		showMessage("测试结果上传中，请稍等...", true);
		// Uploads the result log file from the test log path into the per-model remote folder that
		// ftpUploadTest also uses; after a failure the menu item can retry.
		int iRet = fileLoad.uploadFile(LoggerConfig.getTestLogPath()
				+ File.separator + "case_LocalAdbTest_result_log.txt",
				"/LocalAdbTest/" + ProductInfo.getModel()
						+ "/case_LocalAdbTest_result_log.txt", 5000);
		if (iRet == 0) {
			showMessage("成功上传测试结果", true);
		} else {
			showMessage("测试结果未上传，请通过Menu重新上传", true);
		}
	}

	private void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each case runs on a new thread so that blocking FTP and shell work stays off the
				// UI thread; isExit is false while the work runs and true afterwards.
				switch (position) {
				case 0:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							localAdbTest();
							isExit = true;
						}
					}.start();
					break;
				case 1:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							ftpDownloadTest();
							isExit = true;
						}
					}.start();
					break;
				case 2:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							// Installs a fixed SD card apk through installSlient rather than
							// pmInstallTest and ignores its return code, so no install counter
							// changes.
							installSlient(LocalAdbTest.this, "/mnt/sdcard/ComTest.apk");
							isExit = true;
						}
					}.start();
					break;
				case 3:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							pmUninstallTest();
							isExit = true;
						}
					}.start();
					break;
				case 4:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							ftpUploadTest();
							isExit = true;
						}
					}.start();
					break;
				case 5:
					new Thread() {
						public void run() {
							super.run();
							isExit = false;
							amStartActivity();
							isExit = true;
						}
					}.start();
					break;
				case 6:
					new Thread() {
						public void run() {
							super.run();
							// Runs the same install command as pmInstallTest but only logs the raw
							// output between braces, without touching any counter.
							String msg = exc("pm install -r " + localFileName);
							Log.i(TAG, "{{{{{{["+msg+"]}}}}}}");
						}
					}.start();
					break;
				default:
					break;
				}
			}
		});
	}

	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("整体测试");
		data.add("单项:下载");
		data.add("单项:安装");
		data.add("单项:卸载");
		data.add("单项:上传");
		data.add("运行");
		data.add("调试");
		return data;
	}

	/**
	 * Delegates to the ShowLogHandler built around logView in initView, so it must not be called
	 * before initView; isWriteFile is passed through unchanged.
	 */
	public void showMessage(String strMsg, boolean isWriteFile) {

		showLogHandler.showMessage(strMsg, isWriteFile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isExit = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1 is the one onOptionsItemSelected handles to re-run uploadResult.
		menu.add(0, 1, 0, "上传测试结果").setIcon(
				android.R.drawable.ic_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// The upload runs on a new thread because the FTP call blocks until it finishes or
			// times out.
			new Thread() {
				public void run() {
					super.run();
					uploadResult();
				}
			}.start();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	 /**
     * 静默安装应用
     */
    public static int installSlient(Context context, String filePath){
        // Returns 1 when the path is empty or does not name an existing, non-empty regular file.
        // Returns 0 when the stdout of pm contains Success or success, and 2 otherwise.
        File file = new File(filePath);
        
        if (filePath == null || filePath.length() == 0 ||
                (file = new File(filePath)) == null || file.length() <= 0 || !file.exists() || !file.isFile()) {
            return 1;
        }

        // Unlike exc, this runs pm directly through ProcessBuilder with no su shell, and passes
        // the path as its own argument.
        String[] args = { "pm", "install", "-r", filePath};
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        
        Process process = null;
     
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
         
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
         
        try
        {
            process = processBuilder.start();
         
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
         
            String s;
            // All of stdout is read before stderr, and the error text is only logged; it never
            // affects the return code.
            while ((s = successResult.readLine()) != null)
            {
                successMsg.append(s);
            }
         
            while ((s = errorResult.readLine()) != null)
            {
                errorMsg.append(s);
            }
         
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (successResult != null)
                {
                	successResult.close();
                }
                if (errorResult != null)
                {
                	errorResult.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
         
            // The process is destroyed after both readers are closed, whether or not reading
            // succeeded.
            if (process != null)
            {
                process.destroy();
            }
        }
     
        int result;
        // Matching here is by substring, unlike the exact match in pmInstallTest, so a Success
        // line among other output still returns 0.
        if (successMsg.toString().contains("Success") || successMsg.toString().contains("success")) {
            result = 0;
        } else {
            result = 2;
        }
        Log.i(TAG, "successMsg:" + successMsg + ", ErrorMsg:" + errorMsg);
        return result;
    }
}
