/*
 * Feeds a ListView from the caller's list of FileData, held without a copy, so getCount, getItem
 * and getView always read the list as it is now. Each row is a single framework text row: its text
 * is the entry's name and its left icon depends on the entry's type.
 */
package com.telbenor.lomag.warehousemanagement.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;

import java.util.ArrayList;

/**
 * Rows of the file selector: the name with an icon for "../", a folder or a file. The "../" entry
 * has row id 0, which FileSelectorFragment takes as "go up"; every other row has a non-zero id.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FileData> mData;

    public FileListAdapter(Context context, ArrayList<FileData> data) {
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
        // Adding one keeps every other id above zero: position 0 gives 1 and position 3 gives 4,
        // so only an up entry can yield 0.
        if (mData.get(position).getType() == FileData.TYPE_UP) {
            return 0;
        }
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter creates comes from simple_list_item_1,
        // whose root is a TextView.
        TextView view = (TextView) convertView;

        if (view == null) {
            view = (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // Converts 8 dp to pixels once, when the row is created, since recycled rows keep it.
            // At density 2.0 this gives 16 px; the cast truncates, so 1.5 gives 12.
            view.setCompoundDrawablePadding(
                    (int) (8 * context.getResources().getDisplayMetrics().density));
        }

        FileData data = mData.get(position);
        view.setText(data.getFileName());

        int icon;
        switch (data.getType()) {
            case FileData.TYPE_UP:
                icon = R.drawable.up_folder;
                break;
            case FileData.TYPE_FOLDER:
                icon = R.drawable.folder;
                break;
            // Any type other than up or folder, TYPE_FILE included, gets the file icon.
            default:
                icon = R.drawable.file;
                break;
        }
        // The icon is set on every call because a recycled row still shows its previous entry's
        // icon; the zeros leave the top, right and bottom empty.
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        return view;
    }
}
