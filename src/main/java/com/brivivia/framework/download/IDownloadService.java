/*
 * Contract for the download service's binder. Several download overloads narrow down to a
 * ParamsWrapper and listener. The rest is queue control, listener registration, and queries for
 * the running, waiting and cached records. Most lookups take a url, while stopDownload and
 * removeDownloadFileFromCache take a record id.
 */
package com.brivivia.framework.download;

import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IProgressListener;
import com.brivivia.framework.download.core.manager.ParamsWrapper;

import java.util.ArrayList;

/**
 * 下载服务接口，BaseDownloadService.onBind返回的IBinder实现它
 */
public interface IDownloadService {

    boolean download(String url, String savePath, IProgressListener listener);

    boolean download(String url, String savePath, int isBreakpointBack, IProgressListener listener);

    boolean download(String url, String savePath, String fileName, int isBreakpointBack, IProgressListener listener);

    boolean download(String url, String savePath, String fileName, long contentLength, int isBreakpointBack, IProgressListener listener);

    boolean download(String url, String savePath, String fileName, String md5, long contentLength, int isBreakpointBack, IProgressListener listener);

    boolean download(ParamsWrapper param, IProgressListener userCallBack);

    boolean addToWaittingQueue(ParamsWrapper param, IProgressListener listener);

    /**
     * Takes a record id such as DownloadFile.createId(url), not the url.
     */
    void stopDownload(String id);

    void removeFromWaittingQueue(String url);

    boolean isDownloading(String url);

    boolean isInWaittingQueue(String url);

    DownloadFile getDownloadFile(String url);

    int getProgress(String url);

    void removeListener(IProgressListener listener);

    void addListener(IProgressListener listener);

    void setGolbalListener(IProgressListener listener);

    /**
     * isDeleteFiles chooses whether the downloaded file on disk goes along with the record.
     */
    void cancelDownload(DownloadFile entity, boolean isDeleteFiles);

    void stopAll();

    void setOnDownloadServiceDestoryListener(IDownloadServiceDestoryListener listener);

    DownloadFile getDownloadFileFromCache(String url);

    int getDownloadingSize();

    int getWaittingSize();

    void setMaxDownloadingNum(int num);

    ArrayList<DownloadFile> getDownloadingFiles();

    ArrayList<DownloadFile> getWaittingFiles();

    ArrayList<DownloadFile> getDownloadFilesFromCache();

    /**
     * Takes a record id, not a url.
     */
    void removeDownloadFileFromCache(String downloadFileId);

    void setNotifyIcon(int iconRes);
}
