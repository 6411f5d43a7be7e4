/*
 * Two-option dialog that asks whether an export should be saved to a file or sent by email, and
 * reports the choice to the hosting activity. onAttach binds the activity as the
 * ExportDialogListener, onCreateDialog wires both option layouts to onClick, and onClick closes
 * the dialog before invoking the matching callback.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;

public class ExportDialogFragment extends DialogFragment implements View.OnClickListener {


    private LinearLayout layoutSaveInFile, layoutSendMail;
    private ExportDialogListener mListener;

    // Listener implemented by the host activity
    public interface ExportDialogListener{
        void onExportFileButtonClicked();
        void onEmailButtonClicked();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a descriptive ClassCastException if the host lacks the
        // interface, because onClick calls mListener without checking it.
        try{
            mListener = (ExportDialogListener)activity;

        } catch (ClassCastException ee){
            throw new ClassCastException(activity.toString() + " must implement ExportDialogListener");

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each option cancels the dialog first and then notifies the host; clicks on any other
        // view do nothing.
        if (id == R.id.linearLayoutFileSaveSave) {
                getDialog().cancel();
                mListener.onExportFileButtonClicked();

        } else if (id == R.id.linearLayoutFileSaveMail) {
                getDialog().cancel();
                mListener.onEmailButtonClicked();

        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.send_file_fragment_view, null);
        layoutSaveInFile = v.findViewById(R.id.linearLayoutFileSaveSave);
        layoutSendMail = v.findViewById(R.id.linearLayoutFileSaveMail);
        AlertDialog dialog = builder.setView(v).create() ;

        // Both layouts share this fragment as their click listener, and onClick tells them apart
        // by view id.
        layoutSaveInFile.setOnClickListener(this);
        layoutSendMail.setOnClickListener(this);

        return dialog;
    }
}
