/*
 * Compares stock before and after a stock count, listing items in InventarisationSummaryAdapter
 * and showing total quantity and value for both sides. The old stock arrives as a parcelable Item
 * list under "old". The new stock comes from Database.getNewElements, keyed by item id as a
 * String, and is limited to one document when "docId" is positive. fillSummary merges both sides
 * over the union of ids, filling gaps from the database's current stock state. The OK and Cancel
 * buttons are only forwarded to the hosting activity's InventarisationSummaryListener.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.InventarisationSummaryAdapter;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class InventarisationSummaryDialogFragment extends DialogFragment implements View.OnClickListener {
    private InventarisationSummaryListener mListener;
    private ListView summaryListView;
    private Button okButton, cancelButton;
    private TextView summaryOldQuantity, summaryOldValue;
    private TextView summaryNewQuantity, summaryNewValue;
    private TextView summaryNewValueLabel, summaryOldValueLabel;
    private TextView sumValueLabel;
    private InventarisationSummaryAdapter adapter;
    private ArrayList<Item> oldStock;
    /**
     * New stock keyed by the item id's String form, which is also the key format of oldStockMap
     * and ids.
     */
    private HashMap<String, Item> newStock;

    private HashMap<String, Item> oldStockMap;
    private HashSet<String> ids;
    private ArrayList<String> idsArray;
    private boolean priceIncluded;
    /**
     * A docId of 0 or less makes onCreateView use the unfiltered getNewElements().
     */
    private long docId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            mListener = (InventarisationSummaryListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement InventarisationSummaryListener");
        }
    }

    @Override
    public void onClick(View v) {
        if(v == okButton)
            mListener.okButtonClick();
        else if(v == cancelButton)
            mListener.cancelButtonClicked();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is shown without a title bar; its content comes from onCreateView.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // getArguments() must be non-null. "old" is also iterated without a null check in
        // fillSummary, so it must be present.
        oldStock = args.getParcelableArrayList("old");
        docId = args.getLong("docId", -1);

        View view = inflater.inflate(R.layout.inv_summary_dialog_fragment, null);
        Database database = new Database(getActivity());
        if(docId > 0)
            newStock = database.getNewElements(docId);
        else
            newStock = database.getNewElements();
        database.close();
        summaryListView = view.findViewById(R.id.listViewSummary);
        okButton = view.findViewById(R.id.buttonPositive);
        cancelButton = view.findViewById(R.id.buttonNegative);
        summaryOldValue = view.findViewById(R.id.textViewOldValue);
        summaryNewValue = view.findViewById(R.id.textViewNewValue);
        summaryNewValueLabel = view.findViewById(R.id.textViewNewValueLabel);
        summaryOldValueLabel = view.findViewById(R.id.textViewOldValueSummaryLabel);
        sumValueLabel = view.findViewById(R.id.textViewValueLabel);
        database = new Database(getActivity());
        priceIncluded = database.isPriceIncluded();
        database.close();

        // Without prices the value fields and labels become INVISIBLE rather than GONE, so the
        // layout keeps their space.
        if(!priceIncluded)
        {
            summaryNewValue.setVisibility(View.INVISIBLE);
            summaryOldValue.setVisibility(View.INVISIBLE);
            summaryNewValueLabel.setVisibility(View.INVISIBLE);
            summaryOldValueLabel.setVisibility(View.INVISIBLE);
            sumValueLabel.setVisibility(View.INVISIBLE);
        }
        summaryOldQuantity = view.findViewById(R.id.textViewOldQuantity);
        summaryNewQuantity = view.findViewById(R.id.textViewNewQuantity);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        adapter = new InventarisationSummaryAdapter(getActivity(), oldStock, newStock);
        summaryListView.setAdapter(adapter);

        fillSummary();

        return view;
    }

    /**
     * Sums quantity and value for old and new stock over every id from either side. For example,
     * take old item 5 with quantity 3 and value 30, new item 5 with 4 and 40, and new item 7 with
     * 2 and 10 that has no old entry and no database state. The totals are then old 3.00 and
     * 30.00, new 6.00 and 50.00.
     */
    private void fillSummary() {
        ids = new HashSet<>();
        oldStockMap = new HashMap<>();
        for(Item item : oldStock)
        {
            ids.add(item.getId() + "");
            oldStockMap.put(item.getId() + "", item);
        }

        // The HashSet merges ids present on both sides, so each item is counted once. Iteration
        // order is unspecified, which does not change the sums.
        ids.addAll(newStock.keySet());
        idsArray = new ArrayList<>(ids);

        Database database = new Database(getActivity());

        double oldQuantity = 0, oldValue = 0, newQuantity = 0, newValue = 0;
        for(String id : idsArray)
        {
            Item oldItem = oldStockMap.get(id);
            Item newItem = newStock.get(id);

            // An id with no old entry takes the database's current stock state. Non-numeric ids
            // skip the lookup.
            if(oldItem == null){

                try{
                    oldItem = database.getCurrentStockItemState(Long.parseLong(id));
                }
                catch (NumberFormatException e)
                {
                    //ignore exception
                }
            }
            // An old entry with exactly zero quantity is replaced by the database's current state
            // when the database has one.
            if(oldItem != null && oldItem.getQuantity() == 0.0)
            {
                try{
                    Item item = database.getCurrentStockItemState(Long.parseLong(id));
                    if(item != null)
                        oldItem = item;
                }
                catch (NumberFormatException e)
                {
                    //ignore exception
                }
            }


            // An item missing from new stock counts the same on both sides, so it adds equally to
            // old and new totals. A new item without old data gets a zero-quantity, zero-value old
            // counterpart with the same id, name, barcode and unit.
            if(newItem == null)
                newItem = oldItem;
            else{
                if(oldItem == null)
                    oldItem = new Item(newItem.getId(), newItem.getName(), newItem.getBarcode(), newItem.getUnit(), 0, 0, null);
            }

            // With neither side known, a blank item with zero quantity and value stands in; oldItem
            // is then non-null for all later steps.
            if(oldItem == null)
            {
                oldItem = new Item(-1, "", "", "", 0, 0, null);
            }
            // NaN or infinite values are overwritten with 0.0 on the Item objects themselves, so
            // one bad value cannot turn a whole total into NaN.
            if(Double.isNaN(newItem.getValue()) || Double.isInfinite(newItem.getValue()))
            {
                newItem.setValue(0.0);
            }

            if(Double.isNaN(oldItem.getValue()) || Double.isInfinite(oldItem.getValue()))
            {
                oldItem.setValue(0.0);
            }

            oldQuantity += oldItem.getQuantity();
            oldValue += oldItem.getValue();
            newQuantity += newItem.getQuantity();
            newValue += newItem.getValue();
        }

        database.close();

        // Locale.US fixes the decimal point regardless of device locale, e.g. 1234.5 is shown as
        // "1234.50".
        summaryNewQuantity.setText(String.format(Locale.US, "%.2f", newQuantity));
        summaryNewValue.setText(String.format(Locale.US, "%.2f", newValue));

        summaryOldQuantity.setText(String.format(Locale.US, "%.2f", oldQuantity));
        summaryOldValue.setText(String.format(Locale.US, "%.2f", oldValue));
    }

    public interface InventarisationSummaryListener{
        void okButtonClick();
        void cancelButtonClicked();
    }

    public static String LIST_TAG = "list";
}
