/*
 * Holds the settings of one numbering sequence as plain fields with getters and setters and no
 * logic of its own. SequenceManager.translateArrayToSequence creates instances and fills them from
 * a UCAP_SEQUENCE row. Any field whose column is absent from the query keeps its Java default:
 * null for text, 0 for numbers and false for flags.
 */
package com.pelnetro.ucap.platform.cache.sequence;

import com.pelnetro.ucap.resource.IResource;

public class Sequence implements IResource {

	/**
	 * Fixed serialization id; keep it unchanged while serialized instances must still load, since
	 * a different value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 5767992331813232479L;

	/**
	 * 标识.
	 */
	private String unid;

	/**
	 * 编号名称.
	 */
	private String name;

	/**
	 * 年份.
	 */
	private String year;
	
	/**
	 * Month as text, taken unchanged from the sequence_month column, alongside year.
	 */
	private String month;

	/**
	 * 起始值.
	 */
	private int from;
	
	/**
	 * 编号长度.
	 */
	private int length;
	
	/**
	 * 不满足长度是否补零.
	 */
	private boolean isAddZero;

	/**
	 * 编号样式(ID).
	 */
	private String style;

	/**
	 * 是否可编辑.
	 */
	private boolean isEdit;
	
	/**
	 * 是否可重复.
	 */
	private boolean isRepeat;

	/**
	 * 年份是否需要重新计数.
	 */
	private String newYear;
	
	/**
	 * Kept as a string straight from sequence_new_month, like newYear; no parsing happens here.
	 */
	private String newMonth;

	/**
	 * Kept as a string straight from sequence_new_day.
	 */
	private String newDay;
	
	/**
	 * 编号年份长度.
	 */
	private int yearLength;
	
	/**
	 * 编号月份长度.
	 */
	private int monthLength;
	
	/**
	 * 编号日期长度.
	 */
	private int dayLength;

	/**
	 * 所属应用.
	 */
	private String belongToApp;

	public String getUnid() {
		return unid;
	}

	public void setUnid(String unid) {
		this.unid = unid;
	}

	public String getBelongToApp() {
		return belongToApp;
	}

	public void setBelongToApp(String belongToApp) {
		this.belongToApp = belongToApp;
	}

	public int getDayLength() {
		return dayLength;
	}

	public void setDayLength(int dayLength) {
		this.dayLength = dayLength;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * The is/set naming exposes this flag to bean tools as the property addZero; the same holds
	 * for isEdit and isRepeat.
	 */
	public boolean isAddZero() {
		return isAddZero;
	}

	public void setAddZero(boolean isAddZero) {
		this.isAddZero = isAddZero;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getMonthLength() {
		return monthLength;
	}

	public void setMonthLength(int monthLength) {
		this.monthLength = monthLength;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewDay() {
		return newDay;
	}

	public void setNewDay(String newDay) {
		this.newDay = newDay;
	}

	public String getNewMonth() {
		return newMonth;
	}

	public void setNewMonth(String newMonth) {
		this.newMonth = newMonth;
	}

	public String getNewYear() {
		return newYear;
	}

	public void setNewYear(String newYear) {
		this.newYear = newYear;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getYearLength() {
		return yearLength;
	}

	public void setYearLength(int yearLength) {
		this.yearLength = yearLength;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
