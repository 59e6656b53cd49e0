/*
 * Commons FileUpload progress callback that copies each tick into the status BackGroundService
 * holds for the request, then saves it back.
 */
package com.pelnetro.ucap.ajaxupload;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.ProgressListener;

/**
 * 上传进度监听：把已读字节数、当前文件序号和已用时间写入上传状态
 */
public class FileUploadListener implements ProgressListener {

	private HttpServletRequest request;

	public FileUploadListener(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @param bytesRead 已读取的字节数
	 * @param contentLength 请求总长度，未知时为-1
	 * @param items 当前正在读取的文件项序号(从1开始，0表示尚未开始)
	 */
	public void update(long bytesRead, long contentLength, int items) {
		FileUploadStatus statusBean = BackGroundService.getStatusBean(request);
		// If no status is registered for this request, progress is ignored.
		if (statusBean == null) {
			return;
		}
		statusBean.setReadTotalSize(bytesRead);
		statusBean.setCurrentUploadFileNum(items);
		// Records the time of this tick. FileUploadStatus computes elapsed time from it and the
		// start time.
		statusBean.setProcessRunningTime(System.currentTimeMillis());
		statusBean.setStatus("正在处理第" + items + "个文件");
		BackGroundService.saveStatusBean(request, statusBean);
	}
}
