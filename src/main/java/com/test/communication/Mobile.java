/*
 * Wraps Android telephony for one context: it edits the carrier APN table, toggles airplane mode
 * and mobile data, picks the default data SIM, polls connection and service states, and turns
 * signal readings into icon levels. Calls that need system rights go straight to framework
 * settings or to hidden methods found by reflection when AndComLib.isSystemPermission() is true,
 * and otherwise to the object from ServiceConfig.getServiceDo(). APN edits work through the app's
 * own row, named after the package and cached in lastInfo, which is made the preferred APN before
 * it is changed. Signal and service state reach the class only after registerPhoneStateListener,
 * whose callbacks write the fields that getSignalLev and the polling methods read. Every polling
 * loop is bounded by TIMEOUT.
 */
package com.test.communication;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;
import com.test.system.ProductInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Mobile 
{
	private static final String TAG = "test_tag_andcomlib_Mobile";
	/**
	 * 60000 * 2 = 120000 ms, two minutes; each polling loop in the class stops after this much
	 * wall-clock time.
	 */
	private static final int TIMEOUT = 60000 * 2; // milliseconds
	Context context;
	TelephonyManager telephonyManager;
	/**
	 * Coarse radio family derived from getNetworkType() in getSimType; it picks both how a
	 * SignalStrength is turned into a number and which bucket table turns that number into a
	 * level.
	 */
	public enum SimType 
	{
		GSM_OR_WCDMA,
		CDMA,
		EVDO,
		UNKNOWN,
		LTE
	}
	
	// APN相关
	private static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
	/**
	 * Querying this URI yields the _id of the APN currently preferred for data; updating its
	 * apn_id column selects another row of the carriers table.
	 */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Preferred APN id that was in place when switchToCurrentAppAPN moved the preference to the
	 * app's own row; starts at -1.
	 */
	private int defaultApnId = -1;
	private ContentResolver resolver;
	/**
	 * Cached copy of the app's own APN row; null until initAppAPNInfo finds or creates it. setApn
	 * and setAuthInfo reread it after each update, so it can become null again if getInfo finds
	 * the row belongs to another operator.
	 */
	private WirelessInfo lastInfo;
	/**
	 * Value of the name column that identifies the app's own APN row; set to the package name in
	 * the constructor.
	 */
	private String apnConfigName;
    /**
     * Set to true by setDefaultApnId after each preference write, whatever the confirm query
     * returned.
     */
    private boolean isApnChanged;
    /**
     * Subscription id picked by the last successful setDefaultSimCard_system; -1 before that.
     * isSetDefaultSimCardEnd_system compares the current default data sub id with it.
     */
    private int mSubId = -1;

    /**
     * Created only once by registerPhoneStateListener; the null check there keeps a second call
     * from registering another listener.
     */
    MyPhoneStateListener stateListener = null;
    /**
     * SDK level parsed once per instance; Integer.parseInt throws during construction if the
     * string is not a plain integer. The airplane-mode methods compare it with JELLY_BEAN_MR1 (17)
     * to choose System or Global settings.
     */
    int versionLev = Integer.parseInt(ProductInfo.getSDKVersion());
    
    /**
     * Last SignalStrength delivered to the listener; null until the first callback, which
     * getSignalLev checks before taking the LTE branch.
     */
    SignalStrength signalStrengthChange;
    
    /**
     * Captures the context, its telephony service and content resolver, and names the app's APN
     * after the package, then asks for SIM slot 0 as the default data SIM. An exception from that
     * request is printed and swallowed, so construction still completes.
     */
    public Mobile(Context context)
    {
    	this.context = context;
    	// Must follow the context assignment, because getTelephonyManager reads this.context.
    	this.telephonyManager = getTelephonyManager();
    	this.resolver = context.getContentResolver();
    	this.apnConfigName = context.getPackageName();
    	try
    	{
			setDefaultSimCard(0);
		} 
    	catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    private TelephonyManager getTelephonyManager() {
	    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
    
    /**
     * Ensures lastInfo holds the app's APN row. It returns true at once when a row is already
     * cached; otherwise it looks the row up and, when it is missing or invalid, inserts one with
     * createApn and looks it up again. True only when a row whose id is not -1 ends up cached.
     */
    private boolean initAppAPNInfo()
    {
    	if(lastInfo != null)
    	{
    		return true;
    	}
	    	
    	// getInfo deletes a named row whose numeric no longer matches the SIM operator, so after a
    	// SIM swap the old row is removed here and recreated by createApn below.
    	lastInfo = getInfo();
    	if(lastInfo == null || !lastInfo.isValid())
    	{
    		if(createApn())
    		{
    			lastInfo = getInfo();
    		}
    		else
    		{
    			Log.w(TAG, String.format("----------------------create apn fail-[%s]---------------------", this.apnConfigName));
    		}
    	}
    	
    	return lastInfo != null && lastInfo.isValid();
    }
    
    /**
     * Makes the cached app row the preferred APN. Returns true without writing when it already is;
     * otherwise stores the old preferred id in defaultApnId and writes the new one if the row is
     * valid. False when nothing is cached. Example: preferred 5, app row 12 gives defaultApnId 5
     * and setDefaultApnId(12).
     */
    private boolean switchToCurrentAppAPN()
    {
    	if(lastInfo != null)
    	{
    		int defaultId = getDefaultApn();
    		int appApnId = lastInfo.getId();
    		if(appApnId == defaultId) 
    		{
    			return true;
    		}
    		defaultApnId = defaultId;
	    	if(lastInfo.isValid())
	    	{
	    		return setDefaultApnId(appApnId);
	    	}
    	}
    	return false;
    }
    
    /**
     * Reads the row of the currently preferred APN and returns it only if its numeric (MCC+MNC)
     * equals the SIM operator. No preferred APN (-1), no row, or a row of another operator all
     * give null; unlike getInfo, nothing is deleted.
     */
    private WirelessInfo getDefaultApnInfo()
    {
    	int defaultApnId = getDefaultApn();
    	if(defaultApnId == -1)
		{
			return null;
		}
		Cursor c = resolver.query(APN_LIST_URI, new String[] {
                "_id",
                "name",
                "apn",
                "numeric",
                "user",
                "password"
            }, "_id = " + defaultApnId, null, null);
		if(c != null && c.moveToFirst())
		{
			WirelessInfo info = new WirelessInfo();
			int id = c.getShort(c.getColumnIndex("_id")); 
			String numeric = c.getString(c.getColumnIndex("numeric")); 
			// The operator check keeps setApn and setAuthInfo from taking another SIM's APN as the
			// current one.
			if(numeric != null && numeric.equals(getSimOperator()))
			{
				info.setApn(c.getString(c.getColumnIndex("apn")));
				info.setUser(c.getString(c.getColumnIndex("user")));
				info.setPassword(c.getString(c.getColumnIndex("password")));
				info.setId(id);
				
				c.close();
				return info;
			}
			else // 不是本次SIM卡的APN
			{
				Log.w(TAG, "getDefaultApnInfo fail ! numeric=" + numeric);
				c.close();
				return null;
			}
		}
		
		if(c != null)
		{
			c.close();
		}
		
		Log.w(TAG, "getDefaultApnInfo fail !");
		
		return null;
    }
    
    /**
     * True when any row carries the app's name, whatever its numeric; apnChanged uses it to tell
     * "no app row yet" from "app row differs".
     */
    private boolean appApnExists()
    {
    	Cursor c = resolver.query(APN_LIST_URI, new String[] {
                "_id",
                "name",
                "apn",
                "numeric",
                "user",
                "password"
            }, "name = '" + apnConfigName + "'", null, null);
		if(c != null && c.moveToFirst())
		{
			c.close();
			return true;
		}
		
		if(c != null)
		{
			c.close();
		}
		
		return false;
    }
    
    /**
     * Looks at the first row named after the app. When its numeric matches the SIM operator it
     * returns that row's apn, user, password and id; when it does not, the row is deleted and null
     * returned, so the next initAppAPNInfo recreates it. Null also when no row has the name.
     */
    private WirelessInfo getInfo()
    {
		Cursor c = resolver.query(APN_LIST_URI, new String[] {
                "_id",  //0
                "name", //1
                "apn",  //2
                "numeric",  //3
                "user",//4
                "password"//5
            }, "name = '" + apnConfigName + "'", null, null);
		if(c != null && c.moveToFirst())
		{
			WirelessInfo info = new WirelessInfo();
			int id = c.getShort(c.getColumnIndex("_id"));
			String numeric = c.getString(c.getColumnIndex("numeric")); 
			if(numeric != null && numeric.equals(getSimOperator()))
			{
				info.setApn(c.getString(c.getColumnIndex("apn")));
				info.setUser(c.getString(c.getColumnIndex("user")));
				info.setPassword(c.getString(c.getColumnIndex("password")));
				info.setId(id);
				
				c.close();
				return info;
			}
			else // 不是本次SIM卡的APN，需要删除掉
			{
				// The id was already copied out of the cursor, so the cursor can be closed before
				// the delete.
				c.close();
				resolver.delete(APN_LIST_URI, "_id=" + id, null);
				return null;
			}
		}
		
		if(c != null)
		{
			c.close();
		}
		
		return null;
    }
    
    /**
     * Applies the APN name first, then the credentials, both through the app's own row. The
     * credential step runs even when the name step fails, and only its result is returned; the
     * password is masked as *** in the log.
     */
    public boolean setApn(String apnName, String apnUser, String apnPassword)
    {
    	Log.i(TAG, "setApn(" + apnName + "," + apnUser + ",***");
    	boolean isTrue = setApn(apnName);
    	if(!isTrue)
    	{
    		Log.i(TAG, "setApn error");
    	}
    	isTrue = setAuthInfo(apnUser, apnPassword);
    	Log.i(TAG, "setApn error");
    	return isTrue;
    }
    
    /**
     * 创建一个新的APN
     * @return
     */
    private boolean createApn()
    {
    	// numeric comes from the SIM and apn from the phone type; if either is null or empty
    	// nothing is inserted and false is returned.
    	String numeric  = getSimOperator();
        String apn = getSimApn();
        if(numeric == null || numeric.isEmpty() || apn == null || apn.isEmpty())
        {
        	Log.w(TAG, "Apn create fail / sim info numeric=[" + numeric + "] apn=[" + apn + "]");
        	return false;
        }
       
        ContentValues values = new ContentValues();
        values.put("name", apnConfigName);          //APN的名称，可以自己设置名称
        values.put("apn", apn);                         //APN的设置，比如cmwap或者cmnet
        values.put("numeric", numeric);     //MCC+MNC的取值
        // The first three characters of numeric become mcc and the rest mnc: a numeric of 12345
        // gives mcc 123 and mnc 45. A numeric shorter than three characters makes substring throw.
        values.put("mcc", numeric.substring(0, 3));
        values.put("mnc", numeric.substring(3, numeric.length()));
        // getSimApn returns CDMA only for CDMA phones, so only those rows get the card user and
        // password; all other rows get empty strings.
        values.put("user", apn.equals("CDMA") ? "card" : ""); //中国电信卡使用card
        values.put("authtype", 3); //使用PAP或CHAP认证协议
        values.put("password", apn.equals("CDMA") ? "card" : "");

        // An SQLException from the insert is printed and true is still returned; initAppAPNInfo's
        // second getInfo is what shows whether a row appeared.
        try
        {
        	resolver.insert(APN_LIST_URI, values);                            //插入一条信息
        }
        catch (SQLException e)
        {
			e.printStackTrace();
		}
    	return true;
    }
    
    
    /**
     * Derives an APN string from the phone type alone: GSM gives CMNET, CDMA gives CDMA, and any
     * other type gives null, which makes createApn give up.
     */
    private String getSimApn()
    {
        String apnName = null;
        
        int type = telephonyManager.getPhoneType();
        
        if(type == TelephonyManager.PHONE_TYPE_GSM)
        {
        	apnName = "CMNET";
        }
        else if(type == TelephonyManager.PHONE_TYPE_CDMA)
        {
        	apnName = "CDMA";
        }
        else if(type == TelephonyManager.PHONE_TYPE_NONE)
        {
        	apnName = null;
        }
        
    	return apnName;
    }

    /**
     * True for every SIM state except ABSENT, so unknown, locked or not-ready states count as
     * present.
     */
    private boolean isHaveSim()
    {
    	int status = telephonyManager.getSimState();

		return TelephonyManager.SIM_STATE_ABSENT != status;
    }
    
    /**
     * Returns the _id of the preferred APN row, or -1 when the query yields no cursor or no row,
     * or throws SQLException.
     */
    private int getDefaultApn()
    {
    	try
		{
	    	Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {"_id"}, null, null, null);
	    	if(c != null && c.moveToNext())
	    	{
	    		int id = c.getShort(c.getColumnIndex("_id"));
	            c.close();
	            return id;
	    	}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Writes apn_id to the preferapn URI, then queries it with _id=id as a confirmation; res
     * becomes true when that query returns any cursor. An SQLException leaves res false, but
     * isApnChanged is set either way.
     */
    private boolean setDefaultApnId(int id)
    {
    	boolean res = false;
    	
    	ContentValues values = new ContentValues();
        // Now store the selection
        values.put("apn_id", id);
        
		try
		{
	        resolver.update(PREFERRED_APN_URI, values, null, null);
	        // Confirm the change
	        Cursor c = resolver.query(PREFERRED_APN_URI, new String[] {"name", "apn"}, "_id="+id, null, null);
	        if (c != null) 
	        {
	            res = true;
	            c.close();
	        }
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
        isApnChanged = true;
        return res;
    }

    /**
     * Does nothing when the preferred APN already uses this name (case-insensitive) and apnChanged
     * says the app row still agrees. Otherwise it ensures the app row exists, makes it preferred
     * and rewrites its apn column. Null means empty. True when nothing needed writing or the
     * update touched at least one row.
     */
    private boolean setApn(String apnName) 
    {
        WirelessInfo currentInfo = getDefaultApnInfo();
        if(currentInfo == null)
        {
        	return false;
        }
        if(apnName == null)
        {
        	apnName = "";
        }
        
        // Example: preferred apn cmnet, request CMNET; the names match ignoring case, but if the
        // app row holds cmnet, apnChanged compares exactly and returns true. The path then goes on
        // to switch the preference, and the case-insensitive check against the app row returns
        // true without an update.
        if(apnName.equalsIgnoreCase(currentInfo.getApn()) && !apnChanged(apnName))
        {
        	return true;
        }
        if(!initAppAPNInfo())
        {
        	return false;
        }
        
        if(!switchToCurrentAppAPN())
        {
        	return false;
        }
        
        if(apnName.equalsIgnoreCase(lastInfo.getApn()))
        {
        	return true;
        }
        
        ContentValues values = new ContentValues();

        values.put("apn", apnName);
        
        try
		{
			// Only the app's own row is edited, selected by its id; other APN rows keep their
			// values.
			return 0 < resolver.update(APN_LIST_URI, values, "_id=" + lastInfo.getId(), null);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
        finally
        {
        	// Runs after the update whether it changed rows, matched none or threw. It refreshes
        	// the cache, and getInfo may delete the row and leave lastInfo null if the operator
        	// changed.
        	lastInfo = getInfo();
        }
    }
    
    /**
     * 应用的APN是否被修改
     * 
     * @param apnName
     * @return
     */
    private boolean apnChanged(String apnName)
    {
    	if(!this.appApnExists())
    	{
    		return false;
    	}
    	
    	WirelessInfo info = getInfo();
    	if(info != null && info.isValid())
    	{
    		// 用户改变了APN
    		return !apnName.equals(info.getApn());
    	
    	}
    	
    	return true;
    }
    
    /**
     * Same flow as setApn(String) for user and password. It skips everything when the preferred
     * APN already has both values (case-insensitive); otherwise it ensures and selects the app
     * row, compares again against that row and updates both columns there. Null values become
     * empty strings.
     */
    private boolean setAuthInfo(String usr, String pwd)
    {
    	WirelessInfo currentInfo = getDefaultApnInfo();
    	if(currentInfo == null)
    	{
    		return false;
    	}
    	if(usr == null)
    	{
    		usr = "";
    	}
    	if(pwd == null)
    	{
    		pwd = "";
    	}

    	if(usr.equalsIgnoreCase(currentInfo.getUser()) && pwd.equalsIgnoreCase(currentInfo.getPassword()))
        {
        	return true;
        }
    	
        if(!initAppAPNInfo())
        {
        	return false;
        }
        
        if(!switchToCurrentAppAPN())
        {
        	return false;
        }
        
    	if(usr.equalsIgnoreCase(lastInfo.getUser()) && pwd.equalsIgnoreCase(lastInfo.getPassword()))
        {
        	return true;
        }
        ContentValues values = new ContentValues();
        values.put("user", usr);
        values.put("password", pwd);

        try
		{
			return 0 < resolver.update(APN_LIST_URI, values, "_id=" + lastInfo.getId(), null);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
        finally
        {
        	lastInfo = getInfo();
        }
    }
	
	
	
    /**
     * Value holder for one APN row. The setters turn null into empty strings, so the getters
     * return non-null once set. The id stays 0 until setId, and only -1 counts as invalid.
     */
    class WirelessInfo {

        /**
         * @return the id
         */
        public int getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(int id) {
            this.id = id;
        }

        /**
         * @return the apn
         */
        public String getApn() {
            return apn;
        }

        /**
         * @param apn the apn to set
         */
        public void setApn(String apn) {
        	if(apn == null)
        	{
        		apn = "";
        	}
            this.apn = apn;
        }

        /**
         * @return the user
         */
        public String getUser() {
            return user;
        }

        /**
         * @param user the user to set
         */
        public void setUser(String user) {
        	if(user == null)
        	{
        		user = "";
        	}
            this.user = user;
        }

        /**
         * @return the password
         */
        public String getPassword() {
            return password;
        }

        /**
         * @param password the password to set
         */
        public void setPassword(String password) {
        	if(password == null)
        	{
        		password = "";
        	}
            this.password = password;
        }

        public boolean isValid()
        {
            return this.id != -1;
        }

        /**
         * Compares user, apn and password ignoring case and leaves out id, so two rows with the
         * same values but different ids are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
               return true;
            }
            if (!(o instanceof WirelessInfo)) {
                return false;
            }
            WirelessInfo info = (WirelessInfo)o;

            if(!(this.user == info.user || (this.user != null && info.user != null && info.user.equalsIgnoreCase(this.user))))
                return false;

            if(!(this.apn == info.apn || (this.apn != null && info.apn != null && info.apn.equalsIgnoreCase(this.apn))))
                return false;

            return (this.password == info.password || (this.password != null && info.password != null && info.password.equalsIgnoreCase(this.password)));
        }

        private String apn;

        private String user;

        private String password;

        private int id;
    }
	
	
    /**
     * 飞行模式开关打开或关闭
     * @param isEnable
     */
    public void setAirPhone(boolean isEnable)
    {
    	Log.i(TAG,"versionLev = "+versionLev);
    	if(versionLev<Build.VERSION_CODES.JELLY_BEAN_MR1)
    	{
    		setAirPhone_Low_V17(isEnable);
    	}
    	else
    	{
    		//判断是否有系统权限
    		Log.i(TAG,"isSystemPermission:"+AndComLib.isSystemPermission());
    		if(AndComLib.isSystemPermission())
    			setAirPhone_Up_V17(isEnable);
    		else 
    			ServiceConfig.getServiceDo().setAirPhone_aidl(isEnable);
    	}
    }
   
    //判断飞行模式状态
    public boolean isAirplaneModeOn()
    {
    	if (versionLev < Build.VERSION_CODES.JELLY_BEAN_MR1) {
    		return Settings.System.getString(context.getContentResolver(),
    				Settings.System.AIRPLANE_MODE_ON).equals("1");
    	} else {
    		return Settings.Global.getInt(context.getContentResolver(),
    				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    	}
    }
    
    /**
     * 适用于API>=17版本
     * 
     * @param enabling
     */
    private void setAirPhone_Up_V17(boolean enabling) 
     {    
        // Change the system setting
        if(isAirplaneModeOn() != enabling)
        {
	        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
	        		enabling ? 1 : 0);
	        // Post the intent
	        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	        intent.putExtra("state", enabling);
	        context.sendBroadcast(intent);
        }
     }
    
    /**
     * 适用于API<17版本
     * 
     * @param isEnable
     */
	private void setAirPhone_Low_V17(boolean isEnable) {
		// 飞行模式打开传递1，关闭传递0
		String currentMode = Integer.toString(isEnable ? 1 : 0);
		ContentResolver contentResolver = context.getContentResolver();
		// Change the system setting
		String value = Settings.System.getString(contentResolver, "airplane_mode_on");
		Log.i(TAG, "aire value:" + value);
		if (!value.equals(currentMode)) {
			Log.i(TAG, "setAirPhone " + isEnable);
			Settings.System.putString(contentResolver, "airplane_mode_on", currentMode);
			// Post the intent
			Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			intent.putExtra("state", isEnable);
			context.sendBroadcast(intent);
		} else {
			Log.i(TAG, "the air state is " + isEnable + ".");
		}
	}
   
	
	/**
	 * Blocking form: waits up to TIMEOUT for the data setting to reach the requested value.
	 */
	public boolean setMobileDataEnabled(boolean bEnable)
	{
		return setMobileDataEnabled(bEnable, true);
	}
	
	 /**
	    *  移动网络，打开或关闭
	    */
	public boolean setMobileDataEnabled(boolean bEnable, boolean block)
	{
		Log.i(TAG, "setMobileDataEnabled("+bEnable+")...");
		boolean isTrue=false;
		//判断是否有系统权限
		if(AndComLib.isSystemPermission())
			isTrue = setMobileDataEnabled_system(bEnable, block);
		else 
			isTrue = ServiceConfig.getServiceDo().setMobileDataEnabled_aidl(bEnable, block);
		return isTrue;
	}
	
	
	public boolean setMobileDataEnabled_system(boolean bEnable){
		return setMobileDataEnabled_system(bEnable, true);
	}
	
    /**
     *  移动网络，打开或关闭
     */
	public boolean setMobileDataEnabled_system(boolean bEnable, boolean isBlock)
	{
		boolean isTrue = false;
        boolean isOpen = getMobileDataEnabled();
        
        if (isOpen == !bEnable)
 		{
 			try
 			{
 				setMobileEnable(bEnable);
 			}
 			catch (NoSuchMethodException e)
 			{
 				e.printStackTrace();
 				try
 				{
 	 				setDataEnabled(bEnable);
 				}
 				catch (NoSuchMethodException e1)
 				{
 					e1.printStackTrace();
 					return false;
 				}
 			}
 			isTrue = true;
 		}
 		
 		if(isBlock)
 		{
 	 		long lBegin = System.currentTimeMillis();
 	 		// 循环监测是否可以用户连网
 			while((System.currentTimeMillis() - lBegin) < TIMEOUT)
 			{
 				isOpen = getMobileDataEnabled();
 				
 				if (bEnable == isOpen)
 				{
 					isTrue = true;
 					break;
 				}
 				Sleeper.sleep(500);
 			}
 		}
 		
 		Log.i(TAG, "set mobile " + (bEnable ? "Enable:" : "Disable:") + isTrue);
 		return isTrue;
	}
   
    
	/**
	 * Calls the hidden no-argument getMobileDataEnabled by reflection; any failure leaves false,
	 * so false means off or unreadable.
	 */
	public boolean getMobileDataEnabled()
	{
		String methodName = "getMobileDataEnabled";
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<? extends ConnectivityManager> cmClass = mCM.getClass();
		Class[] argClasses = null;
		Object[] argObject = null;
		Boolean isOpen = false;
		Method method;
		try
		{
			method = cmClass.getMethod(methodName, argClasses);
			isOpen = (Boolean) method.invoke(mCM, argObject);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isOpen;
	}
	
	 /**
     *  移动网络，打开或关闭
     */
	private void setMobileEnable(boolean isEnable) throws NoSuchMethodException
	{
		String methodName = "setMobileDataEnabled";
		ConnectivityManager mCM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<? extends ConnectivityManager> cmClass = mCM.getClass();
		Class[] argClasses = new Class[1];
		argClasses[0] = boolean.class;
		Log.i(TAG, "setMobileDataEnabled(" + (isEnable ? "Enable" : "Disable") + ")...");
		Method method = cmClass.getMethod(methodName, argClasses);
		try
		{
			method.invoke(mCM, isEnable);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
        
	//设置默认sim卡
	public boolean setDefaultSimCard_system(int sim)
	{
		try
		{	
			SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
			int subId = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(sim).getSubscriptionId();
			Log.i(TAG, "subId:" + subId);
			mSubId = subId;
			
			setDefaultDataSubId(subId);
			Log.i(TAG, "setDefaultDataSubId(mSubId:" + mSubId+")");
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	//设置默认sim卡
    public boolean setDefaultSimCard(int sim)
    {
    	Log.i(TAG, "setDefaultSimCard("+sim+")");
    	boolean isTrue = false;
		// Only slots 0 and 1 are accepted; any other index returns false without calling either
		// path.
		if((sim == 0 || sim ==1))
		{
    		//判断是否有系统权限
    		if(AndComLib.isSystemPermission())
    			isTrue = setDefaultSimCard_system(sim);
    		else 
    			isTrue = ServiceConfig.getServiceDo().setDefaultSimCard_aidl(sim);
		}
		return isTrue;
	}
    
    //判断设置默认sim卡是否成功
    public boolean isSetDefaultSimCardEnd()
    {
    	Log.i(TAG, "isSetDefaultSimCardEnd()...");
    	boolean isTrue = false;
    	//判断是否有系统权限
		if(AndComLib.isSystemPermission())
			isTrue = isSetDefaultSimCardEnd_system();
		else
			isTrue = ServiceConfig.getServiceDo().isSetDefaultSimCardEnd_aidl();
		return isTrue;
    }
    
    //判断设置默认sim卡是否成功
    public boolean isSetDefaultSimCardEnd_system()
    {
		boolean isTrue = false;
		int defaultDataSubId = getDefaultDataSubId();
		Log.i(TAG, "getDefaultDataSubId():" + defaultDataSubId);
		Log.i(TAG, "mSubId:" + mSubId);
		isTrue = (defaultDataSubId == mSubId);
		
		Log.i(TAG, "isSetDefaultSimCardEnd ret " + isTrue);
		return isTrue;
    }
    
	/**
	 * 获取默认使用数据业务对应的sub id
	 * @return 返回默认使用数据业务对应的sub id
	 */
    public int getDefaultDataSubId()
    {
    	int subId = 0;
    	Log.i(TAG, "getDefaultDataSubId()");
    	//判断是否有系统权限
		if(AndComLib.isSystemPermission())
			subId = getDefaultDataSubId_system();
		else 
			subId = ServiceConfig.getServiceDo().getDefaultDataSubId_aidl();
		return subId;
    }
    
    
    
    /**
     * Calls the hidden setDefaultDataSubId(int) on the SubscriptionManager runtime class. Each
     * reflective failure is printed and swallowed, so the caller cannot tell whether it took
     * effect.
     */
    private void setDefaultDataSubId(int subId)
    {
		SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
		
 		String methodName = "setDefaultDataSubId";
 		Class<? extends SubscriptionManager> cmClass = subscriptionManager.getClass();
 		Class[] argClasses = new Class[1];
 		argClasses[0] = int.class;
 		Method method = null;
 		Log.i(TAG, "setDefaultDataSubId(" + subId + ")");
 		try
 		{
 			method = cmClass.getMethod(methodName, argClasses);
 			method.invoke(subscriptionManager, subId);
 		}
 		catch (NoSuchMethodException e)
 		{
 			e.printStackTrace();
 		}
 		catch (IllegalAccessException e)
 		{
 			e.printStackTrace();
 		}
 		catch (InvocationTargetException e)
 		{
 			e.printStackTrace();
 		}
    }
    
    /**
     * Same reflective pattern for getDefaultSubId(), but returns null on any failure instead of a
     * number.
     */
    private Integer getDefaultSubId()
    {
		SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
		
    	String methodName = "getDefaultSubId";
   		Class<? extends SubscriptionManager> cmClass = subscriptionManager.getClass();
   		Class[] argClasses = new Class[0];
   		Method method = null;
  		Log.i(TAG, "getDefaultSubId()");
  		try
  		{
  			method = cmClass.getMethod(methodName, argClasses);
  			return (Integer)method.invoke(subscriptionManager);
  		}
  		catch (NoSuchMethodException e)
  		{
  			e.printStackTrace();
  		}
  		catch (IllegalAccessException e)
  		{
  			e.printStackTrace();
  		}
  		catch (InvocationTargetException e)
  		{
  			e.printStackTrace();
  		}
  		return null;
    }
    
    /**
     * Calls the hidden getDefaultDataSubId() on the SubscriptionManager's runtime class.
     */
    private Integer getDefaultDataSubId_system()
    {
		SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
		
    	String methodName = "getDefaultDataSubId";
   		Class<? extends SubscriptionManager> cmClass = subscriptionManager.getClass();
   		Class[] argClasses = new Class[0];
   		Method method = null;
  		Log.i(TAG, "getDefaultDataSubId()");
  		try
  		{
  			method = cmClass.getMethod(methodName, argClasses);
  			return (Integer)method.invoke(subscriptionManager);
  		}
  		catch (NoSuchMethodException e)
  		{
  			e.printStackTrace();
  		}
  		catch (IllegalAccessException e)
  		{
  			e.printStackTrace();
  		}
  		catch (InvocationTargetException e)
  		{
  			e.printStackTrace();
  		}
  		// 0, as the service path answers when it cannot ask; the caller unboxes the result.
  		return 0;
    }
    
    /**
     * 返回值:如果api >= 22 ,返回当前订阅的集合
     * 		否则返回null
     * @return
     */
    private List<SubscriptionInfo> getActiveSubscriptionInfoCount()
    {
		SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
		List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
		Log.i(TAG, "list == null ? " +(list==null));
		if(list != null)
		{
			for(SubscriptionInfo info : list)
			{
				Log.i(TAG, "getDisplayName:"+info.getDisplayName());
				int subId = info.getSubscriptionId();
				Log.i(TAG, "getSubscriptionId:" + subId);
				Log.i(TAG, ">>>"+info.toString());
			}
		}
		return list;
    }
    
	 /**
     *  移动网络，打开或关闭
     */
	private void setDataEnabled(boolean isEnable) throws NoSuchMethodException
	{
		String methodName = "setDataEnabled";
		TelephonyManager t = getTelephonyManager();
		Class<? extends TelephonyManager> cmClass = t.getClass();
		Class[] argClasses = new Class[1];
		argClasses[0] = boolean.class;
		Log.i(TAG, "setDataEnabled(" + (isEnable ? "Enable" : "Disable") + ")");
		Method method = cmClass.getMethod(methodName, argClasses);
		try
		{
			method.invoke(t, isEnable);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * One of the TelephonyManager DATA_* constants (disconnected, connecting, connected,
	 * suspended), as reported at call time.
	 */
	public int getMobileDataState()
	{
		int state = telephonyManager.getDataState();
		Log.i(TAG, "getMobileDataState = " + state);
		return state;
	}

	/**
	 * Polls the data state every 100 ms for up to TIMEOUT and returns true once it equals
	 * dataState. It blocks the calling thread and, unlike the airplane and registration waits,
	 * does not refuse the main thread.
	 */
	public boolean judgeGetDataState(int dataState)
	{
		boolean isTrue = false;
		long beginTime = System.currentTimeMillis();
		while((System.currentTimeMillis() - beginTime) <= TIMEOUT)
		{
			int curState = this.getMobileDataState();
			if(curState == dataState)
			{
				isTrue = true;
				break;
			}
			
			Sleeper.sleep(100);
		}
		return isTrue;
	}

	/**
	 * Static, so every Mobile instance sees the value last written by any registered listener.
	 * Holds the number from getSignalStrength(SignalStrength), mostly a dBm, and stays 0 before
	 * the first callback.
	 */
	static public int signalStrength = 0;
	public int getSignalStrength()
	{
		return signalStrength;
	}
	
	/**
	 * Service state last reported to the listener. Its start value 0 equals
	 * ServiceState.STATE_IN_SERVICE, so until a report arrives isSimRegisterSuc succeeds on its
	 * first check.
	 */
	public int getServiceState() {
		return state;
	}
	public int state = 0;
	private void setServiceState(int state) {
		this.state = state;
	}
	 
	 /**
	  * Inner listener that writes into the outer instance: the signal callback stores the raw
	  * object and a converted number, and the service callback stores the state int.
	  */
	 class MyPhoneStateListener extends PhoneStateListener
	 {
		 //接收信号值
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);
			signalStrengthChange = signalStrength;
			// The parameter shadows the static field, so the field must be reached as
			// Mobile.signalStrength; the conversion is the private overload that takes a
			// SignalStrength.
			Mobile.signalStrength = getSignalStrength(signalStrength);
		}
		 //接收网络状态
		public void onServiceStateChanged(ServiceState serviceState)
		{
			int state = serviceState.getState();
			setServiceState(state);
			Log.i(TAG, "currentServerState:" + getServiceState()); //0：正常服务 1：无服务 2：仅紧急呼叫 3：关闭(飞行模式)
		}

		/**
		 * Not reached through this class's registration, whose mask covers only signal strengths
		 * and service state.
		 */
		public void onDataConnectionStateChanged(int state)
		 {
		 }
	 }

	/**
	 * Refuses on a thread named "main" and returns false, since the loop can block for up to
	 * TIMEOUT. Elsewhere it polls every 100 ms until the listener reports STATE_POWER_OFF. It
	 * works only after registerPhoneStateListener, and it only detects airplane mode turning on.
	 */
	public boolean judgeAirPhoneEnableSuc()
	{
		boolean isTrue=false;
		if(!Thread.currentThread().getName().equals("main"))
		{
			long beginTime = System.currentTimeMillis();
			while((System.currentTimeMillis() - beginTime) <= TIMEOUT)
			{
				if(state==ServiceState.STATE_POWER_OFF)
				{
                    isTrue = true;
					break;
				}
				Sleeper.sleep(100);
			}
			
			Log.i(TAG, "飞行模式打开："+isTrue);
		}
		else 
		{
			Log.i(TAG, "can not excuse this cmd in main thread,you need to new a children thread");
			isTrue = false;
		}
		return isTrue;
	}
	
	/**
	 * Same wait as judgeAirPhoneEnableSuc, for STATE_IN_SERVICE; also needs
	 * registerPhoneStateListener first.
	 */
	public boolean isSimRegisterSuc()
	{
		boolean isTrue=false;
		if(!Thread.currentThread().getName().equals("main"))
		{
			long beginTime = System.currentTimeMillis();
			while((System.currentTimeMillis() - beginTime) <= TIMEOUT)
			{
				if(state==ServiceState.STATE_IN_SERVICE)
				{
					isTrue = true;
					break;
				}
				Sleeper.sleep(100);
			}
		}
		else 
		{
			Log.i(TAG, "can not excuse this cmd in main thread,you need to new a children thread");
			isTrue = false;
		}
		Log.i(TAG, "SIM注册："+isTrue);
		return isTrue;
	}
	
	/**
	 * Returns how many milliseconds passed until the data state equals the argument, or 0 on
	 * timeout. A state reached on the first check also gives 0 or close to it. Example: a match on
	 * the third poll takes about 200 ms of sleeps plus call time.
	 */
	public long getConnectOrDisConnectTime(int connectOrDisConnect)
	{
		long connectTime = 0;
		boolean isConnect = false;
		long beginTime = System.currentTimeMillis();
		long curTime = 0;
		// curTime is captured in the loop condition, so the elapsed time is measured at the check
		// that came before the matching poll.
		while((curTime = System.currentTimeMillis()) - beginTime <= TIMEOUT)
		{
			int dataState = getMobileDataState();
			if(dataState == connectOrDisConnect)
			{
				isConnect = true;
				break;
			}
			Sleeper.sleep(100);
		}
		
		if(isConnect)
		{
			connectTime = curTime - beginTime;
		}
		
		return connectTime;
	}

	/**
	 * Registers for signal-strength and service-state callbacks once per instance; until this
	 * runs, the signal level, service state and the waits based on them see only start values.
	 */
	public void registerPhoneStateListener()
	{
		Log.i(TAG, "registerServiceState");
		telephonyManager.getPhoneType();

		if(stateListener == null)
		{
			this.stateListener = new MyPhoneStateListener();
			this.telephonyManager.listen(this.stateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS|PhoneStateListener.LISTEN_SERVICE_STATE);
		}
	}

	//判断当前连接的网络类型
	public SimType getSimType()
	{
		SimType simType = SimType.UNKNOWN;
		int nNetworkType = telephonyManager.getNetworkType();
		Log.i(TAG, "getNetworkType :" + nNetworkType);
		switch(nNetworkType)
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
	         	simType = SimType.GSM_OR_WCDMA;
	         	break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				simType = SimType.CDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				simType = SimType.EVDO;
		 		break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
	         	simType = SimType.GSM_OR_WCDMA;
	         	break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				simType = SimType.GSM_OR_WCDMA;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				simType = SimType.LTE;
				break;
			default:
				 break;
		}
		Log.i(TAG, "SimType:"+ simType);
		return simType;
	}

	/**
	 * LTE levels come from the framework's own SignalStrength level, read from the last callback
	 * (level 0 before the first).
	 * The other types are bucketed from the stored dBm. UNKNOWN network types give level 0.
	 */
	public	int getSignalLev()
	 {
	 		//getSignalStrength() 进行单位换算在进行图标个数的判断
			int iconLevel =0;
			int signalStrength = getSignalStrength();
			SimType simType = getSimType();
			Log.i(TAG, "SimType = " + simType + " ;signalStrength = " + signalStrength);
			// GSM path example: stored -89 dBm gives aus (-89 + 113) / 2 = 12 and level 4. CDMA
			// example: -90 dBm gives level 2.
			if(simType == SimType.GSM_OR_WCDMA)
			{
				iconLevel = getGprsSignalLev(signalStrength);
			}
			else if (simType == SimType.LTE && signalStrengthChange != null)
			{
				iconLevel = getLteLevel(signalStrengthChange);
			}
			else if(simType == SimType.CDMA)
			{
				iconLevel = getCdmaSingleLev(signalStrength);
			}
			else if(simType == SimType.EVDO)
			{
				iconLevel = getEvdoSingleLev(signalStrength);
			}
			Log.i(TAG, "iconLevel = " + iconLevel);
			return iconLevel;
		
	  }
	 
	
	// 获取信号强度,获取方式不同
	private int getSignalStrength(SignalStrength signalStrength) {
		int strength = 0;

		SimType simType = getSimType();
		if (simType == SimType.GSM_OR_WCDMA) {
			// dBm=-113，asu=0，信号很差，无信号。
			// dBm=-111，asu=1，信号很差，几乎没信号。
			// dBm=-109，asu=2，信号差。
			// dBm=-97，asu=8-12，信号一般。
			// dBm=-85，asu=16-20，信号好。
			// dBm=-69，asu=28-31，信号很好。
			// DBM=ASU*2-113=

			int aus = -999;
			if(signalStrength.isGsm())
			{
				aus = signalStrength.getGsmSignalStrength();
			}
			else
			{
				aus = signalStrength.getCdmaDbm();
			}
			Log.i(TAG,"dbm = "+ aus);
			strength = getGprsSignalDbm(aus);
		} else if (simType == SimType.LTE) {
			// lte信号
			// reference：RI=RSRP+10Log10(N)-PL
			// RI(Receiver Intensity):接收强度[dBm]RSRP(Reference Signal Received
			// Power)：RS接收电平[dBm:毫瓦分贝]PL(Path Loss)：传播损失[dB]
			// N：天线接收数(分集天线接收时为1)
			// 0级,-130～-120dBm；
			// 1级,-120～-108dBm；
			// 2级,-108～-98dBm；
			// 3级,-98～-85dBm；
			// 4级,-85～-72dBm.  adb shell dumpsys telephony.registry
			strength = getLteDbm(signalStrength);
		} else if (simType == SimType.CDMA) {
			strength = signalStrength.getCdmaDbm();
		} else if (simType == SimType.EVDO) {
			// 判断2G还是3G信号
			if(signalStrength.isGsm()) // 先获取dBm信号
			{
				int aus = signalStrength.getGsmSignalStrength();
				// 显示信号强度值dBm和级别
				strength = getGprsSignalDbm(aus);
				Log.i(TAG,"EVDO 2G aus："+aus);
			}
			else
			{
				strength = signalStrength.getEvdoDbm();
				Log.i(TAG,"EVDO 3G strength:"+strength);
			}
		}
		Log.i(TAG,"getSignalStrength = "+strength);
		return strength;
	}
	
	/**
	 * Returns -999 when the platform lacks the method, the reflective call throws from the method
	 * itself or access is denied.
	 */
	private int getLteAsuLevel(SignalStrength s)
	{
		String methodName = "getLteAsuLevel";
		int asu = -999;
		Class<? extends SignalStrength> cmClass = s.getClass();
		Class[] argClasses = new Class[0];

		Method method = null;
		try
		{
			method = cmClass.getMethod(methodName,argClasses);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			return asu;
		}

		try
		{
			asu = (Integer)method.invoke(s);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return asu;
	}
	
 	/**
 	 * Calls getLteDbm() reflectively with no arguments; -999 when the method is missing and kept
 	 * when access or invocation fails. That -999 then becomes the stored signalStrength.
 	 */
 	private int getLteDbm(SignalStrength s)
	{
		String methodName = "getLteDbm";
		int dbm = -999;
		Class<? extends SignalStrength> cmClass = s.getClass();
		Class[] argClasses = new Class[0];

		Method method = null;
		try
		{
			method = cmClass.getMethod(methodName,argClasses);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			return dbm;
		}

		try
		{
			dbm = (Integer)method.invoke(s);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return dbm;
	}
	
	
	/**
	 * Calls SignalStrength.getLevel() through reflection, so a platform without it gives -999,
	 * which getSignalLev returns as the level unchanged.
	 */
	private int getLteLevel(SignalStrength s)
	{
		String methodName = "getLevel";
		int lev = -999;
		Class<? extends SignalStrength> cmClass = s.getClass();
		Class[] argClasses = new Class[0];

		Method method = null;
		try
		{
			method = cmClass.getMethod(methodName,argClasses);
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
			return lev;
		}

		try
		{
			lev = (Integer)method.invoke(s);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return lev;
	}

	// 获取参考信号接收电平 GSM_OR_WCDMA
	private int getGprsSignalDbm(int signalStrength) {
		/*
		 * ASU与dbm的关系：dbm=2*asu-113
		 */

		return -113 + 2*signalStrength ;
	}

	// 判断级别(0-4)
	private int getGprsSignalLev(int dbm) {
		int iconLevel;
		int aus = (dbm + 113)/2;
		if (aus <= 2 || aus == 99)
		{
			iconLevel = 0;
		} 
		else if (aus >= 12)
		{
			iconLevel = 4;
		}
		else if (aus >= 8) 
		{
			iconLevel = 3;
		}
		else if (aus >= 5) 
		{
			iconLevel = 2;
		} 
		else 
		{
			iconLevel = 1;
		}
		
		return iconLevel;
	}

	// LTE信号级别(0-4)
	private int getLteSignalLev(int dbm) {
		int iconLevel;
		int aus = dbm + 140;
		if (aus <= 2 || aus == 99)
		{
			iconLevel = 0;
		} else if (aus >= 12)
		{
			iconLevel = 4;
		} else if (aus >= 8)
		{
			iconLevel = 3;
		} else if (aus >= 5) 
		{
			iconLevel = 2;
		} else 
		{
			iconLevel = 1;
		}
		return iconLevel;
	}

	// 获取CDMADbm级别
	private int getCdmaSingleLev(int cdmaDbm) {
		// 获取CDMA信号等级对应dbm信号范围
		int levelDbm = 0;
		if (cdmaDbm >= -75) {
			levelDbm = 4;
		} else if (cdmaDbm >= -85) {
			levelDbm = 3;
		} else if (cdmaDbm >= -95) {
			levelDbm = 2;
		} else if (cdmaDbm >= -100) {
			levelDbm = 1;
		} else {
			levelDbm = 0;
		}
		return levelDbm;
	}

	// 获取EVDO的dbm级别
	private int getEvdoSingleLev(int evdoDbm) {
		// 获取evdo信号等级对应dbm信号范围
		int levelEvdoDbm = 0;
		if (evdoDbm >= -85) {
			levelEvdoDbm = 4;
		} else if (evdoDbm >= -95) {
			levelEvdoDbm = 3;
		} else if (evdoDbm >= -100) {
			levelEvdoDbm = 2;
		} else if (evdoDbm >= -105) {
			levelEvdoDbm = 1;
		} else {
			levelEvdoDbm = 0;
		}
		return levelEvdoDbm;
	}
 	
	/**
	 * Thin pass-throughs to TelephonyManager; values, nulls and required permissions are those of
	 * the platform calls.
	 */
	public String getLine1Number()
	{
		return telephonyManager.getLine1Number();
	}
	
	public String getDeviceId()
	{
		return telephonyManager.getDeviceId();
	}
	
	public String getSimCountryIso()
	{
		return telephonyManager.getSimCountryIso();
	}
	
	public String getSimSerialNumber()
	{
		return telephonyManager.getSimSerialNumber();
	}
	
	public int getSimState()
	{
		return telephonyManager.getSimState();
	}
	
	public String getDeviceSoftwareVersion()
	{
		return telephonyManager.getDeviceSoftwareVersion();
	}
	
	public int getNetworkType()
	{
		return telephonyManager.getNetworkType();
	}
	
	/**
	 * MCC+MNC string of the SIM; the APN code compares each row's numeric column with it and
	 * splits it into mcc and mnc in createApn.
	 */
	private String getSimOperator()
	{
		return telephonyManager.getSimOperator();
	}
	
	public String getNetworkOperator()
	{
		return telephonyManager.getNetworkOperator();
	}
	
	public String getNetworkOperatorName()
	{
		String operatorName = telephonyManager.getNetworkOperatorName();
		Log.i(TAG, "networkType:" + operatorName);
		return operatorName;
	}

	public int getPhoneType()
	{
		return telephonyManager.getPhoneType();
		
	}
	
	//获取移动基站信息
	public void test()
    {
		 CellLocation location = telephonyManager.getCellLocation();  
		    
		 //如果当前使用网络制 是GSM 网络  
		 if(location instanceof GsmCellLocation)  
		 {    
			 GsmCellLocation loc = (GsmCellLocation) location;  
		
			 loc.getLac();  //位置区域码(LAC)                                                                       
			 loc.getCid(); //基站编号(CID)
		 }

    }
	
	//获取移动位置区域码(LAC)
	public int getLac()
	{
		   CellLocation location = telephonyManager.getCellLocation();
		   if(location instanceof GsmCellLocation)  
		   {    
				 GsmCellLocation loc = (GsmCellLocation) location;
				 int lac = loc.getLac(); //位置区域码(LAC)
				 Log.i(TAG, "lac:" + lac);
				 Log.i(TAG, "小区信号:" + loc.toString());
				 return lac;
		   }
		 
		return -1;
	}
	
	//获取移动基站编号(CID)
	public int getCid()
	{
		
		   CellLocation location = telephonyManager.getCellLocation();
	
		   if(location instanceof GsmCellLocation)  
		   {    
				 GsmCellLocation loc = (GsmCellLocation) location;
				 int cid = loc.getCid(); //基站编号(CID)
				 Log.i(TAG, "cid:" + cid);
				 return cid;
		   }
		 
		return -1;
	}
	

	 //移动获取邻区基站信息
	public List<NeighboringCellInfo> getNeighboringCellInfo()
	{
		Log.i(TAG, "getNeighboringCellInfo");
		List<NeighboringCellInfo> infos = telephonyManager.getNeighboringCellInfo();  
        StringBuffer sb = new StringBuffer("总数 : " + infos.size() + "\n");
        for (NeighboringCellInfo info : infos) 
        {    // 遍历所有邻区
            sb.append(" LAC : " + info.getLac()); // 取出当前邻区的LAC
            sb.append(" CID : " + info.getCid()); // 取出当前邻区的CID
            sb.append(" BSSS : " + (-113 + 2 * info.getRssi()) + "\n"); // 获取邻区基站信号强度
        }  
        
        Log.i(TAG,  " 获取邻区基站信息:" + sb.toString());
        return infos;
	}
	
	/**
	 * Raw object from the last signal callback; null before the first one or when no listener is
	 * registered.
	 */
	public SignalStrength getSignalStrengthChanged()
	{
		return signalStrengthChange;
	}
}
