package com.telbenor.lomag.warehousemanagement.DateSlider.timeview;

import com.telbenor.lomag.warehousemanagement.DateSlider.TimeObject;

/**
 * Interface for views that represent a span in time. 
 */
public interface TimeView   {
	
	/**
	 * Returns the start time represented by this view.
	 * @return
	 */
	public long getStartTime();
	
	/**
	 * Returns the end time represented by this view.
	 * @return
	 */
	public long getEndTime();
	
	/**
	 * Returns the label text.
	 * @return
	 */
	public String getTimeText();
	
	/**
	 * Sets the text and the time span represented by this view.
	 * @param object
	 */
	public void setVals(TimeObject object);
	
	/**
	 * Set the TimeView's out of bounds state. Essentially, disables
	 * the view.
	 * @param outOfBounds
	 */
	public void setOutOfBounds(boolean outOfBounds);
	
	/**
	 * Sets the values of this Timeview to the values of the given TimeView
	 * @param Tv
	 */
	public void setVals(TimeView Tv);
	
	/***
	 * Checks if the given view is out of bounds.
	 * @return
	 */
	public boolean isOutOfBounds();
}
