/*
 * Runs a DownloadManager inside an Android Service and exposes it to bound clients through a
 * Binder. onCreate builds the manager from the subclass's operator and optional config, registers
 * the service for count changes, and routes LogEx output into LogUtil with saving and path chosen
 * by the subclass. onBind wraps the manager in ServiceStub, whose methods forward each call to it
 * and fall back to false, null or 0 when no manager is held. onDestroy stops all downloads, clears
 * the custom log and then fires the static destroy listener, which any stub may set.
 */
package com.brivivia.framework.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brivivia.framework.debug.LogUtil;
import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IConfig;
import com.brivivia.framework.download.core.ILog;
import com.brivivia.framework.download.core.IOperator;
import com.brivivia.framework.download.core.IProgressListener;
import com.brivivia.framework.download.core.LogEx;
import com.brivivia.framework.download.core.manager.DownloadManager;
import com.brivivia.framework.download.core.manager.ParamsWrapper;

import java.util.ArrayList;

/**
 * 描述：下载服务基类
 */
public abstract class BaseDownloadService extends Service implements DownloadManager.OnDownloadingCountChangeListener {

    /**
     * Replaced with a new stub on every onBind call; each stub keeps the manager reference it was
     * built with.
     */
    private IBinder mBinder;

    //文件下载管理器
    private DownloadManager mDownloadManager;

    //下載服務銷毀監聽器
    private static IDownloadServiceDestoryListener sDestoryListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // The platform calls onCreate before any onBind, so the manager exists by the time a stub
        // is built; the debug flag is read only once, here.
        mDownloadManager = new DownloadManager(createOperator(), LogUtil.isDebug());
        mDownloadManager.setOnDownloadingCountChangeListener(this);

        // A null config skips setConfig, so the manager keeps whatever configuration it was
        // constructed with.
        IConfig config = createConfig();
        if (config != null) {
            mDownloadManager.setConfig(config);
        }

        // Forwards each LogEx debug line to LogUtil.d with the same tag and message.
        LogEx.setCustomLog(new ILog() {
            @Override
            public void d(String tag, String msg) {
                LogUtil.d(tag, msg);
            }
        });

        // These hooks are subclass methods called from onCreate, so they run after the subclass
        // constructor and may use its fields.
        LogEx.setSaveLog(needSaveLog());
        LogEx.setLogFilePath(getLogFilePath());
    }

    @Override
    public void onDestroy() {
        // Downloads are stopped before the destroy callback, so a listener is notified only after
        // stopAll has returned.
        mDownloadManager.stopAll();
        // The custom log set in onCreate holds this service; it is released with it.
        LogEx.setCustomLog(null);
        // The listener is static, so it outlives this instance and stays set after destruction
        // unless a client replaces it.
        if (sDestoryListener != null) {
            sDestoryListener.onDownloadServiceDestory();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a fresh stub around the same manager, so clients bound earlier keep
        // working while this service lives.
        mBinder = new ServiceStub(mDownloadManager);
        return mBinder;
    }

    /**
     * Empty by default; subclasses can override it to react to the running, waiting and total
     * counts reported by the manager.
     */
    @Override
    public void onDownloadingCountChange(int downloadingCount, int waittingCount, int totalCount) {

    }


    /**
     * Static, so the stub holds no hidden reference to the service and reaches it only through the
     * static destroy listener field. As a plain Binder that implements IDownloadService itself, it
     * suits in-process clients that cast the returned IBinder.
     */
    private static class ServiceStub extends Binder implements IDownloadService {

        private final DownloadManager mDownloadManager;

        public ServiceStub(DownloadManager manager) {
            mDownloadManager = manager;
        }

        @Override
        public boolean download(String url, String savePath, IProgressListener listener) {
            // The manager field is final and set from onBind, so this check only matters if null
            // was passed in; every method below uses the same fallback.
            if (mDownloadManager != null) {
                return mDownloadManager.download(url, savePath, listener);
            }
            return false;
        }

        @Override
        public boolean download(String url, String savePath, int isBreakpointBack, IProgressListener listener) {
            if (mDownloadManager != null) {
                return mDownloadManager.download(url, savePath, isBreakpointBack, listener);
            }
            return false;
        }


        @Override
        public boolean download(String url, String savePath, String fileName, int isBreakpointBack, IProgressListener listener) {
            if (mDownloadManager != null) {
                return mDownloadManager.download(url, savePath, fileName, isBreakpointBack, listener);
            }
            return false;
        }

        @Override
        public boolean download(String url, String savePath, String fileName, long contentLength, int isBreakpointBack, IProgressListener listener) {
            if (mDownloadManager != null) {
                return mDownloadManager.download(url, savePath, fileName, contentLength, isBreakpointBack, listener);
            }
            return false;
        }

        @Override
        public boolean download(String url, String savePath, String fileName, String md5, long contentLength, int isBreakpointBack, IProgressListener listener) {
            if (mDownloadManager != null) {
                return mDownloadManager.download(url, savePath, fileName, md5, contentLength, isBreakpointBack, listener);
            }
            return false;
        }

        @Override
        public boolean download(ParamsWrapper param, IProgressListener userCallBack) {
            if (mDownloadManager != null) {
                return mDownloadManager.download(param, userCallBack);
            }
            return false;
        }

        @Override
        public boolean addToWaittingQueue(ParamsWrapper param, IProgressListener listener) {
            if (mDownloadManager != null) {
                return mDownloadManager.addToWaittingQueue(param, listener);
            }
            return false;
        }


        /**
         * Stops by id, while the queue and status methods below look downloads up by url.
         */
        @Override
        public void stopDownload(String id) {
            if (mDownloadManager != null) {
                mDownloadManager.stopDownload(id);
            }
        }

        @Override
        public void removeFromWaittingQueue(String url) {
            if (mDownloadManager != null) {
                mDownloadManager.removeFromWaittingQueue(url);
            }
        }

        @Override
        public boolean isDownloading(String url) {
            if (mDownloadManager != null) {
                return mDownloadManager.isDownloading(url);
            }
            return false;
        }

        @Override
        public boolean isInWaittingQueue(String url) {
            if (mDownloadManager != null) {
                return mDownloadManager.isInWaittingQueue(url);
            }
            return false;
        }

        @Override
        public DownloadFile getDownloadFile(String url) {
            if (mDownloadManager != null) {
                return mDownloadManager.getDownloadFile(url);
            }
            return null;
        }

        @Override
        public int getProgress(String url) {
            if (mDownloadManager != null) {
                return mDownloadManager.getProgress(url);
            }
            // 0 is also returned when no manager is held, so callers cannot tell that case apart
            // from a download at zero progress.
            return 0;
        }

        @Override
        public void removeListener(IProgressListener listener) {
            if (mDownloadManager != null) {
                mDownloadManager.removeListener(listener);
            }
        }

        @Override
        public void addListener(IProgressListener listener) {
            if (mDownloadManager != null) {
                mDownloadManager.addListener(listener);
            }
        }

        @Override
        public void setGolbalListener(IProgressListener listener) {
            // Forwards to the manager's setGlobalProgressListener.
            if (mDownloadManager != null) {
                mDownloadManager.setGlobalProgressListener(listener);
            }
        }

        @Override
        public void cancelDownload(DownloadFile entity, boolean isDeleteFiles) {
            if (mDownloadManager != null) {
                mDownloadManager.cancelDownload(entity, isDeleteFiles);
            }
        }

        @Override
        public void stopAll() {
            if (mDownloadManager != null) {
                mDownloadManager.stopAll();
            }
        }

        @Override
        public void setOnDownloadServiceDestoryListener(IDownloadServiceDestoryListener listener) {
            // Writes the outer class's static field, so the latest caller on any stub wins and the
            // listener outlives both this stub and the service.
            sDestoryListener = listener;
        }

        @Override
        public DownloadFile getDownloadFileFromCache(String url) {
            if (mDownloadManager != null) {
                return mDownloadManager.getDownloadFileFromCache(url);
            }
            return null;
        }

        @Override
        public int getDownloadingSize() {
            if (mDownloadManager != null) {
                return mDownloadManager.getDownloadingSize();
            }
            return 0;
        }

        @Override
        public int getWaittingSize() {
            if (mDownloadManager != null) {
                return mDownloadManager.getWaittingSize();
            }
            return 0;
        }

        @Override
        public void setMaxDownloadingNum(int num) {
            if (mDownloadManager != null) {
                mDownloadManager.setMaxDownloadingNum(num);
            }
        }

        @Override
        public ArrayList<DownloadFile> getDownloadingFiles() {
            if (mDownloadManager != null) {
                return mDownloadManager.getDownloadingFiles();
            }
            // The list getters fall back to null rather than an empty list, so callers must check
            // for null.
            return null;
        }

        @Override
        public ArrayList<DownloadFile> getWaittingFiles() {
            if (mDownloadManager != null) {
                return mDownloadManager.getWaittingFiles();
            }
            return null;
        }

        @Override
        public ArrayList<DownloadFile> getDownloadFilesFromCache() {
            if (mDownloadManager != null) {
                return mDownloadManager.getDownloadFilesFromCache();
            }
            return null;
        }

        @Override
        public void removeDownloadFileFromCache(String downloadFileId) {
            if (mDownloadManager != null) {
                // Forwards to the manager's removeDownloadFileCache.
                mDownloadManager.removeDownloadFileCache(downloadFileId);
            }
        }

        @Override
        public void setNotifyIcon(int iconRes) {
            if (mDownloadManager != null) {
                mDownloadManager.setNotifyIcon(iconRes);
            }
        }
    }

    /**
     * 创建DownloadOperator
     */
    protected abstract IOperator createOperator();

    /**
     * 创建IConfig
     */
    protected abstract IConfig createConfig();

    /**
     * Read once in onCreate to decide whether LogEx saves logs.
     */
    protected abstract boolean needSaveLog();

    /**
     * Passed to LogEx.setLogFilePath in onCreate; it is called even when needSaveLog returns
     * false.
     */
    protected abstract String getLogFilePath();
}
