/*
 * Shows the history of one item. Its name is read from the database straight away, then
 * DownloadItemHistory loads its ItemState entries off the main thread and hands them to an
 * ItemHistoryAdapter. An empty history hides the list and the name and shows the no-items text
 * instead.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.ItemHistoryAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.ItemState;

import java.util.ArrayList;

public class ItemStateFragment extends Fragment{
    
	private TextView textViewNoItems;
	private TextView textViewItem;
	private ListView mListView;
	private ProgressBar progressBar;
	private long itemId;
	private ItemHistoryAdapter mAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.item_history_fragment, container, false);
    	// Arguments must be set before display, with the item id under the key "docId".
    	itemId = getArguments().getLong("docId");
    	textViewNoItems = (TextView) rootView.findViewById(R.id.textViewNoItems);
    	textViewItem = (TextView) rootView.findViewById(R.id.textViewItem);
    	mListView = (ListView) rootView.findViewById(R.id.listViewStockItems);
    	progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarStockItems);
    	Database db = new Database(getActivity());
    	// The name lookup runs on the main thread, before the history task starts.
    	textViewItem.setText(db.getItemName(itemId));
    	db.close();
    	new DownloadItemHistory().execute(itemId);
    	return rootView;
    }
    
    private class DownloadItemHistory extends AsyncTask<Long, Void, ArrayList<ItemState>> {
    	
		@Override
		protected ArrayList<ItemState> doInBackground(Long... params) {
			// Opens its own Database for the background read and closes it before returning.
			Database db = new Database(getActivity());
			ArrayList<ItemState> items = db.getItemHistory(params[0]);
			db.close();
			return items;
		}
		@Override
		protected void onPostExecute(ArrayList<ItemState> result) {
			// A non-empty result only sets the adapter; the views keep the visibility the layout
			// gives them.
			if(!result.isEmpty()){
				mAdapter = new ItemHistoryAdapter(getActivity(), result);
				mListView.setAdapter(mAdapter);
			} else {
				textViewNoItems.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				textViewItem.setVisibility(View.GONE);
			}
			// The spinner is hidden in both branches.
			progressBar.setVisibility(View.INVISIBLE);
		}
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}	
	}
}
