/*
 * Form for starting a new document of the type passed in the "doc_type" argument. On creation it
 * fills the date with the current time and keeps the number field and add button disabled until
 * DownloadDocumentCount proposes the next number for that type. Pressing add checks the
 * free-version document limit, takes a stock snapshot, inserts the document and hands its id, a
 * time and the snapshot to the host. The host also gets date-chooser taps and must implement
 * StartNewDocumentListener.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewDocumentFragment extends Fragment implements View.OnClickListener{
	
	private EditText editTextNr;
	private EditText buttonDate;
	private EditText editTextRemarks;
	private Button buttonAddDocument;
	private StartNewDocumentListener mListener;
	private int type;
	/**
	 * Starts in database format from onCreateView, becomes display format after setDate, and is
	 * what onDateChooserClicked receives.
	 */
	private String date;
	/**
	 * Always the database-format time; insertDocument stores it and onClick parses it back.
	 */
	private String dateFull;
	
	/**
	 * The count of existing documents of the type plus one fills %03d, so with 4 existing acquire
	 * documents the number reads as the document_name text followed by " IN_005"; counts of 1000
	 * or more print all their digits.
	 */
	private static final String DOC_AQ_NR_FORMAT = "%s IN_%03d";
	private static final String DOC_RE_NR_FORMAT = "%s OUT_%03d";
	private static final String DOC_IN_NR_FORMAT = "%s REM_%03d";

	
    public interface StartNewDocumentListener {
        public void onNewDocumentDialogPositiveClick(long doc_id, Date date, ArrayList<Item> items);
        public void onDateChooserClicked(String date);
        public void onFragmentCreated(NewDocumentFragment fragment);
        public void onTooManyDocuments();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            mListener = (StartNewDocumentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement StatrtNewDocumentListener");
        }
    }
	
	@Override
	public void onClick(View v) {
		if(v == buttonAddDocument){
			Database db = new Database(getActivity());
            // Without the full version, a 51st document is refused: at 50 stored documents the
            // host is told and nothing is inserted.
            if (!MainActivity.full_version && db.getDocumentCount() >= 50) {
                db.close();
                mListener.onTooManyDocuments();
            } else {
                // The stock snapshot is taken for the current moment, before the insert, not for
                // the chosen date.
                ArrayList<Item> items = db.getStock(new Date());
                long doc_id = db.insertDocument(type, dateFull, editTextRemarks.getText().toString(),
                        editTextNr.getText().toString());
                db.close();
                Calendar c = Calendar.getInstance();
                // dateFull holds the chosen time in database format.
                c.setTime(DateParser.parseDateFromDbFormat(dateFull));
                // The host receives the chosen time minus one millisecond, for example
                // 10:00:00.000 becomes 09:59:59.999.
                c.add(Calendar.MILLISECOND, -1);
                Date simple_date = c.getTime();
                mListener.onNewDocumentDialogPositiveClick(doc_id, simple_date, items);
            }
		} else if(v == buttonDate){
			mListener.onDateChooserClicked(date);
		}
	}
	
    private class DownloadDocumentCount extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Database db = new Database(getActivity());
			int result = db.getCountOfDocumentType(type);
			db.close();
			return result;
		}

		@Override
		protected void onPostExecute(Integer doc_count) {
			// Types other than these three leave the number empty, but the field and button are
			// still enabled below.
			switch (type) {
				case ScanningActivity.TYPE_INVENTARIZATION:
					editTextNr.setText(String.format(DOC_IN_NR_FORMAT, getString(
							R.string.document_name), doc_count+1));
					break;
				case ScanningActivity.TYPE_AQUIRE:
					editTextNr.setText(String.format(DOC_AQ_NR_FORMAT, getString(
							R.string.document_name), doc_count + 1));
					break;
				case ScanningActivity.TYPE_RELEASE:
					editTextNr.setText(String.format(DOC_RE_NR_FORMAT, getString(
							R.string.document_name), doc_count+1));
					break;
			}
			editTextNr.setEnabled(true);
			buttonAddDocument.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	type = getArguments().getInt("doc_type");
    	View rootView = inflater.inflate(R.layout.new_aquire_fragment, null);
    	editTextNr = (EditText) rootView.findViewById(R.id.editTextNr);
    	buttonDate = (EditText) rootView.findViewById(R.id.editTextDate);
    	editTextRemarks = (EditText) rootView.findViewById(R.id.editTextRemarks); 
    	buttonAddDocument = (Button) rootView.findViewById(R.id.buttonAddDocument);
    	buttonAddDocument.setOnClickListener(this);
    	// Stays unclickable until onPostExecute proposes the number.
    	buttonAddDocument.setClickable(false);
    	buttonDate.setOnClickListener(this);
		date = DateParser.parseDateToDbFormat(new Date());
		dateFull = DateParser.parseDateToDbFormat(new Date());
		buttonDate.setText(DateParser.parseDateToDisplayFormat(new Date()));
		editTextNr.setEnabled(false);
		new DownloadDocumentCount().execute();
		mListener.onFragmentCreated(this);
    	return rootView;
    }
    
    /**
     * Called by the host with the picked date; it needs onCreateView to have run, since it writes
     * to buttonDate.
     */
    public void setDate(Date date){
    	this.date = DateParser.parseDateToDisplayFormat(date);
    	dateFull = DateParser.parseDateToDbFormat(date);
		buttonDate.setText(this.date);
    }
}
