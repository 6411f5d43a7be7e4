/*
 * Stand-in for Tracker of Google Analytics for Android (v4,
 * com.google.android.gms:play-services-analytics), which does not resolve here. A plain stand-in
 * written from the app's caller (MainActivity.onStart): it keeps the screen name and every hit it
 * is sent, in memory, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects hits in memory.
 */
public class Tracker {

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records the hit; nothing is sent anywhere.
     */
    public synchronized void send(Map<String, String> params) {
        hits.add(params);
    }

    /**
     * @return the screen name last set, or null
     */
    public synchronized String getScreenName() {
        return screenName;
    }

    /**
     * @return the hits recorded so far, oldest first
     */
    public synchronized List<Map<String, String>> getHits() {
        return hits;
    }
}
