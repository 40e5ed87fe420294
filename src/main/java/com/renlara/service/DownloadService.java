/*
 * Copies the bytes at a URL to a destination path, one request at a time on the IntentService
 * worker thread. startDownload puts the URL and path into an intent, and onHandleIntent skips a
 * destination that already exists. Otherwise it streams into a .tmp file beside the destination
 * and renames that file. A failed read or write deletes the temporary file, and so does a failed
 * rename, so the destination stays absent and a later request tries again.
 */
package com.renlara.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a URL to a local path off the UI thread. The file is written under a temporary name and
 * renamed when complete, because callers (SelfAdView) treat an existing file as ready.
 */
public class DownloadService extends IntentService {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PATH = "path";

    public DownloadService() {
        super("DownloadService");
    }

    public static void startDownload(Context context, String url, String destPath) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, destPath);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);
        String path = intent.getStringExtra(EXTRA_PATH);
        File dest = new File(path);
        // An earlier request for the same file may have finished while this one waited.
        if (dest.exists()) {
            return;
        }
        File temp = new File(path + ".tmp");
        // try-with-resources closes both streams before the rename, including on failure.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        if (!temp.renameTo(dest)) {
            temp.delete();
        }
    }
}
