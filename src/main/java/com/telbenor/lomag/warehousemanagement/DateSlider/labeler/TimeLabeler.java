package com.telbenor.lomag.warehousemanagement.DateSlider.labeler;

/**
 * Minute step of the time choice. DateSlider picks minutes with the framework TimePicker, which
 * steps by one minute, so the title rounded to this step shows the minute actually chosen.
 */
public class TimeLabeler {

    public static final int MINUTEINTERVAL = 1;
}
