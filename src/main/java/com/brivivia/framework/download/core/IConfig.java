package com.brivivia.framework.download.core;

/**
 * 下载配置
 */
public interface IConfig {

    /**
     * 同时下载的最大数量
     */
    int getMaxDownloadingNum();

    /**
     * 连接和读取超时，毫秒
     */
    int getTimeout();
}
