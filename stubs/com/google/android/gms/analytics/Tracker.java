/*
 * Stand-in for Tracker of Google Analytics for Android (v4,
 * com.google.android.gms:play-services-analytics), which does not resolve here. A plain stand-in
 * written from the app's caller (MainActivity.onStart): it keeps the screen name and every hit it
 * is sent, in memory, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects hits in memory.
 */
public class Tracker {

    /** Key under which a hit records the screen name set at the time it was sent. */
    public static final String SCREEN_NAME_KEY = "&cd";

    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    /**
     * Sets the screen name added to the hits sent from now on.
     */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records a copy of the hit, with the current screen name added if it names none. Nothing is
     * sent anywhere.
     *
     * @param params the hit's parameters; null is recorded as an empty hit
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (params != null) {
            hit.putAll(params);
        }
        if (screenName != null && !hit.containsKey(SCREEN_NAME_KEY)) {
            hit.put(SCREEN_NAME_KEY, screenName);
        }
        hits.add(Collections.unmodifiableMap(hit));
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
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
