/*
 * Static helpers that turn millisecond timestamps and durations in seconds into display strings,
 * using the default calendar and time zone. Some pick app string resources through a Context;
 * others build text inline.
 */
package com.meizu.router.lib.net;

import android.content.Context;
import android.text.format.DateFormat;

import com.meizu.router.lib.AppResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static CharSequence formatTime(long datetime) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(datetime);

		// The pattern is fixed at 24-hour time whatever the system setting.
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", c);
	}

	public static CharSequence formatDateTime(Context context, long datetime) {

		Calendar c = Calendar.getInstance();
		// The resource is chosen by the device's 24-hour setting.
		int format = DateFormat.is24HourFormat(context) ? AppResources.string.util_time_format_24
				: AppResources.string.util_time_format_12;

		c.setTimeInMillis(datetime);

		return DateFormat.format(context.getString(format), c);
	}

	private final static int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
	 * 获取定周的开始日期
	 * @param weeks 前几周
	 */
	public static String formatWeekStart(int weeks) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd");
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7 gives
		// Monday=1 through Sunday=7.
		int startWeek = c.get(Calendar.DAY_OF_WEEK);
		startWeek = startWeek - 1;
		if (startWeek == 0) {
			startWeek = 7;
		}
		// Example: on a Wednesday, startWeek is 3, and weeks=1 adds -3-7+1 = -9 days, which lands
		// on the previous week's Monday.
		c.add(Calendar.DAY_OF_MONTH, -startWeek - 7 * (weeks) + 1);
		return mDateFormat.format(c.getTime());

	}

	/**
	 * 个性化时间显示接口
	 * @return 设备年月日时间-1年前 1个月前 10天前 5个小时前 5分钟前
	 */
	public static String formatTimeAgo(Long time) {
		Date d = new Date();
		long t = d.getTime() - time;
		// Fixed approximations: a month is 31 days and a year is 372 days. Example: 40 days ago
		// gives t/month = 1, so one month.
		long year = 12 * 31 * 24 * 60 * 60 * 1000L;
		long month = 31 * 24 * 60 * 60 * 1000L;
		long day = 24 * 60 * 60 * 1000L;
		long hour = 60 * 60 * 1000L;
		long minutes = 60 * 1000L;
		String show = "";

		// Comparisons are strict, so exactly one minute, and any future time (negative t), falls
		// through to the just-now text.
		if (t > year) {
			show = (t / year) + "年前";
		} else if (t > month) {
			show = (t / month) + "个月前";
		} else if (t > day) {
			show = (t / day) + "天前";
		} else if (t > hour) {
			show = (t / hour) + "个小时前";
		} else if (t > minutes) {
			show = (t / minutes) + "分钟前";
		} else {
			show = "刚刚";
		}

		return show;
	}

	/**
	 * @param duration 单位：秒
	 */
	public static CharSequence formatDuration(Context context, long duration) {

		long hours = duration / 3600;
		// Seconds are truncated. Example: 3725 s gives hours 1 and minutes 2.
		long minutes = duration / 60 - hours * 60;

		// The day format is reached only when minutes are nonzero. Example: 48 h 0 min uses the
		// hour-only format with 48.
		if (hours > 0 && minutes > 0) {

			// Example: 25 h 10 min gives 1 day, 1 h, 10 min; exactly 24 h stays in the hour
			// format.
			if (hours > 24) {

				long days = hours / 24;
				long remindHours = hours - days * 24;

				return context.getString(AppResources.string.util_date_past_day_hour_min, days,
						remindHours, minutes);
			}

			return context.getString(AppResources.string.util_date_past_hour_min, hours, minutes);
		}

		if (hours > 0) {
			return context.getString(AppResources.string.util_date_past_hour, hours);
		} else {
			// Under one hour, including 0 s, uses the minute format and can show 0 minutes.
			return context.getString(AppResources.string.util_date_past_min, minutes);
		}
	}

	/**
	 * 获取定周的结束时间
	 */
	public static String formatWeekEnd(int weeks) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd");

		Calendar c = Calendar.getInstance();
		int weekStart = c.get(Calendar.DAY_OF_WEEK);
		weekStart = weekStart - 1;
		if (weekStart == 0) {
			weekStart = 7;
		}

		// Example: on a Wednesday, weekStart is 3, and weeks=0 adds -3+7 = 4 days, which lands on
		// that week's Sunday.
		c.add(Calendar.DAY_OF_MONTH, -weekStart - 7 * (weeks) + 7);
		return mDateFormat.format(c.getTime());
	}
}
