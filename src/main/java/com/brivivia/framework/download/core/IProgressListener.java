package com.brivivia.framework.download.core;

/**
 * 下载进度与状态监听
 * <p>
 * Each event comes on the thread that caused it: the caller's thread for waiting, for the start of
 * a download with a free place, and for stopping one that waits; the download's own worker thread
 * for progress, stopped, finished and failed, and for the start of the next one in the queue.
 * Post to the main thread before touching views.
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
