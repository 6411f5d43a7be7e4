package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

/**
 * A dialog that lets the user choose a date and time, optionally kept between a minimum and a
 * maximum. The layout passed by the subclass holds a title TextView (dateSliderTitleText), a
 * DatePicker (datePicker1), the OK and cancel buttons (dateSliderOkButton, dateSliderCancelButton)
 * and may hold a TimePicker (timePicker1). OK hands the choice to the OnDateSetListener, cancel
 * only closes the dialog.
 */
public class DateSlider extends Dialog {

    /**
     * Receives the chosen time when OK is pressed.
     */
    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selected);
    }

    protected TextView mTitleText;

    private final int mLayoutId;
    private final OnDateSetListener mListener;
    private final Calendar mTime = Calendar.getInstance();
    private final Calendar mMinTime;
    private final Calendar mMaxTime;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    /**
     * Set while the pickers are moved from code, so their change callbacks are ignored then.
     */
    private boolean mUpdatingPickers;

    /**
     * @param context the context the dialog runs in
     * @param layoutId the layout holding the dialog's views
     * @param listener receives the chosen time on OK; may be null
     * @param initialTime the time shown first; null means now
     * @param minTime the earliest time that can be chosen; null means no limit
     * @param maxTime the latest time that can be chosen; null means no limit
     */
    public DateSlider(Context context, int layoutId, OnDateSetListener listener,
                      Calendar initialTime, Calendar minTime, Calendar maxTime) {
        super(context);
        // The layout carries its own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayoutId = layoutId;
        mListener = listener;
        if (initialTime != null) {
            mTime.setTimeInMillis(initialTime.getTimeInMillis());
        }
        mMinTime = copyOf(minTime);
        mMaxTime = copyOf(maxTime);
        clampTime();
    }

    private static Calendar copyOf(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        Calendar copy = Calendar.getInstance();
        copy.setTimeInMillis(calendar.getTimeInMillis());
        return copy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);

        mTitleText = findViewById(R.id.dateSliderTitleText);
        mDatePicker = findViewById(R.id.datePicker1);
        mTimePicker = findViewById(R.id.timePicker1);

        if (mMaxTime != null) {
            mDatePicker.setMaxDate(mMaxTime.getTimeInMillis());
        }
        if (mMinTime != null) {
            mDatePicker.setMinDate(mMinTime.getTimeInMillis());
        }
        mDatePicker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH),
                mTime.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        if (mUpdatingPickers) return;
                        mTime.set(year, month, day);
                        onTimeChosen();
                    }
                });

        if (mTimePicker != null) {
            mTimePicker.setIs24HourView(true);
            showTimeInPickers();
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (mUpdatingPickers) return;
                    mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mTime.set(Calendar.MINUTE, minute);
                    onTimeChosen();
                }
            });
        }

        findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value typed into a picker's field.
                mDatePicker.clearFocus();
                if (mTimePicker != null) mTimePicker.clearFocus();
                if (mListener != null) {
                    mListener.onDateSet(DateSlider.this, getTime());
                }
                dismiss();
            }
        });

        findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTitle();
    }

    /**
     * Called after the user moved a picker: keeps the time within the limits, moves the pickers
     * back if it had to, and refreshes the title.
     */
    private void onTimeChosen() {
        if (clampTime()) {
            showTimeInPickers();
        }
        setTitle();
    }

    /**
     * Moves the time into [min, max]. Returns true when it was changed.
     */
    private boolean clampTime() {
        if (mMinTime != null && mTime.before(mMinTime)) {
            mTime.setTimeInMillis(mMinTime.getTimeInMillis());
            return true;
        }
        if (mMaxTime != null && mTime.after(mMaxTime)) {
            mTime.setTimeInMillis(mMaxTime.getTimeInMillis());
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private void showTimeInPickers() {
        mUpdatingPickers = true;
        mDatePicker.updateDate(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH),
                mTime.get(Calendar.DAY_OF_MONTH));
        if (mTimePicker != null) {
            mTimePicker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(mTime.get(Calendar.MINUTE));
        }
        mUpdatingPickers = false;
    }

    /**
     * Shows the chosen time in the title view. Called whenever the time changes; each subclass
     * overrides it with its own format.
     */
    protected void setTitle() {
    }

    /**
     * Returns a copy of the chosen time.
     */
    public Calendar getTime() {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(mTime.getTimeInMillis());
        return time;
    }
}
