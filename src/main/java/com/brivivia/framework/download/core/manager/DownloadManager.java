/*
 * Runs HTTP downloads into folders with a cap on how many run at once. addToWaittingQueue makes or
 * reuses the url's record and puts a Task in mWaitting. schedule moves tasks into mDownloading up
 * to the cap and starts a thread for each. Each thread runs fetch and then finish, which frees its
 * place and calls schedule again. Records live in mCache and are saved through IOperator on every
 * state change. The three maps are guarded by this object's lock; listeners, notifications and
 * logging run outside it.
 */
package com.brivivia.framework.download.core.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.brivivia.framework.download.core.DownloadFile;
import com.brivivia.framework.download.core.IConfig;
import com.brivivia.framework.download.core.IOperator;
import com.brivivia.framework.download.core.IProgressListener;
import com.brivivia.framework.download.core.LogEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件下载管理器：HTTP下载到文件夹，同时最多N个，其余排队等待
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * Given the running count, the waiting count and their sum after each schedule, unqueue or
     * stopAll.
     */
    public interface OnDownloadingCountChangeListener {
        void onDownloadingCountChange(int downloadingCount, int waittingCount, int totalCount);
    }

    private final IOperator mOperator;
    private final boolean mDebug;
    // every record by id, kept until removed
    private final LinkedHashMap<String, DownloadFile> mCache = new LinkedHashMap<>();
    /**
     * Running tasks keyed by record id. schedule never fills it past mMaxDownloadingNum, but
     * lowering the cap leaves extra tasks running.
     */
    private final LinkedHashMap<String, Task> mDownloading = new LinkedHashMap<>();
    // in the order they start
    private final LinkedHashMap<String, Task> mWaitting = new LinkedHashMap<>();
    /**
     * Copy-on-write, so notifyListeners can read it while another thread adds or removes.
     */
    private final List<IProgressListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile IProgressListener mGlobalListener;
    private volatile OnDownloadingCountChangeListener mCountListener;
    /**
     * Defaults until setConfig; read by schedule and by each fetch.
     */
    private volatile int mMaxDownloadingNum = 3;
    private volatile int mTimeout = 15000;
    /**
     * 0 means no notifications; any other value is the small icon resource.
     */
    private volatile int mNotifyIcon;

    /**
     * One queued or running download. The same Task moves from mWaitting to mDownloading, keeping
     * its listener.
     */
    private class Task implements Runnable {
        final DownloadFile file;
        final IProgressListener listener;
        /**
         * Set from other threads by stop; fetch checks it after connecting, before each read and
         * at the end.
         */
        volatile boolean stopped;
        // set by cancelDownload: the record is dropped when the download ends
        volatile boolean cancelled;
        volatile boolean deleteFile;
        /**
         * Set by fetch once opened, so stop can disconnect it and end a read that is blocked.
         */
        volatile HttpURLConnection connection;

        Task(DownloadFile file, IProgressListener listener) {
            this.file = file;
            this.listener = listener;
        }

        /**
         * Copies the field first. A connection stored after this read is caught by fetch's stopped
         * check, which comes right after the store.
         */
        void stop() {
            stopped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public void run() {
            // finish always runs, because fetch catches everything and returns a state.
            finish(this, fetch(this));
        }
    }

    public DownloadManager(IOperator operator, boolean debug) {
        mOperator = operator;
        mDebug = debug;
        // Records from earlier runs come back with their last saved state; none is restarted here.
        for (DownloadFile file : operator.loadAll()) {
            mCache.put(file.getId(), file);
        }
    }

    public void setConfig(IConfig config) {
        // The new cap applies at the next schedule; unlike setMaxDownloadingNum, this does not
        // call schedule.
        mMaxDownloadingNum = config.getMaxDownloadingNum();
        mTimeout = config.getTimeout();
    }

    public void setOnDownloadingCountChangeListener(OnDownloadingCountChangeListener listener) {
        mCountListener = listener;
    }

    /**
     * Resumes what is already on disk.
     */
    public boolean download(String url, String savePath, IProgressListener listener) {
        // isBreakpointBack 1 makes fetch keep the bytes already in the target file and ask only
        // for the rest.
        return download(url, savePath, 1, listener);
    }

    public boolean download(String url, String savePath, int isBreakpointBack, IProgressListener listener) {
        return download(url, savePath, null, isBreakpointBack, listener);
    }

    public boolean download(String url, String savePath, String fileName, int isBreakpointBack, IProgressListener listener) {
        return download(url, savePath, fileName, 0, isBreakpointBack, listener);
    }

    public boolean download(String url, String savePath, String fileName, long contentLength, int isBreakpointBack, IProgressListener listener) {
        return download(url, savePath, fileName, null, contentLength, isBreakpointBack, listener);
    }

    public boolean download(String url, String savePath, String fileName, String md5, long contentLength, int isBreakpointBack, IProgressListener listener) {
        // The shorter overloads pass a null file name and md5, 0 length and the given resume flag.
        return download(new ParamsWrapper(url, savePath, fileName, md5, contentLength, isBreakpointBack), listener);
    }

    public boolean download(ParamsWrapper param, IProgressListener listener) {
        return addToWaittingQueue(param, listener);
    }

    /**
     * Queues the download; it starts at once while fewer than the maximum run. False for an empty
     * url or folder, or a url already downloading or waiting.
     */
    public boolean addToWaittingQueue(ParamsWrapper param, IProgressListener listener) {
        String url = param.getUrl();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param.getSavePath())) {
            return false;
        }
        Task task;
        synchronized (this) {
            // Same url gives the same id, so the duplicate check and the cache lookup both key on
            // the url.
            String id = DownloadFile.createId(url);
            if (mDownloading.containsKey(id) || mWaitting.containsKey(id)) {
                return false;
            }
            // A record from an earlier run or a stopped download is reused with its lengths, which
            // lets the download resume.
            DownloadFile file = mCache.get(id);
            if (file == null) {
                file = new DownloadFile(url);
                mCache.put(id, file);
            }
            String fileName = TextUtils.isEmpty(param.getFileName()) ? Uri.parse(url).getLastPathSegment() : param.getFileName();
            // Folder and name are replaced on each call, so a later call can save the same url
            // somewhere else.
            file.setParams(param.getSavePath(), fileName, param.getMd5(), param.getContentLength(), param.getIsBreakpointBack());
            task = new Task(file, listener);
            mWaitting.put(id, task);
        }
        // State changes run after the lock is released, since they call listeners and the
        // operator.
        changeState(task, DownloadFile.STATE_WAITING);
        schedule();
        return true;
    }

    /**
     * Starts waiting downloads, in order, while fewer than the maximum run.
     */
    private void schedule() {
        List<Task> started = new ArrayList<>();
        synchronized (this) {
            Iterator<Task> it = mWaitting.values().iterator();
            // With a cap of 2, one running and three waiting, only the first waiting task starts.
            while (mDownloading.size() < mMaxDownloadingNum && it.hasNext()) {
                Task task = it.next();
                it.remove();
                mDownloading.put(task.file.getId(), task);
                started.add(task);
            }
        }
        // Threads start outside the lock. The state becomes downloading before start, so listeners
        // see it before any progress.
        for (Task task : started) {
            changeState(task, DownloadFile.STATE_DOWNLOADING);
            // Each download gets its own thread, named TAG.
            new Thread(task, TAG).start();
        }
        // Reported even when nothing started, e.g. after a finish with an empty queue.
        countChanged();
    }

    /**
     * Runs on the task's thread and gives the state it ends in.
     */
    private int fetch(Task task) {
        DownloadFile file = task.file;
        File target = file.getFile();
        try {
            target.getParentFile().mkdirs();
            // Resumes only when asked and the target exists; otherwise it starts from byte 0 and
            // the file is rewritten.
            long done = file.getIsBreakpointBack() == 1 && target.exists() ? target.length() : 0;
            file.setDownloadLength(done);
            // a file already whole is not asked for again
            if (done == 0 || done != file.getTotalLength()) {
                // Reached when nothing is on disk or the size on disk differs from the known
                // total; e.g. 102400 of 307200 resumes with a range request.
                HttpURLConnection conn = (HttpURLConnection) new URL(file.getUrl()).openConnection();
                task.connection = conn;
                try {
                    // Checked after the connection is stored: a stop that came earlier found no
                    // connection to disconnect and is caught here.
                    if (task.stopped) {
                        return DownloadFile.STATE_STOPPED;
                    }
                    conn.setConnectTimeout(mTimeout);
                    conn.setReadTimeout(mTimeout);
                    if (done > 0) {
                        // Asks for the rest of the file, e.g. bytes=102400- when 102400 bytes are
                        // on disk.
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("HTTP " + code);
                    }
                    // A 200 means the whole file is coming despite the range, so counting and
                    // writing start over from 0.
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        done = 0;
                    }
                    // For a 206 the length is what remains, so the total is offset plus length:
                    // 102400 + 204800 = 307200. An unknown length (-1) keeps the old total.
                    long length = conn.getContentLengthLong();
                    if (length >= 0) {
                        file.setTotalLength(done + length);
                    }
                    file.setDownloadLength(done);
                    // Appends only when continuing from a partial response; otherwise the target
                    // is truncated.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, done > 0)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        // Starts from the current percent, so the first notification comes at the
                        // first whole-percent change, not on the first read.
                        int percent = file.getProgress();
                        // A stop ends the loop before the next read; a read that is blocked is
                        // ended by stop's disconnect instead.
                        while (!task.stopped && (read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            file.setDownloadLength(file.getDownloadLength() + read);
                            if (file.getProgress() != percent) {
                                percent = file.getProgress();
                                // Progress is reported on this download thread, at most once per
                                // whole percent.
                                notifyListeners(task, true);
                            }
                        }
                    }
                } finally {
                    // Disconnects on every exit from the request, including a stop, a failure or
                    // an early return.
                    conn.disconnect();
                }
            }
            if (task.stopped) {
                return DownloadFile.STATE_STOPPED;
            }
            // A body shorter than the known total fails; with a total of 0 (unknown), any length
            // passes.
            if (file.getTotalLength() > 0 && file.getDownloadLength() != file.getTotalLength()) {
                throw new IOException("incomplete: " + file.getDownloadLength() + " of " + file.getTotalLength());
            }
            // Compared case-insensitively with the lowercase hex from md5(). On a mismatch the
            // file is deleted and the count zeroed, so a retry starts over.
            if (!TextUtils.isEmpty(file.getMd5()) && !file.getMd5().equalsIgnoreCase(md5(target))) {
                target.delete();
                file.setDownloadLength(0);
                throw new IOException("md5 mismatch");
            }
            return DownloadFile.STATE_FINISHED;
        } catch (Exception e) {
            log(file.getUrl() + " " + e);
            // An error caused by stop's disconnect counts as a stop, not a failure.
            return task.stopped ? DownloadFile.STATE_STOPPED : DownloadFile.STATE_FAILED;
        }
    }

    /**
     * Frees the place first, so the schedule below can start the next waiting download from this
     * thread.
     */
    private void finish(Task task, int state) {
        synchronized (this) {
            mDownloading.remove(task.file.getId());
            // The record is dropped before changeState, so the final state reaches listeners but
            // is not saved.
            if (task.cancelled) {
                drop(task.file, task.deleteFile);
            }
        }
        changeState(task, state);
        schedule();
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        // The 16 digest bytes become 32 lowercase hex digits, zero-padded so a leading zero byte
        // is kept.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    private void changeState(Task task, int state) {
        DownloadFile file = task.file;
        // State is set and logged outside the lock; only the save below runs under it.
        file.setState(state);
        log(file.getUrl() + " " + file);
        synchronized (this) {
            // a dropped record is not saved again
            if (mCache.get(file.getId()) == file) {
                mOperator.save(file);
            }
        }
        // Notifications follow state changes only, never progress.
        if (mNotifyIcon != 0) {
            mOperator.showNotification(file, mNotifyIcon);
        }
        notifyListeners(task, false);
    }

    /**
     * The call's own listener, then the added ones, then the global one.
     */
    private void notifyListeners(Task task, boolean progress) {
        // Built fresh on each call, so a listener added during a notification takes part only from
        // the next one.
        List<IProgressListener> listeners = new ArrayList<>();
        listeners.add(task.listener);
        listeners.addAll(mListeners);
        listeners.add(mGlobalListener);
        for (IProgressListener listener : listeners) {
            // The call's own listener and the global one may be null and are skipped.
            if (listener == null) {
                continue;
            }
            if (progress) {
                listener.onProgress(task.file);
            } else {
                listener.onStateChange(task.file);
            }
        }
    }

    private void countChanged() {
        OnDownloadingCountChangeListener listener = mCountListener;
        if (listener != null) {
            int downloading;
            int waitting;
            synchronized (this) {
                // Both counts are read under the lock so they match each other; the listener is
                // called outside it.
                downloading = mDownloading.size();
                waitting = mWaitting.size();
            }
            listener.onDownloadingCountChange(downloading, waitting, downloading + waitting);
        }
    }

    private void log(String msg) {
        // Logs only when debug was set at construction; LogEx then decides where the line goes.
        if (mDebug) {
            LogEx.d(TAG, msg);
        }
    }

    /**
     * Stops a running download, keeping its file and record so that a later download resumes,
     * or takes a waiting one off the queue.
     */
    public void stopDownload(String id) {
        synchronized (this) {
            Task task = mDownloading.get(id);
            if (task != null) {
                // The thread reports STATE_STOPPED itself when fetch returns; nothing else changes
                // here.
                task.stop();
                return;
            }
        }
        // Not running, so it is treated as waiting; nothing happens if the id is in neither map.
        unqueue(id);
    }

    public void removeFromWaittingQueue(String url) {
        unqueue(DownloadFile.createId(url));
    }

    /**
     * The removed task is set to STATE_STOPPED and the counts reported; schedule is not called,
     * since no running place was freed.
     */
    private void unqueue(String id) {
        Task task;
        synchronized (this) {
            task = mWaitting.remove(id);
        }
        if (task != null) {
            changeState(task, DownloadFile.STATE_STOPPED);
            countChanged();
        }
    }

    /**
     * Stops or unqueues the download and drops its record; the file goes too when asked. A
     * running download is dropped as its thread ends.
     */
    public void cancelDownload(DownloadFile entity, boolean isDeleteFiles) {
        synchronized (this) {
            Task task = mDownloading.get(entity.getId());
            if (task != null) {
                // The flags are set before stop, so finish on the task's thread sees them and
                // drops the record.
                task.cancelled = true;
                task.deleteFile = isDeleteFiles;
                task.stop();
                return;
            }
            // Dropped under the lock before unqueue, so the STOPPED state that unqueue sets is not
            // saved for the removed record.
            drop(entity, isDeleteFiles);
        }
        unqueue(entity.getId());
    }

    /**
     * Removes the record from cache and storage, and deletes the target file when asked.
     */
    private synchronized void drop(DownloadFile file, boolean isDeleteFiles) {
        mCache.remove(file.getId());
        mOperator.delete(file);
        if (isDeleteFiles) {
            file.getFile().delete();
        }
    }

    public void stopAll() {
        List<Task> waitting;
        synchronized (this) {
            for (Task task : mDownloading.values()) {
                // Running tasks report STATE_STOPPED from their own threads, and their finish then
                // calls schedule on an empty queue.
                task.stop();
            }
            waitting = new ArrayList<>(mWaitting.values());
            mWaitting.clear();
        }
        for (Task task : waitting) {
            changeState(task, DownloadFile.STATE_STOPPED);
        }
        countChanged();
    }

    public synchronized boolean isDownloading(String url) {
        return mDownloading.containsKey(DownloadFile.createId(url));
    }

    public synchronized boolean isInWaittingQueue(String url) {
        return mWaitting.containsKey(DownloadFile.createId(url));
    }

    /**
     * The record of a download that runs or waits, else null.
     */
    public synchronized DownloadFile getDownloadFile(String url) {
        String id = DownloadFile.createId(url);
        // Running tasks are looked up first; a url in neither map gives null even if its record is
        // cached.
        Task task = mDownloading.containsKey(id) ? mDownloading.get(id) : mWaitting.get(id);
        return task == null ? null : task.file;
    }

    public synchronized int getProgress(String url) {
        // Reads the cached record, so a finished or stopped download still reports its last
        // percent.
        DownloadFile file = mCache.get(DownloadFile.createId(url));
        return file == null ? 0 : file.getProgress();
    }

    public void addListener(IProgressListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(IProgressListener listener) {
        mListeners.remove(listener);
    }

    public void setGlobalProgressListener(IProgressListener listener) {
        mGlobalListener = listener;
    }

    public synchronized DownloadFile getDownloadFileFromCache(String url) {
        return mCache.get(DownloadFile.createId(url));
    }

    public synchronized int getDownloadingSize() {
        return mDownloading.size();
    }

    public synchronized int getWaittingSize() {
        return mWaitting.size();
    }

    public void setMaxDownloadingNum(int num) {
        mMaxDownloadingNum = num;
        // Schedules at once, so raising the cap starts waiting downloads right away; lowering it
        // stops nothing.
        schedule();
    }

    public synchronized ArrayList<DownloadFile> getDownloadingFiles() {
        return files(mDownloading.values());
    }

    public synchronized ArrayList<DownloadFile> getWaittingFiles() {
        return files(mWaitting.values());
    }

    /**
     * Its callers hold the lock. The new list holds the shared records themselves.
     */
    private static ArrayList<DownloadFile> files(Collection<Task> tasks) {
        ArrayList<DownloadFile> files = new ArrayList<>();
        for (Task task : tasks) {
            files.add(task.file);
        }
        return files;
    }

    public synchronized ArrayList<DownloadFile> getDownloadFilesFromCache() {
        // A new list, but its records are the live objects the download threads update.
        return new ArrayList<>(mCache.values());
    }

    public synchronized void removeDownloadFileCache(String downloadFileId) {
        // Drops the record whatever its state. A running task still finishes, but its later states
        // are not saved because the record is no longer cached.
        DownloadFile file = mCache.remove(downloadFileId);
        if (file != null) {
            mOperator.delete(file);
        }
    }

    public void setNotifyIcon(int iconRes) {
        // Takes effect at the next state change.
        mNotifyIcon = iconRes;
    }
}
