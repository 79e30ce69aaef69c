/*
 * Sink for LogEx's debug lines, taking a tag and a message as android.util.Log.d does.
 */
package com.brivivia.framework.download.core;

/**
 * 日志输出
 */
public interface ILog {

    void d(String tag, String msg);
}
