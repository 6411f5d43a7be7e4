/*
 * Shows the import options as a preference list and returns the user's choice to the calling
 * activity. Each of the three option preferences ends the screen at once, handing back RESULT_OK
 * with an integer "db_mode" extra of 5, 6 or 7. Backing out instead returns no such data. A
 * disabled, unselectable row describing the import file format is appended below the options, and
 * the list is padded down by the action bar height.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class ImportOptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Preference keys; each must exist in the import_options XML, since onCreate attaches
	 * listeners to the findPreference results without null checks.
	 */
	public static final String ONLY_ITEM_DATA = "only_item";
	public static final String ADD_ITEMS_AND_STOCKS = "add_items_and_stock";
	private static final String FILE_OVERRIDES_STOCK = "override_stock";
	private static final String TITLE_KEY = "pref_option_title";
	private static final String SCREEN_KEY = "import_data_pref";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		addPreferencesFromResource(R.xml.import_options);

		// Built in code and appended after the XML entries, so it is always the last row. Because
		// it is disabled and unselectable, clicking it does nothing.
		Preference csvFileInfo = new Preference(this);
		csvFileInfo.setTitle(getString(R.string.import_file_format_description));
		csvFileInfo.setEnabled(false);
		csvFileInfo.setSelectable(false);
		csvFileInfo.setIcon(null);

		csvFileInfo.setLayoutResource(R.layout.preference_with_small_text);
		PreferenceScreen root = this.getPreferenceScreen();
		// If no preference screen exists, the note is simply not added.
		if (root != null) {
			root.addPreference(csvFileInfo);
		}

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		prefs.registerOnSharedPreferenceChangeListener(this);

		findPreference(ONLY_ITEM_DATA).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Log.i(ImportOptionsActivity.class.getName(),
								"only_item choosed");
						Intent dbType = new Intent();
						// The caller tells the options apart only by this value: 5 here, 6 and 7
						// for the two options below. The returned false has no effect because the
						// activity is already finishing.
						dbType.putExtra("db_mode", FileSelectorFragment.IMPORT_ITEMS);
						setResult(Activity.RESULT_OK, dbType);
						finish();
						return false;
					}

				});

		findPreference(ADD_ITEMS_AND_STOCKS)
				.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {

							@Override
							public boolean onPreferenceClick(Preference preference) {
								Log.i(ImportOptionsActivity.class.getName(),
										"add_items_and_stock choosed");
								Intent dbType = new Intent();
								dbType.putExtra("db_mode", FileSelectorFragment.IMPORT_ADD_STOCK);
								setResult(Activity.RESULT_OK, dbType);
								finish();
								return false;
							}

						});
		findPreference(FILE_OVERRIDES_STOCK).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Log.i(ImportOptionsActivity.class.getName(),
								"override_stock choosed");
						Intent dbType = new Intent();
						dbType.putExtra("db_mode", FileSelectorFragment.IMPORT_OVERRIDE_STOCK);
						setResult(Activity.RESULT_OK, dbType);
						finish();
						return false;
					}

				});

		initActionBar();
		addPaddingForActionBar();
	}

	/**
	 * Adds top padding of the action bar height to the preference list.
	 */
	private void addPaddingForActionBar() {

		// Resolves android:actionBarSize from the theme into pixels for the current display and
		// uses it as the list's top padding, keeping the other three paddings. For example, 56dp
		// on a screen of density 2.0 gives 112px. If the attribute does not resolve, nothing
		// changes; any exception is logged and ignored.
		try {
			View view = getWindow().getDecorView().findViewById(
					android.R.id.list);
			if (view != null) {
				TypedValue tv = new TypedValue();
				if (this.getTheme().resolveAttribute(
						android.R.attr.actionBarSize, tv, true)) {
					int actionBarHeight = TypedValue.complexToDimensionPixelSize(
							tv.data, getResources().getDisplayMetrics());

					view.setPadding(view.getPaddingLeft(), actionBarHeight,
							view.getPaddingRight(), view.getPaddingBottom());
				}

			}

		} catch (Exception e) {
			Log.e("ImportOptionsActivity", "Error adding padding for ActionBar",
					e);
		}

	}

	public void initActionBar() {
		// Moves the title into the action bar and removes the duplicate title preference. A
		// NoSuchMethodError, raised when getActionBar is unavailable, is swallowed and leaves the
		// list untouched.
		try {
			ActionBar actionBar = this.getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(this.getResources().getString(
						R.string.import_options_title));
				PreferenceScreen screen = (PreferenceScreen) findPreference(SCREEN_KEY);
				Preference preference = findPreference(TITLE_KEY);
				screen.removePreference(preference);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (NoSuchMethodError e) {
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Registered in onCreate but ignores every change; option choices are handled only through the
	 * click listeners.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}
}
