/*
 * Shows a list of warehouse items in one of two modes chosen from the fragment arguments: current
 * stock loaded from Database for a date, or the items of one document when a docId is given.
 * onCreateView picks the source: a list handed in through setStock, or one of the two background
 * tasks. Each task's onPostExecute rebuilds the StockAdapter, switches between the list and the
 * no-items text, and stores the result in actualStock. In search mode, taps on rows go to the host
 * activity through StockListener, which onAttach requires the host to implement. setDate and both
 * update methods end up touching views assigned in onCreateView, so they expect it to have run
 * first.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.StockAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.Date;

public class StockFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TextView textViewNoItems;
    private Date date;
    private ListView mListView;
    private StockAdapter mAdapter;
    private StockListener mListener;
    private ProgressBar progressBar;
    /**
     * actualStock holds the last list a download task delivered. stockForSearch is a list supplied
     * by setStock that, when present, is shown instead of downloading.
     */
    private ArrayList<Item> actualStock,stockForSearch;
    private boolean isSearched;
    /**
     * -1 means no document, so the fragment shows stock instead of a document's items.
     */
    private long docId =-1;

    /**
     * Does nothing until an adapter exists, that is, before the first list is shown. The adapter
     * does the matching and the list is redrawn afterwards.
     */
    public void filter(String text) {

        if (mAdapter != null) {
            mAdapter.filter(text);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the download tasks set actualStock, so this throws until one of them has finished, even
     * when a list was given through setStock.
     */
    public ArrayList<Item> getActualStock() {
        if (actualStock == null)
                throw new IllegalStateException("stan magazynu jest pusty");
        return actualStock;
    }

    public String getDisplayDate() {
        return DateParser.parseDateToDisplayFormat(this.date);
    }

    /**
     * Casting here makes a host that doesn't implement StockListener fail as soon as the fragment
     * attaches rather than at the first tap.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (StockListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement StockListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaces the main thread's StrictMode policy with one that permits everything, so disk
        // or network work on that thread is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Missing arguments leave docId at -1 and isSearched false, which is plain stock mode.
        Bundle bundle = this.getArguments();
        if (bundle != null){
            docId = bundle.getLong("docId",-1);
            isSearched = bundle.getBoolean("search",false);
        }

        View view = inflater.inflate(R.layout.stock_fragment, container, false);

        textViewNoItems = view.findViewById(R.id.textViewNoItems);
        mListView = view.findViewById(R.id.listViewStockItems);

        progressBar = view.findViewById(R.id.progressBarStockItems);

        // Stock is fetched as of the moment the view is created, until setDate picks another date.
        date = new Date();

        // Precedence: a document id loads that document. Otherwise a list from setStock is shown
        // as is, and the stock is downloaded only when there is no such list.
        if (docId == -1) {
            if (stockForSearch != null) {
                if (!stockForSearch.isEmpty()) {
                    // The boolean passed to StockAdapter is true outside search mode and false in
                    // it. Only search mode wires row taps to onItemClick.
                    if (!isSearched) {
                        mAdapter = new StockAdapter(getActivity(), stockForSearch, true, mListView);
                        textViewNoItems.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        mAdapter = new StockAdapter(getActivity(), stockForSearch, false, mListView);
                        mListView.setOnItemClickListener(this);
                    }
                    progressBar.setVisibility(View.GONE);
                    mListView.setAdapter(mAdapter);

                } else {
                    textViewNoItems.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                new DownloadStockItems().execute(date);
            }
        }
        else{
            new DownloadDocumentItems().execute(docId);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's filtered data, so after filter narrows the list the
        // tapped row still maps to the right Item.
        mListener.onItemSelected(mAdapter.getFilteredData().get(position));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the new date for getDisplayDate and for later update() calls, then reloads the stock
     * for it.
     */
    public void setDate(Date date) {
        this.date = date;
        new DownloadStockItems().execute(date);
    }

    public void setStock(ArrayList<Item> stockForSearch){
        this.stockForSearch = stockForSearch;
    }

    public void update(){
        new DownloadStockItems().execute(date);
    }

    /**
     * An id of -1 clears the list to an empty adapter and keeps the list visible rather than
     * showing the no-items text. Any other id reloads that document's items.
     */
    public void update(long currentDocId) {
        if (currentDocId == -1) {
            mAdapter = new StockAdapter(getActivity(), new ArrayList<Item>(), true, mListView);
            mListView.setAdapter(mAdapter);
            textViewNoItems.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        else{
            new DownloadDocumentItems().execute(currentDocId);
        }
    }

    public interface StockListener {
        void onItemSelected(Item i);
        void onHistoryButtonClick(long itemID);
        void onEditButtonClick(Item i);
        void onImageButtonClick(String filePath);
    }

    private class DownloadStockItems extends AsyncTask<Date, Void, ArrayList<Item>> {

        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Item> doInBackground(Date... param) {

            // If the fragment has been detached, the task returns an empty list, which
            // onPostExecute shows as the no-items state.
            if (getActivity() == null)
                return new ArrayList<>();

            Database database = new Database(getActivity());

            // Each run opens its own Database instance and closes it before returning.
            ArrayList<Item> stock = database.getStock(param[0]);

            database.close();

            return stock;
        }

        @Override
        protected void onPostExecute(ArrayList<Item> stock) {
            // Each finished task overwrites actualStock and the adapter, so the latest one to
            // finish decides what is shown.
            actualStock = stock;
            if (!stock.isEmpty()) {
                if (!isSearched) {
                    mAdapter = new StockAdapter(getActivity(), stock, true, mListView);
                    textViewNoItems.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                else{
                    mAdapter = new StockAdapter(getActivity(), stock, false, mListView);
                    mListView.setOnItemClickListener(StockFragment.this);
                }
                mListView.setAdapter(mAdapter);
            }
            else {
                textViewNoItems.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    private class DownloadDocumentItems extends AsyncTask<Long, Void, ArrayList<Item>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Item> doInBackground(Long... param) {

            Database database = new Database(getActivity());

            ArrayList<Item> givenDocumentItems = database.getDocumentsItems(param[0]);

            database.close();

            return givenDocumentItems;
        }

        @Override
        protected void onPostExecute(ArrayList<Item> documentItems) {
            actualStock = documentItems;
            if (!documentItems.isEmpty()) {
                    mAdapter = new StockAdapter(getActivity(), documentItems, false, mListView);
                    mListView.setAdapter(mAdapter);
                    textViewNoItems.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
            }
            else {
                textViewNoItems.setVisibility(View.VISIBLE);
                // An empty document replaces the no-items text with the empty-document string.
                // That text stays changed for later empty results in this view.
                textViewNoItems.setText(getActivity().getResources().getString(R.string.empty_doc));
                mListView.setVisibility(View.GONE);
            }

            // Here the progress bar becomes INVISIBLE and keeps its space, whereas the stock task
            // uses GONE.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
