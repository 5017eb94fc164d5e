/*
 * Converts between Date, Calendar and text with SimpleDateFormat patterns, and turns dates into
 * whole-day numbers and hexadecimal second counts. Parsing goes through str2Date and formatting
 * through getDateString.
 */
package com.dalrilor.bibinotes.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 常用的日期类
 *
 */
public class DateUtil {

  /**
   * 把Date转化为Calendar
   */

  public static Calendar DateToCalendar(Date date, String format) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calendar;
  }

  /**
   * The pattern writes 08:00:00 as literal text, the result is reparsed in the default time zone,
   * and the epoch milliseconds are divided by 86,400,000. In a UTC+8 zone, 08:00 local is 00:00
   * UTC, so 2020-01-02 gives 18263.
   */
  public static int getDateStampBydate(Date date) {
    String dateString = getDateString(date, "yyyy-MM-dd 08:00:00");
    Date date1 = str2Date(dateString, "yyyy-MM-dd HH:mm:ss");
    return (int) (date1.getTime() / (60 * 60 * 24 * 1000));
  }

  /**
   * The second argument is the pattern that parses date, not an output format.
   */
  public static int getDateStampBystr(String date, String schme) {
    String dateString = getDateStringBystr(date, schme, "yyyy-MM-dd 08:00:00");
    Date date1 = str2Date(dateString, "yyyy-MM-dd HH:mm:ss");
    return (int) (date1.getTime() / (60 * 60 * 24 * 1000));
  }

  public static Date str2Date(String dateStr) {
    return str2Date(dateStr, "yyyy-MM-dd HH:mm:ss");
  }

  /**
   * A negative m moves back. Calendar clamps the day, so January 31 plus one month gives the last
   * day of February.
   */
  public static Date getLastDate(Date date, int m) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    cal.add(Calendar.MONTH,m);
    Date date1 = cal.getTime();
    return date1;
  }

  /**
   * A parse failure prints the stack trace and returns null. Parsing uses Locale.CHINA, while
   * getDateString formats in the default locale.
   */
  public static Date str2Date(String dateStr, String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
    Date date = null;
    try {
      date = sdf.parse(dateStr);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  public static String getDateStringBystr(String date, String pattern, String schme) {
    return getDateString(str2Date(date, pattern), schme);
  }

  public static String getDateStringBystr(String date, String pattern) {
    return getDateString(str2Date(date, pattern), "yyyy-MM-dd");
  }

  public static String getDateStringBystr(String date) {
    return getDateString(str2Date(date), "yyyy-MM-dd");
  }

  public static String getDateString(Date date) {
    return getDateString(date, "yyyy-MM-dd");
  }

  public static String getDateString(Date date, String pattern) {
    SimpleDateFormat sf = new SimpleDateFormat(pattern);
    return sf.format(date);
  }

  /**
   * 获取时间的年值
   */
  public static int getYear(Calendar calendar) {
    return calendar.get(Calendar.YEAR);
  }

  /**
   * 获取时间的月值
   * 注意：Calendar月份是从0开始
   */
  public static int getMonth(Calendar calendar) {
    return calendar.get(Calendar.MONTH) + 1;
  }

  /**
   * 获取时间的日值
   */
  public static int getDate(Calendar calendar) {
    return calendar.get(Calendar.DATE);
  }

  /**
   * 获得时间的星期值
   */
  public static int getDay(Calendar calendar) {
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Gives whole seconds since the epoch in lowercase hex without padding: 1,000,000 ms becomes
   * 1000 s, written 3e8.
   */
  public static String getDateto16Hex(Date date) {
    return Long.toHexString(Long.valueOf((date.getTime() / 1000)));
  }
}
