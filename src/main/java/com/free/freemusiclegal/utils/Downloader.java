/*
 * Queues track downloads into the shared public Music directory through the system
 * DownloadManager, and opens the app's store listing for rating. The singleton's constructor
 * creates that directory and takes the DownloadManager from App.appContext, so that context must
 * be set before the first getInstance call. download names the file after the track title and
 * returns as soon as the request is enqueued. Progress and completion then appear only as system
 * notifications.
 */
package com.free.freemusiclegal.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.free.freemusiclegal.R;
import com.free.freemusiclegal.models.Item;
import com.elbelio.mp3download.App;

import java.io.File;

import timber.log.Timber;

public class Downloader {
    private DownloadManager downloadManager;

    private static volatile Downloader Instance = null;

    public static Downloader getInstance() {
        Downloader localInstance = Instance;
        if (localInstance == null) {
            synchronized (Downloader.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new Downloader();
                }
            }
        }
        return localInstance;
    }

    private Downloader() {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).mkdirs();

        downloadManager = (DownloadManager) App.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void download(Item item) {
        // If checking or creating the directory throws, the download is skipped and the error is
        // only logged.
        try {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return;
        }

        // The track's stream URL is the download source. The request may use Wi-Fi or mobile data,
        // including while roaming, and the file is saved in public Music under the name from
        // fileNameOf.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getStreamUrl()))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true)
                .setTitle(item.getTitle())
                .setDescription(App.appContext.getString(R.string.app_name))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, fileNameOf(item))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);
    }

    public static void rate(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    getMarketUri(context)));

        } catch (ActivityNotFoundException e) {
            // if market app is not installed
            Timber.e(e.getMessage());
        }
    }

    /**
     * Path separators become underscores so the title stays a single file name. For example, AC/DC
     * gives AC_DC.mp3, and a null title gives null.mp3 through String.valueOf.
     */
    private static String fileNameOf(Item item) {
        return String.valueOf(item.getTitle()).replace('/', '_').replace('\\', '_') + ".mp3";
    }

    private static Uri getMarketUri(Context context) {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }
}
