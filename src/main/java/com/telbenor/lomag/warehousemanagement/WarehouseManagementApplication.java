package com.telbenor.lomag.warehousemanagement;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application class, named in the manifest. Holds the analytics tracker, configured by
 * R.xml.global_tracker.
 */
public class WarehouseManagementApplication extends Application {

    private Tracker tracker;

    /**
     * Sets up the photo loader once per process. MainActivity does it too, but a process started
     * to restore another screen (an editor after the app was killed) never runs MainActivity, and
     * the line form shows photos through the loader.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        }
    }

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
