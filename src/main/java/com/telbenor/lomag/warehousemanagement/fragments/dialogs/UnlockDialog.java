package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;

/**
 * Asks for a key to unlock the full version. No key is accepted: an empty field asks for a key
 * and every entered key is refused, so the licence state is never changed here.
 */
public class UnlockDialog extends DialogFragment implements View.OnClickListener {

    private EditText editTextPass;
    private Button buttonUnlock;

    @Override
    public void onClick(View v) {
        if (v == buttonUnlock) {
            String key = editTextPass.getText().toString().trim();

            if (key.length() == 0) {
                editTextPass.setError(getString(R.string.enter_key));
            } else {
                editTextPass.setError(getString(R.string.wrong_key));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.unlock_dialog, null);
        editTextPass = dialogLayout.findViewById(R.id.editTextPass);
        buttonUnlock = dialogLayout.findViewById(R.id.buttonUnlock);

        buttonUnlock.setOnClickListener(this);

        builder.setTitle(R.string.unlock);
        builder.setView(dialogLayout);
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }
}
