package com.misarel.hei.android.callback;

/**
 * 资源下载回调
 */
public interface HeSDKDownloadListener {
	/**
	 * 下载错误
	 */
	void onDownloadFailed(String url, String path,String msg);

	/**
	 * 下载成功
	 */
	void onDownloadSuccess(String path);
	
	/**
	 * 暂停下载
	 */
	void onDownloadPause(long offset,long total,String path);
	
	/**
	 * 下载中
	 * @param offset 当前下载的文件bytes位置
	 * @param total 文件bytes大小
	 * @param path 路径
	 */
	void onDownloading(long offset,long total,String path);
}
