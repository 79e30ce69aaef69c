/*
 * Stores download records and shows their notifications for DownloadManager. Each record is kept
 * as Gson JSON in one SharedPreferences file under its id, so saving the same url again replaces
 * its entry, and loadAll reads every entry back. Notifications go through one low-importance
 * channel on Android O and above. Each is keyed by the hash of the record id, so every download
 * updates its own notification.
 */
package com.brivivia.framework.download.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录保存在SharedPreferences里，通知经NotificationManager显示
 */
public class DownloadOperator implements IOperator {

    private static final String RECORDS = "download_records";
    private static final String CHANNEL_ID = "download";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public DownloadOperator(Context context) {
        // Holds the application context, not the service or activity that created the operator.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }

    @Override
    public List<DownloadFile> loadAll() {
        List<DownloadFile> files = new ArrayList<>();
        // Every value in this file is expected to be a JSON string written by save; any other type
        // fails the cast.
        for (Object json : mPreferences.getAll().values()) {
            files.add(mGson.fromJson((String) json, DownloadFile.class));
        }
        return files;
    }

    @Override
    public void save(DownloadFile file) {
        // apply() changes the in-memory preferences at once and writes to disk in the background.
        mPreferences.edit().putString(file.getId(), mGson.toJson(file)).apply();
    }

    @Override
    public void delete(DownloadFile file) {
        mPreferences.edit().remove(file.getId()).apply();
    }

    @Override
    public void showNotification(DownloadFile file, int iconRes) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add another, so this can run on
            // every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(iconRes)
                .setContentTitle(file.getFileName())
                .setProgress(100, file.getProgress(), false)
                .setOnlyAlertOnce(true);
        // The same id hash on every call replaces this download's previous notification.
        manager.notify(file.getId().hashCode(), builder.build());
    }
}
