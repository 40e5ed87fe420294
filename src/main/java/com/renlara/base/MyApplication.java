/*
 * Keeps the process-wide pieces that screens reach through static calls: the application instance,
 * a handler on the main looper, and a single-thread executor made on first use. onCreate sets the
 * instance and the handler before any static helper can use them, hands the context to AppContext,
 * and applies the saved language to the application's own resources.
 */
package com.renlara.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppContext;
import unnamed.LanguageManager;

/**
 * The application: holds the application context, a main-thread handler and the background
 * executor that saves photos, and applies the language chosen in LanguageManager.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static Handler mainHandler;
    private static ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        AppContext.setContext(this);
        applyLanguage(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Sets the saved language (or the system's, for -1) on the resources of the given context.
     */
    public void applyLanguage(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // getSavedLanguage gives the stored index and getLocaleForIndex turns it into a Locale.
        // The configuration is changed in place and then pushed back with updateConfiguration.
        config.setLocale(LanguageManager.getLocaleForIndex(context, LanguageManager.getSavedLanguage(context)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Synchronized so that two threads asking at once still share one executor. Its single thread
     * runs queued jobs one after another, in the order they were submitted.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void cancel(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    public static void runOnMainThread(Runnable r) {
        mainHandler.post(r);
    }
}
