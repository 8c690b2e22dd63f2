/*
 * Reports on the primary external storage and finds the path of a removable SD card. The
 * primary-storage methods check the mounted state through Environment and derive total and free
 * space in MB from StatFs, returning 0 when nothing is mounted. For the removable card,
 * getOutSDCardPath and isOutSDCardMount store the caller's Context in mContext and then ask the
 * inner UsbExternalStorage. On newer releases that class walks the platform's hidden volume list
 * by reflection and reads the outer mContext, so that field must be set before any lookup.
 */
package com.test.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import com.test.file.FileCfg;
import com.test.poslog.Log;
import com.test.system.ProductInfo;
import com.test.udisk.ExternalStorageUtil;
import com.test.udisk.StorageDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SDCard {

    private static final String TAG = "test_tag_andcomlib_SDCard";
    /**
     * An inner, non-static instance, so its getPath can read this object's mContext.
     */
    private UsbExternalStorage mUsbExternalStorage = new UsbExternalStorage();
    private Context mContext;

    public boolean isSDCardMount(){
        boolean isTestSuccess = false;
        // Compared with MEDIA_MOUNTED only, so a read-only mount counts as not mounted.
        isTestSuccess = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.i(TAG, "isSDCardMount:" + isTestSuccess);
        return isTestSuccess;
    }

    public String getSDCardPath(){
        Log.i(TAG,"getSDCardPath...");
        String path = null;
        if (isSDCardMount()) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            // A trailing separator is appended so callers can add a name directly; the result
            // stays null when storage is not mounted.
            path = sdCardDir.getAbsolutePath() + File.separator;
            Log.i(TAG,"SDCard path:" + path);
        }
        return path;
    }

    private long getBlockSize() {
        long blocksize = 0;
        if (isSDCardMount()) {
            // Each size helper rechecks the mount and builds its own StatFs, so a card removed
            // between calls yields 0 for the later value.
            StatFs statFs = new StatFs(getSDCardPath());
            blocksize = statFs.getBlockSize();//以Byte为单位
        }
        return blocksize;
    }

    private long getTotalBlock() {
        long total = 0;
        if (isSDCardMount()) {
            StatFs statFs = new StatFs(getSDCardPath());
            total = statFs.getBlockCount();
        }
        return total;
    }

    private long getAvailableBlocks() {
        long availableBlocks = 0;
        if (isSDCardMount()) {
            StatFs statFs = new StatFs(getSDCardPath());
            availableBlocks = statFs.getAvailableBlocks();
        }
        return availableBlocks;
    }

    public long getTotalSize() {
        // Integer division truncates; e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000
        // bytes, which is 3906 MB.
        return getTotalBlock() * getBlockSize() / 1024 / 1024;//MB
    }

    public long getAvailableSize() {
        return getBlockSize() * getAvailableBlocks() / 1024 / 1024;//MB
    }


    /**
     * 遍历存储设备，返回已挂载的可移动外置SD卡
     * @param mContext
     * @return 找不到时返回null
     */
    private StorageVolume getOutSDCardStorageVolume(Context mContext) {
        int i = 0;
        List<StorageVolume> list = StorageDevice.getStorageDeviceList(mContext);
        if (list == null) {
            return null;
        }
        for (StorageVolume volume : list) {
            i++;
            Log.i(TAG,"i=" + i + ",a.getState():" + volume.getState() + ",a.isRemovable():" + volume.isRemovable() + ",a.isPrimary():" + volume.isPrimary());
            Log.i(TAG,"i=" + i + ",a.getDescription():" + volume.getDescription(mContext) + ",a.isEmulated():" + volume.isEmulated());
            if (volume.getState().equals("mounted")) {
                if (volume.isRemovable()) {
                    String path = StorageDevice.getVolumeDevicePath(volume);
                    Log.i(TAG,">>>>>>>>>>"+path);
                    Log.i(TAG,"ProductInfo.getRelease():" + ProductInfo.getRelease());
                    // 旧版本按SECONDARY_STORAGE匹配路径，其它版本匹配/storage
                    if((ProductInfo.getRelease().compareToIgnoreCase("7.1") < 0) && (ProductInfo.getRelease().compareToIgnoreCase("10") < 0)) {
                        if (path.contains(getSecondStorage())) {
                            return volume;
                        }
                    } else{
                        if(path.contains("/storage")){
                            return volume;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 从环境变量SECONDARY_STORAGE读取外置存储路径
     * @return String
     */
    private String getSecondStorage() {
        String ss = System.getenv("SECONDARY_STORAGE");
        Log.i(TAG, "ss>>>" + ss);
        return ss;
    }

    private ExternalStorageUtil getExternalStorageUtil(Context mContext) {
        return new ExternalStorageUtil(mContext) {
            // The empty override ignores public volume state change callbacks.
            @Override
            protected void onPublicVolumeStateChangedInternal(VolumeInfo vol) {

            }
        };
    }

    public boolean isOutSDCardMount(Context mContext) {
        boolean isTestSuccess = false;
        this.mContext = mContext;
        String tfCardPath = getOutSDCardPath(mContext);
        FileCfg fileCfg = new FileCfg();
        // Passes the card path and 1024 to FileCfg.fileTest and reports its result as the mount
        // state, so the card counts as mounted only if that test succeeds.
        isTestSuccess = fileCfg.fileTest(tfCardPath, 1024);
        Log.i(TAG, "isOutSDCardMount:" + isTestSuccess);
        return isTestSuccess;
    }

    public String getOutSDCardPath(Context mContext) {
        String tfCardPath = null;
        this.mContext = mContext;
        tfCardPath = mUsbExternalStorage.getSDCardPath() + File.separator;
        Log.i(TAG,"getOutSDCardPath:" + tfCardPath);
        return tfCardPath;
    }

    public class UsbExternalStorage {
        //外置sd卡
        public static final int SDCARD = 0;
        //U盘
        public static final int UDISK = 1;

        public UsbExternalStorage() {
        }

        /**
         * Lists volumes through the hidden StorageManager.getVolumes and reads each VolumeInfo's
         * path and fsUuid fields and its DiskInfo's isSd and isUsb methods by reflection. It
         * returns the path of the first volume whose disk matches ext. It returns null when none
         * matches or when any reflective lookup before the loop fails.
         */
        public String getPath(int ext) {
            try {
                StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                Class storeManagerClazz = Class.forName("android.os.storage.StorageManager");
                Method getVolumesMethod = storeManagerClazz.getMethod("getVolumes");
                getVolumesMethod.setAccessible(true);
                // 得到VolumeInfo列表
                @SuppressWarnings("unchecked")
                List<Object> volumeInfos = (List<Object>) getVolumesMethod.invoke(storageManager);

                Class volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
                Method getDisk = volumeInfoClazz.getMethod("getDisk");
                getDisk.setAccessible(true);
                Field pathField = volumeInfoClazz.getDeclaredField("path");
                pathField.setAccessible(true);
                Field fsUuid = volumeInfoClazz.getDeclaredField("fsUuid");
                fsUuid.setAccessible(true);

                Class diskInfoClazz = Class.forName("android.os.storage.DiskInfo");
                Method isSdMethod = diskInfoClazz.getMethod("isSd");
                isSdMethod.setAccessible(true);
                Method isUsbMethod = diskInfoClazz.getMethod("isUsb");
                isUsbMethod.setAccessible(true);
                String pathString;
                int i = 0;
                for (Object obj : volumeInfos) {
                    Log.i(TAG,"i = " + i);
                    pathString = (String) pathField.get(obj);
                    Log.i(TAG,"pathString:" + pathString);
                    String uuid = (String) fsUuid.get(obj);
                    // Volumes without a filesystem UUID are skipped.
                    if (uuid != null) {
                        Object mDiskInfo = null;
                        try {
                            //得到DiskInfo对象
                            mDiskInfo = getDisk.invoke(obj);
                            try {
                                Boolean sd = (Boolean) isSdMethod.invoke(mDiskInfo);
                                Log.i(TAG,"isSd:" + sd);
                                if (sd && ext == SDCARD) {
                                    return pathString;
                                }
                            } catch (Exception ex) {
                                Log.i(TAG,ex.getMessage());
                            }
                            try {
                                Boolean usb = (Boolean) isUsbMethod.invoke(mDiskInfo);
                                Log.i(TAG,"isUsb:" + usb);
                                if (usb && ext == UDISK) {
                                    return pathString;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getSDCardPath(){
            String path = null;
            Log.i(TAG,"SDK_INT:" + Build.VERSION.SDK_INT);
            // From API level 25 (N_MR1) on, the path comes from the reflective lookup and may be
            // null; older levels use the fixed path "/storage/sdcard1".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                path = getPath(SDCARD);
            }else{
                path = "/storage/sdcard1";
            }
            return path;
        }
    }
}
