package com.brivivia.framework.download.core;

/**
 * 下载进度与状态监听
 * <p>
 * Progress, finished and failed come on the download's own worker thread; waiting, and stopped
 * for a download that had not started, come on the thread that called the manager. Post to the
 * main thread before touching views.
 */
public interface IProgressListener {

    /**
     * Each whole percent more of the file, read from file.getDownloadLength() and getTotalLength().
     */
    void onProgress(DownloadFile file);

    /**
     * file.getState() is the new state: DownloadFile.STATE_*.
     */
    void onStateChange(DownloadFile file);
}
