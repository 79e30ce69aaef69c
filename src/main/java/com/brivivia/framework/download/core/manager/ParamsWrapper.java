/*
 * Holds the fixed inputs of one download request: the URL, the target folder, an optional file
 * name and md5, a fallback length and the resume flag. Every field is final and set once in the
 * constructor, then only read through getters. Nothing here checks the values: an empty name or
 * md5 and a zero length are passed on unchanged, and the consumer gives them the meaning the
 * constructor's Javadoc describes.
 */
package com.brivivia.framework.download.core.manager;

/**
 * 一个下载的参数
 */
public class ParamsWrapper {

    private final String url;
    private final String savePath;
    private final String fileName;
    private final String md5;
    private final long contentLength;
    private final int isBreakpointBack;

    /**
     * @param savePath         保存的文件夹
     * @param fileName         文件名，为空时取url最后一段
     * @param md5              整个文件的md5，为空时不校验
     * @param contentLength    响应没有长度时使用，不知道时为0
     * @param isBreakpointBack 1：断点续传，0：重新下载
     */
    public ParamsWrapper(String url, String savePath, String fileName, String md5, long contentLength, int isBreakpointBack) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.md5 = md5;
        this.contentLength = contentLength;
        this.isBreakpointBack = isBreakpointBack;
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

    public String getMd5() {
        return md5;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getIsBreakpointBack() {
        return isBreakpointBack;
    }
}
