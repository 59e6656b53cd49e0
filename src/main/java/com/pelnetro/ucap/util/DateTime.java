package com.pelnetro.ucap.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日期时间工具类：静态方法取当前时间；实例保存一个日期，可调整并格式化
 */
public class DateTime {

	private static final Log LOG = LogFactory.getLog(DateTime.class);

	/** 默认日期时间格式 */
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** 日期格式 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private Calendar calendar = Calendar.getInstance();

	/**
	 * 当前时间
	 */
	public DateTime() {
	}

	/**
	 * @param dateTime 格式为 yyyy-MM-dd HH:mm:ss 的时间
	 */
	public DateTime(String dateTime) {
		this(dateTime, DEFAULT_PATTERN);
	}

	/**
	 * @param dateTime 时间文本
	 * @param pattern 时间格式
	 */
	public DateTime(String dateTime, String pattern) {
		calendar.setTime(parse(dateTime, pattern));
	}

	/**
	 * 按格式解析时间，文本比格式短时按日期部分解析，失败时为当前时间
	 */
	private static Date parse(String dateTime, String pattern) {
		if (dateTime != null) {
			String text = dateTime.trim();
			try {
				return new SimpleDateFormat(pattern).parse(text);
			} catch (ParseException e) {
				try {
					return new SimpleDateFormat(DATE_PATTERN).parse(text);
				} catch (ParseException e1) {
					LOG.error("无法解析时间：" + dateTime);
				}
			}
		}
		return new Date();
	}

	/**
	 * @return 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowDateTime() {
		return getNowDateTime(DEFAULT_PATTERN);
	}

	/**
	 * @param pattern SimpleDateFormat格式
	 * @return 按格式输出的当前时间
	 */
	public static String getNowDateTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * @return 所保存的时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public String getNowTime() {
		return getNowTime(DEFAULT_PATTERN);
	}

	/**
	 * @param pattern SimpleDateFormat格式
	 * @return 按格式输出的所保存的时间
	 */
	public String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * @return 所保存的日期，格式 yyyy-MM-dd
	 */
	public String getDateOnly() {
		return getNowTime(DATE_PATTERN);
	}

	/**
	 * 调整所保存的日期
	 * @param days 天数，可为负数
	 */
	public void adjustDay(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * @return 所保存日期的星期名称，如"星期一"
	 */
	public String getDayInWeek() {
		return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * @return 所保存日期的星期数字，0为星期日，1为星期一 … 6为星期六
	 */
	public String getNumInWeek() {
		return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/**
	 * 两个日期之间相隔的天数(只取日期部分)
	 * @param begin 开始日期 yyyy-MM-dd[ HH:mm:ss]
	 * @param end 结束日期 yyyy-MM-dd[ HH:mm:ss]
	 * @return end - begin 的天数
	 */
	public int getIntervalDays(String begin, String end) {
		Calendar b = Calendar.getInstance();
		b.setTime(parse(dateOnly(begin), DATE_PATTERN));
		Calendar e = Calendar.getInstance();
		e.setTime(parse(dateOnly(end), DATE_PATTERN));
		long diff = e.getTimeInMillis() - b.getTimeInMillis();
		// 按日历日计算，四舍五入以消除夏令时的误差
		return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
	}

	private static String dateOnly(String text) {
		if (text != null && text.trim().length() > 10) {
			return text.trim().substring(0, 10);
		}
		return text;
	}

	/**
	 * @return 所保存日期的年份 yyyy
	 */
	public String getYear() {
		return getNowTime("yyyy");
	}

	/**
	 * @return 所保存日期的月份 MM
	 */
	public String getMonth() {
		return getNowTime("MM");
	}
}
