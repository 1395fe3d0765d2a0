/*
 * Static helpers that turn "yyyy-MM-dd HH:mm:ss" strings or millisecond spans into short Chinese
 * display text: a clock time or a date, an elapsed or remaining duration, or a rough "time ago"
 * label. Each method builds its own SimpleDateFormat and Calendar, so calls share no state and
 * need no order. When parsing fails, the stack trace is printed and a fallback is returned: null
 * from getTime and getDate, the input string from getNYearAgo, 0 from getMonthCount and "" from
 * getHourAndMin.
 */
package com.mivono.parking.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {


    /**
     * String转Date并获取Date的年月日时分秒
     * @param dateStr string格式的日期
     * @return 当天返回时:分，否则返回年/月/日
     */
    @SuppressLint("SimpleDateFormat")
	public static String getTime(String dateStr){
    	String t = null;
		try {
			Calendar now = Calendar.getInstance();
			int nowyear = now.get(Calendar.YEAR);
			int nowmonth = now.get(Calendar.MONTH);
			int nowday = now.get(Calendar.DAY_OF_MONTH);
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr));
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int second = c.get(Calendar.SECOND);
			// Only the year, month and day are compared with the current moment, in the default
			// time zone. Today's value shows as hour:minute with the minute padded and the hour
			// left unpadded, so 9:05 gives "9:05".
			if(nowyear==year&&nowmonth==month&&nowday==day){
				if(minute<10){
					String minuteOk = "0"+minute;
					t = hour+":"+minuteOk;
					return t;
				}
				t = hour+":"+minute;
			}else{
				// Calendar months are zero-based, so one is added to print the real month number.
				t = year+"/"+(month+1)+"/"+day;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return t;
    }
    
    /**
	 * 计算时间差
	 */
    @SuppressLint("SimpleDateFormat")
	public static String time(long start_plan, long end_plan) {
		// The span is split into whole hours, then the remaining minutes, then the remaining
		// seconds. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, which prints as "1小时2分5秒".
		// Zero units are left out, so a span under one second or a negative span returns "".
		Long diff = end_plan - start_plan;// 这样得到的差值是毫秒级别
		Integer mSec = 1000;
		Integer mMinute = 60 * mSec;
		Integer mHour = 60 * mMinute;
		Long hours = diff / mHour;
		Long minutes = (diff - hours * mHour) / (mMinute);
		Long second = (diff - hours * mHour - minutes * mMinute) / (mSec);
		StringBuffer buffer = new StringBuffer();
		if (hours > 0) {
			buffer.append(hours + "小时");
		}
		if (minutes > 0) {
			buffer.append(minutes + "分");
		}
		if(second > 0){
		buffer.append(second + "秒");
		}
		return buffer.toString();
	}
    /**
     * str 时间转换成 几年前，几天前
     * 时间格式 yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
	public static String getNYearAgo(String strTime){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mTime = sdf.parse(strTime);
			// Months are counted as 30 days and years as 360 days. Only the largest non-zero unit
			// is returned, so a 40-day gap gives "1月前".
			Long diff = System.currentTimeMillis() - mTime.getTime();
			Long mSec = (long) 1000;
			Long mMinute = mSec * 60;
			Long mHour = mMinute * 60;
			Long mDay = mHour * 24;
			Long mMonth = mDay * 30;
			Long mYear = mMonth * 12;
			Long nYear = diff / mYear;
			Long nMonth = (diff - nYear * mYear)/(mMonth);
			Long nDay = (diff - nYear * mYear - nMonth * mMonth)/(mDay);
			Long nHour = (diff - nYear * mYear - nMonth * mMonth - nDay * mDay)/(mHour);
			Long nMinute = (diff - nYear * mYear - nMonth * mMonth - nDay * mDay- nHour * mHour)/(mMinute);
			Long nSecond = (diff - nYear * mYear - nMonth * mMonth - nDay * mDay- nHour * mHour - nMinute * mMinute)/(mSec);
			
			if(nYear > 0){
				return nYear+"年前";
			}
			if(nMonth > 0){
				return nMonth+"月前";
			}
			if(nDay > 0){
				return nDay+"天前";
			}
			if(nHour > 0){
				return nHour+"小时前";
			}
			if(nMinute > 0){

				return nMinute+"分钟前";
			}
			// A gap under one minute returns "刚刚". A gap under one second, or a time in the
			// future, falls through and returns the input string unchanged.
			if(nSecond > 0){
				
				return "刚刚";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strTime;
	}
    @SuppressLint("SimpleDateFormat")
	public static String getDate(String dateStr){
    	String t = null;
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr));
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// The month is shifted from Calendar's zero-based value.
			t = year+"年"+(month+1)+"月"+day+"日";
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return t;
    }
  @SuppressLint("SimpleDateFormat")
  public static int getMonthCount(String dateStr){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			Date countDate=df.parse(dateStr);
			long currDate=System.currentTimeMillis();
			// Only future dates count. The 1000L makes the product a long. The result is whole
			// 30-day periods, truncated, so 45 days ahead gives 1. Past dates and the current
			// moment give 0.
			if(countDate.getTime()>currDate){
				return (int) ((countDate.getTime()-currDate)/(1000L*60*60*24*30));
			}else {
				return 0;
			}
		}catch (ParseException e){
			e.printStackTrace();
		}
		return 0;
	}

public static String getHourAndMin(String startDate,String endDate){
	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	try {
		long longStart= df.parse(startDate).getTime();
		long between=(df.parse(endDate).getTime()-longStart);
		// Minutes are the remainder after whole hours. For example, 90 minutes gives "1小时30分钟",
		// while 45 minutes omits the hour part.
		long hour=between/(60*60*1000);
		long min=((between-hour*60*60*1000)/(60*1000));
		if(hour>0){
			return hour+"小时"+min+"分钟";
		}else {
			return min+"分钟";
		}
	} catch (ParseException e) {
		e.printStackTrace();
	}
	return "";
}

}
