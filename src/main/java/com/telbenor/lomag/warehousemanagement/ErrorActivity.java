package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the message of a crash, given in the "error" extra (may be null), under the apology.
 */
public class ErrorActivity extends AppCompatActivity {

    /**
     * Up acts the same as Back. Returning null stops the system from building a parent activity.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    public void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        setTitle(R.string.title_activity_error);

        // Without a message (null) the apology above stays alone.
        ((TextView) findViewById(R.id.textViewError)).setText(getIntent().getStringExtra("error"));

        initActionBar();
    }
}
