/*
 * Sends the download code's debug lines to a custom ILog, or to android.util.Log when none is set.
 * When saving is on and a path is set, each line is also appended to that file. The settings are
 * static and shared by every caller.
 */
package com.brivivia.framework.download.core;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 下载日志：输出到自定义ILog（没有时到android.util.Log），打开保存时追加到日志文件
 */
public class LogEx {

    private static ILog sCustomLog;
    private static boolean sSaveLog;
    private static String sLogFilePath;

    public static void setCustomLog(ILog log) {
        sCustomLog = log;
    }

    public static void setSaveLog(boolean saveLog) {
        sSaveLog = saveLog;
    }

    public static void setLogFilePath(String path) {
        sLogFilePath = path;
    }

    /**
     * Synchronized, so lines from several download threads reach the file whole and one at a time.
     */
    public static synchronized void d(String tag, String msg) {
        if (sCustomLog != null) {
            sCustomLog.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
        if (sSaveLog && sLogFilePath != null) {
            // Opens the file in append mode for each line, so it grows across runs.
            try (FileWriter writer = new FileWriter(sLogFilePath, true)) {
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                // A failed write is reported to android.util.Log, never to the custom log.
                Log.d(tag, "save log failed: " + e.getMessage());
            }
        }
    }
}
