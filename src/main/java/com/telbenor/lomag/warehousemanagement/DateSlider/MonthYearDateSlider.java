package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

/**
 * Prompts the user for a date with years and months set. 
 */
public class MonthYearDateSlider extends DateSlider {

	/**
	 * The constructor for the month-year date slider.
	 * @param context The context of the application 
	 * class. You can pass it from the Application layer.
	 * @param callback A callback to listen for dates set.
	 * @param date The default date to display.
	 */
	public MonthYearDateSlider(Context context, OnDateSetListener callback, Calendar date) {
		// Passing null for both limits leaves the choice unbounded, as far as this class is
		// concerned.
		this(context, callback, date, null, null);
	}
	
	/**
	 * The constructor for the date slider. 
	 * @param context The context of the application 
	 * class. You can pass it from the Application layer.
	 * @param callback A callback to listen for dates set.
	 * @param date The default date to display.
	 * @param minDate The minimum date to let the user choose.
	 * @param maxDate The maximum date to let the user choose.
	 */
	public MonthYearDateSlider(Context context, OnDateSetListener callback, Calendar date, Calendar minDate, Calendar maxDate) {
		// Only the layout differs from the other sliders; limits and callback go to DateSlider
		// unchanged.
		super(context, R.layout.monthyeardateslider, callback, date, minDate, maxDate);
	}

	@Override
	protected void setTitle() {
		if (mTitleText == null) return;
		Calendar cal = getTime();
		// %tB gives the full month name in the default locale; each %t conversion needs its own
		// cal argument.
		mTitleText.setText(getContext().getString(R.string.dateSliderTitle)+String.format(": %tB %tY", cal, cal));
	}
}
