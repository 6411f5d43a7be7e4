/*
 * Feeds a list with one row per Document from the list it is given, showing number,
 * display-formatted date, remarks and an unfinished marker. Rows are recycled through a view
 * holder kept in each row's tag, so getView only looks up child views when it inflates a new row.
 * Each bind opens a Database to compare its unfinished id with the document's id, then closes it.
 * Preview and remove clicks call the hosting activity, cast to ItemActivity, with the document id,
 * while continue passes the whole document to MainActivity.continueDoc.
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

import com.telbenor.lomag.warehousemanagement.ItemActivity;
import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.List;

public class DocumentsAdapter extends BaseAdapter {
    private final static String TAG=DocumentsAdapter.class.getCanonicalName();

    /**
     * The initial empty list is replaced by the constructor's argument, which is kept by
     * reference, so documents added through addItem also appear in the caller's list.
     */
    private List<Document> mData = new ArrayList<>();
    private FragmentActivity context;

    public DocumentsAdapter(FragmentActivity context, List<Document> mData) {
        this.context = context;
        this.mData = mData;
    }

    /**
     * Appends at the end, so the new document becomes the last row, and notifies the list so it
     * redraws.
     */
    public void addItem(final Document document) {
        mData.add(document);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Document getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; since addItem only appends, earlier rows keep their ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DocumentViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views cached in a holder on the tag; otherwise the holder is reused and no lookups are
        // repeated.
        if (convertView == null) {
            holder=new DocumentViewHolder();
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.item_document_view, null);
            holder.documentNr = (TextView) v.findViewById(R.id.textViewDocumentNr);
            holder.documentDate = (TextView) v.findViewById(R.id.textViewDate);
            holder.documentRemarks = (TextView) v.findViewById(R.id.textViewRemarks);
            holder.documentRemarks2 = (TextView) v.findViewById(R.id.textViewRemarks2);
            holder.documentRemarksLabel = (TextView) v.findViewById(R.id.textViewRemarksLabel);
            holder.documentRemove = (ImageView) v.findViewById(R.id.imageViewRemove);
            holder.documentDocPreview = (ImageView) v.findViewById(R.id.imageViewDocumentPreview);
            holder.documentDocPreview2 = (ImageView) v.findViewById(R.id.imageViewDocumentPreview2);
            holder.documentContinue = (ImageView) v.findViewById(R.id.imageViewContinue);
            holder.documentUnfinished= (TextView) v.findViewById(R.id.textViewUnfinished);
            v.setTag(holder);
        } else {
            holder = (DocumentViewHolder) v.getTag();
        }


        final Document document = mData.get(position);

        holder.documentNr.setText(document.getNr());
        holder.documentDate.setText(DateParser.parseDateToDisplayFormat(document.getDate()));
        holder.documentRemarks.setText(document.getRemarks());
        holder.documentRemarks2.setText(document.getRemarks());

        // Null or empty remarks hide both the remarks text and its label. The else branch is
        // needed because a recycled row may still carry GONE from a previous document.
        if(document.getRemarks()== null || document.getRemarks().length()==0){
            holder.documentRemarks.setVisibility(View.GONE);
            holder.documentRemarksLabel.setVisibility(View.GONE);
        }else {
            holder.documentRemarks.setVisibility(View.VISIBLE);
            holder.documentRemarksLabel.setVisibility(View.VISIBLE);
        }

        Database db=new Database(context);
        // The unfinished marker shows only for the document whose id equals getUnfinishedRem; both
        // branches set visibility for the same recycling reason.
        if(db.getUnfinishedRem()==document.getId()){
            holder.documentUnfinished.setVisibility(View.VISIBLE);
        }else {
            holder.documentUnfinished.setVisibility(View.GONE);
        }

        // Listeners are built on every bind so they capture this row's document; a listener left
        // over from a recycled row would act on the previous document.
        View.OnClickListener docPreviewListener= new View.OnClickListener() {
            public void onClick(View v) {
                ((ItemActivity) context).onDocPreviewClicked(document.getId());
            }
        };
        View.OnClickListener removeDocListener= new View.OnClickListener() {
            public void onClick(View v) {
                ((ItemActivity) context).remove(document.getId());
            }
        };

        // Remove, continue and the first preview are always shown, and the second remarks text and
        // second preview always hidden, though a listener is still attached to the hidden preview.
        holder.documentRemove.setVisibility(View.VISIBLE);
        holder.documentContinue.setVisibility(View.VISIBLE);
        holder.documentRemarks2.setVisibility(View.GONE);
        holder.documentDocPreview2.setVisibility(View.GONE);
        // The remarks are shown with their label, as the empty-remarks check above decided.
        holder.documentRemarks.setVisibility(holder.documentRemarksLabel.getVisibility());
        holder.documentDocPreview.setVisibility(View.VISIBLE);

        // Closed only after its last use in this method.
        db.close();

        holder.documentDocPreview.setOnClickListener(docPreviewListener);

        holder.documentDocPreview2.setOnClickListener(docPreviewListener);

        holder.documentRemove.setOnClickListener(removeDocListener);

        holder.documentContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.continueDoc(context, document);
            }
        });
        return v;
    }

   /**
    * Caches one row's child views; one instance lives in the tag of each inflated row.
    */
   private class DocumentViewHolder{
        protected TextView documentNr;
        protected TextView documentDate;
        protected TextView documentRemarks;
        protected TextView documentRemarks2;
        protected TextView documentRemarksLabel;
        protected ImageView documentRemove;
        protected ImageView documentDocPreview;
        protected ImageView documentDocPreview2;
        protected ImageView documentContinue;
        protected TextView documentUnfinished;
    }
}
