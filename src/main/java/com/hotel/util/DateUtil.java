/*
 * Converts between millisecond times, date strings in yyyy-MM-dd and yyyy-MM-dd HH:mm:ss form, and
 * Calendars, and computes day offsets and differences. Every method shares the two static
 * SimpleDateFormat instances, which use the default time zone. When parsing fails, the stack trace
 * is printed and the method returns null, an empty string, zero or the input unchanged, depending
 * on the method.
 */
package com.hotel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); // 转换器

	public static SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 转换器

	/**
	 * 将long转成日期格式
	 * @param time
	 * @param type 0:yyyy-MM-dd,1:yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String longToString(long time,short type) {
		Date d = new Date(time);
		// Any type other than 0 selects the date-and-time format.
		return type==0?formatter.format(d):formatter1.format(d);
	}

	public static Calendar getTomorrow(String now) {
		Calendar c = null;
		try {
			Date adate = formatter.parse(now);
			// Adds exactly 86,400 seconds to the parsed local midnight, rather than one calendar
			// day.
			long myTime = (adate.getTime() / 1000) + 60 * 60 * 24;
			Date aa = new Date();
			aa.setTime(myTime * 1000);
			c = Calendar.getInstance();
			c.setTime(aa);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when now does not match yyyy-MM-dd.
		return c;
	}

	public static String getTomorrowReturnString(String now) {
		String dstr = null;
		try {
			Date adate = formatter.parse(now);
			long myTime = (adate.getTime() / 1000) + 60 * 60 * 24;
			Date aa = new Date();
			aa.setTime(myTime * 1000);
			dstr = formatter.format(aa);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when now does not match yyyy-MM-dd.
		return dstr;
	}

	public static Calendar getCalendar(String dstr) {
		Date date = null;
		try {
			date = formatter.parse(dstr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	@SuppressWarnings("unused")
	public static int distanceDays(String str1, String str2) {
		Date one;
		Date two;
		long days = 0;
		try {
			one = formatter.parse(str1);
			two = formatter.parse(str2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			long diff = time1 - time2;
			// The result is positive when str1 is later than str2, and integer division truncates
			// toward zero: 36 hours gives 1 and minus 36 hours gives -1. It is 0 if either string
			// fails to parse.
			days = diff / (1000 * 60 * 60 * 24);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) days;
	}
	
	@SuppressWarnings("unused")
	public static int distanceHours(String str1, String str2) {
		Date one;
		Date two;
		long hours = 0;
		try {
			one = formatter1.parse(str1);
			two = formatter1.parse(str2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			long diff = time1 - time2;
			// Same rule in whole hours: a difference of 90 minutes gives 1.
			hours = diff / (1000 * 60 * 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) hours;
	}
	
	@SuppressWarnings("unused")
	public static int distanceMinute(String str1, String str2) {
		Date one;
		Date two;
		long minutes = 0;
		try {
			one = formatter1.parse(str1);
			two = formatter1.parse(str2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			long diff = time1 - time2;
			// Same rule in whole minutes: a difference of 119 seconds gives 1.
			minutes = diff / (1000 * 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) minutes;
	}

	/**
	 * 获得当前时间yyyy-MM-dd
	 */
	public static String getCurrentTime() {
		Calendar cal = Calendar.getInstance();
		return formatter.format(cal.getTime());
	}
	
	/**
	 * 获得当前时间yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime1() {
		Calendar cal = Calendar.getInstance();
		return formatter1.format(cal.getTime());
	}

	public static String getDay(String date_str, int bef) {
		String date_string = "";
		try {
			Date date = formatter.parse(date_str);
			// bef may be negative to step back, so bef = -1 gives the previous day; an unparseable
			// date_str gives "".
			long myTime = (date.getTime() / 1000) + 60 * 60 * 24 * bef;
			Date newdate = new Date();
			newdate.setTime(myTime * 1000);
			date_string = formatter.format(newdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date_string;
	}

	public static String getAfterMonth(String day, int len) {
		Calendar calendar = Calendar.getInstance();
		String returnDay = day;
		try {
			Date date = formatter.parse(day);
			calendar.setTime(date);
			// Calendar.add keeps the day of month unless the target month is shorter, in which
			// case it uses that month's last day.
			calendar.add(Calendar.MONTH, len);
			returnDay = formatter.format(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An unparseable day is returned unchanged.
		return returnDay;
	}
}
