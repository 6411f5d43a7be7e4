package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the message of a crash, given in the "error" extra (may be null), under the apology.
 */
public class ErrorActivity extends AppCompatActivity {

    public static final String ERROR_TAG = "error";

    /**
     * Up acts the same as Back. Returning null stops the system from building a parent activity.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.title_activity_error));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        setTitle(R.string.title_activity_error);

        String error = getIntent().getStringExtra(ERROR_TAG);
        TextView textViewError = (TextView) findViewById(R.id.textViewError);
        // Without a message the apology above stays alone.
        textViewError.setText(error != null ? error : "");

        initActionBar();
    }
}
