package com.test.udisk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.github.mjdev.libaums.partition.Partition;
import com.test.file.FileCfg;
import com.test.sdcard.SDCard;
import com.test.sleeper.Sleeper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

/**
 * Checks and requests USB permission for mass-storage devices through libaums, then proves each
 * one writable by writing, reading back and deleting a small file on its first partition.
 */
public class OtgUdiskUtils {
	private static final String TAG = "test_tag_andcomlib_UdiskFileTest";
	private final Context context;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	
	public OtgUdiskUtils(Context mContext){
		context = mContext;
	}
	/**
	 * udisk permission
	 * @return true have, false nothave
	 */
	public boolean hasPermission(){
		boolean ret=false;
		Log.i(TAG, "hasPermission...");
		UsbManager usbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
		UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
		// True only when every device has permission; with no device attached the result is false.
		for(UsbMassStorageDevice device:storageDevices){
			ret = usbManager.hasPermission(device.getUsbDevice());
			if(!ret)
				break;
		}
		Log.i(TAG, "usb device have permission ret:"+ret);
		return ret;
	}
	/**
	 * udisk request permisson
	 */
	public void requestPermission(){
		UsbManager usbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
		UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
		// One broadcast PendingIntent with request code 0 is shared by every request; the user's
		// answer comes back as an ACTION_USB_PERMISSION broadcast.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		for(UsbMassStorageDevice device:storageDevices){
			if(usbManager.hasPermission(device.getUsbDevice())){
				//有权限，那么直接读取
				Log.i(TAG,"检测到有权限，直接读取");
			}else{
				//没有权限，请求权限
				Log.i(TAG,"检测到设备，但是没有权限，进行申请");
				usbManager.requestPermission(device.getUsbDevice(), pi);
			}
		}
	}
	
	
	
	/**
	 * @param length size of length db, length仅仅是用来测试文件系统的可读写性的
	 * @return true if the write/read check passed
	 * 1.在使用uDiskFileTest7X前，需要先判断权限是否存在，不存在，那么就去申请。
	 * 2.读写操作由libaums那那个库完成，UsbFile 和 UsbFile输入输出
	 * 3.写一个小文件到U盘中，再读出来，校验，
	 */
	public boolean uDiskFileTest7X(int length){
		boolean ret = false;
		//检查有无读写权限？
		for(int i=0;i<10;i++){//5s超时
			if(hasPermission()){
				ret = true;
				break;
			}else{
				// The request is asynchronous, so permission is re-checked on the next pass; every
				// pass asks again for any device still lacking it.
				requestPermission();
				Sleeper.sleep(500);
			}
		}
		// Without permission the disk is never touched and false is returned.
		if(ret)
			ret = uDiskFileTest7XDo(length);
		return ret;
	}
	
	/**
	 * @param length size of length db, length仅仅是用来测试文件系统的可读写性的
	 * @param usbCount the count of USB, if count < usbCount, test fail.
	 * @return false if there are only count < usbCount usb contact in this device.
	 * @return false if length test fail.
	 * @return false if permission check fail.
	 * @return true if everything ok
	 * 1.在使用uDiskFileTest7X前，需要先判断权限是否存在，不存在，那么就去申请。
	 * 2.读写操作由libaums那那个库完成，UsbFile 和 UsbFile输入输出
	 * 3.写一个小文件到U盘中，再读出来，校验，
	 */
	public boolean uDiskFileTest7X(int length, int usbCount){
		boolean ret = false;
		//检查有无读写权限？
		for(int i=0;i<10;i++){//5s超时
			if(hasPermission()){
				ret = true;
				break;
			}else{
				requestPermission();
				Sleeper.sleep(500);
			}
		}
		if(ret)
			ret = uDiskFileTest7XDo(length, usbCount);
		return ret;
	}
	
	private boolean uDiskFileTest7XDo(int length){
		boolean ret = false;
		UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
		// An empty device list leaves ret false.
		for(UsbMassStorageDevice device:storageDevices){
			Log.i(TAG,"检测到有权限，直接读取");
			ret = readDevice(device,length);
			// The first failing device ends the run; later devices are not tested.
			if(!ret)
				break;
		}
		return ret;
	}
	
	private boolean uDiskFileTest7XDo(int length, int usbCount){
		boolean ret = false;
		UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);
		// The count is checked before any I/O; more devices than usbCount is accepted, and all of
		// them are tested.
		if(storageDevices.length < usbCount){
			Log.i(TAG, "only "+storageDevices.length+" usb device contact. less than "+usbCount);
			return false;
		}
		for(UsbMassStorageDevice device:storageDevices){
			Log.i(TAG,"检测到有权限，直接读取");
			ret = readDevice(device,length);
			if(!ret)
				break;
		}
		return ret;
	}
	

	
	//遍历设备列表，对没有权限的设备申请权限
	private void readDeviceList(){
		Log.i(TAG,"开始读取设备列表...");
		UsbManager usbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
		UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(context);

		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		for(UsbMassStorageDevice device:storageDevices){
			if(usbManager.hasPermission(device.getUsbDevice())){
				//有权限，那么直接读取
				Log.i(TAG,"检测到有权限，直接读取");
			}else{
				//没有权限，请求权限
				Log.i(TAG,"检测到设备，但是没有权限，进行申请");
				usbManager.requestPermission(device.getUsbDevice(), pi);
			}
		}
		if(storageDevices.length==0){
			Log.i(TAG,"未检测到有任何存储设备插入");
		}
	}
	
	
	/**
	 * read apping info in usb devices
	 * @param device 写入的设备
	 * @param length size of test data
	 * @return true/false 读取是否成功
	 */
	private boolean readDevice(UsbMassStorageDevice device,int length){
		// Any exception is caught and reported as false, including a device with no partitions,
		// where get(0) throws.
		boolean ret = false;
		try {
			Log.i(TAG,"Usb device info>>>"+device.getUsbDevice().toString());
			Log.i(TAG,"Usb getPartitions info>>>"+device.getPartitions().toString());
			//Before you can use your device, you need to initialize it:
			device.init();
			//After that setup your file system
			Partition partition = device.getPartitions().get(0);
			// Only the first partition's file system is exercised.
			FileSystem currentFs = partition.getFileSystem();
			Log.i(TAG,"<<<<<<<" +
					  ""+currentFs.getRootDirectory().toString());
			Log.i(TAG,"U盘容量:"+currentFs.getCapacity());
			Log.i(TAG,"占用空间:"+currentFs.getOccupiedSpace());
			Log.i(TAG,"可用空间:"+currentFs.getFreeSpace());
			/*retrieve root*/
			UsbFile root = currentFs.getRootDirectory();
			final String deviceName = currentFs.getVolumeLabel();
			// The result depends only on the write/read check; the capacity figures above are
			// logged for information.
			ret = createDataFile(root,length);
			Log.i(TAG,"正在读取U盘:"+deviceName);
			device.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"读取失败，异常："+e.getMessage());
		}
		return ret;
	}
	
	
	/**
	 * @param uFile 当前通信的文件系统
	 * @param length size of test data
	 * @return true if everything is ok
	 */
	private boolean createDataFile(UsbFile uFile, int length){
		// The test file is named "aaa_" plus the current time to the second; hh is the 12-hour
		// field.
		boolean ret = false;
		final UsbFile curDirectory = uFile;
		//创建文件
	    SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");    
	    String    date    =    sDateFormat.format(new    java.util.Date()); 
	    Log.i(TAG,"创建文件:"+date);
		try {
			UsbFile file = curDirectory.createFile("aaa_"+date);
			OutputStream os = new UsbFileOutputStream(file);
			// The written buffer is kept so the read-back bytes can be compared with it.
			byte[] bufWrite = FileCfg.createBuf(length, 4);
			os.write(bufWrite);
			os.flush();
			os.close();
			// The output stream and file are closed before a new input stream reopens the file, so
			// the read sees the flushed data.
			file.close();
			
			InputStream is = new UsbFileInputStream(file);
			byte[] bufRead = new byte[length];
			// A single read must return exactly length bytes; a shorter read counts as failure
			// without comparing.
			int len=is.read(bufRead, 0, length);
			if(len==length){
				ret = FileCfg.cmpBuf(bufWrite, bufRead);
			}
			is.close();
			// The file is deleted after the comparison whether it passed or not.
			file.delete();
			Log.i(TAG, "U盘文件读写返回:"+ret);
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
		return ret;
	}
	
	//在后台线程中把U盘文件复制到sd卡
	private void readFile(UsbFile uFile){
		// Copies one USB file to the SD card root under the same name on a background thread; the
		// method returns before the copy finishes, and an existing target is left untouched.
		final UsbFile curDirectory = uFile;
        	final SDCard sdCard = new SDCard();
        	final String sdPath=sdCard.getSDCardPath();
        	final String filePath=sdPath+"/"+curDirectory.getName();
        	final File f=new File(filePath);
        	if(f.exists()){
        		Log.i(TAG,"文件已存在："+filePath);
        	}else{
        		Log.i(TAG,"文件不存在，正在读取到"+filePath+"...");
        		try {
        			//先创建文件
        			f.createNewFile();
        			// The empty target is created on the calling thread first, so a failure to
        			// create it is reported here and no thread is started.
        			new Thread(new Runnable(){

						@Override
						public void run() {
							try{
								FileOutputStream os=new FileOutputStream(f);
	        					InputStream is = new UsbFileInputStream(curDirectory);
	        					int bytesRead = 0;  
	        					// The file is copied in 8 KiB chunks; only bytesRead bytes are
	        					// written, so the last partial chunk is not padded.
	        					byte[] buffer = new byte[8192];  
	        					while ((bytesRead = is.read(buffer)) != -1) {  
	        						os.write(buffer, 0, bytesRead);  
	        					}
	        					os.flush();
	        					os.close();
	        					is.close();
	        					Log.i(TAG,"文件已读取到sd卡中："+f.getAbsolutePath());
							}catch(Exception e){
								e.printStackTrace();
								Log.i(TAG,"文件读取时出错："+e.getMessage());
							}
							
						}
        				
        				
        			}).start();
        				

        		} catch (IOException e) {
        			e.printStackTrace();
        			Log.i(TAG,"创建文件时异常，有可能是没有读取权限，6.0需要动态申请");
        		}
              	
        	}
	}
	
}
