package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.ItemToRemove;

import java.util.ArrayList;

/**
 * Lists items with a mark showing whether each one is chosen for removal. The mark only follows
 * ItemToRemove.isRemove(); rows are toggled by the ListView's item click in RemoveDialogFragment.
 */
public class RemoveAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ItemToRemove> mData;

    public RemoveAdapter(Context context, ArrayList<ItemToRemove> data) {
        this.context = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.remove_item, parent, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.textViewItemName);
            holder.barcode = view.findViewById(R.id.textViewItemBarcode);
            holder.removed = view.findViewById(R.id.checkBoxRemoved);
            // The mark must not take the touch, or the row click never reaches the ListView.
            holder.removed.setFocusable(false);
            holder.removed.setClickable(false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ItemToRemove item = mData.get(position);
        holder.name.setText(item.getName());
        holder.barcode.setText(item.getBarcode());
        holder.removed.setChecked(item.isRemove());

        return view;
    }

    private static class ViewHolder {
        TextView name;
        TextView barcode;
        CheckBox removed;
    }
}
