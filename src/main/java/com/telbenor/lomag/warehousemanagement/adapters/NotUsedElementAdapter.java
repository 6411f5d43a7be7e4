/*
 * Supplies the rows of an item list, each showing name, barcode, quantity with unit and value,
 * plus a button that hands the row's item to the host activity. The constructor requires that
 * activity to implement the dialog's listener interface, sorts the given list by name, and reads
 * once from the database whether prices are shown. getView inflates or reuses a row, binds the
 * item at that position and wires its add button. addItem appends to the same list and asks the
 * list view to redraw.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NotUsedElementsDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotUsedElementAdapter extends BaseAdapter{
	private final static String TAG = NotUsedElementAdapter.class.getName();
	private List<Item> mData = new ArrayList<Item>();
	private FragmentActivity context;
	/**
	 * Taken from the activity passed to the constructor; every add-button click is forwarded here.
	 */
	private NotUsedElementsDialogFragment.NotUsedElementsListener mListener;
	/**
	 * Read once in the constructor, so a later change to the price setting shows only in a new
	 * adapter.
	 */
	private boolean includePrice;

	public NotUsedElementAdapter(FragmentActivity context, List<Item> data) {
		this.context = context;
		
		// Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            mListener = (NotUsedElementsDialogFragment.NotUsedElementsListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NotUsedElementsListener");
        }
		// The caller's list is kept and sorted in place, so the caller sees the new order and
		// later changes to that list reach the adapter.
		mData = data;
		Collections.sort(data, new Comparator<Item>() {
			@Override
			public int compare(Item item1, Item item2) {
				// String compareTo is case-sensitive, so "Zebra" sorts before "apple" because
				// uppercase letters have lower codes.
				return item1.getName().compareTo(item2.getName());
			}
		});
		// The database is opened just for this one read and closed right after.
		Database db = new Database(context);
		includePrice = db.isPriceIncluded();
		db.close();
	}

	public void addItem(Item item) {
		// Appended at the end without re-sorting, so a new item stays last.
		mData.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Item getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever items before it are added or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		StockItemViewHolder holder;

		// Reuse a given view, or inflate a new one from the inflater service, and create a holder to cache the views inside.
		if (view == null) {
			holder = new StockItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.not_used_element, null);
			holder.itemName = (TextView) view.findViewById(R.id.textViewItemName);
			holder.itemBarcode = (TextView) view.findViewById(R.id.textViewItemBarcode);
			holder.itemValue = (TextView) view.findViewById(R.id.textViewItemValue);
			holder.itemCount = (TextView) view.findViewById(R.id.textViewItemCount);
			holder.itemCountUnit = (TextView) view.findViewById(R.id.textViewItemUnit);
			holder.itemValueLabel = (TextView) view.findViewById(R.id.textViewItemValueLabel);
			holder.itemAdd = (ImageView) view.findViewById(R.id.imageViewItemAdd);
			view.setTag(holder);
		// If an existing view is being reused, get the stockViewHolder from the view's tag
		} else {
			holder = (StockItemViewHolder) view.getTag();
		}
		
		// Captured in a final local so the click listener below reports the item bound to this row
		// now, not a later one.
		final Item stockItem = mData.get(position);
		
		holder.itemBarcode.setText(stockItem.getBarcode());
		holder.itemCount.setText(String.format("%.2f", stockItem.getQuantity()));
		holder.itemCountUnit.setText(stockItem.getUnit());
		holder.itemName.setText(stockItem.getName());
		holder.itemValue.setText(String.format("%.2f", stockItem.getValue()));
		// With prices off, the value and its label are hidden but keep their space, since
		// INVISIBLE rather than GONE is used.
		if (!includePrice) {
			holder.itemValue.setVisibility(View.INVISIBLE);
			holder.itemValueLabel.setVisibility(View.INVISIBLE);
		}
		
		
		// A new listener replaces the one from the row's previous use, so a reused view reports
		// only its current item.
		holder.itemAdd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mListener.onAddButtonClick(stockItem);	
			}
		});
		return view;
	}
	
	/**
	 * Cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	private class StockItemViewHolder {
		protected TextView itemName;
		protected TextView itemBarcode;
		protected TextView itemValue;
		protected TextView itemCount;
		protected TextView itemCountUnit;
		protected TextView itemValueLabel;
		protected ImageView itemAdd;
	}

}
