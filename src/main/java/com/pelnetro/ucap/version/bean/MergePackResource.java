/*
 * Accumulates data gathered from several pack records into one merge result. It holds the
 * PackResource entries themselves, the file and config lists to pack or skip, the before and after
 * SQL and flow lists, the upgrade root directories, and the merged organisation, version and
 * description text. Fields are read and set through plain accessors, with two exceptions: the
 * three text getters turn null into an empty string, and getPackFiles flattens the file list into
 * one delimited string. No field is initialised, so each list stays null until its setter is
 * called.
 */
package com.pelnetro.ucap.version.bean;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 版本包合并 添加收集的更新包
 * 
 */
public class MergePackResource {
	/**
	 * Setters store the caller's list reference, so later changes made through either reference
	 * are seen by both, and list getters return null until set.
	 */
	private List<PackResource> packResourceList; // 版本包列表
	private List<String> packFilesList;// 需要更新的文件路径
	private List<String> packOtherResList;// 打包配置文件
	private List<String> mergeUnpackFilesList; // 不更新的文件
	private List<String> mergeUnpackResList;// 不打包配置文件

	private String mergeAppyOrgs;// 收集的更新组织
	private String mergePackVerb;// 收集的更新方案版本
	private String mergePackDesc;// 收集的更新描述
	private List<String> updateBefSqlList;// 收集的执行前sql
	private List<String> updateBefLogicList;// 收集的执行前flow
	private List<String> updateAftSqlList;// 收集的执行后sql
	private List<String> updateAftLogicList;// 收集的执行后flow

	private List<String> upgradeDirRootList;// 收集的更新根目录

	public List<PackResource> getPackResourceList() {
		return packResourceList;
	}

	public void setPackResourceList(List<PackResource> packResourceList) {
		this.packResourceList = packResourceList;
	}

	public List<String> getPackFilesList() {
		return packFilesList;
	}

	public void setPackFilesList(List<String> packFilesList) {
		this.packFilesList = packFilesList;
	}

	public List<String> getPackOtherResList() {
		return packOtherResList;
	}

	public void setPackOtherResList(List<String> packOtherResList) {
		this.packOtherResList = packOtherResList;
	}

	public List<String> getMergeUnpackFilesList() {
		return mergeUnpackFilesList;
	}

	public void setMergeUnpackFilesList(List<String> mergeUnpackFilesList) {
		this.mergeUnpackFilesList = mergeUnpackFilesList;
	}

	public List<String> getMergeUnpackResList() {
		return mergeUnpackResList;
	}

	public void setMergeUnpackResList(List<String> mergeUnpackResList) {
		this.mergeUnpackResList = mergeUnpackResList;
	}

	public String getMergeAppyOrgs() {
		// Null or empty text is replaced by "" and written back to the field, so after the first
		// call the field itself is no longer null; the two getters below behave the same way.
		if (StringUtils.isEmpty(mergeAppyOrgs)) {
			mergeAppyOrgs = "";
		}
		return mergeAppyOrgs;
	}

	public void setMergeAppyOrgs(String mergeAppyOrgs) {
		this.mergeAppyOrgs = mergeAppyOrgs;
	}

	public String getMergePackVerb() {
		if (StringUtils.isEmpty(mergePackVerb)) {
			mergePackVerb = "";
		}
		return mergePackVerb;
	}

	public void setMergePackVerb(String mergePackVerb) {
		this.mergePackVerb = mergePackVerb;
	}

	public String getMergePackDesc() {
		if (StringUtils.isEmpty(mergePackDesc)) {
			mergePackDesc = "";
		}
		return mergePackDesc;
	}

	public void setMergePackDesc(String mergePackDesc) {
		this.mergePackDesc = mergePackDesc;
	}

	public List<String> getUpdateBefSqlList() {
		return updateBefSqlList;
	}

	public void setUpdateBefSqlList(List<String> updateBefSqlList) {
		this.updateBefSqlList = updateBefSqlList;
	}

	public List<String> getUpdateBefLogicList() {
		return updateBefLogicList;
	}

	public void setUpdateBefLogicList(List<String> updateBefLogicList) {
		this.updateBefLogicList = updateBefLogicList;
	}

	public List<String> getUpdateAftSqlList() {
		return updateAftSqlList;
	}

	public void setUpdateAftSqlList(List<String> updateAftSqlList) {
		this.updateAftSqlList = updateAftSqlList;
	}

	public List<String> getUpdateAftLogicList() {
		return updateAftLogicList;
	}

	public void setUpdateAftLogicList(List<String> updateAftLogicList) {
		this.updateAftLogicList = updateAftLogicList;
	}

	public List<String> getUpgradeDirRootList() {
		return upgradeDirRootList;
	}

	public void setUpgradeDirRootList(List<String> upgradeDirRootList) {
		this.upgradeDirRootList = upgradeDirRootList;
	}

	/**
	 * 以<>连接打包文件列表
	 */
	public String getPackFiles() {
		// Joins packFilesList with "<>", the delimiter noted on PackResource.packFiles. For
		// example, ["a.jsp", "b/c.xml"] gives "a.jsp<>b/c.xml", a single entry gives that entry
		// alone, and a null or empty list gives "".
		String files = "";
		if (packFilesList != null && packFilesList.size() > 0) {
			String split = "<>";
			for (int i = 0; i < packFilesList.size(); i++) {
				// The first entry is taken without a leading delimiter, so the separator appears
				// only between entries.
				if (i == 0) {
					files = packFilesList.get(i);
				} else {
					files += split + packFilesList.get(i);
				}
			}
		} else {
			return files;
		}
		return files;
	}

}
