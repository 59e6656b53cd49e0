/*
 * Keeps one upload status per client address in a single shared map. Both accessors are
 * synchronized on the one instance, so map reads and writes from concurrent requests do not
 * interleave.
 */
package com.pelnetro.ucap.ajaxupload;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传状态管理：按客户端地址保存各自的上传进度(单例)
 */
public class BeanControler {

	private static final BeanControler INSTANCE = new BeanControler();

	/** 客户端地址 -> 上传状态 */
	private final Map<String, FileUploadStatus> statusMap = new HashMap<String, FileUploadStatus>();

	private BeanControler() {
	}

	public static BeanControler getInstance() {
		return INSTANCE;
	}

	/**
	 * 取客户端的上传状态
	 * @param remoteAddr 客户端地址
	 * @return 上传状态，没有时为null
	 */
	public synchronized FileUploadStatus getUploadStatus(String remoteAddr) {
		return statusMap.get(remoteAddr);
	}

	/**
	 * 保存上传状态，以其uploadAddr为键
	 * @param status 上传状态
	 */
	public synchronized void setUploadStatus(FileUploadStatus status) {
		// The key is taken from the status, so uploadAddr must be set first. A newer status for
		// the same address replaces the older one.
		statusMap.put(status.getUploadAddr(), status);
	}
}
