/*
 * String and Date conversions for the app's "yyyy-MM-dd HH:mm:ss" timestamps: parsing,
 * reformatting into compact, dotted or Chinese month/day forms, second differences, same-day
 * checks and weekday labels for the coming week. Every method builds a new SimpleDateFormat on
 * each call and uses the default time zone and locale. Most string converters return "" on null
 * input and log a ParseException, returning "" as well; parseDate instead returns null on failure,
 * and isToday, parseDateTime and the last three converters build on it.
 */
package app.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 	时间工具类
 * 
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	
	/**
	 * 	计算两个时间之间的秒数
	 * 
	 * @param after
	 * @param before
	 * @return
	 */
	public static long secondsBetween(String after, String before) {
		Date afterDate = null;
		Date beforeDate = null;
		long sec = 0;

		// Null input or a parse failure leaves sec at 0, which callers cannot tell apart from two
		// equal times.
		if (after != null && before != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				afterDate = sdf.parse(after);
				// Integer division truncates toward zero: after one minute and 1.5 seconds later
				// than before gives 61, and reversed arguments give a negative count.
				beforeDate = sdf.parse(before);
				// 毫秒ms
				sec = (afterDate.getTime() - beforeDate.getTime()) / 1000;
			} catch (ParseException e) {
			}
		}

		return sec;
	}

	/**
	 * 	指定时间是否为当天
	 * 
	 * @param dateTime
	 * @return
	 */
	public static boolean isToday(String dateTime) {
		// The pattern contains "HH", so parseDate returns null instead of throwing on bad input,
		// and that null yields false.
		return dateTime == null ? false : isSameDayAsToday(DateUtils.parseDate(dateTime, "yyyy-MM-dd HH:mm:ss")); 
	}
	
	public static boolean isSameDayAsToday(Date dateTime){
		// Both sides are reduced to eight-digit yyyyMMdd strings, so only the calendar day in the
		// default time zone matters, not the time of day.
		return dateTime == null ? false : DateUtils.formatCompactDate(dateTime).equals(DateUtils.formatCompactDate(new Date()));
	}
	
	/**
	 * 	获取一周的星期标签
	 * 
	 * @return
	 */
	public static String[] getWeekDayLabels() {
		// Slot 0 keeps the fixed label "今天"; slots 1 to 6 are replaced below with the weekday
		// names of the next six days.
		String[] ws = "今天;周一;周二;周三;周四;周五;周六".split(";");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		for (int i = 1; i < 7; i++) {
			// i * 24 * 60 * 60 * 1000 is int arithmetic; the largest value, for i = 6, is
			// 518,400,000 and fits in an int.
			Date day = new Date(now.getTime() + i * 24 * 60 * 60 * 1000);
			ws[i] = getWeekdayName(format.format(day));
		}
			
		
		return ws;
	}
	
	/**
	 * 	转换为yyyy-MM-dd
	 * 
	 * @param src
	 * @return
	 */
	public static String toDateString(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				// Only the leading date and time are read; the time is then dropped by the output
				// pattern.
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				r = new SimpleDateFormat("yyyy-MM-dd").format(d); 
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	public static String formatCompactDate(Date date){
		// Shared by isSameDayAsToday for its string comparison of days.
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}
	
	/**
	 * 	判断before的日期是否不早于after的日期
	 * 
	 * @param after
	 * @param before
	 * @return
	 */
	public static boolean isNotBefore(String after, String before) {
		Date afterDate = null;
		Date beforeDate = null;

		if (after != null && before != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing with "yyyy-MM-dd" drops any time part, so two timestamps on the same day
				// compare as equal and give true.
				afterDate = sdf.parse(after);
				beforeDate = sdf.parse(before);
				// 毫秒ms
				return (beforeDate.getTime() - afterDate.getTime()) >= 0;
			} catch (ParseException e) {
			}
		}

		return false;
	}
	
	/**
	 * 	获取未来7天的日期
	 * 
	 * @return
	 */
	public static String[] getNext7DaysMonthDay() {
		String[] ws = new String[7];
		SimpleDateFormat format = new SimpleDateFormat("MM.dd");
		Date now = new Date();
		// Index 0 is today, followed by six consecutive days, each as zero-padded "MM.dd".
		ws[0] = format.format(now);
		for (int i = 1; i < 7; i++) {
			Date day = new Date(now.getTime() + i * 24 * 60 * 60 * 1000);
			ws[i] = format.format(day);
		}

		return ws;
	}
	
	/**
	 * 	转换为yyyy-MM-dd，源格式为，yyyy-M-d
	 * 
	 * @param src yyyy-M-d
	 * @return yyyy-MM-dd
	 */
	public static String normalizeDate(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				// "M" and "d" accept one or two digits, so month 3 and day 5 come back padded as
				// "03" and "05".
				Date d = new SimpleDateFormat("yyyy-M-d").parse(src);
				r = new SimpleDateFormat("yyyy-MM-dd").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	格式化更新时间
	 * 
	 * @param dt
	 * @return
	 */
	public static String formatUpdateTime(Date dt) {
		String msg = "";

		if (dt == null) {
			return "";
		}

		Calendar c = Calendar.getInstance();

		c.setTime(dt);
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);

		// Hour and minute are padded by hand while month and day are not: the ninth hour and fifth
		// minute print as "09:05".
		msg = "更新时间: " + mm + "月" + dd + "日 " + (hh < 10 ? "0" : "") + hh + ":" + (mi < 10 ? "0" : "") + mi;

		return msg;
	}
	
	/***
	 * 根据给定字符串解析成时间
	 * 
	 * @param str
	 * @return Date
	 */
	static public Date parseDate(final String str, final String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dt = null;
		
		/*
		 * 	pattern包含HH时用parse(String, ParsePosition)，不抛出异常，失败返回null
		 */
		if (format.contains("HH")) {
			// parse with a ParsePosition returns null on failure instead of throwing, so this path
			// neither logs nor throws.
			return sdf.parse(str, new ParsePosition(0));
		}
		
		try {
			// Patterns without "HH" use the throwing parse; a failure is logged and dt stays null.
			dt = sdf.parse(str);
			
		} catch (ParseException e) {
			Logger.error("时间解析错误", e.toString());
		}
		return dt;
	}
	
	/**
	 * 	yyyy-MM-dd HH:mm:ss => M月d日
	 * 
	 * @param src
	 * @return
	 */
	public static String toChineseMonthDay(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				// Only month and day are kept, unpadded, with Chinese unit characters.
				r = new SimpleDateFormat("M月d日").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	yyyy-MM-dd HH:mm:ss => M月d日 HH:mm
	 * 
	 * @param src
	 * @return
	 */
	public static String toChineseMonthDayTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				r = new SimpleDateFormat("M月d日 HH:mm").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	转换为指定格式：yyyy.MM.dd，源格式为：yyyy-MM-dd
	 * 
	 * @param src
	 * @return
	 */
	public static String toDotDate(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				// Expects a date-only source; a string with a time still parses, and the time is
				// ignored.
				Date d = new SimpleDateFormat("yyyy-MM-dd").parse(src);
				r = new SimpleDateFormat("yyyy.MM.dd").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**	
	 * 	转换为指定格式：yyyy.MM.dd HH:mm，源格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param src
	 * @return
	 */
	public static String toDotDateTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				r = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**	
	 * 	转换为指定格式：MM.dd HH:mm，源格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param src
	 * @return
	 */
	public static String toMonthDayTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				r = new SimpleDateFormat("MM.dd HH:mm").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	转换为日期时间，当年省略年份，源格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param src
	 * @return
	 */
	public static String toSmartDateTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
				// The year is omitted when the timestamp falls in the current year by the device
				// clock, and shown otherwise.
				r = yearFormat.format(new Date()).equalsIgnoreCase(yearFormat.format(d)) ? new SimpleDateFormat("M月d日 HH:mm").format(d) : new SimpleDateFormat("yyyy年M月d日 HH:mm").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	转换为指定格式：yyyy-MM-dd HH:mm，源格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param src
	 * @return
	 */
	public static String toMinuteTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				r = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**	
	 * 	转换为指定格式：MM.dd HH:mm，源格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param src
	 * @return
	 */
	public static String toShortMonthDayTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				// Builds the same "MM.dd HH:mm" output as toMonthDayTime.
				r = new SimpleDateFormat("MM.dd HH:mm").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	转换为指定格式：yyyy.MM.dd，源格式为：yyyy-MM-dd HH:mm:ss
	 * 
	 * @param src
	 * @return
	 */
	public static String toDotDateFromDateTime(String src) {
		String r = "";

		if (src != null) {
			try {
				r = "";
				Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(src);
				r = new SimpleDateFormat("yyyy.MM.dd").format(d);
			} catch (ParseException e) {
				Logger.error("时间解析错误", e.toString());
			}
		}
		
		return r;
	}
	
	/**
	 * 	将时间字符串转成时间日期
	 * 
	 * @param str
	 * @return
	 */
	public static Date parseDateTime(final String str) {
		// Because the pattern contains "HH", bad input returns null rather than throwing.
		return DateUtils.parseDate(str, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 	获取指定日期的周标签
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String getWeekdayName(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = format.parse(dateTime);
		} catch (ParseException e) {
			date = null;
		}
		// Ordered to match Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
		String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Subtracting one turns the 1-based field into an array index: Sunday gives 0 and "周日",
		// Saturday gives 6 and "周六".
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayIndex < 0) {
			dayIndex = 0;
		}

		return weekdays[dayIndex];
	}
	
	/**
	 * 	yyyy-MM-dd HH:mm:ss => M月d日 （末尾带空格）
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String toChineseMonthDaySpaced(String dateTime) {
		String msg = "";

		if (dateTime == null) {
			return "";
		}

		Date dt = DateUtils.parseDateTime(dateTime);
		if (dt == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();

		c.setTime(dt);
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);

		// Only month and day are used, with a trailing space after "日".
		msg = mm + "月" + dd + "日 ";

		return msg;
	}
	
	/**
	 * 	yyyy-MM-dd HH:mm:ss => M月d日 HH:mm
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String toChineseMonthDayTimeFull(String dateTime) {
		String msg = "";

		if (dateTime == null) {
			return "";
		}

		// A null from parseDateTime means the input did not match, and it is turned into "".
		Date dt = DateUtils.parseDateTime(dateTime);
		if (dt == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();

		c.setTime(dt);
		int mm = c.get(Calendar.MONTH) + 1;
		int dd = c.get(Calendar.DAY_OF_MONTH);
		int hh = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);

		msg = mm + "月" + dd + "日 " + (hh < 10 ? "0" : "") + hh + ":" + (mi < 10 ? "0" : "") + mi;

		return msg;
	}
	
	/**
	 * 	转换为完整的中文日期
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String toChineseFullDate(String dateTime) {
		String msg = "";
		
		if (dateTime == null) {
			return "";
		}

		Date dt = DateUtils.parseDateTime(dateTime);
		if (dt == null) {
			return "";
		}
		// Year, month and day are kept, with month and day unpadded.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		
		msg = sdf.format(dt);
		
		return msg;
	}
}
