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

/**
 * Compares the counted stock with the previous stock and shows the totals of quantity and value
 * before and after.
 */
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
    private HashMap<String, Item> newStock;

    private HashMap<String, Item> oldStockSet;
    private HashSet<String> ids;
    private ArrayList<String> idsArray;
    private boolean priceIncluded;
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
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Requires arguments holding the previous stock list under "old"; a missing list makes
        // fillSummary throw.
        oldStock = args.getParcelableArrayList("old");
        docId = args.getLong("docId", -1);

        View view = inflater.inflate(R.layout.inv_summary_dialog_fragment, null);
        Database database = new Database(getActivity());
        // A positive docId limits the new elements to that document; otherwise all new elements
        // are used.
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

        // Value fields are made INVISIBLE rather than GONE, so the layout keeps its spacing.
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
     * Builds the union of ids from old and new stock and sums each item once, so an id in both
     * lists is not counted twice.
     */
    private void fillSummary() {
        ids = new HashSet<>();
        oldStockSet = new HashMap<>();
        for(Item item : oldStock)
        {
            // Ids are keys as strings, so they must match the string keys returned by
            // getNewElements.
            ids.add(item.getId() + "");
            oldStockSet.put(item.getId() + "", item);
        }

        ids.addAll(newStock.keySet());
        idsArray = new ArrayList<>(ids);

        Database database = new Database(getActivity());

        double s1 = 0, s2 = 0, s3 = 0, s4 = 0;
        for(String id : idsArray)
        {
            Item item1 = oldStockSet.get(id);
            Item item2 = newStock.get(id);

            // An id only in the new stock takes its old state from the current stock table; ids
            // that are not numbers are skipped here.
            if(item1 == null){

                try{
                    item1 = database.getCurrentStockItemState(Long.parseLong(id));
                }
                catch (NumberFormatException e)
                {
                    //ignore exception
                }
            }
            // A zero old quantity is replaced by the current stock state when one exists.
            if(item1 != null && item1.getQuantity() == 0.0)
            {
                try{
                    Item item = database.getCurrentStockItemState(Long.parseLong(id));
                    if(item != null)
                        item1 = item;
                }
                catch (NumberFormatException e)
                {
                    //ignore exception
                }
            }


            // An item with no new count keeps its old state, so it adds the same amount to both
            // totals. A new item with no old state counts as zero before.
            if(item2 == null)
                item2 = item1;
            else{
                if(item1 == null)
                    item1 = new Item(item2.getId(), item2.getName(), item2.getBarcode(), item2.getUnit(), 0, 0, null);
            }

            // With neither side known, a blank item with zero quantity and value stands in; item2
            // is then non-null for all later steps.
            if(item1 == null)
            {
                item1 = new Item(-1, "", "", "", 0, 0, null);
            }
            // NaN or infinite values are reset to 0 so one bad price cannot spoil the whole total.
            if(Double.isNaN(item2.getValue()) || Double.isInfinite(item2.getValue()))
            {
                item2.setValue(0.0);
            }

            if(Double.isNaN(item1.getValue()) || Double.isInfinite(item1.getValue()))
            {
                item1.setValue(0.0);
            }

            s1 += item1.getQuantity();
            s2 += item1.getValue();
            s3 += item2.getQuantity();
            s4 += item2.getValue();
        }

        database.close();

        // Locale.US forces a dot decimal separator; 3.456 shows as "3.46".
        summaryNewQuantity.setText(String.format(Locale.US, "%.2f", s3));
        summaryNewValue.setText(String.format(Locale.US, "%.2f", s4));

        summaryOldQuantity.setText(String.format(Locale.US, "%.2f", s1));
        summaryOldValue.setText(String.format(Locale.US, "%.2f", s2));
    }

    public interface InventarisationSummaryListener{
        void okButtonClick();
        void cancelButtonClicked();
    }

    public static String LIST_TAG = "list";
}
