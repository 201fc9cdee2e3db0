package com.ixneren.common.android;

/**
 * A Downloaded callback.
 *
 */
public interface DownloadCallback<ResultType> {
	/**
	 * called when download fails
	 */
	public void onError(Throwable e);
	/**
	 * Called when result produced.
	 * @param result the result produced - can be a file that was downloaded, or a bitmap that was elarged.
	 */
	public void onDone(ResultType result);
	
	/**
	 * Download progress, inform GUI here.
	 * @param progress the download progress
	 */
	public void onProgress(int progress);
	
	/**
	 * Download intermediate message, inform GUI here.
	 * @param messageId id of the message
	 */
	public void onMessage(int messageId);
}
