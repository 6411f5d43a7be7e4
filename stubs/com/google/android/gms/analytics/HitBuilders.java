/*
 * Stand-in for HitBuilders of Google Analytics for Android (v4,
 * com.google.android.gms:play-services-analytics), which does not resolve here. A plain stand-in
 * written from the app's caller (MainActivity.onStart): a builder makes the parameter map of one
 * hit for Tracker.send.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hit parameter maps.
 */
public class HitBuilders {

    /**
     * Builds a screen view hit.
     */
    public static class AppViewBuilder {

        /**
         * @return a new map holding the hit type "screenview"
         */
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
