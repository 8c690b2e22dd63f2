/*
 * Serves as the app's home screen: a list of test names whose taps open the matching test
 * activity, plus a set of startup diagnostics. onCreate asks for storage and then location
 * permission, fills and wires the list, binds the AndComLib service and starts its logcat capture.
 * It then logs the app uid, some process ids, the running processes, an APK archive's package name
 * and several version comparisons, and registers a receiver for two result broadcasts. onDestroy
 * removes the receiver, the binding and the logcat capture in turn and then exits the process. The
 * labels in getData and the string checks in setListen must stay in step.
 */
package com.test.andcomlib;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.test.bluetooth.test.BluetoothTransTest;
import com.test.communication.Eth;
import com.test.config.AndComLib;
import com.test.file.FileCfg;
import com.test.fileload.FtpSimpleTestActivity;
import com.test.poslog.Log;
import com.test.system.SystemLib;
import com.test.test.Beam;
import com.test.testframe.AndComLibBaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AndComLibBaseActivity {
    /**
     * Set to this activity in onCreate; null until then.
     */
    Context context;
    private static final String TAG = "test_tag_andcomlib_MainActivity";
    Eth eth;
    /**
     * Created in onCreate and used there for the uid lookup and the pid lookups.
     */
    SystemLib systemLib;

    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        context = this;

        // Both permission requests are asynchronous and share request code REQUEST_ENABLE_BT, so
        // onCreate carries on before the user answers. One request at a time: while storage is
        // asked for, the location request waits for its answer in onRequestPermissionsResult.
        if (checkPermission())
            checkBluetoothPermission();

        initView();
        setListen();

        // Paired calls: bindService and startLogcat here are undone by unBindService and
        // stopLogcat in onDestroy.
        AndComLib.setSystemPermission(false);
        AndComLib.bindService(this);
        AndComLib.getInstance().startLogcat();


        systemLib = new SystemLib(this);
        // Looks up this app's own package; a null result skips the uid log.
        ApplicationInfo info = systemLib.getApplicationInfo("com.test.andcomlib");
        if (info != null) {
            Log.i(TAG, "uid===>" + info.uid);
        }

        eth = new Eth(this);

        registeBroadcastReceiver();

        Log.i(TAG, "pid:" + systemLib.getPid("com.test.test.supertest"));
        Log.i(TAG, "pid:" + systemLib.getPid("com.test.testmgr"));
        // The returned value is ignored; the call is made for the process list it logs.
        getCurProcessName(this);

        // Logs an empty name between the markers when no parsable archive is found at this path.
        String packName = getUninatllApkInfo(this, "/mnt/sdcard/SuperTest/RES/AndComLib.apk");
        Log.i(TAG, ">>>>>>>>>>" + packName + "<<<<<<<<<<<<");

        // Results only reach the log; traced through checkVersion they are -1, 0, 1, -1, -1, 0 and
        // 1 in turn, for example 1.1.1B against 1.1.1C ties on 111 and falls to B compared with C.
        checkVersion("1.1.1B", "1.1.1C");
        checkVersion("1.1.1C", "1.1.1C");
        checkVersion("1.1.2C", "1.1.1C");
        checkVersion("1.1.2C", "1.1.3C");
        checkVersion("1.1.2", "1.1.3");
        checkVersion("1.1.2", "1.1.2");
        checkVersion("1.1.3", "1.1.2");

        // String concatenation prints null when the variable is not set.
        Log.i(TAG, ">>>>>>>>>second_storage:" + System.getenv("SECONDARY_STORAGE"));
    }


    /**
     * Logs the name and pid of every process ActivityManager reports as running, and returns null
     * in every case.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            Log.i(TAG, "<<<<<<<<<<" + appProcess.processName + "======" + appProcess.pid);
            if (appProcess.pid == pid) {
            }
        }
        return null;
    }

    /**
     * Binds to the installer service named by action plus package; the package limits resolution
     * to that app, FLAG_INCLUDE_STOPPED_PACKAGES lets a stopped package match, and
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void bindAppInstaller() {
        Log.i(TAG, "bindAppInstaller...");
        Intent intent = new Intent();
        intent.setAction("com.test.test.appinstall.MainServer");
        intent.setPackage("com.test.test.appinstaller");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        bindService(intent, new ServiceConnect(), BIND_AUTO_CREATE);
    }

    /**
     * Both callbacks only log; the binder passed to onServiceConnected is not stored.
     */
    class ServiceConnect implements ServiceConnection {

        private static final String TAG = "test_tag_andcomlib_serviceConnect";

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            Log.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
        }
    }

    /**
     * Starts, rather than binds, the installer service, with the same package restriction and
     * stopped-package flag.
     */
    private void test() {
        Intent intent = new Intent();
        intent.setAction("com.test.test.appinstaller.MainServer");
        intent.setPackage("com.test.test.appinstaller");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startService(intent);
    }

    /**
     * Returns 0 when the versions are equal, 1 or -1 when the digits differ, and a letter-based
     * difference when only suffixes differ. Dots, underscores and hyphens are removed, then every
     * copy of the first letter run in each string is taken out and kept as a suffix. If the
     * remaining digits match, the suffixes decide; otherwise the digits are compared as ints, so
     * 1.1.2C against 1.1.1C becomes 112 against 111 and gives 1.
     */
    private int checkVersion(String localVersion, String version) {
        int iRet = -999;
        Log.i(TAG, "checkVersion(" + localVersion + "," + version + ")");
        // Exact match returns before any stripping, so identical strings that could not be parsed
        // still give 0.
        if (localVersion.equals(version)) {
            iRet = 0;
            return iRet;
        }

        localVersion = localVersion.replaceAll("\\.", "");
        version = version.replaceAll("\\.", "");
        localVersion = localVersion.replaceAll("_", "");
        version = version.replaceAll("_", "");
        localVersion = localVersion.replaceAll("-", "");
        version = version.replaceAll("-", "");
        String regEx = "[a-zA-z]+";
        Pattern p = Pattern.compile(regEx);
        Matcher versionMatch = p.matcher(localVersion);
        Matcher updateVersionMatch = p.matcher(version);
        String localVersionTmp = "";
        String currentVersionTmp = "";
        // Only the first letter run is captured, but replace removes every copy of it; any other
        // letter left over, as in 1a2b where 12b remains, makes parseInt throw
        // NumberFormatException.
        if (versionMatch.find()) {
            localVersionTmp = versionMatch.group();
            localVersion = localVersion.replace(localVersionTmp, "");
        }

        if (updateVersionMatch.find()) {
            currentVersionTmp = updateVersionMatch.group();
            version = version.replace(currentVersionTmp, "");
        }


        if (localVersion.equals(version)) {
            // compareToIgnoreCase returns a character difference, not just -1, 0 or 1: A against C
            // gives -2, and an empty suffix against C gives -1 because the empty string is
            // shorter.
            iRet = localVersionTmp.compareToIgnoreCase(currentVersionTmp);
        } else {
            int localVersionNum = Integer.parseInt(localVersion);
            int currentVersionNum = Integer.parseInt(version);

            // Exactly one of the three tests holds, so the -999 start value is never returned from
            // this branch.
            if (localVersionNum == currentVersionNum) {
                iRet = 0;
            }

            if (localVersionNum > currentVersionNum) {
                iRet = 1;
            }

            if (localVersionNum < currentVersionNum) {
                iRet = -1;
            }
        }
        Log.i(TAG, "check version ret:" + iRet);
        return iRet;
    }

    /**
     * Builds a form-style body key=value&key=value in the map's iteration order, with each value
     * URL-encoded in the given charset; a entry a mapped to x y with UTF-8 gives a=x+y.
     */
    public static StringBuffer getRequestData(Map<String, String> params,
                                              String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // Drops the trailing ampersand. On an empty map the buffer is empty, deleteCharAt(-1)
            // throws and the catch returns the empty buffer; an unknown charset name likewise
            // returns whatever was built so far.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }


    /**
     * Performs a GET on the given URL with two custom request headers and logs the whole body; any
     * failure is only printed as a stack trace.
     */
    private void test(String path1) {
        Map<String, String> params = new HashMap<>();
        params.put("PROCESS_MSG", "aaaaaaaaaaaaaaaaaaaaaa");
        params.put("PROCESS_IP", "172.22.1.27");
        URL url = null;
        try {
            url = new URL(path1);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.addRequestProperty("PROCESS_MSG", "aaaaaaaaaaaaaaaaaaaa");
            httpURLConnection.addRequestProperty("PROCESS_IP", "11111111111111111111");
            InputStreamReader in = new InputStreamReader(httpURLConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            String response = "";
            String line = "";
            // readLine strips line endings, so the logged body has its lines joined without
            // separators.
            while ((line = bufferedReader.readLine()) != null) {
                response = response + line;
            }
            Log.i(TAG, "response:" + response);
            in.close();
            httpURLConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the package name from an APK file on disk, whether installed or not; returns an empty
     * string when PackageManager cannot parse the archive.
     */
    public static String getUninatllApkInfo(Context context, String path) {
        String packName = "";
        android.util.Log.i(TAG, "getUninatllApkInfo(" + path + ") .file exist:" + (new FileCfg()).isExists(path));
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            ApplicationInfo appInfo = pi.applicationInfo;
            packName = appInfo.packageName;  //得到包名
        }
        return packName;
    }

    /**
     * Null means not registered; the register and unregister methods test it so the receiver is
     * never registered twice or unregistered twice.
     */
    TmpBroadcastReceiver tmpBroadcastReceiver = null;

    /**
     * Logs the action, the ExtraResultFlag boolean (false when the key is absent) and the
     * ExtraResultMsg string of each result broadcast.
     */
    class TmpBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            boolean flag = b.getBoolean("ExtraResultFlag");
            String msg = b.getString("ExtraResultMsg");
            Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@" + "action:" + action);
            Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@" + "result:" + flag);
            Log.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@@" + msg);
        }
    }


    public void registeBroadcastReceiver() {
        Log.i(TAG, "registerUDiskBroadcastReceiver...");
        if (tmpBroadcastReceiver == null) {
            tmpBroadcastReceiver = new TmpBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.landicorp.test.CheckVersionResult");
            intentFilter.addAction("com.landicorp.test.AppInstallerResult");

            // Registered on this activity's context, so it has to be unregistered before the
            // activity is destroyed, which onDestroy does.
            this.registerReceiver(tmpBroadcastReceiver, intentFilter);
        }
    }

    public void unRegisterBroadcastReceiver() {
        Log.i(TAG, "unRegisterUDiskBroadcastReceiver...");
        if (tmpBroadcastReceiver != null) {
            this.unregisterReceiver(tmpBroadcastReceiver);
            // Clearing the field lets a later registeBroadcastReceiver call register a fresh
            // receiver.
            tmpBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        unRegisterBroadcastReceiver();
        AndComLib.unBindService();
        AndComLib.getInstance().stopLogcat();

        // Ends the whole process, so anything else running in it stops too; the cleanup calls
        // above must come before this line.
        System.exit(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        listView = (ListView) findViewById(R.id.listView);
        // Each row of simple_expandable_list_item_1 is a single TextView, which setListen relies
        // on when it casts the clicked view.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, getData()));
    }

    /**
     * Broadcasts a test-end event; the info argument fills both the info and the path extras.
     */
    private void sendTestEndAction(boolean result, String msg, String info) {
        Intent intent = new Intent();
        intent.setAction("com.landicorp.test.supertest.TestEnd");
        intent.putExtra("ExtraTestEndResult", '\0');
        intent.putExtra("ExtraTestEndMsg", msg);
        intent.putExtra("ExtraTestEndInfo", info);
        intent.putExtra("ExtraTestEndPath", info);

        sendBroadcast(intent);
    }

    @SuppressWarnings("unused")
    private void openRtestApp() {
        // getLaunchIntentForPackage gives null when the app is not installed or has no launcher
        // activity, and a toast is shown instead.
        PackageManager pm = getPackageManager();
        String packageName = "com.test.rtest";
        Intent launchIntentForPackage = pm.getLaunchIntentForPackage(packageName);
        if (launchIntentForPackage != null) {
            startActivity(launchIntentForPackage);
        } else {
            Toast.makeText(this, "手机未安装该应用", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unused")
    private void openRtestMainActivity() {
        Intent intent = new Intent();
        intent.setClassName("com.test.rtest", ".activity.MainActivity");
        // FLAG_ACTIVITY_NEW_TASK places the started activity in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void setListen() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // One Intent lives in the listener and is reused on every tap; setClass replaces the
            // target each time.
            Intent intent = new Intent();

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Labels are matched by exact text, so each string here must equal its entry in
                // getData. A label with no branch, or one mapped to null such as Dial测试 and MMS测试,
                // leaves testClass null and nothing starts.
                String str = (String) ((TextView) view).getText();
                @SuppressWarnings("rawtypes")
                Class testClass = null;

                if (str.equals("UposTestLib")) {
                    testClass = UposTestLibActivity.class;
                }
                if (str.equals("GPS测试")) {
                    testClass = GpsTestActivity.class;
                }
                if (str.equals("通讯测试")) {
                    testClass = CommunicationActivity.class;
                }
                if (str.equals("Dial测试")) {
                    testClass = null;
                }
                if (str.equals("TAudio")) {
                    testClass = TAudioCodesActivity.class;
                }
                if (str.equals("MMS测试")) {
                    testClass = null;
                }
                if (str.equals("SD卡测试")) {
                    testClass = SDCardActivity.class;
                }
                if (str.equals("U盘测试")) {
                    testClass = UDiskActivity.class;
                }
                if (str.equals("蓝牙测试")) {
                    testClass = BluetoothActivity.class;
                }
                if (str.equals("照相测试")) {
                    testClass = CameraActivity.class;
                }
                if (str.equals("文件测试")) {
                    testClass = FileActivity.class;
                }
                if (str.equals("多媒体测试")) {
                    testClass = MediaActivity.class;
                }
                if (str.equals("传感器测试")) {
                    testClass = SensorActivity.class;
                }
                if (str.equals("系统测试")) {
                    testClass = SystemActivity.class;
                }
                if (str.equals("FTP测试")) {
                    testClass = FtpSimpleTestActivity.class;
                }
                if (str.equals("BLE")) {
                    testClass = BluetoothLeActivity.class;
                }
                if (str.equals("蓝牙连接测试")) {
                    testClass = BluetoothTransTest.class;
                }
                if (str.equals("NFC")) {
                    testClass = Beam.class;
                }
                if (str.equals("Local Adb")) {
                    testClass = LocalAdbTest.class;
                }
                if (str.equals("MobileTest")) {
                    testClass = MobileActivity.class;
                }
                if (str.equals("TcpServer")) {
                    testClass = TcpServer.class;
                }
                if (str.equals("AutoTest")) {
                    testClass = AutoTestActivity.class;
                }
                if (str.equals("FingerPrint")) {
                    testClass = FingerPrintActivity.class;
                }
                if (str.equals("FaceTest")) {
                    testClass = FaceTestActivity.class;
                }
                if (str.equals("TestPreference")) {
                    testClass = TestPreferenceActivity.class;
                }
                if (testClass != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(MainActivity.this, testClass);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Order here is the display order; labels with no branch in setListen, such as FTP,
     * ServerTest, 外场测试 and THandlerThread, show but do nothing when tapped.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<>();
        data.add("FingerPrint");
        data.add("FaceTest");
        data.add("TAudio");
        data.add("AutoTest");
        data.add("通讯测试");
        data.add("TcpServer");

        data.add("GPS测试");
        data.add("MMS测试");
        data.add("Dial测试");

        data.add("SD卡测试");
        data.add("U盘测试");
        data.add("蓝牙测试");
        data.add("照相测试");
        data.add("文件测试");
        data.add("多媒体测试");
        data.add("传感器测试");
        data.add("系统测试");
        data.add("FTP测试");
        data.add("BLE");
        data.add("蓝牙连接测试");
        data.add("NFC");
        data.add("FTP");

        data.add("ServerTest");
        data.add("外场测试");
        data.add("THandlerThread");
        data.add("UposTestLib");
        data.add("MobileTest");
        data.add("Local Adb");
        data.add("TestPreference");


        return data;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are only logged, then passed on unchanged.
        Log.i(TAG, "keyDown:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "keyUp:" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by both permission requests, so onRequestPermissionsResult cannot tell them apart by
     * code.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested together.
     * Returns false while they are being requested.
     */
    private Boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }

    private void checkBluetoothPermission() {
        // Requests coarse location only when it is not yet granted; otherwise does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The toast fires when the first result of either request is denied, storage included; an
        // empty result array, as for a cancelled request, skips it.
        if (requestCode == REQUEST_ENABLE_BT && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) Toast.makeText(this,"蓝牙权限未开启,请设置",Toast.LENGTH_SHORT).show();
        // After the storage answer, granted or not, the location check runs; the location answer
        // has a different first permission, so it does not start another round.
        if (permissions.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) checkBluetoothPermission();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
