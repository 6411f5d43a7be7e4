package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telbenor.lomag.warehousemanagement.fragments.ItemStateFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

/**
 * Shows the history of one item in ItemStateFragment. The item id comes in the long extra "docId"
 * and is passed on to the fragment under the same key.
 */
public class ItemHistoryActivity extends AppCompatActivity {

    private static final String ITEM_ID_TAG = "docId";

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
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.itemHistory_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        setContentView(R.layout.activity_item_history);

        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = new ItemStateFragment();
            Bundle bundle = new Bundle();
            bundle.putLong(ITEM_ID_TAG, getIntent().getLongExtra(ITEM_ID_TAG, -1L));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }

        initActionBar();
    }
}
