/*
 * A callback with no arguments, for being told the download service is being destroyed.
 */
package com.brivivia.framework.download;

/**
 * 下载服务销毁监听
 */
public interface IDownloadServiceDestoryListener {

    void onDownloadServiceDestory();
}
