/*
 * Turns the current time or a millisecond timestamp into a 14-digit stamp, a minute-precision
 * stamp, an eight-digit integer date, Chinese-labelled date text and a Chinese weekday name. Every
 * method reads fields through Calendar.getInstance, so the default time zone applies.
 */
package com.solvano.hunter.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
	/**
	 * Produces 14 digits from year down to second, which sort in time order as plain strings.
	 */
	public static final DateFormat AGO_FULL_DATE_FORMATTER = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final DateFormat AGO_FULL_DATE_FORMATTER_EX = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static String getNowDate() {
		return AGO_FULL_DATE_FORMATTER.format(Calendar.getInstance().getTime());
	}
	public static String getNowDateEx() {
		return AGO_FULL_DATE_FORMATTER_EX.format(Calendar.getInstance().getTime());
	}
	public static long getNowTime() {
		return Calendar.getInstance().getTime().getTime();
	}
	/**
	 * 
	 * @param mm 毫秒
	 * @return 00000000 8位
	 */
	public static int getCalendarByInt(long mm){
		int time=0;
		// Zero or negative input yields 0 instead of a date.
		if(mm>0){
			Calendar calDate = Calendar.getInstance();
			calDate.setTimeInMillis(mm);
			int y = calDate.get(Calendar.YEAR);
			int m = calDate.get(Calendar.MONTH) + 1;
			int d = calDate.get(Calendar.DAY_OF_MONTH);
			String str = Integer.toString(y);
			// Padding month and day keeps the width fixed, so month 3 and day 7 append "03" and
			// "07", giving eight digits for a four-digit year.
			if (m < 10) {
				str = str + "0" + m;
			} else {
				str = str + m;
			}
			if (d < 10) {
				str = str + "0"+ d;
			} else {
				str = str + d;
			}
			time=Integer.parseInt(str);
		}
		return time;
	}
	/**
	 * 
	 * @param mmm 毫秒
	 * @return   yyyy年MM月dd日 hh:mm
	 */
	public static String getCalendarByStr(long mmm){
		String time="";
		// Non-positive input returns an empty string; hour and minute are appended unpadded, so
		// minute 5 prints as "5".
		if(mmm>0){
			Calendar calDate = Calendar.getInstance();
			calDate.setTimeInMillis(mmm);
			int y = calDate.get(Calendar.YEAR);
			int m = calDate.get(Calendar.MONTH) + 1;
			int d = calDate.get(Calendar.DAY_OF_MONTH);
			int h = calDate.get(Calendar.HOUR_OF_DAY);
			int mm = calDate.get(Calendar.MINUTE);
			time = y + "年" + m + "月" + d + "日"+"  "+h+":"+mm;
		}
		return time;
	}
	/**
	 * 
	 * @return 获取当前日期
	 */
	public static String getCalendar(){
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH)+1;
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		// Only the date is returned; hour and minute take no part in the result.
		String str=mYear+"年"+mMonth+"月"+mDay+"日";
		return str;
	}
	/**
	 * 获取当前星期
	 * @return
	 */
	public static String getWeek()
	{
		Calendar cal = Calendar.getInstance();
		int mWeek = cal.get(Calendar.DAY_OF_WEEK);//星期
		String week="";
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so case 1 is Sunday.
		switch(mWeek)
		{
			case 1:
				week="星期日";
				break;
			case 2:
				week="星期一";
				break;
			case 3:
				week="星期二";
				break;
			case 4:
				week="星期三";
				break;
			case 5:
				week="星期四";
				break;
			case 6:
				week="星期五";
				break;
			case 7:
				week="星期六";
				break;
		}
		return week;
	}
}
