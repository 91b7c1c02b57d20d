/*
 * Formats dates with SimpleDateFormat, building a new formatter on each call; getDay gives today's
 * day of the month as two digits in the default time zone.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public final class DateUtil {

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTimeStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * yyyy年MM月dd日 HH时mm分ss秒
	 */
	public static String getDateTimeStrC(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(date);
	}

	/**
	 * 当天的日期，两位 dd
	 */
	public static String getDay() {
		return new SimpleDateFormat("dd").format(new Date());
	}
}
