/*
 * Record of one download, keyed by an id derived from its url. It holds the request parameters,
 * the byte counts and a STATE_* value, which DownloadManager updates from the download thread and
 * DownloadOperator stores as Gson JSON. The constants are ordered so that a state of
 * STATE_FINISHED or above means finished or failed.
 */
package com.brivivia.framework.download.core;

import java.io.File;
import java.util.UUID;

/**
 * 一个下载的记录
 */
public class DownloadFile {

    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;

    /**
     * Plain fields with no synchronization: the download thread writes the lengths and state while
     * listeners read them.
     */
    private String id;
    private String url;
    private String savePath;
    private String fileName;
    private String md5;
    private long totalLength;
    private long downloadLength;
    private int state;
    private int isBreakpointBack;

    public DownloadFile(String url) {
        this.id = createId(url);
        this.url = url;
    }

    /**
     * The same url always gives the same id.
     */
    public static String createId(String url) {
        // A name-based UUID of the url's bytes, so the id is stable across runs. It keys both the
        // manager's maps and the stored preference entry.
        return UUID.nameUUIDFromBytes(url.getBytes()).toString();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        // Meaningful only after setParams has set the folder and name.
        return new File(savePath, fileName);
    }

    public String getMd5() {
        return md5;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsBreakpointBack() {
        return isBreakpointBack;
    }

    /**
     * Percent done, 0 while the total is unknown.
     */
    public int getProgress() {
        // 153600 of 307200 gives 50. Integer division floors, so 307199 of 307200 still gives 99.
        return totalLength > 0 ? (int) (downloadLength * 100 / totalLength) : 0;
    }

    /**
     * Takes the parameters of a new request for the same url.
     */
    public void setParams(String savePath, String fileName, String md5, long contentLength, int isBreakpointBack) {
        this.savePath = savePath;
        this.fileName = fileName;
        this.md5 = md5;
        this.isBreakpointBack = isBreakpointBack;
        // A contentLength of 0 or less keeps the total already known, so a reused record keeps its
        // size.
        if (contentLength > 0) {
            this.totalLength = contentLength;
        }
    }

    @Override
    public String toString() {
        // Prints done/total, e.g. game.apk state=3 307200/307200.
        return fileName + " state=" + state + " " + downloadLength + "/" + totalLength;
    }
}
