/*
 * Holds one client's upload progress: byte counts, current file number, timestamps, status text,
 * base path, cancel flag and the names of finished files. FileUploadListener updates it on each
 * progress tick, and BeanControler keeps it per client address. toJSon flattens the whole state
 * into one JSON string.
 */
package com.pelnetro.ucap.ajaxupload;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 上传状态：一个客户端当前上传的进度、状态信息和已上传文件
 */
public class FileUploadStatus {

	/** 客户端地址 */
	private String uploadAddr;

	/** 上传总字节数 */
	private int uploadTotalSize = 0;

	/** 已读取的字节数 */
	private long readTotalSize = 0;

	/** 当前上传的文件序号 */
	private int currentUploadFileNum = 0;

	/** 已上传成功的文件名 */
	private List<String> uploadFileUrlList = new ArrayList<String>();

	/** 开始时间(毫秒) */
	private long processStartTime = 0;

	/** 最近一次更新进度的时间(毫秒) */
	private long processRunningTime = 0;

	/** 状态信息 */
	private String status = "";

	/** 上传文件访问的基础路径 */
	private String baseDir = "";

	/** 是否已取消 */
	private boolean cancel = false;

	public String getUploadAddr() {
		return uploadAddr;
	}

	public void setUploadAddr(String uploadAddr) {
		this.uploadAddr = uploadAddr;
	}

	public int getUploadTotalSize() {
		return uploadTotalSize;
	}

	public void setUploadTotalSize(int uploadTotalSize) {
		this.uploadTotalSize = uploadTotalSize;
	}

	public long getReadTotalSize() {
		return readTotalSize;
	}

	public void setReadTotalSize(long readTotalSize) {
		this.readTotalSize = readTotalSize;
	}

	public int getCurrentUploadFileNum() {
		return currentUploadFileNum;
	}

	public void setCurrentUploadFileNum(int currentUploadFileNum) {
		this.currentUploadFileNum = currentUploadFileNum;
	}

	/**
	 * Returns the live list, not a copy. Since the list has no setter, finished file names are
	 * added through this reference.
	 */
	public List<String> getUploadFileUrlList() {
		return uploadFileUrlList;
	}

	public long getProcessStartTime() {
		return processStartTime;
	}

	public void setProcessStartTime(long processStartTime) {
		this.processStartTime = processStartTime;
	}

	public long getProcessRunningTime() {
		return processRunningTime;
	}

	public void setProcessRunningTime(long processRunningTime) {
		this.processRunningTime = processRunningTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public boolean getCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * 上传状态的JSON串，供前台轮询进度
	 * @return JSON串
	 */
	public String toJSon() {
		// Builds a fresh JSON object on every call. successUploadFileCount is the list size, and
		// the list itself follows as an array.
		JSONObject json = new JSONObject();
		json.put("uploadTotalSize", uploadTotalSize);
		json.put("readTotalSize", readTotalSize);
		json.put("currentUploadFileNum", currentUploadFileNum);
		json.put("successUploadFileCount", uploadFileUrlList.size());
		json.put("status", status);
		json.put("processStartTime", processStartTime);
		json.put("processRunningTime", processRunningTime);
		// Elapsed time never goes below zero. A start of 1000 and a last tick of 4500 give 3500,
		// while a last tick of 0, before any progress, gives 0.
		json.put("elapsedTime", processRunningTime > processStartTime ? processRunningTime - processStartTime : 0);
		json.put("baseDir", baseDir);
		json.put("cancel", cancel);
		json.put("uploadFileUrlList", JSONArray.fromObject(uploadFileUrlList));
		return json.toString();
	}
}
