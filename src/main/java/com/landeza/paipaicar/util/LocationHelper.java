/*
 * Keeps the latest AMapLocation and turns a location result into a multi-line Chinese text report
 * with formatted times. All three methods synchronize on the LocationHelper class, so the one
 * shared SimpleDateFormat, which is not thread-safe, is only used by one thread at a time.
 * formatTime creates that formatter lazily on its first call and changes its pattern on later
 * calls.
 */
package com.landeza.paipaicar.util;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LocationHelper {

	/**
	 * 时间格式化
	 */
	private static SimpleDateFormat formatter = null;

	/**
	 * 最近一次定位结果
	 */
	private static AMapLocation location = null;

	public synchronized static void setLocation(AMapLocation amapLocation) {
		location = amapLocation;
	}

	/**
	 * 将定位信息封装到字符串中
	 */
	public synchronized static String describeLocation(AMapLocation amapLocation) {
		// A null result gives null rather than a report.
		if (null == amapLocation) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		// 错误码0，代表定位成功
		if (amapLocation.getErrorCode() == 0) {
			sb.append("定位成功" + "\n");
			sb.append("定位类型: " + amapLocation.getLocationType() + "\n");
			sb.append("经    度    : " + amapLocation.getLongitude() + "\n");
			sb.append("纬    度    : " + amapLocation.getLatitude() + "\n");
			sb.append("精    度    : " + amapLocation.getAccuracy() + "米" + "\n");
			sb.append("提供者    : " + amapLocation.getProvider() + "\n");

			sb.append("速    度    : " + amapLocation.getSpeed() + "米/秒" + "\n");
			sb.append("角    度    : " + amapLocation.getBearing() + "\n");
			// 获取当前提供定位服务的卫星个数
			sb.append("星    数    : " + amapLocation.getSatellites() + "\n");
			sb.append("国    家    : " + amapLocation.getCountry() + "\n");
			sb.append("省            : " + amapLocation.getProvince() + "\n");
			sb.append("市            : " + amapLocation.getCity() + "\n");
			sb.append("城市编码 : " + amapLocation.getCityCode() + "\n");
			sb.append("区            : " + amapLocation.getDistrict() + "\n");
			sb.append("区域 码   : " + amapLocation.getAdCode() + "\n");
			sb.append("地    址    : " + amapLocation.getAddress() + "\n");
			sb.append("兴趣点    : " + amapLocation.getPoiName() + "\n");
			// 定位完成的时间
			sb.append("定位时间: "
					+ formatTime(amapLocation.getTime(),
					yyyyMMddHHmmssSpace) + "\n");
		} else {
			// 定位失败
			sb.append("定位失败" + "\n");
			// The failure branch reports the code, info and detail instead of coordinates.
			sb.append("错误码:" + amapLocation.getErrorCode() + "\n");
			sb.append("错误信息:" + amapLocation.getErrorInfo() + "\n");
			sb.append("错误描述:" + amapLocation.getLocationDetail() + "\n");
		}
		// The callback time is the current clock, separate from the fix time taken from getTime
		// above.
		sb.append("回调时间: " + formatTime(System.currentTimeMillis(), yyyyMMddHHmmssSpace) + "\n");

		return sb.toString();
	}



	/**
	 * 时间格式"yyyy-MM-dd HH:mm:ss"
	 */
	public final static String yyyyMMddHHmmssSpace = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 时间戳格式化
	 */
	public synchronized static String formatTime(long milliseconds, String format) {

		// A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
		if (TextUtils.isEmpty(format)) {
			format = yyyyMMddHHmmssSpace;
		}

		// The first call builds the formatter with Locale.CHINA, and later calls re-apply the
		// pattern. For example, formatTime(0, null) yields "1970-01-01 08:00:00" under a UTC+8
		// default time zone.
		if (formatter == null) {
			// If construction throws, formatter stays null, this call returns "NULL", and the next
			// call tries to construct it again.
			try {
				formatter = new SimpleDateFormat(format, Locale.CHINA);
			} catch (Throwable e) {
			}
		} else {
			formatter.applyPattern(format);
		}
		String strTime = "NULL";
		if (formatter != null) {
			// The long is boxed to a Long, which DateFormat.format reads as epoch milliseconds.
			strTime = formatter.format(milliseconds);
		}

		return strTime;
	}


}
