/*
 * Dialog that lets the user tick stored items to remove. DownloadItems loads every item in the
 * background and wraps each one as an unticked ItemToRemove. Tapping a row flips its flag. The
 * positive button collects the ids of ticked entries, passes them to the host through
 * removeClicked, and dismisses. The host must implement OnRemovedButtonClickedListener, and the
 * actual removal is left to it.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.RemoveAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.data.ItemToRemove;

import java.util.ArrayList;

public class RemoveDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String IS_FULL_SCREEN_TAG = "fullsc";

    private Button positive, negative;
    private String barcode;
    private ListView removedItemsList;

    /**
     * Starts empty in onCreateView and is replaced by the loaded list, so pressing save before
     * loading finishes sends an empty id list.
     */
    private ArrayList<ItemToRemove> itemsToRemove;

    private RemoveAdapter adapter;
    private OnRemovedButtonClickedListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnRemovedButtonClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRemovedButtonClickedListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnRemovedButtonClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnRemovedButtonClickedListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by comparing the view objects themselves.
        if (v == positive) { //save

            ArrayList<Long> idsToRemove = new ArrayList<Long>();
            // For example, with three rows and only the second ticked, the list holds just the
            // second item's id.
            for (ItemToRemove item : itemsToRemove) {
                if (item.isRemove())
                    idsToRemove.add(item.getId());
            }
            mListener.removeClicked(idsToRemove);

            dismiss();

        } else if (v == negative) { //cancel
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.remove_fragment, null);

        positive = (Button) view.findViewById(R.id.buttonPositive);
        negative = (Button) view.findViewById(R.id.buttonNegative);
        removedItemsList = (ListView) view.findViewById(R.id.listViewRemoveItems);

        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        // Empty placeholder until DownloadItems delivers the real rows.
        itemsToRemove = new ArrayList<>();

        new DownloadItems().execute();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter and this click listener are set together in onPostExecute, so the adapter
        // exists whenever a row can be tapped.
        ItemToRemove itemToRemove = (ItemToRemove) adapter.getItem(position);

        // Flips the row's flag in place; the refresh below redraws the rows to match.
        itemToRemove.setRemove(!itemToRemove.isRemove());

        adapter.notifyDataSetChanged();

        Log.i("TEST_REMOVE", "test");

    }

    /**
     * Callbacks to the hosting activity
     */
    public interface OnRemovedButtonClickedListener {
        /**
         * Remove list of items from stock
         *
         * @param list - ids of removed items
         */
        void removeClicked(ArrayList<Long> list);
    }

    private class DownloadItems extends AsyncTask<Void, Void, ArrayList<ItemToRemove>> {

        @Override
        protected ArrayList<ItemToRemove> doInBackground(Void... voids) {
            Database db = new Database(getActivity());

            ArrayList<Item> items = db.getSimpleItems();

            ArrayList<ItemToRemove> itemsToRemove = new ArrayList<>();

            for (Item item : items) {
                // Every item starts unticked, so nothing is removed unless the user taps it.
                itemsToRemove.add(new ItemToRemove(item.getId(), item.getName(), item.getBarcode(), false));
            }

            db.close();
            return itemsToRemove;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemToRemove> ar) {
            // With no stored items, no adapter or click listener is set, and save reports an empty
            // list.
            if (!ar.isEmpty()) {

                adapter = new RemoveAdapter(getActivity(), ar);
                // The adapter and itemsToRemove share one list object, so flags toggled through
                // the adapter are seen by onClick.
                itemsToRemove = ar;
                removedItemsList.setAdapter(adapter);
                removedItemsList.setOnItemClickListener(RemoveDialogFragment.this);
                removedItemsList.setEnabled(true);
                removedItemsList.setClickable(true);
            }
        }
    }
}
