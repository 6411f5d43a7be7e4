/*
 * Wraps one private SharedPreferences file with typed getters and setters for two keys. Every
 * instance opens the same file, so a value set through one instance is read by any other.
 */
package com.telbenor.lomag.warehousemanagement.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the scanner's flash and orientation mode (0 changeable, 1 portrait, 2 landscape)
 * across instances. Defaults: flash off, mode 0.
 */
public class DefaultDataMemory {

    private static final String PREFS_NAME = "default_data_memory";
    private static final String FLASH_KEY = "flash";
    private static final String ORIENTATION_KEY = "orientation_mode";

    private final SharedPreferences preferences;

    public DefaultDataMemory(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isflashOn() {
        return preferences.getBoolean(FLASH_KEY, false);
    }

    public void setFlash(boolean flashOn) {
        // apply() writes to disk in the background, but the in-memory values change at once, so an
        // isflashOn() call right after this already returns the new value.
        preferences.edit().putBoolean(FLASH_KEY, flashOn).apply();
    }

    public int getOrientationMode() {
        return preferences.getInt(ORIENTATION_KEY, 0);
    }

    public void setOrientationMode(int orientationMode) {
        // Any int is stored as given; nothing here limits it to 0, 1 or 2.
        preferences.edit().putInt(ORIENTATION_KEY, orientationMode).apply();
    }
}
