/*
 * Shows the stored documents in a list and reports taps to its host activity. The host must
 * implement DocumentListener; onAttach enforces this and onDetach drops the reference.
 * DownloadDocuments loads the documents off the main thread and is started from onCreateView,
 * onResume and update. Each result either sets a new adapter or switches to the empty-list
 * message.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.ItemActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.DocumentsAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;

import java.util.ArrayList;

public class ItemFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	private ProgressBar progressBar;
	private TextView textViewNoItems;
	private ListView mListView;
	private DocumentsAdapter mAdapter;
	private DocumentListener mListener;
	
    public interface DocumentListener {
        public void onDocumentClick(long documentId);
        public void onFragmentCreated(ItemFragment fragment);
    }
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            mListener = (DocumentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement Document Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.stock_fragment, container, false);
    	textViewNoItems = (TextView) rootView.findViewById(R.id.textViewNoItems);
    	textViewNoItems.setText(getResources().getString(R.string.no_doc));
    	mListView = (ListView) rootView.findViewById(R.id.listViewStockItems);
    	progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarStockItems);
    	// Only inside ItemActivity does the list's top padding become the theme's action bar
    	// height, with clipping off so rows can scroll beneath the bar; for example 56dp at
    	// density 2.0 gives 112 px.
    	if(getActivity() instanceof ItemActivity){
    		TypedValue tv = new TypedValue();
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
                mListView.setPadding(mListView.getPaddingLeft(),actionBarHeight
                        ,mListView.getPaddingRight(),mListView.getPaddingBottom());
                mListView.setClipToPadding(false);
            }
    	}
    	new DownloadDocuments().execute();
    	// Called after the load is started, so the host gets the fragment before any result
    	// arrives on the main thread.
    	mListener.onFragmentCreated(this);
    	return rootView;
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	mListener = null;
    }
    
	private class DownloadDocuments extends AsyncTask<Void, Void, ArrayList<Document>> {

		@Override
		protected ArrayList<Document> doInBackground(Void... params) {
			// A detached fragment has no context for the database, so an empty list is returned,
			// which shows the no-documents text.
			if (getActivity() == null)
				return new ArrayList<>();
			Database db = new Database(getActivity());
			ArrayList<Document> docs = db.getSimpleDocuments();
			db.close();
			return docs;
		}

		@Override
		protected void onPostExecute(ArrayList<Document> result) {
			// The item click listener is set only here, together with mAdapter, so onItemClick
			// never runs before an adapter exists.
			if(!result.isEmpty()){
				mAdapter = new DocumentsAdapter(getActivity(), result);
				textViewNoItems.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(ItemFragment.this);
			} else {
				textViewNoItems.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			if(progressBar!=null){
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			if(progressBar!=null){
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    		long id) {
    	Document doc = mAdapter.getItem(position);
    	mListener.onDocumentClick(doc.getId());
    }

	@Override
	public void onResume() {
		// Runs on every resume, including the first one right after onCreateView, so each return
		// to the foreground reloads the list.
		new DownloadDocuments().execute();
		super.onResume();
	}
	
	/**
	 * Lets the host reload the list; it needs onCreateView to have run, since the result is
	 * written to the views set there.
	 */
	public void update(){
		new DownloadDocuments().execute();
	}
	
}
