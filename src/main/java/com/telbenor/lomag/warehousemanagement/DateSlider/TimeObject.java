package com.telbenor.lomag.warehousemanagement.DateSlider;

/**
 * Immutable label plus time span, used to fill a TimeView through setVals.
 */
public class TimeObject {

	public final CharSequence text;
	
	/**
	 * No check keeps startTime at or below endTime; callers must supply a valid span.
	 */
	public final long startTime, endTime;
	
	/**
	 * Creates a new TimeObject.
	 * @param text The text for the TextView
	 * @param startTime The point in time which TimeView maps to.
	 * @param endTime The end of the time span.
	 */
	public TimeObject(CharSequence text, long startTime, long endTime) {
		this.text = text;
		this.startTime=startTime;
		this.endTime = endTime;
	}
}
