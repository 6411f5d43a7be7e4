package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;

/**
 * Asks for the name of a new unit. OK hands the trimmed name to the host's AskDialogListener; an
 * empty name adds nothing, and cancel only closes the dialog.
 */
public class AskDialog extends DialogFragment {

    private AskDialogListener mListener;
    private EditText editTextNewUnit;

    public AskDialog() {
    }

    /**
     * The host activity receives the answer, so it must implement AskDialogListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (AskDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement AskDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.simple_ask_dialog, null);
        editTextNewUnit = dialogLayout.findViewById(R.id.editTextNewUnit);

        builder.setTitle(R.string.new_unit);
        builder.setView(dialogLayout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String answer = editTextNewUnit.getText().toString().trim();
                // A blank name would become a nameless unit, so it is dropped here.
                if (answer.length() > 0) {
                    mListener.onAnswer(answer);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    /**
     * Callback to the hosting activity
     */
    public interface AskDialogListener {
        /**
         * @param answer the new unit name, trimmed and never empty
         */
        void onAnswer(String answer);
    }
}
