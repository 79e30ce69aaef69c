/*
 * Storage and notification work that DownloadManager hands off, so the manager itself needs no
 * Context.
 */
package com.brivivia.framework.download.core;

import java.util.List;

/**
 * 下载管理器需要Context的操作：保存下载记录，显示通知
 */
public interface IOperator {

    List<DownloadFile> loadAll();

    void save(DownloadFile file);

    void delete(DownloadFile file);

    void showNotification(DownloadFile file, int iconRes);
}
