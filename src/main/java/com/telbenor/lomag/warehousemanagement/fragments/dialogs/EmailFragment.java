/*
 * Lets the user export the current stock list as a spreadsheet attachment and hand it to an email
 * app. onCreateDialog reads the arguments and the shared stock list, derives a sanitized file name
 * and fills the form through putDefaultData. The Send button then validates the address, stores it
 * in the Database, writes the file with FileGenerator into a storage folder and passes it to
 * sendViaIntent. The stock, fileName and isDocument fields set while the dialog is created are
 * what onClick later uses to build the attachment.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;
import com.telbenor.lomag.warehousemanagement.utils.Validate;

import java.io.File;
import java.util.ArrayList;

public class EmailFragment extends DialogFragment implements View.OnClickListener
{
    private Button buttonSend, buttonCancel;
    private EditText editTextEmail, editTextSubject;
    private TextView textViewFileName;

    /**
     * Read from MainActivity.ActivityPassData.stock when the dialog is created, so the export uses
     * whatever list that static field holds at that moment.
     */
    private ArrayList<Item> stock;
    String date, docName, fileName;
    boolean isDocument = false;
    private File file;
    /**
     * Regex character class matching hyphen, slash, question mark, angle brackets, colon,
     * asterisk, pipe, space and double quote; each match becomes an underscore, e.g. "a b/c"
     * becomes "a_b_c".
     */
    private final String INV_CHAR_REG = "[-/?<>\\:*| \"]";


    /**
     * Opens a Database only for this call and closes it before returning. The subject and the
     * file-name label both come from the derived file name, and the address is the last one saved
     * by onClick.
     */
    private void putDefaultData(final String subject) {
        Database db = new Database(getActivity());

        editTextSubject.setText(subject);
        editTextEmail.setText(db.getMail());
        textViewFileName.setText(subject.replaceAll(INV_CHAR_REG, "_"));

        db.close();

    }

    /**
     * Builds an ACTION_SEND chooser carrying the address, the subject and a content URI for the
     * file. The read-URI grant lets the chosen app open the attachment. The FileProvider authority
     * gets a "full" or "free" suffix from MainActivity.full_version and must match a declared
     * provider, otherwise getUriForFile throws.
     */
    private void sendViaIntent(String mail, String subject, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.ms-excel");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String fileProvider = "com.example.android.fileprovider";
        String status = MainActivity.full_version ? "full" : "free";
        fileProvider = fileProvider.concat(status);

        Uri uri = FileProvider.getUriForFile(getActivity(), fileProvider, file);

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        // Deletion is only registered for normal VM exit, so the file stays on disk while the
        // receiving app reads it.
        file.deleteOnExit();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.buttonEmailSend) {
                // An invalid address keeps the dialog open and puts an error on the field; a valid
                // one is saved so the next dialog offers it.
                boolean isReady = Validate.isEmailAddress(editTextEmail, true);

                if (isReady) {
                    Database db = new Database(getActivity());

                    String mail = editTextEmail.getText().toString();
                    db.updateMail(mail);

                    db.close();

                    // Prefers a shared WarehouseMailAttachments folder on external storage,
                    // creating it if it is missing.
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/" + "WarehouseMailAttachments";

                    File WA_dir = new File(dir);

                    if (!WA_dir.exists()) {
                        WA_dir.mkdirs();
                    }

                    if (WA_dir.exists() && WA_dir.isDirectory()) {
                        file = FileGenerator.createFile
                                (getActivity(), stock, WA_dir.getAbsolutePath(), fileName, isDocument);
                    } else {
                        // If that folder could not be made a directory, falls back to the app's
                        // external documents folder, or to its internal files folder when external
                        // storage is unavailable.
                        File locDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

                        if (locDir == null) {
                            locDir = getActivity().getFilesDir();
                        }

                        file = FileGenerator.createFile
                                (getActivity(), stock, locDir.getAbsolutePath(), fileName, isDocument);
                    }

                    // createFile may return null; then nothing is sent, but the dialog is still
                    // closed below.
                    if (file != null) {
                        sendViaIntent(editTextEmail.getText().toString(), editTextSubject.getText().toString(), file);
                    }

                    getDialog().cancel();
                } else {
                    if (!isReady) {
                        editTextEmail.setError(getResources().getString(R.string.wrong_email));
                    }
                }
        } else if (id == R.id.buttonEmailCancel) {
                getDialog().cancel();
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        stock = MainActivity.ActivityPassData.stock;
        date = getArguments().getString("date");
        docName = getArguments().getString("name");

        isDocument = getArguments().getBoolean("isDoc", false);

        // A non-empty name argument wins; otherwise the name is the localized stock prefix plus
        // the sanitized date, so the date argument is needed in that case.
        if (docName != null && docName.length() > 0) {
            fileName = docName.replaceAll(INV_CHAR_REG, "_");
        } else {
            fileName = getString(R.string.stock_file_name) + "_" +
                    date.replaceAll(INV_CHAR_REG, "_");
        }


        View v = getActivity().getLayoutInflater().inflate(R.layout.email_fragment_view, null);

        editTextSubject = v.findViewById(R.id.EditTextEmailSubject);
        editTextEmail = v.findViewById(R.id.editTextEmailAddress);
        textViewFileName = v.findViewById(R.id.textViewEmailFileName);
        buttonSend = v.findViewById(R.id.buttonEmailSend);
        buttonCancel = v.findViewById(R.id.buttonEmailCancel);

        buttonSend.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        builder.setView(v);

        putDefaultData(fileName);


        return builder.create();
    }


}
