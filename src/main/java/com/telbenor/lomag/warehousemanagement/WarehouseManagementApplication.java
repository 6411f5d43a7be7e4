package com.telbenor.lomag.warehousemanagement;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class, named in the manifest. Holds the analytics tracker, configured by
 * R.xml.global_tracker.
 */
public class WarehouseManagementApplication extends Application {

    private Tracker tracker;

    /**
     * Creates the tracker on the first call and returns the same one afterwards.
     *
     * @return the analytics tracker
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
