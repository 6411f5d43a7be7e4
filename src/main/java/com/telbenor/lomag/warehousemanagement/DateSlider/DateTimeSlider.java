package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.DateSlider.labeler.TimeLabeler;
import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

/**
 * Prompts the user for a time and date (with optional
 * minimum and maximum time). 
 */
public class DateTimeSlider extends DateSlider {

	/**
	 * The constructor for the date and time slider.
	 * @param context The context of the application 
	 * class. You can pass it from the Application layer.
	 * @param callback A callback to listen for dates set.
	 * @param time The default time to display.
	 */
	public DateTimeSlider(Context context, OnDateSetListener callback, Calendar time) {
		// Passing null for both limits leaves the choice unbounded, as far as this class is
		// concerned.
		this(context, callback, time, null, null);
	}
	
	/**
	 * A constructor which prompts the user for a date and time within
	 * the defined limits.
	 * @param context The context of the application 
	 * class. You can pass it from the Application layer.
	 * @param callback A callback to listen for dates set.
	 * @param time The default time to display.
	 * @param minTime The minimum time to let the user choose.
	 * @param maxTime The maximum time to let the user choose.
	 */
	public DateTimeSlider(Context context, OnDateSetListener callback, Calendar time, Calendar minTime, Calendar maxTime) {
		// The layout must hold whatever views the DateSlider base expects for date and time.
		super(context, R.layout.datetimeslider, callback, time, minTime, maxTime);
	}

	@Override
	protected void setTitle() {
		if (mTitleText == null) return;
		Calendar cal =getTime();
		// Rounds the minute down to a multiple of TimeLabeler.MINUTEINTERVAL so the title matches
		// the labelled steps; with an interval of 15, minute 37 shows as 30.
		int val  = (cal.get(Calendar.MINUTE)/TimeLabeler.MINUTEINTERVAL)*TimeLabeler.MINUTEINTERVAL;
		
			// Each %t conversion consumes its own argument, so cal is passed four times; %ty gives
			// a two-digit year.
			mTitleText.setText(String.format(getContext().getString(R.string.dateSliderTitle)+": %te/%tm/%ty %tH:%02d", cal, cal, cal, cal, val));
	}
}
