/*
 * Shows the results of an import: how many items were added, how many already existed and how many
 * failed. It reads the counts from static fields on MainActivity when the dialog is built, so they
 * must be set before it is shown. The OK button tells the hosting activity, which must implement
 * ImportSummaryListener, that the import is finished.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

public class ImportSummaryFragment extends DialogFragment {

    public static interface ImportSummaryListener{
        void onFinishImport();
    }

    private ImportSummaryListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            mListener = (ImportSummaryListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement ImportSummaryListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.import_summary, null);

        TextView imported = view.findViewById(R.id.textViewImported);
        TextView alreadyEx = view.findViewById(R.id.textViewAlreadyEx);
        TextView wrong = view.findViewById(R.id.textViewWrong);


        // Each line appears only for a positive count and is otherwise GONE. With all three counts
        // at zero, the dialog shows just the title and OK. Each count fills a format string, e.g.
        // 12 through items_added.
        if(MainActivity.importedNr > 0) {
            imported.setText(String.format(getString(R.string.items_added), MainActivity.importedNr));
            imported.setVisibility(View.VISIBLE);
        }
        else
            imported.setVisibility(View.GONE);

        if(MainActivity.alreadyExNr > 0) {
            alreadyEx.setText(String.format(getString(R.string.items_already_existing), MainActivity.alreadyExNr));
            alreadyEx.setVisibility(View.VISIBLE);
        }
        else
            alreadyEx.setVisibility(View.GONE);

        if(MainActivity.wrongImportNr > 0) {
            wrong.setText(String.format(getString(R.string.wrong_import), MainActivity.wrongImportNr));
            wrong.setVisibility(View.VISIBLE);
            // Failed imports are the only line drawn in red.
            wrong.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        }
        else
            wrong.setVisibility(View.GONE);



        builder.setView(view);
        builder.setTitle(R.string.import_summary);
        // onFinishImport is only wired to OK. Closing the dialog any other way does not call it.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> mListener.onFinishImport());

        return builder.create();
    }
}
