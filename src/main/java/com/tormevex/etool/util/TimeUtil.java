/*
 * Date helpers: formats a millisecond time as a day, tests whether two times fall on the same
 * calendar day in the default time zone, and turns a colon-separated clock string into seconds.
 */
package com.tormevex.etool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String getDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static boolean isTheDay(Date date, Date day) {
		Calendar a = Calendar.getInstance();
		a.setTime(date);
		Calendar b = Calendar.getInstance();
		b.setTime(day);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isTheDay(long time, Date day) {
		return isTheDay(new Date(time), day);
	}

	/**
	 * "hh:mm:ss", "mm:ss" or "ss" to seconds.
	 */
	public static int getHourSeconds(String time) {
		int seconds = 0;
		for (String part : time.trim().split(":")) {
			// Each part shifts the total up one base-60 place: "1:02:03" gives (1*60+2)*60+3 =
			// 3723.
			seconds = seconds * 60 + Integer.parseInt(part.trim());
		}
		return seconds;
	}
}
