/*
 * Keeps the latest GPS fix and satellite counts for polling callers and switches the system
 * location setting on or off. startGps asks LocationManager for GPS_PROVIDER updates;
 * MyLocationListener copies each Location into the plain fields, and MyGpsStatusListener recounts
 * satellites on every GnssStatus update. The getters only read those fields, so they return zero
 * or null until a callback has run and hold the last values afterwards. stopGps stops location
 * updates and zeroes only latitude and longitude. setGpsOpen changes the setting directly or
 * through the AIDL service, depending on permission.
 */
package com.test.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Process;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * GPS设备依赖
 * 
 *
 */
public class GPS {
	private final static String TAG="test_tag_andcomlib_gps";
	/**
	 * A minimum distance of zero means updates are limited only by the TIME interval, not by
	 * movement.
	 */
	private final static float METER = 0;//change per METER,0 is according to the time
	private final static int TIME = 1000;//change per time in millisecond
	
	Context context;
    LocationManager locationManager = null;
    
    double Longitude;
    double Latitude;
    double Altitude;
    float Bearing;
    /**
     * Receives Location.getElapsedRealtimeNanos(), a long, which is widened to float on
     * assignment.
     */
    float ElapsedRealtimeNanos;
    float Speed;
    float Accuracy;
    long Time;
    
    /**
     * Both counters are recomputed from scratch on each satellite status update; fixNum counts
     * only satellites used in the fix.
     */
    int fixNum = 0;
    int satelliteNum = 0;
    /**
     * Holds the last GnssStatus that had at least one satellite in the fix, and is reset to null
     * when an update has none.
     */
    GnssStatus allSatellites = null;
    
    /**
     * A single instance is kept so that stopGps removes the same listener object that startGps
     * registered.
     */
    MyLocationListener myLocationListener = new MyLocationListener();
    MyGpsStatusListener myGpsStatusListener = new MyGpsStatusListener();
    
    public GPS(Context context){
    	this.context=context;
    	
    	// The status callback is registered here, before any startGps, so satellite counts can
    	// arrive without location updates running; startGps registers the same callback again.
    	locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    	locationManager.registerGnssStatusCallback(myGpsStatusListener);
    }

    /**
     * 获取定位时间戳
     * @return
     */
    public long getTime(){
    	return Time;
    }
    
    /**
     * 获取运动速率m/s
     * @return
     */
    public float getSpeed(){
    	return Speed;
    }

    /**
     * 获取从开机到定位时的时间
     * @return
     */
    public float getElapsedRealtimeNanos(){
    	return ElapsedRealtimeNanos;
    }

    /**
     * 获取方向
     * @return
     */
    public float getBearing(){
    	return Bearing;
    }
    
    /**
     * 获取高度信息
     * @return
     */
    public double getAltitude(){
    	return Altitude;
    }
    
    /**
     * 获取精度信息,准度越高数值越小
     * @return
     */
    public float getAccuracy(){
    	return Accuracy;
    }
    
    /**
     * 获取卫星信息
     * @return
     */
    public GnssStatus getAllSatellites(){
    	return allSatellites;
    }
    
    /**
     * 获取当前卫星的信噪比
     * @param gs
     * @return
     */
    public float getSnr(GpsSatellite gs){
    	// Reads only the given satellite and does not touch any state stored in this object.
    	return gs.getSnr();
    }
    
    /**
     * 获取当前卫星编号
     * @param gs
     * @return
     */
    public float getPrn(GpsSatellite gs){
    	return gs.getPrn();
    }
    
    /**
     * 获取连接到的卫星数
     * @return
     */
    public int getSatelliteNum(){
    	return satelliteNum;
    }
    
    /**
     * 获取用于定位的卫星个数
     * @return
     */
    public int getFixNum(){
    	return fixNum;
    }

	
    
    /**
     * 判断GPS定位提供者是否可用
     * @return		可用返回true，否则返回false
     */
	public boolean isGpsExist(){
		// Reports whether the GPS provider is enabled in settings, the same check that isGpsOpen
		// makes.
		boolean isTrue = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Log.i(TAG, "gps is "+(isTrue?"":"not ")+"exist");
		return isTrue;
	}

	/**
     * GPS是否打开
     * @return
     */
    public boolean isGpsOpen(){
    	boolean isTrue = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	Log.i(TAG,"isGpsOpen:"+isTrue);
    	return isTrue;
    }
    
    /**
     * Returns nothing, so callers cannot learn from this call whether the switch took effect.
     */
    public void setGpsOpen(boolean setOpen){
    	Log.i(TAG,"setGpsOpen("+setOpen+")...");
    	// With system permission the location setting is written directly. Otherwise the change is
    	// delegated to the AIDL service.
    	if (AndComLib.isSystemPermission())
            setGpsOpen_system(setOpen);
        else
        	ServiceConfig.getServiceDo().setGpsOpen_aidl(setOpen);
    }
    
    private void setGpsOpen_system(boolean setOpen){
    	Log.i(TAG,"setGpsOpen_system("+setOpen+")...");
    	boolean isOpen=isGpsOpen();
    	Log.i(TAG,"isGpsOpen:"+isOpen);
    	
    	// Writes the setting only when it differs from the current state; for example, a request
    	// to open while GPS is already open only logs.
    	if(isOpen!=setOpen){
    		Log.i(TAG,setOpen?"set Gps open":"set Gps close");
    		// Applies to the calling process's user; setGpsOpen routes here only when AndComLib
    		// reports system permission.
    		locationManager.setLocationEnabledForUser(setOpen, Process.myUserHandle());
    	}
    }
    
    /**
     * 启动GPS
     */
    public void startGps(){
    	Log.i(TAG,"startGps listen...");
    	// Asks for at most one update per TIME milliseconds with no distance threshold. With this
    	// overload LocationManager delivers callbacks on the calling thread's Looper, so the
    	// caller needs one.
    	locationManager.requestLocationUpdates(
    			LocationManager.GPS_PROVIDER,//linstener the gps when use the gps to localization
    			TIME,//change per second when moving
    			METER,//change per METER when moving
				this.myLocationListener);
    	// The status callback is registered again each time GPS starts, in addition to the
    	// registration in the constructor.
    	locationManager.registerGnssStatusCallback(myGpsStatusListener);
    }
    
    /**
     * 启动GPS
     * @param			minTime为监听gps最小间隔时间
     */
    public void startGps(int minTime){
    	Log.i(TAG,"startGps listen...");
    	// Same as startGps() except that the caller supplies the interval in milliseconds; for
    	// example, 5000 asks for at most one update every five seconds.
    	locationManager.requestLocationUpdates(
    			LocationManager.GPS_PROVIDER,//linstener the gps when use the gps to localization
    			minTime,//change per second when moving
    			METER,//change per METER when moving
				this.myLocationListener);
    	locationManager.registerGnssStatusCallback(myGpsStatusListener);
    }
    
    /**
     * 停止gps监听并清零记录的坐标
     * @param 
     * @return	
     */
    public void stopGps(){
    	Log.i(TAG,"stopGps");
    	// Only location updates stop; the GnssStatus callback stays registered, so satellite
    	// counts and allSatellites keep changing.
    	locationManager.removeUpdates(myLocationListener);
    	// Only the coordinates are cleared; speed, altitude, time and the other fix fields keep
    	// their last values. GpsExpand reads zero coordinates as status 'B'.
    	Longitude = 0d;
    	Latitude = 0d;
    }
    

    /**
     * 获取经度信息，地图使用时需要该信息
     * @return	double 
     */
    public double getLongitude(){
    	Log.i(TAG,"<<<<<<<<<<<<<getLongitude:"+Longitude+" >>>>>>>>>>>>>");
        return Longitude;
    }
    
    /**
     * 获取纬度信息，地图使用时需要该信息
     * @return	double 
     */
    public double getLatitude(){
    	Log.i(TAG,"<<<<<<<<<<<<<getLatitude:"+Latitude+" >>>>>>>>>>>>>");
        return Latitude;
    }
    
    
    class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			
			//位置信息map(经度、纬度)
			Log.d(TAG, "gps provider onLocationChanged Longitude:" + location.getLongitude());
			Log.d(TAG, "gps provider onLocationChanged Latitude:" + location.getLatitude());
			
			// Each field is overwritten from the new Location on every update, so the getters
			// report values from the most recent fix.
			Accuracy=location.getAccuracy();//用于确定位置精度
			Altitude=location.getAltitude();//用于提供高度信息
			Bearing=location.getBearing();//获得方向信息
			ElapsedRealtimeNanos=location.getElapsedRealtimeNanos();//位置生成以来的时间
			Latitude=location.getLatitude();//获取当前位置信息-纬度
			Longitude=location.getLongitude();//获取当前位置信息-经度
			Speed=location.getSpeed();//位置移动的速度
			Time=location.getTime();//位置生成时的时间
			
			//24小时制
			Log.i(TAG,"精度:"+Accuracy+",高度:"+Altitude);
			Log.i(TAG,"方向:"+Bearing+",###:"+ElapsedRealtimeNanos);
			Log.i(TAG,"纬度:"+Latitude+",经度:"+Longitude);
			// Inside the listener, getTime(Time) resolves to the inner helper that logs the date
			// fields, not to the outer getTime().
			Log.i(TAG,"速度:"+Speed+",时间戳:"+getTime(Time));
		}
		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "onProviderDisabled provider:"+provider);
		}
		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "onProviderEnabled provider:"+provider);
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "onStatusChanged provider:"+provider+"status:"+String.valueOf(status));
			// Only the three LocationProvider states get a message; any other value produces just
			// the debug line above.
			switch (status){
				case LocationProvider.AVAILABLE:
					Log.i(TAG,"当前GPS状态为可见状态");
					break;
				case LocationProvider.OUT_OF_SERVICE:
					Log.i(TAG,"当前GPS状态为服务区外状态");
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					Log.i(TAG,"当前GPS状态为暂停服务状态");
					break;
			}
		}
		/**
		 * Logs the fix time twice: once through SimpleDateFormat patterns in the default time
		 * zone, and once through Date getters. In those getters getYear is years since 1900,
		 * getMonth starts at 0 and getDay is the weekday.
		 */
		public String getTime(long time){
			SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy");
			SimpleDateFormat formatter2 = new SimpleDateFormat("MM");
			SimpleDateFormat formatter3 = new SimpleDateFormat("dd");
			SimpleDateFormat formatter4 = new SimpleDateFormat("HH");
			SimpleDateFormat formatter5 = new SimpleDateFormat("mm");
			SimpleDateFormat formatter6 = new SimpleDateFormat("ss");
		    Date curDate = new Date(time);//定位时间      
		    Log.i(TAG,"++++++++++++++++"+formatter1.format(curDate)+":"+formatter2.format(curDate)+
		    		":"+formatter3.format(curDate)+":"+formatter4.format(curDate)+":"+
		    		formatter5.format(curDate)+":"+formatter6.format(curDate));
		    Log.i(TAG,"getYear:"+curDate.getYear());
		    Log.i(TAG,"getMonth:"+curDate.getMonth());
		    Log.i(TAG,"getDay:"+curDate.getDay());
		    Log.i(TAG,"getHours:"+curDate.getHours());
		    Log.i(TAG,"getMinutes:"+curDate.getMinutes());
		    Log.i(TAG,"getSeconds:"+curDate.getSeconds());
			return "";
		}
    }
    
    
    /**
     * gps卫星状态监听
     *
     */
    class MyGpsStatusListener extends GnssStatus.Callback{
		@Override
		public void onFirstFix(int ttffMillis) {
			Log.i(TAG,"GPS status: GPS_EVENT_FIRST_FIX");
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			Log.i(TAG,"GPS status: GPS_EVENT_SATELLITE_STATUS");
			allSatellites = status;
			// The counters are reset before the loop so each update replaces the previous counts
			// instead of adding to them.
			fixNum = 0;
			satelliteNum = 0;
			// Every satellite in the status adds to satelliteNum, but only those marked usedInFix
			// add to fixNum; for example, 12 visible with 5 used gives satelliteNum 12 and fixNum
			// 5.
			for(int i = 0; i < status.getSatelliteCount(); i++) {
				if(status.usedInFix(i))
					fixNum++;
				satelliteNum ++;
			}
			// With no satellite in the fix the snapshot is dropped, so getAllSatellites returns
			// null even while satelliteNum is above zero.
			if(fixNum==0){
				allSatellites=null;
				Log.i(TAG,"失去信号");
			}
			Log.i(TAG,"卫星数："+satelliteNum+" 已连接卫星数："+fixNum);
		}

		@Override
		public void onStarted() {
			Log.i(TAG,"GPS status: GPS_EVENT_STARTED");
		}

		@Override
		public void onStopped() {
			Log.i(TAG,"GPS status: GPS_EVENT_STOPPED");
		}
    }
}
