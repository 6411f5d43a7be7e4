/*
 * A dialog for running query text against the app's Database and showing the results. The text
 * comes from an edit field, or from a read-only text view once setQuery has loaded a script.
 * onClick splits that text on semicolons and runs each piece through Database.rawQuery with mode 1
 * or 2, one mode per execute button. The load button and the creation of the dialog are reported
 * to the host through DBTestListener.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;

public class DBTestDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button executeQuery, executeQuery2;
    private Button buttonLoad;
    private TextView queryTextView;
    private TextView queryResult;
    private EditText query;
    private DBTestListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (DBTestListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DBTestListener");
        }
    }

    /**
     * Chooses the text source in onClick. setQuery turns it on and nothing turns it off.
     */
    boolean loadedQuery = false;

    @Override
    public void onClick(View v) {

        String result ="";
        String[] querySplited;
        Database database;

        // String.split drops trailing empty pieces, so "A;B;" yields two statements, while "A;;B"
        // keeps an empty middle one.
        if (!loadedQuery)
            querySplited = query.getText().toString().split(";");
        else {
            querySplited = queryTextView.getText().toString().split(";");
        }

        if (v == executeQuery) {
            database = new Database(getActivity());
            for (int i =0; i < querySplited.length; i ++) {
                // Each result line is prefixed with the piece's index, for example "0: " and "1: "
                // for two statements.
                result += i+": " + database.rawQuery(querySplited[i], 1) +"\n";
            }
            database.close();
            queryResult.setText(result);
        } else if (v == executeQuery2) {
            database = new Database(getActivity());
            for (int i =0; i < querySplited.length; i ++) {
                result += i+": " + database.rawQuery(querySplited[i], 2) +"\n";
            }
            database.close();
            queryResult.setText(result);
        } else if (v == buttonLoad) {
            mListener.onLoadScriptButtonClick();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hands this fragment to the host when the dialog is built, so the host holds a reference
        // it can later use for setQuery.
        mListener.onCreate(this);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogLayout = inflater.inflate(R.layout.test_db_layout, null);

        executeQuery = dialogLayout.findViewById(R.id.buttonExecuteQuery);
        executeQuery2 = dialogLayout.findViewById(R.id.buttonExecuteQueryOther);
        queryResult = dialogLayout.findViewById(R.id.textViewQueryResult);
        query = dialogLayout.findViewById(R.id.editTextQuery);
        buttonLoad = dialogLayout.findViewById(R.id.buttonLoadScript);

        queryTextView = dialogLayout.findViewById(R.id.textViewQuery);

        executeQuery.setOnClickListener(this);
        executeQuery2.setOnClickListener(this);
        buttonLoad.setOnClickListener(this);

        return dialogLayout;
    }

    public interface DBTestListener {
        void onCreate(DBTestDialogFragment fragment);
        void onLoadScriptButtonClick();
    }

    /**
     * Uses views assigned in onCreateView, so it must be called after that. It shows the loaded
     * text in place of the edit field.
     */
    public void setQuery(String query){
        queryTextView.setText(query);
        loadedQuery = true;
        this.query.setVisibility(View.GONE);
        queryTextView.setVisibility(View.VISIBLE);
    }
}
