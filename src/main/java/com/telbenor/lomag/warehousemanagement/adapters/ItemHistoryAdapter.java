/*
 * Shows an item's stock history in a list, one row per ItemState with its short-format date,
 * document number, resulting stock, stock change, price and price sum. Rows are recycled through a
 * holder kept in the view tag. On each bind a Database is opened to read whether prices are
 * included, and showPrices then shows or hides the four price views accordingly.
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
import com.telbenor.lomag.warehousemanagement.data.ItemState;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.List;

public class ItemHistoryAdapter extends BaseAdapter {
    private final static String TAG=ItemHistoryAdapter.class.getCanonicalName();

    /**
     * The initial empty list is replaced by the constructor's argument, kept by reference, so
     * addItemState also changes the caller's list.
     */
    private List<ItemState> mData = new ArrayList<>();
    private FragmentActivity context;

    public ItemHistoryAdapter(FragmentActivity context, List<ItemState> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Appends the state as the last row and notifies the list so it redraws.
     */
    public void addItemState(final ItemState itemState) {
        mData.add(itemState);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ItemState getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        StockItemStateViewHolder holder;
        // A null convertView means a fresh row: inflate it and cache its child views in a holder
        // on the tag; otherwise reuse that holder.
        if (convertView == null) {
            holder=new StockItemStateViewHolder();
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.item_history_element, null);
            holder.ItemStateDate = (TextView) v.findViewById(R.id.textViewDate);
            holder.ItemStateDocNr =(TextView) v.findViewById(R.id.textViewNr);
            holder.ItemStateQuantity = (TextView) v.findViewById(R.id.textViewStock);
            holder.ItemStateDiff =(TextView) v.findViewById(R.id.textViewDifference);
            holder.ItemStatePrice =(TextView) v.findViewById(R.id.textViewPrice);
            holder.ItemStatePriceSum = (TextView) v.findViewById(R.id.textViewValue);

            holder.PriceLabel=(TextView) v.findViewById(R.id.textViewPriceLabel);
            holder.PriceSumLabel = (TextView) v.findViewById(R.id.textViewValueLabel);

            v.setTag(holder);
        } else {
            holder = (StockItemStateViewHolder) v.getTag();
        }

        final ItemState itemState = mData.get(position);
        // getStock fills the stock field and getPriceDiff the value field. Formatting without a
        // Locale uses the device default, so decimals may show with a comma rather than a dot.
        holder.ItemStateDate.setText(DateParser.parseDateToDisplayShortFormat(itemState.getDate()));
        holder.ItemStateDocNr.setText(itemState.getDocNr());
        // Only positive changes get an explicit plus sign; negatives carry the minus from the
        // format. For example 2.5 gives "+2.50", -1 gives "-1.00" and 0 gives "0.00".
        holder.ItemStateDiff.setText((itemState.getStockDiff()>0?"+":"")+String.format("%.2f",itemState.getStockDiff()));
        holder.ItemStatePrice.setText(String.format("%.2f", itemState.getPrice()));
        holder.ItemStateQuantity.setText(String.format("%.2f",itemState.getStock()));
        holder.ItemStatePriceSum.setText(String.format("%.2f",itemState.getPriceDiff()));

        // The price setting is read again for every row bound rather than cached, so a change
        // shows on the next redraw.
        Database db=new Database(context);
        showPrices(db.isPriceIncluded(), holder);
        db.close();

        return v;
    }


    private class StockItemStateViewHolder{
        protected TextView ItemStateDate;
        protected TextView ItemStateDocNr;
        protected TextView ItemStateQuantity;
        protected TextView ItemStateDiff;
        protected TextView ItemStatePrice;
        protected TextView ItemStatePriceSum;

        protected TextView PriceLabel;
        protected TextView PriceSumLabel;


    }

    /**
     * INVISIBLE hides the price views but keeps their space, so the row layout stays the same
     * either way. Both branches set all four views because a recycled row may carry the other
     * state.
     */
    private void showPrices(boolean show,StockItemStateViewHolder holder)
    {
        if(show) {
            holder.ItemStatePrice.setVisibility(View.VISIBLE);
            holder.ItemStatePriceSum.setVisibility(View.VISIBLE);
            holder.PriceLabel.setVisibility(View.VISIBLE);
            holder.PriceSumLabel.setVisibility(View.VISIBLE);
        }else{
            holder.ItemStatePrice.setVisibility(View.INVISIBLE);
            holder.ItemStatePriceSum.setVisibility(View.INVISIBLE);
            holder.PriceLabel.setVisibility(View.INVISIBLE);
            holder.PriceSumLabel.setVisibility(View.INVISIBLE);
        }
    }
}
