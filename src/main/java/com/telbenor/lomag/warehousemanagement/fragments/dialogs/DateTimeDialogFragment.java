/*
 * Lets the user pick a date and a time in one dialog, switching between a date picker and a
 * 24-hour time picker with two buttons, and passes the result to the host through
 * DateTimeDialogListener. The starting value comes from the arguments in database format. Unless
 * DATE_ALLOW_TAG is true, a background task loads the last document's date from Database. Every
 * picker change then runs checkDate, which rejects future values and values before that date.
 * While isError is set, the OK button does nothing.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogFragment extends DialogFragment implements View.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public static final String DATE_TAG = "date";
    public static final String LAST_DOC_DATE_TAG = "last_date";
    public static final String DATE_ALLOW_TAG = "allow";

    private Button positive,negative,timeButton,dateButton;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView errorMessage;
    private Date lastDocDate;
    /**
     * isError blocks the OK button. allowMore, read from the arguments, switches off both the
     * last-date lookup and all checking.
     */
    private boolean isError=false,allowMore;
    private DateTimeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DateTimeDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DateTimeDialogListener");
        }
    }

    /**
     * Runs when a picker changes and once the last document's date has loaded, so the starting
     * value is checked too.
     */
    private void checkDate() {

        Date date = getDate();

        // lastDocDate stays null until the task finishes, so until then only the future check
        // applies. The future check runs first, so its message wins when both conditions hold.
        if (date.after(new Date())) {
            errorMessage.setVisibility(View.VISIBLE);
            isError = true;
            errorMessage.setText(R.string.date_error_future);
        }
        else if(lastDocDate!= null && date.before(lastDocDate)) {
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(R.string.date_error);
            isError = true;
        }
        else {
            isError = false;
            errorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The Calendar uses the default time zone, so the fields read from it are local time.
     */
    public static Calendar dateToCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private Date getDate() {
        // The Date constructor counts years from 1900 and months from 0. A picker year of Y
        // therefore becomes Y - 1900, while the picker's zero-based month passes through
        // unchanged. Seconds are 0.
        return new Date(datePicker.getYear() - 1900, datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        // When isError is set, a click on OK matches none of the branches and is ignored, leaving
        // the dialog open.
        if (v==positive && !isError) {
            Date date = getDate();
            mListener.onDateTimeDialogPositiveClick(date);
            dismiss();
        }
        else if (v==negative)
                dismiss();
        else if (v==dateButton) {
            datePicker.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
            dateButton.setSelected(true);
            timeButton.setSelected(false);
        }
        else if (v==timeButton) {
            datePicker.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
            dateButton.setSelected(false);
            timeButton.setSelected(true);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.date_time_layout, null);

        datePicker = dialogLayout.findViewById(R.id.datePicker1);
        timePicker = dialogLayout.findViewById(R.id.timePicker1);
        positive = dialogLayout.findViewById(R.id.buttonOK);
        negative = dialogLayout.findViewById(R.id.buttonCancel);
        dateButton = dialogLayout.findViewById(R.id.buttonDate);
        timeButton = dialogLayout.findViewById(R.id.buttonTime);
        errorMessage = dialogLayout.findViewById(R.id.textViewErrorMessage);

        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);

        Bundle bundle = getArguments();

        // Arguments are required: getArguments() is used without a null check, and DATE_TAG must
        // hold a value DateParser can read.
        Date date = DateParser.parseDateFromDbFormat(bundle.getString(DATE_TAG));

        allowMore = bundle.getBoolean(DATE_ALLOW_TAG, false);
        if (!allowMore)
            new DownloadLastDocumentDate().execute();

        Calendar cal = dateToCalendar(date);

        // Passing this to init makes later date changes call onDateChanged.
        datePicker.init(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        timePicker.setIs24HourView(true);

        AlertDialog d = builder.setView(dialogLayout).create();

        // The dialog opens on the date picker, with the date button marked as selected.
        datePicker.setVisibility(View.VISIBLE);
        timePicker.setVisibility(View.GONE);
        dateButton.setSelected(true);
        timeButton.setSelected(false);
        return d;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (!allowMore)
            checkDate();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
       if (!allowMore)
           checkDate();
    }

    private class DownloadLastDocumentDate extends AsyncTask<Void,Void, Date>{
        @Override
        protected Date doInBackground(Void... voids) {
            Database database = new Database(getActivity());
            Date lastDate = database.getLastDocumentDate();
            database.close();
            return lastDate;
        }

        @Override
        protected void onPostExecute(Date date) {
            // A null result means no lower limit, and checkDate then tests only against the
            // current time.
            lastDocDate =  date;
            checkDate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    public interface DateTimeDialogListener {
        void onDateTimeDialogPositiveClick(Date date);
        void onExceptionOccured(Throwable e);
    }
}
