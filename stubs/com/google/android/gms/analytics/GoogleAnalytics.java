/*
 * Stand-in for GoogleAnalytics of Google Analytics for Android (v4,
 * com.google.android.gms:play-services-analytics), which does not resolve here. A plain stand-in
 * written from the app's caller (WarehouseManagementApplication): it hands out trackers that keep
 * what they are sent in memory and send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point: one instance per process.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * @param context any context (unused by the stand-in)
     * @return the shared instance
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker configuration resource (not read by the stand-in)
     * @return a new tracker
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
