/*
 * Converts text to toneless lowercase pinyin one character at a time with pinyin4j, keeping any
 * character it can't convert.
 */
package com.pelnetro.ucap.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 汉字转拼音(pinyin4j)
 */
public class CnToSpellUtil {

	private static final Log LOG = LogFactory.getLog(CnToSpellUtil.class);

	/**
	 * 取得文本的全拼：汉字转为小写无声调拼音(多音字取第一个读音)，其他字符原样保留
	 * @param text
	 * @return 全拼，null时为空串
	 */
	public static String getFullSpell(String text) {
		if (text == null) {
			return "";
		}
		// WITH_V writes ü as v, and the format is built anew on each call.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] spells = null;
			// Characters up to 127 are never looked up and are copied as they are.
			if (c > 127) {
				try {
					// Returns null for characters that have no reading, such as full-width
					// punctuation, and several readings for a character with more than one
					// pronunciation; only the first is used.
					spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					LOG.error(e);
				}
			}
			// A failed or empty lookup keeps the original character, so "北京1" becomes "beijing1".
			if (spells != null && spells.length > 0) {
				sb.append(spells[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
