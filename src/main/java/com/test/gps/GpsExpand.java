/*
 * Maps numeric GPS commands onto a GPS instance and fills a caller-supplied info structure from
 * its last readings. EA_ucGpsExpand dispatches on the command id. Open, close and cold start
 * switch the location setting. Get-info copies satellites, position, speed, altitude and time into
 * ET_GPS_INFO_STRUCT. The other known ids return EM_ERRPARAM. The nested structs hold the
 * converted values, with coordinates split into degrees, minutes and seconds.
 */
package com.test.gps;

import android.content.Context;
import android.location.GnssStatus;

import java.util.Date;

/**
 * GPS_EA2取数函数
 * 
 *
 */
public class GpsExpand {
	Context context;

	GPS gps;

	public GpsExpand(Context context) {
		this.context = context;
		
		this.gps = new GPS(this.context);
	}

	// 打开GPS并定位
	public static final int EM_START_COLD = 1;
	// 暂不支持，返回EM_ERRPARAM(139)
	public static final int EM_START_WARM = 2;
	// 暂不支持，返回EM_ERRPARAM(139)
	public static final int EM_START_HOT = 3;

	// 获取GPS接收到的信息
	public static final int EM_CMD_GPSGETINFO = 7;
	// 	GPS打开
	public static final int EM_CMD_GPSUP = 8;
	// GPS关闭
	public static final int EM_CMD_GPSDOWN = 9;
	// GPS复位，清除纪录有效值等
	public static final int EM_CMD_GPSRST = 10;
	public static final int EM_CMD_AGPS = 11;//暂无资料
	public static final int EM_CMD_SETPROTO = 0x20;//暂无资料

	public static final int EM_SUCCESS = 0;
	public static final int EM_ERROR = 1;
	public static final int EM_ERRPARAM = 139;

	/**
	 * GPS测试
	 * 
	 * @param ulGpsId
	 * @param pzGps
	 * @return
	 */
	public int EA_ucGpsExpand(int ulGpsId, Object pzGps) {
		// Starts as EM_ERROR, so an unknown id, or get-info with an argument of the wrong type or
		// null, returns 1.
		int iRet = EM_ERROR;

		if (ulGpsId == EM_START_COLD) {
			if (startCold() == true)
				iRet = EM_SUCCESS;
		} else if (ulGpsId == EM_START_WARM) {
			iRet = EM_ERRPARAM;
		} else if (ulGpsId == EM_START_HOT) {
			iRet = EM_ERRPARAM;
		} else if (ulGpsId == EM_CMD_GPSGETINFO) {
			// pzGps is the caller's ET_GPS_INFO_STRUCT, filled in place.
			if (pzGps instanceof ET_GPS_INFO_STRUCT) {
				getGpsInfo((ET_GPS_INFO_STRUCT) pzGps);
				iRet = EM_SUCCESS;
			}
		} else if (ulGpsId == EM_CMD_GPSUP) {
			if (gpsUp() == true)
				iRet = EM_SUCCESS;
		} else if (ulGpsId == EM_CMD_GPSDOWN) {
			if (gpsDown() == true)
				iRet = EM_SUCCESS;
		} else if (ulGpsId == EM_CMD_GPSRST) {
			iRet = EM_ERRPARAM;
		} else if (ulGpsId == EM_CMD_AGPS) {
			iRet = EM_ERRPARAM;
		} else if (ulGpsId == EM_CMD_SETPROTO) {
			iRet = EM_ERRPARAM;
		}

		return iRet;
	}

	/**
	 * Closes and then reopens the location setting, and reports success whatever the switch does,
	 * since setGpsOpen returns nothing.
	 */
	private boolean startCold() {
		gpsDown();
		gpsUp();

		return true;
	}

	private boolean gpsUp() {
		gps.setGpsOpen(true);
		return true;
	}

	private boolean gpsDown() {
		gps.setGpsOpen(false);
		return true;
	}

	private ET_GPS_INFO_STRUCT getGpsInfo(ET_GPS_INFO_STRUCT info) {

		GnssStatus allSatellites = gps.getAllSatellites();
		// 未定位时卫星信息为null，按无卫星处理
		int count = allSatellites != null ? allSatellites.getSatelliteCount() : 0;
			
		int fixNum = 0;
		int satelliteNum = 0;
		// A fixed table of 20 slots; slots past the number of satellites seen stay null.
		ET_GPS_SATEL_STRUCT [] satels = new ET_GPS_SATEL_STRUCT[20];
		
		// Walks every satellite index, even past 20, so total_satel and used_satel count all of
		// them while satels keeps only the first 20. For example, 25 satellites gives total_satel
		// 25 and satels filled at indexes 0 to 19.
		while (satelliteNum < count) {
			ET_GPS_SATEL_STRUCT satel = new ET_GPS_SATEL_STRUCT();
			
			if (allSatellites.usedInFix(satelliteNum))
				fixNum++;
			
			satel.number = allSatellites.getSvid(satelliteNum);
			// SNR is filled from the carrier-to-noise density in dB-Hz that GnssStatus reports.
			satel.SNR = allSatellites.getCn0DbHz(satelliteNum);
			
			// 最多保存20颗卫星的信息
			if (satelliteNum < satels.length)
				satels[satelliteNum] = satel;
			
			satelliteNum++;
			
		}

		info.total_satel = satelliteNum;
		info.used_satel = fixNum;
		
		info.speed = gps.getSpeed();
		// Altitude is narrowed from double to float.
		info.height = (float) gps.getAltitude();
		info.latitude_value = changeGpsLoc(gps.getLatitude());
		info.longtitude_value = changeGpsLoc(gps.getLongitude());
		
		info.utc_time = getGpsTime(gps.getTime());
		info.utc_data = getGpsDate(gps.getTime());
		
		info.satel = satels;

		// Status is 'A' only when both coordinates are non-zero. Before the first fix or after
		// stopGps both are zero and status is 'B'; a fix with either coordinate exactly zero also
		// gives 'B'.
		if(gps.getLatitude() != 0d && gps.getLongitude() != 0d){
			info.status = 'A';
		}else{
			info.status = 'B';
		}
		
		return info;
	}
	
	/**
	 * 经纬度转化器
	 * @param data
	 * @return
	 */
	private ET_GPS_LOC_STRUCT changeGpsLoc(double data){
		ET_GPS_LOC_STRUCT loc = new ET_GPS_LOC_STRUCT();

		// Each step truncates toward zero and fractions of a second are dropped. For 22.5 the
		// result is 22 degrees, 30 minutes and 0 seconds; for -22.5 every part is negative: -22,
		// -30 and 0.
		loc.degree = (int) data;
		
		double tmp = (data - loc.degree) * 60;
		loc.minute = (int)tmp;
		
		tmp = (tmp - loc.minute) * 60;
		loc.seconds = (int)tmp;
		
		return loc;
	}
	
	/**
	 * 获取时间结构体
	 * @param time
	 * @return
	 */
	private 	ET_GPS_TIME_STRUCT getGpsTime(long time){
		ET_GPS_TIME_STRUCT gpsTime = new ET_GPS_TIME_STRUCT();
		
		// Date getters read the timestamp in the device's default time zone, so these are local
		// clock values. A time of 0 before any fix gives the epoch in that zone.
		Date curDate = new Date(time);
		
		gpsTime.hour=curDate.getHours();
		gpsTime.minute=curDate.getMinutes();
		gpsTime.seconds=curDate.getSeconds();
		
		return gpsTime;
	}
	/**
	 * 获取日期结构体
	 * @param time
	 * @return
	 */
	private ET_GPS_DATA_STRUCT getGpsDate(long time){
		ET_GPS_DATA_STRUCT gpsDate = new ET_GPS_DATA_STRUCT();
		
		Date curDate = new Date(time);
		
		// month runs from 0 to 11 as Date.getMonth returns it, and data holds the day of the month
		// from getDate.
		gpsDate.year = curDate.getYear();
		gpsDate.month = curDate.getMonth();
		gpsDate.data = curDate.getDate();
		
		return gpsDate;
	}

	/**
	 * Filled in place by getGpsInfo; azimuth, reserved, latitude and longtitude are not set there
	 * and keep whatever the caller left in them.
	 */
	class ET_GPS_INFO_STRUCT {
		ET_GPS_LOC_STRUCT latitude_value;
		ET_GPS_LOC_STRUCT longtitude_value;
		ET_GPS_TIME_STRUCT utc_time;
		ET_GPS_DATA_STRUCT utc_data;
		char status;//"A:可用 B:不可用"
		char reserved;
		float height;//<0在水平面之下
		float speed;
		float azimuth;
		int used_satel;//已连接卫星数目
		int total_satel;//卫星总数
		ET_GPS_SATEL_STRUCT satel[];// 检索接收到的卫星及卫星接收的信号强度，最多支持20颗卫星
		char latitude;
		char longtitude;
	}

	class ET_GPS_TIME_STRUCT {
		int hour;
		int minute;
		int seconds;
	}

	class ET_GPS_DATA_STRUCT {
		int year;//Date.getYear()的值，即年份减1900
		int month;
		int data;
	}

	class ET_GPS_LOC_STRUCT {
		float seconds;
		int degree;
		int minute;
	}

	class ET_GPS_SATEL_STRUCT {
		float SNR;
		int number;
	}
}
