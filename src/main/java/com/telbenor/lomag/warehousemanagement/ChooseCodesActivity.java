/*
 * Lets the user switch which barcode symbologies the scanner accepts, keeping each choice in two
 * places: the default shared preferences, which back the checkbox screen, and the database, which
 * holds the stored flags. On creation the database values are copied into the preferences. The
 * screen restarts if any value differed, so the loaded widgets show the copied values. Only after
 * that is the change listener registered, and from then on each toggle writes the changed key back
 * to the database.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class ChooseCodesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Preference keys; each must name a preference in the choose_codes XML, because onCreate calls
	 * setOnPreferenceClickListener on every findPreference result without a null check.
	 */
	public static final String DATAMATRIX = "data_matrix";
	public static final String QR_CODE = "qr_code";
	private static final String CODE128 = "code_128";
	private static final String CODE39 = "code_39";
	private static final String EAN13 = "ean13";
	private static final String EAN8 = "ean8";
	private static final String ITF = "itf";
	private static final String PDF417 = "pdf417";
	private static final String UPCA = "upca";
	private static final String UPCE = "upce";
	private static final String CODE93 = "code_93";
	private static final String TITLE_KEY = "pref_title";
	private static final String SCREEN_KEY = "choose_codes_pref";

	public static final int CLEAR_TAG = 5;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default handler is process-wide, so this one serves every thread, not only this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		addPreferencesFromResource(R.xml.choose_codes);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Runs before the listener is registered, so the values it writes into the preferences do
		// not echo back to the database through onSharedPreferenceChanged. The widgets were
		// already bound by addPreferencesFromResource, which is why checkFields may restart the
		// screen.
		checkFields(prefs);

		prefs.registerOnSharedPreferenceChangeListener(this);

		// These listeners do nothing beyond returning false; a toggle reaches the database only
		// through onSharedPreferenceChanged.
		findPreference(QR_CODE).setOnPreferenceClickListener(this);
		findPreference(DATAMATRIX).setOnPreferenceClickListener(this);
		findPreference(UPCA).setOnPreferenceClickListener(this);
		findPreference(UPCE).setOnPreferenceClickListener(this);
		findPreference(EAN13).setOnPreferenceClickListener(this);
		findPreference(EAN8).setOnPreferenceClickListener(this);
		findPreference(ITF).setOnPreferenceClickListener(this);
		findPreference(PDF417).setOnPreferenceClickListener(this);
		findPreference(CODE128).setOnPreferenceClickListener(this);
		findPreference(CODE39).setOnPreferenceClickListener(this);
		findPreference(CODE93).setOnPreferenceClickListener(this);

		initActionBar();

	}

	/**
	 * Puts the title in the action bar and removes the title preference from the list so the title
	 * appears only in the bar. A NoSuchMethodError is swallowed, so where getActionBar is
	 * unavailable the title preference stays in place.
	 */
	public void initActionBar() {
		try {
			ActionBar actionBar = this.getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(this.getResources().getString(
						R.string.scan_only));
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
		// The up arrow in the action bar behaves exactly like the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Syncs the preferences with the values stored in the database and
	 * restarts the screen if any of them differed.
	 */
	private void checkFields(SharedPreferences prefs) {
		// These defaults (UPC-E and EAN-8 off, the rest on) apply only to keys never stored. They
		// decide only whether a restart is needed, because every key is then overwritten from the
		// database.
		Database db = new Database(this);
		boolean prefQr = prefs.getBoolean(QR_CODE, true);
		boolean prefDm = prefs.getBoolean(DATAMATRIX, true);
		boolean prefUpce = prefs.getBoolean(UPCE, false);
		boolean prefUpca = prefs.getBoolean(UPCA, true);
		boolean prefEan8 = prefs.getBoolean(EAN8, false);
		boolean prefEan13 = prefs.getBoolean(EAN13, true);
		boolean prefCode128 = prefs.getBoolean(CODE128, true);
		boolean prefCode39 = prefs.getBoolean(CODE39, true);
		boolean prefItf = prefs.getBoolean(ITF, true);
		boolean prefPdf = prefs.getBoolean(PDF417, true);
		boolean prefCode93 = prefs.getBoolean(CODE93, true);

		boolean dbCodeQr = db.isScanQr();
		boolean dbCodeDm = db.isScanDm();
		boolean dbCodeUpca = db.isScanUpca();
		boolean dbCodeUpce = db.isScanUpce();
		boolean dbCodeEan8 = db.isScanEan8();
		boolean dbCodeEan13 = db.isScanEan13();
		boolean dbCodeCode128 = db.isScanCode128();
		boolean dbCodeCode39 = db.isScanCode39();
		boolean dbCodeItf = db.isScanItf();
		boolean dbCodePdf = db.isScanPdf();
		boolean dbCodeCode93 = db.isScanCode93();

		// Database values always win: all eleven keys are overwritten whatever the preferences
		// held.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(QR_CODE, dbCodeQr);
		editor.putBoolean(DATAMATRIX, dbCodeDm);
		editor.putBoolean(UPCA, dbCodeUpca);
		editor.putBoolean(UPCE, dbCodeUpce);
		editor.putBoolean(EAN8, dbCodeEan8);
		editor.putBoolean(EAN13, dbCodeEan13);
		editor.putBoolean(CODE128, dbCodeCode128);
		editor.putBoolean(CODE39, dbCodeCode39);
		editor.putBoolean(ITF, dbCodeItf);
		editor.putBoolean(PDF417, dbCodePdf);
		editor.putBoolean(CODE93, dbCodeCode93);

		// commit writes synchronously, so the restarted instance reads the new values in its own
		// checkFields.
		editor.commit();

		db.close();

		// Example: on a first run QR is unset in the preferences, so it reads as true. If the
		// database holds false, the values differ. The activity then starts a fresh copy of itself
		// and finishes this one, whose checkbox was bound to the stale true. The fresh copy finds
		// the preferences and the database equal and stays open.
		if (prefQr == dbCodeQr && prefDm == dbCodeDm
				&& prefCode128 == dbCodeCode128
				&& prefCode39 == dbCodeCode39
				&& prefEan13 == dbCodeEan13 && prefEan8 == dbCodeEan8
				&& prefItf == dbCodeItf && prefPdf == dbCodePdf
				&& prefUpca == dbCodeUpca && prefUpce == dbCodeUpce
				&& prefCode93 == dbCodeCode93)
			;
		else {
			startActivity(new Intent(this, ChooseCodesActivity.class));
			finish();
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// A database connection is opened for every change, including keys not handled below, and
		// closed at the end.
		final Database db = new Database(this);

		if (key.equals(QR_CODE)) {
			final boolean scanQr = sharedPreferences.getBoolean(QR_CODE, true);
			db.updateIsQr(scanQr);
		} else if (key.equals(DATAMATRIX)) {
			final boolean scanDm = sharedPreferences.getBoolean(DATAMATRIX, true);
			db.updateIsDm(scanDm);

		} else if (key.equals(CODE128)) {
			final boolean scanCode128 = sharedPreferences.getBoolean(CODE128, true);
			db.updateIsCode128(scanCode128);
		} else if (key.equals(CODE39)) {
			final boolean scanCode39 = sharedPreferences.getBoolean(CODE39, true);
			db.updateIsCode39(scanCode39);
		} else if (key.equals(EAN8)) {
			final boolean scanEan8 = sharedPreferences.getBoolean(EAN8, true);
			db.updateIsEan8(scanEan8);
		} else if (key.equals(EAN13)) {
			final boolean scanEan13 = sharedPreferences.getBoolean(EAN13, true);
			db.updateIsEan13(scanEan13);
		} else if (key.equals(UPCA)) {
			final boolean scanUpca = sharedPreferences.getBoolean(UPCA, true);
			db.updateIsUpca(scanUpca);
		}

		else if (key.equals(UPCE)) {
			final boolean scanUpce = sharedPreferences.getBoolean(UPCE, true);
			db.updateIsUpce(scanUpce);
		} else if (key.equals(CODE93)) {
			final boolean scanCode93 = sharedPreferences.getBoolean(CODE93, true);
			db.updateIsCode93(scanCode93);
		} else if (key.equals(ITF)) {
			final boolean scanItf = sharedPreferences.getBoolean(ITF, true);
			db.updateIsItf(scanItf);
		} else if (key.equals(PDF417)) {
			final boolean scanPdf417 = sharedPreferences.getBoolean(PDF417, true);
			db.updateIsPdf(scanPdf417);
		}
		db.close();

	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
