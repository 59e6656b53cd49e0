/*
 * Matching helpers decide whether a user or a comma-separated id list hits a comma-separated
 * filter, and string helpers split, join, diff, chunk and escape such lists. verdict,
 * verdictIsNotEmpty and userVerdict all end in arrayVerdict, which returns the filter position of
 * the first hit or -1. participantsVerdict and verdictProxy build on verdictIsNotEmpty. An empty
 * filter counts as a match (0) in verdict, userVerdict and arrayVerdict, but as no match (-1) in
 * verdictIsNotEmpty and participantsArrayVerdict. Besides the date pattern, the only shared state
 * is the suffix table USERTYPE, which userVerdict appends to ids before matching.
 */
package com.pelnetro.ucap.workflow.util;

import com.pelnetro.ucap.workflow.bean.SendBean;
import com.pelnetro.ucap.workflow.bean.SendParaBean;
import com.pelnetro.ucap.workflow.bean.UserBean;
import com.pelnetro.ucap.workflow.bean.WfFlowRoleBean;
import com.pelnetro.ucap.workflow.bean.WfParticipantBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: Utils
 * @Description: 工具类
 */
public class Utils {
    /**
     * 人类型代码
     */

    private static String[] USERTYPE = {"(0)", "(1)", "(2)", "(3)"};

    /**
     * getCurrentTime writes out this same pattern literally instead of reading this field.
     */
    public static final String UCAPDATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 判断--是列表项转换成的数据是否为空(有一个结果为true则为true)
	 * 
	 * @param originalValue
	 *            原值,通常是列表中的配置的值
	 * @param correspondingValue
	 *            渲染过滤值
	 * @return 大于-1有符合要求，-1没有符合要求的
	 */
	public static int verdict(String originalValue, String correspondingValue) {
		// An empty filter matches everything and reports position 0; only after that is an empty
		// original value treated as no match.
		if (StringUtils.isEmpty(correspondingValue)) {
			return 0;
		}
		if (StringUtils.isEmpty(originalValue)) {
			return -1;
		}
		// Example: original "a,b" against filter "c,b" gives 1, the filter position of "b".
		String[] av = originalValue.split(",");
		return arrayVerdict(av, correspondingValue);
	}

	/**
	 * 判断--是列表项转换成的数据是否为空(有一个结果为true则为true)
	 * 
	 * @param originalValue
	 *            原值,通常是列表中的配置的值
	 * @param correspondingValue
	 *            渲染过滤值
	 * @return 大于-1有符合要求，-1没有符合要求的
	 */
	public static int verdictIsNotEmpty(String originalValue,
			String correspondingValue) {
		int iPos = -1;
		// Unlike verdict, an empty filter here means no match (-1).
		if (StringUtils.isEmpty(correspondingValue)) {
			return iPos;
		}
		String[] av = originalValue.split(",");
		return arrayVerdict(av, correspondingValue);
	}

	/**
	 * 判断--用户对象是否为空(有一个结果为true则为true)
	 * 
	 * @param userBean
	 *            用户对象
	 * @param correspondingValue
	 *            渲染过滤值
	 * @return 大于-1有符合要求，-1没有符合要求的
	 */
	public static int userVerdict(UserBean userBean, String correspondingValue) {
		int iPos = -1;
		// An empty filter matches any user and yields 0.
		if (StringUtils.isEmpty(correspondingValue)) {
			return 0;
		}
		// 依次判断人、组织、角色、岗位
		iPos = arrayVerdict(toNewArray(userBean.getUserId(), USERTYPE[0]),
				correspondingValue);
		// Each later kind is tried only while nothing has matched, so the first hit in the order
		// user, department, role, position wins. Ids carry their kind suffix, so a filter lists
		// "u1(0)" for user u1 or "d5(1)" for department d5; user u1 against filter "d5(1),u1(0)"
		// gives 1.
		if (iPos < 0) {
			iPos = arrayVerdict(toNewArray(userBean.getEffectiveFullDept(),
					USERTYPE[1]), correspondingValue);
		}
		if (iPos < 0) {
			iPos = arrayVerdict(
					toNewArray(userBean.getRoleIds(), USERTYPE[2]),
					correspondingValue);
		}
		if (iPos < 0) {
			iPos = arrayVerdict(
					toNewArray(userBean.getPositionIds(), USERTYPE[3]),
					correspondingValue);
		}
		return iPos;
	}

	/**
	 * 数组判断(传进来的是表达式结果)
	 * 
	 * @param av
	 *            要验证的数据对象
	 * @param correspondingValue
	 *            过滤值以逗号分隔
	 * @return 大于-1有符合要求，-1没有符合要求的
	 */
	public static int arrayVerdict(String av[], String correspondingValue) {
		int iPos = -1;
		// An empty filter counts as a match at position 0.
		if (StringUtils.isEmpty(correspondingValue)) {
			return 0;
		}
		// The result is a position in the filter, not in av: av {"a","b"} against "c,b" gives 1.
		// The av entries are tried in order and the first one found ends the search; an empty av
		// leaves -1.
		String[] tmp = correspondingValue.split(",");
		for (int i = 0; i < av.length; i++) {
			iPos = ArrayUtils.indexOf(tmp, av[i]);
			if (iPos > -1) {
				return iPos;
			}
		}
		return iPos;
	}

	/**
	 * 数组判断(传进来的是表达式结果)
	 * 
	 * @param av
	 *            要验证的数据对象
	 * @param correspondingValue
	 *            过滤值以逗号分隔
	 * @return 大于-1有符合要求，-1没有符合要求的
	 */
	public static int participantsArrayVerdict(String av[],
			String correspondingValue) {
		int iPos = -1;
		// Same search as arrayVerdict, except that an empty filter gives -1, so an unset
		// participant list never matches.
		if (StringUtils.isEmpty(correspondingValue)) {
			return iPos;
		}
		String[] tmp = correspondingValue.split(",");
		for (int i = 0; i < av.length; i++) {
			iPos = ArrayUtils.indexOf(tmp, av[i]);
			if (iPos > -1) {
				return iPos;
			}
		}
		return iPos;
	}

	/**
	 * 判断--代理(有一个结果为true则为true)
	 * 
	 * @param originalValue
	 *            原值,通常是列表中的配置的值
	 * @param bgValue
	 *            渲染过滤值
	 * @return 大于-1有符合要求，-1没有符合要求的
	 */
	public static int verdictProxy(String originalValue, String bgValue) {
		int iPos = -1;
		// bgValue holds several filters joined by "~!@", and the result is the index of the first
		// matching filter, not a filter position. Example: original "b" with "x~!@a,b" fails group
		// 0 and matches group 1, so 1 is returned. Empty groups never match, because
		// verdictIsNotEmpty rejects an empty filter.
		String[] bgArray = bgValue.split("~!@");
		for (int i = 0; i < bgArray.length; i++) {
			if (verdictIsNotEmpty(originalValue, bgArray[i]) > -1) {
				return i;
			}
		}
		return iPos;
	}

	/**
	 * 构造被判断的新数组
	 * 
	 * @param res
	 *            原始读取值
	 * @param split
	 *            人：（0），组织：（1），角色：（2），岗位：（3）
	 */
	public static String[] toNewArray(String res, String split) {
		// Appends the kind suffix to every comma-separated id: "u1,u2" with "(2)" gives
		// {"u1(2)","u2(2)"}. An empty res still yields one entry that is just the suffix.
		String[] newArray = res.split(",");
		for (int i = 0; i < newArray.length; i++) {
			String s = newArray[i];
			newArray[i] = s + split;
		}
		return newArray;
	}

	/**
	 * 判断--参与者(有一个结果为true则为true)
	 * 
	 * @param userBean
	 *            用户对象
	 * @param wfParBean
	 *            参与者对象
	 * @return true有符合要求，false没有符合要求的
	 */
	public static boolean participantsVerdict(UserBean userBean,
											  WfParticipantBean wfParBean) {
		int iPos = -1;
		// No participant definition means anyone qualifies; otherwise the user must match at least
		// one of the lists below.
		if (wfParBean == null) {
			return true;
		}
		// The user's own id is looked up in the participant user list. Each later check runs only
		// while nothing has matched and only when its participant list is non-empty.
		iPos = verdictIsNotEmpty(userBean.getUserId(), wfParBean.getUserIds());
		if (iPos < 0 && StringUtils.isNotEmpty(wfParBean.getDeptIds())) {
			// Department candidates are the user's super-department ids, split on "/", followed by
			// the comma-separated belonging departments. For example, "a/b" and "c" give
			// {"a","b","c"}, and a hit on any of them qualifies.
			String[] supDept = userBean.getSuperDeptIds().split("/");
			String[] belongDept = userBean.getBelongDeptIds().split(",");
			String[] array = new String[supDept.length + belongDept.length];
			for (int j = 0; j < supDept.length; j++) {
				array[j] = supDept[j];
			}
			for (int j = 0; j < belongDept.length; j++) {
				array[supDept.length + j] = belongDept[j];
			}
			iPos = participantsArrayVerdict(array, wfParBean.getDeptIds());
		}
		if (iPos < 0 && StringUtils.isNotEmpty(wfParBean.getRoleIds())) {
			iPos = verdictIsNotEmpty(userBean.getRoleIds(), wfParBean
					.getRoleIds());
		}
		if (iPos < 0 && StringUtils.isNotEmpty(wfParBean.getPostIds())) {
			iPos = verdictIsNotEmpty(userBean.getPositionIds(), wfParBean
					.getPostIds());
		}
		// Flow roles are checked last. Each role's user-id list is searched for the user's id,
		// stopping at the first role that contains it.
		if (iPos < 0 && wfParBean.getWfFlowRoleBean() != null
				&& wfParBean.getWfFlowRoleBean().size() > 0) {
			WfFlowRoleBean wfRoleBean;
			for (int i = 0; i < wfParBean.getWfFlowRoleBean().size(); i++) {
				wfRoleBean = (WfFlowRoleBean) wfParBean.getWfFlowRoleBean()
						.get(i);
				iPos = verdictIsNotEmpty(userBean.getUserId(), wfRoleBean
						.getUserIds());
				if (iPos > -1) {
					break;
				}
			}
		}
		// With all participant id lists empty and no flow roles, the result is false, while a null
		// bean gives true.
		if (iPos > -1) {
			return true;
		}
		return false;
	}

	/**
	 * 在切割替换后拼装返回
	 * 
	 * @param av
	 *            原始数组
	 * @param split
	 *            分割值
	 * @return 返回拼接的字符串
	 */
	public static String arrayToString(String[] av, String split) {
		// Null or empty input gives "". Entries after the first are joined with split and null
		// ones are skipped: {"a",null,"c"} with "," gives "a,c".
		if (av == null || av.length == 0) {
			return "";
		}
		String str = av[0];
		for (int i = 1; i < av.length; i++) {
			if (av[i] != null) {
				str += split + av[i];
			}
		}
		return str;
	}

	/**
	 * 设置新的数组值
	 * 
	 * @param av
	 *            原始数组
	 * @param split
	 *            分割值
	 */
	public static String[] arrayToNewAddArray(String[] av, String split) {
		// Null or empty input returns null. Otherwise the result is a new array of the same length
		// in which empty or null entries stay null: {"a","","b"} with "(1)" gives
		// {"a(1)",null,"b(1)"}.
		if (av == null || av.length == 0) {
			return null;
		}
		String[] newval = new String[av.length];
		for (int i = 0; i < av.length; i++) {
			if (StringUtils.isNotEmpty(av[i])) {
				newval[i] = av[i] + split;
			}
		}
		return newval;
	}

	/**
	 * 将第一个字符符串中的子串单元删除，形成新的字符符串
	 * 
	 * @param str
	 *            原始字符串
	 * @param s
	 *            被删除的子串
	 */
	public static String delStr(String str, String s) {
		String returnstr = null;
		if (StringUtils.isNotEmpty(s)) {
			// Only whole entries equal to an id in s are removed, and the separator goes with the
			// removed item: "a,b,c" minus "b" gives "a,c".
			String[] dels = s.split(",");
			// The -1 limit keeps empty entries, trailing ones too, so "a,b," minus "b" gives "a,".
			String[] items = str.split(",", -1);
			StringBuffer sb = new StringBuffer();
			boolean first = true;
			for (int i = 0; i < items.length; i++) {
				if (ArrayUtils.indexOf(dels, items[i]) < 0) {
					if (!first) {
						sb.append(",");
					}
					sb.append(items[i]);
					first = false;
				}
			}
			returnstr = sb.toString();
		} else {
			// With nothing to delete, str is returned as given, null included.
			returnstr = str;
		}
		return returnstr;
	}

	/**
	 * 根据索引获得指定值
	 * 
	 * @param str
	 *            字符串
	 * @param split
	 *            切割值
	 * @param ipos
	 *            序号
	 */
	public static String getStringByIndex(String str, String split, int ipos) {
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		// String.split treats split as a regular expression. Example: "a;b;c" with ";" and 1 gives
		// "b", and an index out of range gives "".
		String[] ag = str.split(split);
		if (ipos >= 0 && ipos < ag.length) {
			return ag[ipos];
		}
		return "";
	}

	/**
	 * 根据fieldName和result 取 fieldStr的返回值
	 */
	public static String getResultByFieldName(String fieldName[], String result[], String fieldStr) {
		// fieldName and result are parallel arrays: the entry of result at the position of
		// fieldStr in fieldName is returned, or "" when fieldStr is absent.
		int iPos = ArrayUtils.indexOf(fieldName, fieldStr);
		if (iPos > -1) {
			return result[iPos];
		}
		return "";
	}

	/**
	 * 描述：自动获取当前时间 如：2010-01-01 12:00:00
	 * 
	 * @return String
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 *  取两个字符符的差
	 */
	public static String differenceStr(String oneStr, String twoStr) {
		// An empty second list removes nothing, so oneStr comes back as given. Otherwise the
		// result keeps the entries of oneStr that are absent from twoStr, in order: "a,b,c" minus
		// "b,d" gives "a,c".
		if(StringUtils.isEmpty(twoStr)){
			return oneStr;
		}
		if(StringUtils.isEmpty(oneStr)){
			return "";
		}
		String[] oneav = oneStr.split(",");
		String[] twoav = twoStr.split(",");
		String str = "";
		for (int i = 0; i < oneav.length; i++) {
			if (ArrayUtils.indexOf(twoav, oneav[i]) < 0) {
				str += oneav[i] + ",";
			}
		}
		if("".equals(str)){
			return str;
		}
		// Drops the comma added after the last kept entry.
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 由两个以逗号分隔的字符串，依据序号取另外一个的组成新的字符串
	 * @param standardVals 准值
	 * @param standardVal 准序
	 * @param fromVals   被从中取的值
	 */
	public static String getValFromTwoStrByVal(String standardVals,String standardVal,String fromVals){
		  // Returns null when either list is missing, when the lists differ in length, or when
		  // standardVal is not found.
		  if(standardVals==null||fromVals==null )
			 return null;
		  if(standardVal==null)
		    standardVal="";
		  // StringUtils.split drops empty tokens, so "a,,b" counts as two entries; a null
		  // standardVal becomes "" and so never matches.
		  String [] str1=StringUtils.split(standardVals, ",");
		  String [] str2=StringUtils.split(fromVals, ",");
		 
		  if(str1.length != str2.length)
			  return null;
		  // Example: standardVals "x,y,z", standardVal "y" and fromVals "1,2,3" give "2".
		  for(int i=0;i<str1.length;i++){
			  if(str1[i]!=null&&str1[i].equals(standardVal))
				  return str2[i];
		  }
		  return null;
	}

	/**
	 * 按照长度切割成指定长度的字段
	 */
	public static List getStrListByLength(String str, int strLength) {
		List newList = new ArrayList();
		// Packs the comma-separated ids into pieces of at most strLength characters, breaking only
		// between ids.
		if (str.length() <= strLength) {
			newList.add(str);
			return newList;
		}
		String[] unids = str.split(",");
		StringBuffer sb = new StringBuffer();
		sb.append(unids[0]);
		for (int i = 1; i < unids.length; i++) {
			// The +1 counts the comma about to be added. Example: "aa,bb,cc" with 5 gives
			// ["aa,bb","cc"]. An id longer than strLength still gets a piece of its own.
			if (sb.length() + unids[i].length() + 1 <= strLength) {
				sb.append(",");
				sb.append(unids[i]);
			} else {
				newList.add(sb.toString());
				sb = new StringBuffer();
				sb.append(unids[i]);
			}
		}
		// The last piece is never flushed inside the loop, so it is added here.
		newList.add(sb.toString());
		return newList;
	}

	/**
	 * 返回路由的参与者
	 */
	public static String getSendParticipants(SendParaBean sendParaBean) {
		String participants = "";
		// Joins the transactor ids of every non-null send entry that has a non-empty value,
		// comma-separated and in list order. Duplicates are kept, and no such entries give "".
		if (sendParaBean == null
				|| sendParaBean.getSendBeanList() == null) {
			return participants;
		}
		Object obj;
		SendBean sendBean;
		for (int i = 0; i < sendParaBean.getSendBeanList().size(); i++) {
			obj = sendParaBean.getSendBeanList().get(i);
			if (obj != null) {
				sendBean = (SendBean) sendParaBean.getSendBeanList()
						.get(i);
				if (StringUtils.isNotEmpty(sendBean
						.getNodeTransactorids())) {
					if (StringUtils.isEmpty(participants)) {
						participants = sendBean.getNodeTransactorids();
					} else {
						participants += ","
								+ sendBean.getNodeTransactorids();
					}
				}
			}
		}
		return participants;
	}

	public static void main(String[] args) {
		// Bumps the last dotted segment, then zero-pads each segment to bit digits: "12.60.3.20.4"
		// becomes "12.60.3.20.5" and then "0001200060000030002000005".
		String num = "12.60.3.20.4";
		String after="";
		String before="";
		int bit=5;
		boolean self=true;
		if(self){
			 after=StringUtils.substringAfterLast(num, ".");
			 before=StringUtils.substringBeforeLast(num, ".");
			  // substringAfterLast gives "" when there is no dot, so the whole number is
			  // incremented instead.
			  if(StringUtils.isEmpty(after)){
			    num=Long.valueOf(num)+1+"";
			  }else{
				num=before+"."+(Long.valueOf(after)+1);
			  }
			System.out.println("before="+before+"  after="+after);
		}else{
			 // When self is false, a new ".1" level is appended instead of bumping one.
			 num+=".1";
		}
		System.out.println(num);
		String [] numav=StringUtils.split(num, ".");
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<numav.length;i++){
			  System.out.println(numav[i]);
			  sb.append(StringUtils.leftPad(numav[i], bit, "0"));
		}
		System.out.println(StringUtils.replace(num, ".", ""));
		System.out.println(sb.toString());
	}

	/**
	 * 替换特殊字符
	 */
	public static String specialCharRep(String replaceStr) {
		// Null or empty input returns "" rather than null.
		String resultStr = "";
		if (StringUtils.isNotEmpty(replaceStr)) {
			// Decoding first keeps already-encoded input from being escaped twice: "&#60;" and "<"
			// both end as "&#60;".
			resultStr = replaceStr.replaceAll("&#38;", "&").replaceAll(
					"&#60;", "<").replaceAll("&#62;", ">").replaceAll("&#39;",
					"'").replaceAll("&#34;", "\"");
			resultStr = resultStr.replaceAll("&", "&#38;"); // 这个必须是最先第一个替换
			resultStr = resultStr.replaceAll("<", "&#60;").replaceAll(">",
					"&#62;").replaceAll("'", "&#39;").replaceAll("\"", "&#34;");

		}
		return resultStr;
	}

	/**
	 * 转义XML属性值中的特殊字符，非ASCII字符保持原样，null原样返回
	 */
	public static String escapeXmlAttr(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		// Escapes in one pass without decoding first, so "&amp;" becomes "&amp;amp;", unlike
		// specialCharRep.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
