/*
 * Asks the user whether one conflicting item, identified by its code, should be imported. The code
 * and the item's position come from the arguments under CONFLICT_CODE and CONFLICT_ITEM_POS. Each
 * button sends that position and the "use for all" checkbox state to the hosting activity, then
 * closes the dialog.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;

public class ImportConflictFragment extends DialogFragment {

    public interface ImportConflictListener{
        void onImportButtonClicked(int itemPosition, boolean useForAll);
        void onDontImportButtonClicked(int itemPosition, boolean useForAll);
    }

    private ImportConflictListener mListener;
    private Button buttonDontImport;
    private Button buttonImport;
    private TextView textVewConflictMessage;
    private String code;
    int conflictItemPos;
    private CheckBox checkBoxUseForAll;

    /**
     * The hosting activity must implement ImportConflictListener, otherwise attaching fails with a
     * ClassCastException that names it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            mListener = (ImportConflictListener)activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ImportConflictListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // getArguments() must be non-null. A missing position reads as 0, which would report the
        // first item.
        code = getArguments().getString(CONFLICT_CODE);
        conflictItemPos = getArguments().getInt(CONFLICT_ITEM_POS);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_conflict_items, null);

        textVewConflictMessage = view.findViewById(R.id.textViewConflictMessage);
        checkBoxUseForAll = view.findViewById(R.id.checkBoxConflictMessage);
        buttonDontImport = view.findViewById(R.id.buttonDontImport);
        buttonImport = view.findViewById(R.id.buttonImport);


        // The code is inserted into the conflict_message format string, which needs a string
        // placeholder.
        textVewConflictMessage.setText(String.format(getString(R.string.conflict_message), code));

        buttonDontImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, while checkBoxUseForAll still reflects
                // the user's choice.
                mListener.onDontImportButtonClicked(conflictItemPos, checkBoxUseForAll.isChecked());
                dismiss();
            }
        });
        buttonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImportButtonClicked(conflictItemPos, checkBoxUseForAll.isChecked());
                dismiss();
            }
        });


        builder.setView(view);

        return builder.create();
    }

    /**
     * Argument keys the caller must fill before showing the dialog.
     */
    public static final String CONFLICT_CODE = "code";
    public static final String CONFLICT_ITEM_POS = "pos";

}
