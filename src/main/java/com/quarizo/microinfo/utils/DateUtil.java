/*
 * Provides static date, time and number helpers. It parses strings into Timestamp or
 * java.sql.Date, choosing a format from the string's length and whether it contains a '-'. It
 * formats dates and numbers with SimpleDateFormat and DecimalFormat, and gives current-time values
 * shifted by SERVER_TIME_OFFSET. It also builds relative Chinese time labels in showFriendTime.
 * The DateFormat instances stored in static fields are shared, and every method that uses one is
 * synchronized on the class; methods that build their own formatter per call are not synchronized.
 */
package com.quarizo.microinfo.utils;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateUtil {

    /**
     * All time units are in milliseconds: DAY is 86,400,000 and WEEK is 604,800,000, both within
     * int range.
     */
    public static final int SECOND = 1000;

    public static final int MINUTE = 60 * SECOND;

    public static final int HOUR = 60 * MINUTE;

    public static final int DAY = 24 * HOUR;

    public static final int WEEK = 7 * DAY;
    
    /**
     * 365 * 86,400,000 = 31,536,000,000 exceeds the int range, which is why this is computed as a
     * long with 365L.
     */
    public static final long YEAR = 365L * DAY;
    
	/**
     * GMT+7 timezone offset for Vietnam region
     */
    public final static long GMT_VIETNAM_TIME_OFFSET = 7 * HOUR;
    
    /**
     * timestamp offset for client and server.
     */
    private static long SERVER_TIME_OFFSET = 0 * HOUR;

    /** DATE_FORMAT */
    private static DateFormat MMddyyyyFormat = new SimpleDateFormat("MM/dd/yyyy"); 

    /**
     * SimpleDateFormat is not thread-safe, so every method using this shared instance or its
     * siblings is synchronized.
     */
    private static DateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Produces eight digits with no separators, as in the 20080905 example on
     * getDateYYYYMMDDNoLine.
     */
    private static DateFormat yyyyMMddFormatNOLine = new SimpleDateFormat("yyyyMMdd");
    /** here, i don't use default format pattern */
    private static DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);

    /** here, i don't use default format pattern */
    private static DateFormat datetimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
            SimpleDateFormat.MEDIUM);

    /**
     * Default pattern used by dateToString(Date) and dateToString(long).
     */
    private static String datePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * With a trailing %, DecimalFormat multiplies by 100: 0.1234 formats as "12.34%".
     */
    private static String percentPattern = "###.##%";

    /**
     * At most two decimals: 3.14159 formats as "3.14", and 2.0 as "2".
     */
    private static String fractionPattern = "###.##";

    /**
     * The private constructor blocks instantiation; all members are static.
     */
    private DateUtil() {
    }

    /**
     * convert string to date
     * 
     * @param sDate
     * @return
     */
    public static Date StringtoSqlDate(String sDate) {
        // Delegates to the length-based parser; any string that parser rejects yields null here as
        // well.
        Timestamp timestamp = StringtoDate(sDate);
        if (timestamp != null) {
            return new Date(timestamp.getTime());
        } else {
            return null;
        }
    }

    /**
     * Returns null for null or empty input; catching Exception also turns a bad pattern
     * (IllegalArgumentException) or an unparsable string into null.
     */
    public static Timestamp StringtoDate(String sDate, String pattern) {
        Timestamp timestamp = null;
        try {
            if (sDate == null || sDate.length() == 0) {
                timestamp = null;
            } else {
                SimpleDateFormat sd = new SimpleDateFormat(pattern);
                java.util.Date mydate = sd.parse(sDate);
                timestamp = new Timestamp(mydate.getTime());
            }
        } catch (Exception e) {
            timestamp = null;
        }
        return timestamp;
    }

    /**
     * convert string to a timestamp using SimpleDateFormat, return value don't
     * scale the millisecond;
     * 
     * @param sDate
     * @return
     */
    public synchronized static Timestamp StringtoDate(String sDate) {
        Timestamp timestamp = null;
        if (sDate == null) {
            timestamp = null;
        } else {
            try {
                // Strings shorter than 8 characters are rejected outright.
                if (sDate.length() < 8)
                {
                    timestamp = null;
                }
                else
                {
                    // Strings over 12 characters that contain a '-' after the first position are
                    // read as full date-time; a 23-character value with milliseconds is cut to its
                    // first 19 characters before parsing.
                    if (sDate.length() > 12) {
                        if (sDate.indexOf("-") > 0) {
                            // 如果 时间的millisecond的个数大于3，则将后面的多余的去掉
                            String scanDate = (sDate.length() > 19) ? sDate.substring(0, 19) : sDate;
                            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date mydate = sd.parse(scanDate);
                            timestamp = new Timestamp(mydate.getTime());
                        } else {
                            // Over 12 characters with no '-' is read as MM/dd/yyyy;
                            // DateFormat.parse can stop before the end of the text, so trailing
                            // characters may be ignored.
                            java.util.Date mydate = MMddyyyyFormat.parse(sDate);
                            timestamp = new Timestamp(mydate.getTime());
                        }

                    } else {
                        // Strings of 8 to 12 characters use yyyy-MM-dd when a '-' appears after
                        // index 0, otherwise MM/dd/yyyy; an all-digit yyyyMMdd string fails the
                        // latter and returns null.
                        java.util.Date mydate = (sDate.indexOf("-") > 0) ? yyyyMMddFormat.parse(sDate) : MMddyyyyFormat
                                .parse(sDate);
                        timestamp = new Timestamp(mydate.getTime());
                    }
                }
            } catch (Exception e) {
                // Any parse failure yields null rather than an exception.
                timestamp = null;
            }
        }

        return timestamp;
    }

    /**
     * format date to MM/dd/yyyy
     * 
     * @param date
     * @return
     */
    public synchronized static String getDateMMDDYYYY(java.util.Date date) {
        // No null check here, unlike the YYYYMMDD variants, so the date must not be null.
        return MMddyyyyFormat.format(date);
    }

    public synchronized static String getDateYYYYMMDD(java.util.Date date) {
        // null maps to an empty string.
        return (date == null) ? "" : yyyyMMddFormat.format(date);
    }

    /**
     * format date to 20080905
     * 
     * @param date
     * @return
     */
    public synchronized static String getDateYYYYMMDDNoLine(java.util.Date date) {
        return (date == null) ? "" : yyyyMMddFormatNOLine.format(date);
    }

    /**
     * Chosen at compile time for Timestamp arguments; the output format is the same yyyy-MM-dd.
     */
    public synchronized static String getDateYYYYMMDD(Timestamp date) {
        return (date == null) ? "" : yyyyMMddFormat.format(date);
    }

    /**
     * here, i don't use default format pattern
     * 
     * @param date
     * @return
     */
    public synchronized static String formatDate(java.util.Date date) {
        // The MEDIUM style follows the default locale, so the output text varies by device; null
        // must not be passed.
        return dateFormat.format(date);
    }

    public synchronized static String formatDateTime(java.util.Date date) {
        return datetimeFormat.format(date);
    }

    /**
     * Get current Time stamp in GMT timezone.
     * 
     * @return
     */
    public static Timestamp getCurrentGMTTimestamp() {
        // SERVER_TIME_OFFSET is 0, so this currently equals the local current time.
        return new Timestamp(System.currentTimeMillis() - SERVER_TIME_OFFSET);
    }

    /**
     * Updates the given Timestamp in place instead of allocating a new one; the argument must not
     * be null.
     */
    public static void updateCurrentGMTTimestamp(Timestamp timeToUpdate) {
    	timeToUpdate.setTime(System.currentTimeMillis() - SERVER_TIME_OFFSET);
    }

    /**
     * Get current Time stamp in local timezone.
     * 
     * @return
     */
    public static Timestamp getCurrentTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Get current Time stamp's value in integer.
     * 
     * @return
     */
    public static int getCurrentTimestampAsInt() {
        // Whole seconds since the epoch, truncated and cast to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String dateToString(Timestamp date, String pattern) {
        // null returns ""; a new formatter per call avoids the need for synchronization.
        if (date == null)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String dateToString(java.util.Date date, String pattern) {
        if (date == null)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String dateToString(java.util.Date date) {
        return dateToString(date, datePattern);
    }

    /**
     * ms is milliseconds since the epoch.
     */
    public static String dateToString(long ms, String pattern) {
        return dateToString(new java.util.Date(ms), pattern);
    }

    public static String dateToString(long ms) {
        return dateToString(new java.util.Date(ms));
    }

    public static String percentFormat(double percent, String pattern) {
        // Appends % when missing so DecimalFormat scales by 100: the pattern "0.0" becomes "0.0%",
        // and 0.256 formats as "25.6%".
        if (!pattern.endsWith("%")) {
            pattern = pattern + "%";
        }
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(percent);
    }

    public static String percentFormat(double percent) {
        return percentFormat(percent, percentPattern);
    }

    public static String fractionFormat(double num, String pattern) {
        DecimalFormat df = new DecimalFormat(pattern);
        return df.format(num);
    }

    public static String fractionFormat(double num) {
        return fractionFormat(num, fractionPattern);
    }

    /**
     * Adds span to the year (a negative span goes back) and returns a java.sql.Date, since that is
     * the imported Date type.
     */
    public static java.util.Date getDateAfterYear(int span) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, (c.get(Calendar.YEAR) + span));
        return new Date(c.getTimeInMillis());
    }
    
    public static String getDateAfterDay(int span) {
    	Calendar c = Calendar.getInstance();
		// Calendar is lenient by default, so an overflowing day rolls forward: setting the day to
		// 35 in a 31-day month gives the 4th of the next month.
		c.set(Calendar.DAY_OF_MONTH , c.get(Calendar.DAY_OF_MONTH) + span);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(c.getTime());
	}

	public static String getDate(String timeType) {
		  String strTime = null;
		  try {
		   // An invalid pattern is caught and null is returned.
		   SimpleDateFormat simpledateformat = new SimpleDateFormat(timeType);
		   strTime = simpledateformat.format(new java.util.Date());
		  } catch (Exception ex) {
		   ex.printStackTrace();
		  }
		  return strTime;
		 }
    
    public static boolean isAfterToday(Timestamp date) {
    	Timestamp t = getCurrentTimestamp();
    	SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
    	boolean bl = false;
    	try {
    		java.util.Date mydate;
			// Timestamp.toString begins with yyyy-mm-dd, so parsing with "yyyy-MM-dd" yields
			// today's local midnight; the method is true for any instant strictly after it.
			mydate = sd.parse(t.toString());
			bl = date.after(mydate);
		} catch (ParseException e) {
			bl = false;
		}
		return bl;
	}
    public static boolean isAfterTodaytime(Timestamp date) {
    	Timestamp t = getCurrentTimestamp();
    	SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	boolean bl = false;
    	try {
    		java.util.Date mydate;
			// Parsing with whole seconds drops the fractional part, so the comparison is against
			// the start of the current second.
			mydate = sd.parse(t.toString());
			bl = date.after(mydate);
		} catch (ParseException e) {
			bl = false;
		}
		return bl;
	}
    
    /**
     * 把时间转换为友好的显示文字
     * @param date
     * @return
     */
    public static String showFriendTime(Timestamp date){
    	if(date == null){
    		// null shares the "一周前" label with an int value of 0.
    		return "一周前";
    	}else{
    		return showFriendTime((int)(date.getTime()/1000));
    	}
    }
    public static String showFriendTime(int date) {
    	if(date ==0){
    		return "一周前";
    	}
		// Difference in seconds between now and date; date is in seconds, so it is widened to long
		// before the *1000.
		long dif = (System.currentTimeMillis() - ((long)date)*1000)/1000;
		
		// Future times produce a duration with no "前" suffix: -90000 s gives day 1, hour 25%24=1,
		// and minutes omitted because day>0, i.e. "1天1小时"; -300 s gives "5分钟".
		if(dif < 0){
			dif *= -1;
			int day = (int)(dif/(24*3600));
			int hour = (int)(dif/3600)%24;
			int minute = (int)(dif)/60%60;
			StringBuffer sb = new StringBuffer();
			if(day > 0){
				sb.append(day).append("天");
			}
			if(hour > 0){
				sb.append(hour).append("小时");
			}
			if(day == 0){
				sb.append(minute).append("分钟");
			}
			return sb.toString();
		}
		
		// Anything up to 10 seconds old shows as "10秒前".
		if(dif <= 10){
			return "10秒前";
		}else if(dif < 60){
			// 11–59 s is rounded to the nearest 10: 34 gives round(3.4)*10=30, and 35 gives
			// round(3.5)*10=40.
			return  getTimeUnit(dif,10)+"秒前";
		}else if(dif < 60*60){
			// Integer minutes from 1 to 59; with unit 1, getTimeUnit returns the value unchanged
			// except that 1 stays 1.
			return  getTimeUnit(dif/60,1)+"分钟前";
		}else{
			Timestamp d = new Timestamp(((long)date)*1000- SERVER_TIME_OFFSET);
			// An hour or more old: if the time is not before today's midnight, show "今天" with
			// HH:mm, otherwise month, day and time.
			if(!isBeforeToday(d)){
				return "今天"+dateToString(((long)date)*1000, "HH:mm");
			}else{
				return dateToString(((long)date)*1000, "M月d日 HH:mm");
			}
		}
	}
    
    /**
     * Returns unit when time <= unit; otherwise rounds to the nearest multiple of unit, e.g.
     * (76,50) gives round(1.52)*50 = 100.
     */
    public static long getTimeUnit(long time,int unit){
    	long v = unit;
    	if(time > unit){
    		v = Math.round((1.0*time)/unit) * unit;
    	}
    	return v;
    }
    
    public static boolean isBeforeToday(Timestamp date) {
    	Timestamp t = getCurrentTimestamp();
    	SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
    	boolean bl = false;
    	try {
    		java.util.Date mydate;
			mydate = sd.parse(t.toString());
			// True only for instants before today's local midnight.
			bl = date.before(mydate);
		} catch (ParseException e) {
			bl = false;
		}
		return bl;
	}
    
    public static void main(String[] args) {
		// Prints 100, per the getTimeUnit example.
		System.out.println(getTimeUnit(76,50));
	}

}
