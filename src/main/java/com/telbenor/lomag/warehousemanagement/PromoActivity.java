/*
 * Shows a PromoFragment for the mode passed in the intent's "mode" extra and titles the action bar
 * to match, with Up working as back.
 */
package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbenor.lomag.warehousemanagement.fragments.PromoFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class PromoActivity extends AppCompatActivity {

    /**
     * Read from the "mode" extra with 0 as default; it sets both the fragment's argument and the
     * title.
     */
    private int mode;

    /**
     * Replaces the container's content without a back stack entry, so back leaves the activity.
     */
    private void FragmentReplace(Fragment fragment, String tag, boolean backstack) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
                R.anim.pop_exit);
        ft.replace(R.id.container, fragment, tag);
        ft.commit();
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    public void initActionBar() {
        // Add a back action to the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A mode outside the three cases keeps the default title.
        switch (mode) {
            case MainActivity.BUY_MODE:
                actionBar.setTitle(getResources().getString(R.string.buy));
                break;
            case MainActivity.INSTR_MODE:
                actionBar.setTitle(getResources().getString(R.string.instruction));
                break;
            case MainActivity.CONTACT_MODE:
                actionBar.setTitle(getResources().getString(R.string.help));
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        setContentView(R.layout.activity_main);

        mode = getIntent().getIntExtra("mode", 0);

        Fragment frag = new PromoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        frag.setArguments(bundle);
        FragmentReplace(frag, "main fragment", false);

        initActionBar();
    }
}
