/*
 * Builds an inventory summary list that compares old stock items with newly counted ones, one row
 * per item id found in either source. The constructor merges ids from the old list and the new
 * map, indexes old items by id string and sorts the ids once. getView then resolves an old and a
 * new Item per id, filling gaps from the database or with placeholders, and shows both quantities
 * and, when prices are included, values. Rows whose figures differ get the summary color. The
 * price setting is read once at construction, so a change to it needs a new adapter.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class InventarisationSummaryAdapter extends BaseAdapter {

    private final static String TAG = InventarisationSummaryAdapter.class.getCanonicalName();
    private StockFragment.StockListener mListener;

    /**
     * Newly counted items keyed by id string; a key here may have no matching old item.
     */
    private HashMap<String, Item> newStock;

    private ArrayList<Item> oldStock;

    /**
     * The old items keyed by getId() + "", the same form as the keys in ids, so lookups with
     * sorted id strings match.
     */
    private HashMap<String, Item> oldStockMap;

    private FragmentActivity context;

    /**
     * Union of old ids and new keys; a set, so an id present in both sources yields a single row.
     */
    private HashSet<String> ids;

    /**
     * Sorted copy of ids that fixes the row order; getView and getItem read positions from it.
     */
    private ArrayList<String> idsArray;
    /**
     * Only holds a connection while a lookup runs in getView; it is closed and set back to null
     * right after.
     */
    private Database db;

    private boolean includePrice;

    public InventarisationSummaryAdapter(FragmentActivity context, List<Item> oldStock, HashMap<String, Item> newStock) {
        this.context = context;
        // The cast means the caller must pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.oldStock = (ArrayList<Item>) oldStock;
        this.newStock = newStock;

        ids = new HashSet<String>();
        oldStockMap = new HashMap<String, Item>();
        for (Item item : oldStock) {
            ids.add(item.getId() + "");
            oldStockMap.put(item.getId() + "", item);
        }
        ids.addAll(newStock.keySet());
        idsArray = new ArrayList<>(ids);
        // Items missing from the old stock go first, the rest by name
        Collections.sort(idsArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Two ids both missing from old stock compare as equal, so the stable sort keeps
                // their set iteration order. Old items are ordered by String.compareTo on names,
                // which is case-sensitive: "Nut" comes before "bolt" because uppercase letters
                // sort first.
                if(oldStockMap.get(lhs)==null && oldStockMap.get(rhs)==null){
                    return 0;
                }
                if(oldStockMap.get(lhs)==null){
                    return -1;
                }
                if(oldStockMap.get(rhs)==null){
                    return 1;
                }
                return oldStockMap.get(lhs).getName().compareTo(oldStockMap.get(rhs).getName());
            }
        });

        Database db=new Database(context);
        includePrice=db.isPriceIncluded();
        db.close();
    }

    @Override
    public int getCount() {
        // Same size as idsArray, which is built from ids and neither changes afterwards.
        return ids.size();
    }

    /**
     * Returns the id string at that position, not an Item.
     */
    @Override
    public Object getItem(int position) {
        return idsArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        StockItemViewHolder holder;

        if (convertView == null) {
            holder = new StockItemViewHolder();
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.inv_summary_element, parent, false);

            holder.itemName = (TextView) v.findViewById(R.id.textViewName);
            holder.itemNewQuantity = (TextView) v.findViewById(R.id.textViewNewQuantity);
            holder.itemNewValue = (TextView) v.findViewById(R.id.textViewNewValue);
            holder.itemOldQuantity = (TextView) v.findViewById(R.id.textViewOldQuantity);
            holder.itemOldValue = (TextView) v.findViewById(R.id.textViewOldValue);
            holder.background=v;

            holder.itemNewValueLabel=(TextView)v.findViewById(R.id.textViewNewValueLabel);
            holder.itemOldValueLabel=(TextView)v.findViewById(R.id.textViewSumValueLabel);

            // Value fields are hidden once when a row is inflated; recycled rows keep that state
            // because includePrice never changes.
            if(!includePrice){
                holder.itemNewValue.setVisibility(View.GONE);
                holder.itemOldValue.setVisibility(View.GONE);
            }
            v.setTag(holder);
        } else {
            holder = (StockItemViewHolder) v.getTag();
        }

        String id = idsArray.get(position) + "";

        Item oldItem = oldStockMap.get(id);
        Item newItem = newStock.get(id);
        Item item = null;


        // With no old item, the current database state stands in as the old figures; an id that
        // does not parse as a number leaves item null.
        if (oldItem == null) {
            try {
                long idd = Long.parseLong(id);
                db=new Database(context);
                item = db.getCurrentStockItemState(idd);
                db.close();
                db=null;
            }catch (NumberFormatException e){

            }
        } else {
            // An old quantity of zero is replaced by the current database state when one exists;
            // otherwise, and also when the id does not parse, the old item is kept.
            if (oldItem.getQuantity() == 0) {
                try {
                    long idd = Long.parseLong(id);
                    db=new Database(context);
                    Item currentItem = db.getCurrentStockItemState(idd);
                    db.close();
                    db=null;
                    if (currentItem != null)
                        item = currentItem;
                    else
                        item = oldItem;
                }catch (NumberFormatException e){
                    item=oldItem;
                }
            } else {
                item = oldItem;
            }
        }

        // With no new item the old figures are reused as new ones, so the row shows no difference.
        // With no old item a placeholder copies the new item's id, name, barcode and unit, with
        // 0.0 for both numeric arguments and null for the last.
        if(newItem==null){
            newItem=item;
        } else if(item==null) {
            item = new Item(newItem.getId(), newItem.getName(), newItem.getBarcode(), newItem.getUnit(), 0.0, 0.0, null);
        }

        if(item==null){
            // Final fallback with id -1 and empty strings.
            item = new Item(-1L, "", "", "", 0.0, 0.0, null);
        }

        // NaN values are replaced by 0.0 on the Item objects themselves before formatting, so the
        // text and the difference test below work on real numbers.
        if(Double.isNaN(newItem.getValue())){
            newItem.setValue(0.0);
        }

        if(Double.isNaN(item.getValue())){
            item.setValue(0.0);
        }

        holder.itemName.setText(item.getName());
        // Locale.US keeps a dot as the decimal separator, e.g. 3.5 becomes "3.50" on any device.
        holder.itemNewQuantity.setText(String.format(Locale.US, "%.2f",newItem.getQuantity()));
        holder.itemNewValue.setText(String.format(Locale.US, "%.2f",newItem.getValue()));

        holder.itemOldQuantity.setText(String.format(Locale.US, "%.2f",item.getQuantity()));
        holder.itemOldValue.setText(String.format(Locale.US, "%.2f",item.getValue()));

        if(!includePrice){
            holder.itemNewValueLabel.setVisibility(View.GONE);
            holder.itemOldValueLabel.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so a row is highlighted when quantities differ by more than
        // 0.00001, or when prices are included and values differ by that much; 2.0 against
        // 2.000001 counts as equal. The else resets the background of recycled rows.
        if(includePrice&&Math.abs(item.getValue()-newItem.getValue())>0.00001||Math.abs(item.getQuantity()-newItem.getQuantity())>0.00001){
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.summary_color));
        }else {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.main_background_color));
        }
        return v;
    }

    private class StockItemViewHolder {
        protected TextView itemName;
        protected TextView itemNewQuantity;
        protected TextView itemNewValue;
        protected TextView itemOldQuantity;
        protected TextView itemOldValue;
        protected View background;
        protected TextView itemNewValueLabel;
        protected TextView itemOldValueLabel;
    }

}
