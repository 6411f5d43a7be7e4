/*
 * Shows the settings screen and keeps three checkbox settings (price included, no-scan mode,
 * auto-scan) in step with the Database in both directions. On create, checkFields copies the
 * database values into shared preferences, and the activity then writes later checkbox changes
 * back. A separate listener stores the count-on-remove list position in the database. Export,
 * import, clear and unlock clicks return a "db_mode" extra with RESULT_OK and finish, so the
 * calling activity does the work. The import-data screen's OK result is forwarded the same way,
 * and onDestroy unregisters both listeners.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener,
        OnPreferenceClickListener {

    private static final String UNLOCK_FULL = "pref_unlock_full";
    private static final String EXPORT_DB_KEY = "pref_export_db";
    private static final String IMPORT_DB_KEY = "pref_import_db";
    private static final String CLEAR_DB_KEY = "pref_clear_db";
    private static final String IMPORT_DATA = "pref_import_data";
    private static final String TITLE_KEY = "pref_title";
    private static final String SCREEN_KEY = "pref_screen";
    private static final String AUTO_SCAN = "pref_auto_scan";
    private static final String REM_UNITS_KEY = "pref_remove_units";
    public static final String INC_PRICE_KEY = "pref_price_included";
    public static final String NO_SCAN_MODE = "pref_mode_no_scan";
    private static final String CHOOSE_CODES = "pref_choose_codes";

    public static final String KEY_LIST_PREFERENCE = "pref_count_on_remove";

    /**
     * Sent back as the db_mode extra when the clear-database preference is clicked.
     */
    public static final int CLEAR_TAG = 8;

    /**
     * Passed to ImportOptionsActivity; onActivityResult does not check it and forwards any OK
     * result.
     */
    private static final int IMPORT_REQ_CODE = 123234;

    ListPreference mListPreference;
    // SharedPreferences keeps its listeners only weakly: this field keeps the list's one alive.
    private OnSharedPreferenceChangeListener countOnRemoveListener;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //reporting of bugs
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        // Each later branch on the same flag looks up only keys from the layout it chooses here.
        if (MainActivity.full_version)
            addPreferencesFromResource(R.xml.preferances);
        else
            addPreferencesFromResource(R.xml.preferances_free);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs before the listener is registered, so the values it commits are not written
        // straight back to the database.
        checkFields(sharedPreferences);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // The activity itself is this preference's click listener, which is why onPreferenceClick
        // always removes unused units.
        findPreference(REM_UNITS_KEY).setOnPreferenceClickListener(this);

        Preference chooseCodesPref = findPreference(CHOOSE_CODES);
        if(chooseCodesPref!=null)
            chooseCodesPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent(SettingsActivity.this, ChooseCodesActivity.class);
                    startActivity(intent);
                    // Returning false leaves the preference's default click handling in place.
                    return false;
                }
            });

        mListPreference = (ListPreference)getPreferenceScreen().findPreference(KEY_LIST_PREFERENCE);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(
                countOnRemoveListener = new OnSharedPreferenceChangeListener() {
            // Fires for every preference key, not only the list, so each change of any setting
            // rewrites the count-on-remove value in the database: the index of the stored value.
            public void onSharedPreferenceChanged (
                    SharedPreferences sharedPreferences, String key){
                Database database = new Database(SettingsActivity.this);
                database.updateCountOnRemove(mListPreference.findIndexOfValue(
                        mListPreference.getValue()));
                database.close();
                Log.i(SettingsActivity.class.getName(),
                        mListPreference.getEntry().toString() + " " +
                        mListPreference.findIndexOfValue(
                                mListPreference.getValue()));
                return;
            }
        });

        // With no stored value, the second entry is selected; setValueIndex persists it, so the
        // listener above also stores index 1 in the database.
        if (mListPreference.getValue() == null) {
            mListPreference.setValueIndex(1);
        }

        if (MainActivity.full_version) {
            findPreference(EXPORT_DB_KEY).setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The caller reads db_mode from the result and performs the save; this screen
                    // only closes.
                    Intent intent = new Intent();
                    intent.putExtra("db_mode", FileSelectorFragment.DB_SAVE);
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                }
            });

            findPreference(IMPORT_DB_KEY).setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent();
                    intent.putExtra("db_mode", FileSelectorFragment.DB_LOAD);
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                }
            });

            findPreference(CLEAR_DB_KEY).setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent();
                    intent.putExtra("db_mode", CLEAR_TAG);
                    setResult(RESULT_OK, intent);
                    finish();

                    return false;
                }
            });
           // Looked up with a null check so a layout without this entry still opens.
           Preference importDataPref = findPreference(IMPORT_DATA);
           if (importDataPref!=null)
               importDataPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent(SettingsActivity.this,ImportOptionsActivity.class);

                    // The result arrives in onActivityResult, which passes its db_mode on to this
                    // activity's caller.
                    startActivityForResult(intent, IMPORT_REQ_CODE);

                    return false;
                }
            });


        } else {
            findPreference(UNLOCK_FULL).setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent = new Intent();
                    // Unlock returns db_mode 4 in the same result format as the database actions.
                    intent.putExtra("db_mode", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                    return false;
                }
            });

        }
        initActionBar();
        addPaddingForActionBar();
    }

    private void addPaddingForActionBar() {
        try {
            // PreferenceActivity shows its preferences in the standard android.R.id.list view; if
            // it is not found, nothing changes.
            View list = getWindow().getDecorView().findViewById(android.R.id.list);
            if (list != null) {
                TypedValue tv = new TypedValue();
                if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    // Converts the theme's action bar height to pixels, e.g. a 56dp value at
                    // density 2.0 gives 112 px.
                    int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    // Only the top padding is replaced, so the list starts below the action bar
                    // and keeps its other paddings.
                    list.setPadding(list.getPaddingLeft(), actionBarHeight, list.getPaddingRight(), list.getPaddingBottom());
                }
            }
        } catch (Exception e) {
            Log.e("SettingsActivity", "Error adding padding for ActionBar", e);
        }
    }

    public void initActionBar() {

        // NoSuchMethodError is caught so the screen still opens, without this setup, where an
        // action bar method is not available.
        try {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources().getString(R.string.ustawienia));
                PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(SCREEN_KEY);
                Preference title = findPreference(TITLE_KEY);
                // The action bar already shows the title, so the title preference is removed from
                // the list.
                preferenceScreen.removePreference(title);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (NoSuchMethodError error) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Syncs the checkbox preferences with the database and restarts the screen if they differed
    private void checkFields(SharedPreferences sharedPreferences) {
        Database database = new Database(this);
        boolean isPrice = database.isPriceIncluded();

        boolean isNoScan = database.isNoScanMode();

        boolean isAutoScan = database.isAutoScanMode();

        // These defaults matter only before the first save; the database values below overwrite
        // them.
        boolean isPriceChecked = sharedPreferences.getBoolean(INC_PRICE_KEY, true);

        boolean isNoScanChecked = sharedPreferences.getBoolean(NO_SCAN_MODE, false);

        boolean isAutoScanChecked = sharedPreferences.getBoolean(AUTO_SCAN, true);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(INC_PRICE_KEY, isPrice);

        editor.putBoolean(NO_SCAN_MODE, isNoScan);

        editor.putBoolean(AUTO_SCAN, isAutoScan);
        // commit writes synchronously, so the comparison and any restart below see the saved
        // values.
        editor.commit();
        database.close();

        // The preference views were built from the old values, so a mismatch restarts the screen
        // to show the database state. For example, price off in the database but checked here:
        // false is saved, the screen restarts, and the new instance finds matching values and does
        // not restart again.
        if (isPrice != isPriceChecked || isNoScan != isNoScanChecked || isAutoScanChecked != isAutoScan) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each change opens and closes its own Database, and changes to unrelated keys only open
        // and close it.
        Database database = new Database(this);
        if (key.equals(INC_PRICE_KEY)) {
            // The key has just been written, so the default true is not used in practice.
            boolean isPressed = sharedPreferences.getBoolean(key, true);
            database.updateIsPriceIncluded(isPressed);
        } else if (key.equals(NO_SCAN_MODE)) {
            boolean isPressed = sharedPreferences.getBoolean(key, true);
            database.updateIsNoScanMode(isPressed);
        } else if (key.equals(AUTO_SCAN)) {
            boolean isPressed = sharedPreferences.getBoolean(key, true);
            database.updateIsAutoScanMode(isPressed);
        }
        database.close();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // No check of which preference was clicked, since only the remove-units entry uses this
        // listener.
        Database database = new Database(this);
        database.removeUnusedUnits();
        Toast.makeText(this, R.string.units_removed, Toast.LENGTH_LONG).show();
        database.close();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed here; the list listener is kept in a field so it can be
        // unregistered.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(countOnRemoveListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, and the settings screen stays open.
        if(resultCode == RESULT_OK){
            Intent myIntent = new Intent();
            // Passes on the import screen's db_mode, or -1 if it sent none, as this activity's own
            // result.
            myIntent.putExtra("db_mode", data.getIntExtra("db_mode", -1));
            setResult(SettingsActivity.RESULT_OK, myIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
