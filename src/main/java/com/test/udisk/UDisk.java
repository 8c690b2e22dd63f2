/*
 * Reports whether a USB disk is mounted, where it is, and which USB ports have devices attached.
 * Mount checks go through the inner UsbExternalStorage, which on API level 25 and above finds the
 * USB volume's path by reflection on hidden StorageManager APIs and below that returns a fixed
 * path; isUDiskMount then runs a 1024-byte FileCfg file test at that path. Separately, a
 * registered receiver stores the action and path carried by "UdiskUtilsAction" broadcasts into
 * udiskAction and udiskPath, which getUDiskStatus combines with its cached lastUdiskAction.
 * getMountUdisks instead scans the sysfs USB device directory for fixed port names.
 */
package com.test.udisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;

import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.system.ProductInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UDisk {

	    private static final String TAG = "test_tag_AndComLib_UDISK";

	    /**
	     * Used only by the directory-probe mount check on releases below 5.0; the constructor
	     * resets it from the release name.
	     */
	    String UDISK_PATH = "/mnt/udisk";
	    /**
	     * Written by the receiver and by the directory probe; getUDiskStatus compares it with
	     * UDISK_PATH.
	     */
	    private String udiskPath = null;
	    private String udiskAction = null;
	    /**
	     * Cached status returned by getUDiskStatus; it stays null until the first call computes it
	     * directly.
	     */
	    private String lastUdiskAction = null;
	    UdiskUtils udiskUtils;
	    Context context;
	    private UsbExternalStorage mUsbExternalStorage;
	    String version;
	    public UDisk(Context mContext){
			context = mContext;
			udiskUtils = new UdiskUtils(context);
			version = ProductInfo.getRelease();
			// Exact string match, so only release "4.2.2" gets the alternate path; "4.2" or
			// "4.2.1" keep the default.
			if("4.2.2".equals(version)){
				UDISK_PATH = "/mnt/usbdisk2";
			}else{
				UDISK_PATH = "/mnt/udisk";
			}

	        mUsbExternalStorage = new UsbExternalStorage();
	    }
	    
	    		
	    
	    public void registerUDiskBroadcastReceiver(){
	    	Log.i(TAG, "registerUDiskBroadcastReceiver...");
	    	udiskUtils.registerUDiskBroadcastReceiver();
	    	// Repeated calls register this receiver only once, though udiskUtils is asked to
	    	// register on every call.
	    	if(usbReceiver==null){
	    		usbReceiver = new UsbBroadcastReceiver();
	    		 IntentFilter filter = new IntentFilter();  			          
	    		 filter.addAction("UdiskUtilsAction");
	    		 context.registerReceiver(usbReceiver,filter);
	    	}
	    }
	    
	    public void unRegisterUDiskBroadcastReceiver(){
	    	Log.i(TAG, "unRegisterUDiskBroadcastReceiver...");
	    	if(usbReceiver!=null){
				context.unregisterReceiver(usbReceiver);
				// Clearing the field lets a later registerUDiskBroadcastReceiver create and
				// register a fresh receiver.
				usbReceiver = null;
			}
	    	udiskUtils.unRegisterUDiskBroadcastReceiver();
	    }
	   
	    /**
	     * @return action, android.intent.action.MEDIA_MOUNTED->mount
	     */
	    private String getUDiskStatus() {
	    	// The first call derives the status by probing; later calls only update it from
	    	// broadcast data.
	    	if(lastUdiskAction == null){
	    		Log.i(TAG, "lastUdiskAction == null, version: "+version);
	    		// Release names are compared as text: "4.4.2" sorts before "5.0" and takes the
	    		// directory probe, but "10" or "12" also sort before "5.0", so the startsWith("1")
	    		// check sends them to the udiskUtils query instead.
	    		if(version.compareTo("5.0")<0 && !version.startsWith("1")){
	    			Log.i(TAG, "version < 5.0");
	    			if(judgeUdiskMountedByFile()){
	    				Log.i(TAG, "judgeUdiskMountedByFile: true");
	    				lastUdiskAction = "android.intent.action.MEDIA_MOUNTED";
	    			}else{
	    				Log.i(TAG, "judgeUdiskMountedByFile: false");
	    				lastUdiskAction = "android.intent.action.MEDIA_UNMOUNTED";
	    			}
	    		}else{
	    			Log.i(TAG, "version >= 5.0");
	    			boolean isMount = udiskUtils.isUdiskStorageMount(context);
		    		if(isMount){
		    			lastUdiskAction = "android.intent.action.MEDIA_MOUNTED";
		    			udiskPath = udiskUtils.getUdiskStoragePath(context);
		    		}else{
		    			lastUdiskAction = "android.intent.action.MEDIA_UNMOUNTED";
		    		}
	    		}
	        }else if(udiskAction == null){
	        	Log.i(TAG, "udiskAction == null");
	        }else{
	        	if(version.compareTo("5.0")<0){
	        		Log.i(TAG, "version2 < 5.0");
	        		// Broadcast actions are accepted here only when the broadcast path equals
	        		// UDISK_PATH, so events for other mount points leave the cached status as it
	        		// was.
	        		if(udiskPath.equals(UDISK_PATH)){
		        		Log.i(TAG, "udiskpath eq");
		        		lastUdiskAction = udiskAction;
		        	}
	        	}else{
	        		Log.i(TAG, "version2 >= 5.0");
	        		lastUdiskAction = udiskAction;
	        	}
	        }
	    	Log.i(TAG, "getUdiskStatus:"+lastUdiskAction);
	       return lastUdiskAction;
	    }
	    
	    
	    /**
		 * @return true if udisk mounts successfully
		 */
		public boolean isUDiskMount() {
			// Delegates to the file test; the broadcast-driven status is not consulted.
			return isUDiskMountNew();
		}
		
		/**
		 * judge udisk mount by testing whether a file can be created under the udisk path.
		 */
		public boolean isUDiskMountNew(){
			boolean ret = false;
			String path = getUDiskPathNew();
			FileCfg fileCfg = new FileCfg();
			// Mounted here means the FileCfg test with 1024 bytes passes at the path, not a lookup
			// in the mount table.
			ret = fileCfg.fileTest(path, 1024);
			Log.i(TAG, "isUDiskMount:"+ret);
			return ret;
		}
		
		public String getUDiskPathNew(){
			// A null path from getUdiskPath is concatenated as the text "null", giving "null/",
			// which the file test then receives.
			String path = mUsbExternalStorage.getUdiskPath()+File.separator;
			Log.i(TAG, "getUDiskPath:"+path);
			return path;
		}

	    public List<String> getMountUdisks(){
	    	final String USB_1="1-1.2";
	    	final String USB_2="1-1.3";
	    	final String USB_3="1-1.4";
	    	final String USB_4="1-1.5";
	    	List<String> udisks = new ArrayList<String>();
	    	String base="/sys/bus/usb/devices/";
	    	String[] ports=null;

	    	
	    	// One device model exposes only the first two port entries; every other model checks
	    	// all four.
	    	if(ProductInfo.getModel().equals("APOS A9")){
	    		ports=new String[]{USB_1,USB_2};
	    	}else{
	    		ports=new String[]{USB_1,USB_2,USB_3,USB_4};
	    	}
	    	// exist returns null only for null or empty arguments, which these fixed arrays never
	    	// are, so the null return below is not reached from this call.
	    	List<String> files=exist(base, ports);
	    	if(files==null){
	    		return null;
	    	}
	    	// Output order is fixed by these checks, not by directory order: a directory holding
	    	// "1-1.3" and "1-1.2" yields ["USB1", "USB2"].
	    	if(files.contains(USB_1)){
	    		udisks.add("USB1");
	    	}
	    	if(files.contains(USB_2)){
	    		udisks.add("USB2");
	    	}
	    	if(files.contains(USB_3)){
	    		udisks.add("USB3");
	    	}
	    	if(files.contains(USB_4)){
	    		udisks.add("USB4");
	    	}
	    	return udisks;
	    }
	    
	    /**
	     * 判断目录下的文件是否存在
	     * @param path    目录路径
	     * @param fix    文件结尾字符串
	     * @return path下存在的结尾字符串列表，参数为空时返回null
	     */
	    private List<String> exist(String path, String[] fix) {
	        // Null or empty arguments return null; a missing directory returns an empty list
	        // instead.
	        if(path==null||fix==null||path.length()==0||fix.length==0){
	        	return null;
	        }
	        File pathFile = new File(path);
	        File[] list = pathFile.listFiles();
	        List<String> lists = new ArrayList<String>();
	        // A missing or unreadable directory holds none of them.
	        if(list==null){
	        	return lists;
	        }
	        // The inner loop breaks on the first name ending with the suffix, so each suffix
	        // appears at most once and in the order of fix.
	        for(int i=0; i<fix.length; i++){
	        	for(int j=0; j<list.length; j++){
	        	
	        		String name = list[j].getName();
		            if(name.endsWith(fix[i])){
	        			lists.add(fix[i]);
	        			break;
	        		}
	        	}
	        }
	        return lists;
	    }
		
		
	    /**
		 * @return null, not mounted, otherwise the udisk path.
		 */
		public String getUDiskPath() {
			String ret = null;
			// Runs the file test once here and again inside getUDiskPathNew's caller path only for
			// logging; the path is returned only when the test passes.
			if(isUDiskMount()){
				ret = getUDiskPathNew();
			}
			Log.i(TAG, "getUDiskPath:"+ret);
			return ret;
		}
		
		
	    /**
		 * judge whether uDisk mount success by creating a directory under UDISK_PATH
		 * 
		 * @return true if mount success
		 */
	     private boolean judgeUdiskMountedByFile(){
	    	 Log.i(TAG, "DEBUG...");
	    	 boolean ret = true;
	    	 File f = new File(UDISK_PATH+File.separator);
	    	 File uDiskFile = null;
	    	 // A missing mount directory means not mounted without any write attempt.
	    	 if(!f.exists()){
	    		 ret = false;
	    	 }else{
	    		 uDiskFile = new File(UDISK_PATH+File.separator+"test_uDiskMount_test");
	    		 // A probe directory left from an earlier run is removed first so mkdir does not
	    		 // fail just because it already exists.
	    		 if(uDiskFile.exists()){
	    			 Log.i(TAG, "delete udisk file : "+uDiskFile.delete());
	    		 }
	    		boolean isSuccess = uDiskFile.mkdir();
	    		if(isSuccess){
		        	 ret = true;
		        	 // Side effect: a successful probe records UDISK_PATH as the current path
		        	 // before the probe directory is deleted.
		        	 udiskPath = UDISK_PATH;
		        	 Log.i(TAG, "delete udisk file : "+uDiskFile.delete());
		         }else{
		        	 ret = false;
		         }
	    	 }
	    	 Log.i(TAG, "judgeUdiskMountedByFile "+ret);
	    	 return ret;
	     }
	     
	     
	     class UsbBroadcastReceiver extends BroadcastReceiver{


	 		@Override
	 		public void onReceive(Context context, Intent intent) {
	 			String action = intent.getAction();
	 			// The broadcast must carry extras; the two keys below supply the action and path
	 			// that getUDiskStatus later reads.
	 			Bundle b = intent.getExtras();
	 			String extraAction = b.getString("UdiskExtraAction");
	 			String path = b.getString("UdiskExtraPath");
	 			Log.i(TAG, "usb get action:"+extraAction);
	 			Log.i(TAG, "usb get path:"+path);
	 			
	 			// Action and path are always overwritten together, so udiskPath holds the path of
	 			// the latest broadcast whenever udiskAction is non-null.
	 			udiskAction = extraAction;
	 			udiskPath = path;
	 		}		
	 		
	 	}
	     
	     UsbBroadcastReceiver usbReceiver=null;

	     /**
	      * Uses the enclosing UDisk's context for the StorageManager service.
	      */
	     public class UsbExternalStorage {

	    	    public static final int SDCARD = 0;

	    	    public static final int UDISK = 1;

	    	    /**
	    	     * 通过反射调用获取sd卡或U盘的根路径
	    	     *
	    	     * @param type SDCARD 或 UDISK
	    	     * @return 路径，找不到时返回null
	    	     */
	    	    public String getPath(int type) {
	    	        StorageManager mStorageManager = (StorageManager) context.getSystemService(context.STORAGE_SERVICE);
	    	        //以下操作均使用反射，因为这些方法均属于@hide，App中不让调用
	    	        try {
	    	            // VolumeInfo, DiskInfo and getVolumes are hidden platform APIs, so each is
	    	            // looked up by name and invoked reflectively.
	    	            Class<?> storageManagerClazz = Class.forName("android.os.storage.StorageManager");
	    	            Method getVolumes = storageManagerClazz.getMethod("getVolumes");
	    	            getVolumes.setAccessible(true);
	    	            List<?> volumes = (List<?>) getVolumes.invoke(mStorageManager);
	    	            // get VolumeInfo Class
	    	            Class<?> volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
	    	            // get the method of getDisk in VolumeInfo
	    	            Method getDisk = volumeInfoClazz.getMethod("getDisk");
	    	            getDisk.setAccessible(true);
	    	            
	 	               	// The path and fsUuid fields are read directly from each VolumeInfo rather
	 	               	// than through accessors.
	 	               	Field mVolPath = volumeInfoClazz.getDeclaredField("path");
	 	               	mVolPath.setAccessible(true);
	 	               	Field fsUuid = volumeInfoClazz.getDeclaredField("fsUuid");
	 	               	fsUuid.setAccessible(true);
	    	            // get DiskInfo Class
	    	            Class<?> diskInfoClazz = Class.forName("android.os.storage.DiskInfo");
	    	            // get the method of isSd in DiskInfo
	    	            Method isSd = diskInfoClazz.getMethod("isSd");
	    	            isSd.setAccessible(true);
	    	            // get the method of isUsb in DiskInfo
	    	            Method isUsb = diskInfoClazz.getMethod("isUsb");
	    	            isUsb.setAccessible(true);

	    	            // 遍历所有存储设备
	    	            int i=0;
	    	            // Returns the first volume in list order whose disk matches the requested
	    	            // type; i is used only in log output.
	    	            for (Object volumeInfo : volumes) {
	    	            	Log.i(TAG, "i = "+i);
	    	            	String pathString = (String)mVolPath.get(volumeInfo);
	    	                Log.i(TAG,"pathString "+pathString);


	    	            	String uuid = (String)fsUuid.get(volumeInfo);
	    	            	// Volumes without a filesystem UUID are skipped before their disk is
	    	            	// examined.
	    	            	if(uuid==null){
	    	            		i++;
	    	            		continue;
	    	            	}

	    	            	try{
	    	            		// A volume with no disk makes the isSd and isUsb calls throw; each
	    	            		// is caught separately, so a failure on one check does not stop
	    	            		// the other.
	    	            		Object disk = getDisk.invoke(volumeInfo);
	    	            		try{
	    	            			Boolean b_sd = (Boolean) isSd.invoke(disk);
	    	            			Log.i(TAG, "isSd "+b_sd);
	    	            			if(b_sd && type == SDCARD){
	    	            				return pathString;
	    	            			}
	    	            		}catch(Exception ex){
	    	            			Log.i(TAG, ex.getMessage());
	    	            		}
	    	            		
	    	            		try{
	    	            			Boolean b_usb = (Boolean) isUsb.invoke(disk);
	    	            			Log.i(TAG, "isUsb "+b_usb);
	    	            			if(b_usb && type == UDISK){
	    	            				return pathString;
	    	            			}
	    	            		}catch(Exception ex){
	    	            			ex.printStackTrace();
	    	            		}
	    	            		
	    	            	}catch(Exception ex){
	    	            		ex.printStackTrace();
	    	            	}
	    	            	
	    	            	i++;
	    	            }
	    	        } catch (Exception e) {
	    	            e.printStackTrace();
	    	        }
	    	        return null;
	    	    }


	    	    /**
	    	     * 获得U盘路径
	    	     * @return U盘路径
	    	     */
	    	    public String getUdiskPath(){
	    	    	
	    	    	String uPath = null;
	    	    	
	    	    	Log.i(TAG,"SDK_INT:"+Build.VERSION.SDK_INT);
	    	    	// N_MR1 is API level 25; below it a fixed path is returned without checking
	    	    	// that it exists.
	    	    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
	    	    		uPath = getPath(UsbExternalStorage.UDISK);
	    	    	}else{
	    	    		uPath = "/storage/usbotg";
	    	    	}
	    	    	return uPath;
	    	    }
	    	}
}
