package com.telbenor.lomag.warehousemanagement.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the app. The database format is UTC with milliseconds, so its text sorts in
 * time order (also across daylight saving changes); the display formats use the local time zone.
 */
public class DateParser {

    private static final String DB_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DISPLAY_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DISPLAY_SHORT_FORMAT = "yyyy-MM-dd";
    private static final String DB_NAME_FORMAT = "yyyy-MM-dd_HH-mm-ss";
    private static final String DB_NAME_PREFIX = "warehouse_";

    private DateParser() {
    }

    // SimpleDateFormat is not thread-safe, so each call makes its own
    private static SimpleDateFormat dbFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DB_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String parseDateToDbFormat(Date date) {
        return dbFormat().format(date);
    }

    /**
     * Returns null for null or for text that is not a date in the database format.
     */
    public static Date parseDateFromDbFormat(String date) {
        if (date == null) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        Date result = dbFormat().parse(date.trim(), position);
        if (result == null || position.getIndex() != date.trim().length()) {
            return null;
        }
        return result;
    }

    public static String parseDateToDisplayFormat(Date date) {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(date);
    }

    public static String parseDateToDisplayShortFormat(Date date) {
        return new SimpleDateFormat(DISPLAY_SHORT_FORMAT, Locale.US).format(date);
    }

    /**
     * A file name for a database backup, without extension, e.g. warehouse_2024-05-01_14-30-00.
     */
    public static String getDbNameWithDate(Date date) {
        return DB_NAME_PREFIX + new SimpleDateFormat(DB_NAME_FORMAT, Locale.US).format(date);
    }
}
