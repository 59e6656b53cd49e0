/*
 * Builds a formatted serial number from a sequence configuration held in the "sequence" resource
 * cache. getSerialNoByUnid fetches the configuration and getCurrentSerialNo fills unset fields
 * with defaults. getSerialNum then draws the next counter value from DBIncrementGenerator,
 * clearing the stored counter first when the configured year or month is past and its renumber
 * flag is "01". formatSerialNo pads the value and substitutes year, month and number into the
 * style.
 */
package com.pelnetro.ucap.sequence;

import com.pelnetro.ucap.increment.DBIncrementGenerator;
import com.pelnetro.ucap.platform.cache.sequence.Sequence;
import com.pelnetro.ucap.resource.ResourceCache;
import com.pelnetro.ucap.resource.ResourceContext;
import com.pelnetro.ucap.resource.ResourceException;
import com.pelnetro.ucap.util.DateTime;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

public class SequenceNumber {
	// 编号样式中的占位符
	private final String YEAR = "{年度}";
	private final String MONTH = "{月份}";
	private final String NUM = "{序号}";
	// 时间对象
	DateTime dt = new DateTime();
	/**
	 * <p>
	 * 根据主键获取序号
	 * </p>
	 * 
	 * @param String     unid 序号配置主键
	 * @return String 序号
	 */
	public String getSerialNoByUnid(String unid) {
		String result = null;
		// Any ResourceException or SQLException is printed and the method returns null instead of
		// throwing.
		try {
			// 资源缓存对象
			ResourceContext rc = ResourceContext.newInstance();
			ResourceCache cache = rc.getResourceCache("sequence");
			Sequence s = (Sequence) cache.getResource(unid);
			try {
				result = getCurrentSerialNo(s);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (ResourceException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取当前年月下的最新编号
	 * 
	 * @param Sequence
	 *            s 序号配置
	 * @return String serialNo 最新编号
	 * @throws SQLException 
	 */
	private String getCurrentSerialNo(Sequence s) throws SQLException {
		// For every field below, 0 or an empty string counts as unset, so a start number of 0
		// becomes 1 and a length of 0 becomes the default.
		String sequence_year = s.getYear();// 当前年度
		if (StringUtils.isEmpty(sequence_year)) {
			sequence_year = this.dt.getYear();
		}
		String sequence_month = s.getMonth();// 当前月份
		if (StringUtils.isEmpty(sequence_month)) {
			sequence_month = this.dt.getMonth();
		}
		int sequence_length = s.getLength();// 补零长度
		if (sequence_length == 0) {
			sequence_length = 8;// 默认长度8
		}
		boolean sequence_add_zero = s.isAddZero();// 是否补零
		int sequence_from = s.getFrom();// 开始起始数字
		if (sequence_from == 0) {
			sequence_from = 1;// 默认从 1 开始
		}
		String sequence_style = s.getStyle();// 序号样式
		if (StringUtils.isEmpty(sequence_style)) {
			sequence_style = (YEAR + MONTH + NUM);// 默认样式
		}
		String sequence_new_year = s.getNewYear();// 年度重新编号
		if (StringUtils.isEmpty(sequence_new_year)) {
			sequence_new_year = "01";
		}
		String sequence_new_month = s.getNewMonth();// 月份重新编号
		if (StringUtils.isEmpty(sequence_new_month)) {
			sequence_new_month = "01";
		}
		int sequence_year_leagth = s.getYearLength();// 年度长度（取实际年度多少位）
		if (sequence_year_leagth == 0) {
			sequence_year_leagth = 4;// 默认长度4
		}
		// Year length is clamped to 4 and month length to 2 because formatSerialNo keeps only that
		// many trailing characters.
		if (sequence_year_leagth > 4) {
			sequence_year_leagth = 4;// 年度最多4位
		}
		int sequence_month_leagth = s.getMonthLength();// 月份长度（取实际月份多少位）
		if (sequence_month_leagth == 0) {
			sequence_month_leagth = 2;// 默认长度2
		}
		if (sequence_month_leagth > 2) {
			sequence_month_leagth = 2;// 月份最多2位
		}
		// With no year and month configured, both equal the current ones, so getSerialNum takes
		// its plain branch and never clears the counter.
		String num = getSerialNum(sequence_year, sequence_month, sequence_from, sequence_new_year, sequence_new_month,
				s.getUnid());// 获取编号的序号部分
		// 根据样式格式化
		return this.formatSerialNo(sequence_style, sequence_length, sequence_add_zero, sequence_year, sequence_month,
				sequence_year_leagth, sequence_month_leagth, num);
	}

	/**
	 * <p>
	 * 获取下一个可用的序号，需要重新编号时先清除原编号
	 * </p>
	 * 
	 * @param String
	 *            key 序号配置主键
	 * @return String num 序号
	 */
	private String getSerialNum(String sequence_year, String sequence_month, int sequence_from,
			String sequence_new_year, String sequence_new_month, String key){
		String num = "";
		DBIncrementGenerator dbig = null;
		// A reset happens only when the new-numbering flag is "01". For months and years, any
		// other value keeps counting.
		if (sequence_year.equals(this.dt.getYear())) {// 当前年度
			if (sequence_month.equals(this.dt.getMonth())) {// 当前月份
				dbig = DBIncrementGenerator.getInstance(key);// 正常获取
			} else {// 历史月份
				if (sequence_new_month.equals("01")) {// 重新编号（清除编号）
					// Only on these reset branches is the configured start number passed to the
					// generator, before removeKey clears the stored counter.
					dbig = DBIncrementGenerator.getInstance(key, sequence_from);
					dbig.removeKey();
				} else {// 继续编号
					dbig = DBIncrementGenerator.getInstance(key);
				}
			}
		} else {// 历史年度
			if (sequence_new_year.equals("01")) {// 每年重新编号（清除编号）
				dbig = DBIncrementGenerator.getInstance(key, sequence_from);
				dbig.removeKey();
			} else {// 继续编号
				dbig = DBIncrementGenerator.getInstance(key);
			}
		}
		// The counter advances here, before any formatting, whichever branch was taken.
		num = String.valueOf(dbig.getNextKey());// 此时num已经自加
		return num;
	}

	/**
	 * <p>
	 * 根据样式格式化序号
	 * </p>
	 * 
	 * @param String
	 *            sequence_style 序号样式
	 * @return serialNo 格式化的序号
	 */
	private String formatSerialNo(String sequence_style, int sequence_length, boolean sequence_add_zero,
			String sequence_year, String sequence_month, int sequence_year_leagth, int sequence_month_leagth,
			String num) {
		String serialNum = "";
		int yearPos = sequence_style.indexOf(YEAR);
		int monthPos = sequence_style.indexOf(MONTH);
		int numPos = sequence_style.indexOf(NUM);
		// null is returned only when none of the three placeholders appears; a style holding just
		// some of them is still used.
		if (yearPos == -1 && numPos == -1 && monthPos == -1) {
			System.out.println("编号样式错误！");
			return null;
		}
		// 序号补零
		int length = num.length();
		// Example: length 8, num "37" and padding on give gap 6 and "00000037". A num longer than
		// the length is left whole and never cut.
		int gap = sequence_length - length;
		// 序号长度不足，需要补零
		if (gap > 0 && sequence_add_zero) {
			String zeros = StringUtils.center("", gap, "0");
			num = zeros + num;
		}
		// 取实际年月
		String year = sequence_year.substring(sequence_year.length() - sequence_year_leagth < 0 ? 0
				: sequence_year.length() - sequence_year_leagth, sequence_year.length());
		String month = sequence_month.substring(sequence_month.length() - sequence_month_leagth < 0 ? 0
				: sequence_month.length() - sequence_month_leagth, sequence_month.length());
		// 如果配置文件中，style设置了年度，年度将替换为当前年度
		if (yearPos > -1) {
			serialNum = StringUtils.replace(sequence_style, YEAR, year);
		} else {// 没有设置，序号中就不包含年度
			serialNum = sequence_style;
		}
		// 如果配置文件中，style设置了月份，月度将替换为当前月份
		if (monthPos > -1) {
			serialNum = StringUtils.replace(serialNum, MONTH, month);
		}
		// 替换序号，返回最终结果
		return StringUtils.replace(serialNum, NUM, num);
	}
}
