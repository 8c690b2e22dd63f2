/*
 * Sends text messages through the platform SmsManager and brings up a mobile connection for MMS
 * traffic. initMMS reads the SIM subscriber ID to choose an MMSC address, a proxy host and a
 * network extra-info tag. connectNetwork then requests the MMS network feature and, while setup is
 * pending, blocks on a ConditionVariable until the inner ConnectivityBroadcastReceiver sees a
 * CONNECTED event whose extra info matches that tag. After that it asks for a host route to the
 * proxy, so the tag and proxy must be set before connectNetwork runs.
 */
package com.test.mms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.ConditionVariable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.test.poslog.Log;
import com.test.sleeper.Sleeper;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MMS {
	private static final String TAG = "test_tag_andcomlib_MMS";
	Context context;
	ConnectivityManager connectivityManager;
	
    /**
     * The ConditionVariable starts closed, so the first block in connectNetwork waits until the
     * receiver opens it.
     */
    public MMS(Context context) {
		this.context = context;
		conditionVariable = new ConditionVariable();
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}


	/**
		* 发送短消息
		* 
		* @param 收信人
		*            telNo,短信内容：vMessage
		* */
		public void sendSMS(String telNo,String vMessage) { 
		SmsManager smsManager = SmsManager.getDefault(); 
		//the intent action is the related broadcast
		Intent sendIntent = new Intent(SMS_SEND_ACTION);
		// Both PendingIntents use request code 0 and no flags; send and delivery results come back
		// as broadcasts with these custom actions and reach only receivers registered for them.
		PendingIntent mSendPI = PendingIntent.getBroadcast(context, 0, sendIntent, 0);
		Intent deliverIntent = new Intent(SMS_DELIVERED_ACTION);
		PendingIntent mDeliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		//the second parameter is the Service Center's(服务中心) address
		//the third parameter is sms content
		//the fourth parameter is the broadcast setting when send success
		//the fifth parameter is the broadcast setting when receive success
		smsManager.sendTextMessage(telNo, null, vMessage, mSendPI, mDeliverPI); 
	}
    
    public boolean sendMMS(String destPhoneNumber, String fileName,String theme) {
        return true;
    }
    
    
    private static final String SMS_SEND_ACTION = "SMS_SEND_ACTION";
    private static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    
    /**
     * One MMSC URL and proxy pair per SIM family; initMMS copies one pair into mmsCenter and
     * mmsProxy, and since these are public and non-final they can be replaced before that happens.
     */
    public static String mmscUrl_ct = "http://mmsc.vnet.mobi";
    public static String mmsProxy_ct = "10.0.0.200";
   
    public static String mmscUrl_cm = "http://mmsc.monternet.com";
    public static String mmsProxy_cm = "10.0.0.172";
  
    public static String mmscUrl_uni = "http://mmsc.vnet.mobi";
    public static String mmsProxy_uni = "10.0.0.172";
    
    
    /**
     * These stay null until initMMS matches a subscriber ID prefix; mmsProxy feeds lookupHost for
     * the route request and mmsSimType is compared with NetworkInfo extra info in the receiver.
     */
    String mmsCenter;
    String mmsProxy;
    String mmsSimType;

    private void initMMS(Context context ) {
    
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String info = telManager.getSubscriberId();
        // With no subscriber ID, or an unmatched prefix, all three fields keep their previous
        // values.
        if(info != null)
        {
        	if(info.startsWith("46000") || info.startsWith("46002"))
        	{
        		// 中国移动
        		Log.i(TAG, "当前SIM卡：移动网络");
        		mmsCenter = mmscUrl_cm;
        		mmsProxy = mmsProxy_cm;
        		mmsSimType = "cmwap";
        	}
        	else if(info.startsWith("46001"))
        	{
        		// 中国联通
        		Log.i(TAG, "当前SIM卡：联通");
        		mmsCenter = mmscUrl_uni;
        		mmsProxy = mmsProxy_uni;
        		mmsSimType = "3gwap";
        	}
        	else if (info.startsWith("46003"))
        	{
        		// 中国电信
        		Log.i(TAG, "当前SIM卡：电信");
        		mmsCenter = mmscUrl_ct;
        		mmsProxy = mmsProxy_ct;
        		mmsSimType = "ctwap";
        	}
        }
	}

    
    private final static int TIMEOUT = 30000; // 30秒超时
    ConditionVariable conditionVariable;
    ConnectivityBroadcastReceiver mReceiver;
	private static int lookupHost(String hostname) {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        }
        byte[] addrBytes;
        int addr;
        addrBytes = inetAddress.getAddress();
        addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
                | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
        
        return addr;
    }
    
    private boolean connectNetwork(){
        boolean success = false;
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifimanager.isWifiEnabled()){
        	wifimanager.setWifiEnabled(false);
        }

		// Wi-Fi is switched off first, then the feature is requested on the mobile network; any
		// return code other than 0 or 1 leaves success false.
		int iRet = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
        
        Log.i(TAG, "startUsingNetworkFeature = " + iRet);
        switch(iRet)
        {
        case 1: // 开始建立 连接
        	{
        		// 开启专线通道还需要花费一点时间	
                Sleeper.sleep(5000);
                
        		// The receiver is registered only after the fixed 5 s sleep, so it sees only the
        		// connectivity broadcasts sent after that.
        		mReceiver = new ConnectivityBroadcastReceiver();
        		IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mReceiver, filter); // 动态注册广播接收者
                                
                // 启动超时计时
                boolean wait = conditionVariable.block(TIMEOUT); // 此方法最多阻塞30秒
                
                // block returns false when TIMEOUT ms pass without the receiver opening the
                // variable, and the method then returns false.
                if (wait) { 
                    // Closing resets the variable, so a later call waits for a new CONNECTED event
                    // instead of passing at once.
                    conditionVariable.close();// 在30秒內，connectivityBroadcastReceiver会执行open方法 
                    boolean isRoute = connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_MMS, lookupHost(mmsProxy));
                    
                    Log.i(TAG, "requestRouteToHost = " + isRoute);
                    
                    if (isRoute) {// 成功开启HOST路由
                        success = true;                       
                    }
                }
        	}
        	break;
        // Code 0 means the feature is already active, so the wait and the route request are
        // skipped.
        case 0: // 表示已经请求过并成功建立连接
            success = true;
            break;
        }
        
		return success;
	}
    
    
	/* 注册一个广播 监听网络状况变化事件 */
    class ConnectivityBroadcastReceiver extends BroadcastReceiver {
        /**
         * Opens the shared variable only for a CONNECTED event whose extra info equals mmsSimType;
         * DISCONNECTED events are only logged and other networks are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	//连接状态改变广播消息为ConnectivityManager.CONNECTIVITY_ACTION
            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            	//Android手机根据网络状态返回广播消息NetworkInfo mNetworkInfo
				NetworkInfo mNetworkInfo= intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			
				if(TextUtils.equals(mNetworkInfo.getExtraInfo(), mmsSimType))
				{
					if(mNetworkInfo.getState() == NetworkInfo.State.CONNECTED){
					Log.i(TAG, "NetworkInfo.State.CONNECTED");
					conditionVariable.open();
	                }
	                else if(mNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED)
	                {
						Log.i(TAG, "NetworkInfo.State.DISCONNECTED");
	                }
				} 
            }
        }
    }
}
