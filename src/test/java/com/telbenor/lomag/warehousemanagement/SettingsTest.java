/*
 * Tests the Settings screen and how MainActivity acts on the result it returns: backing the
 * database up through the file selector, restoring it from a picked file, clearing it, mirroring
 * toggles into the database, removing unused units, and choosing scan formats. chooseInSettings,
 * which ImportTest also uses, drives the round trip. It stops the main screen, builds
 * SettingsActivity from the intent the main screen started, taps a preference (and an
 * ImportOptionsActivity option when one is given), delivers the result to MainActivity, and
 * resumes it. Tests that do not need MainActivity build SettingsActivity or ChooseCodesActivity
 * directly and check the results through Database.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.file_selector.FileData;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings and what MainActivity does with the action Settings hands back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taps the Settings tile, then the preference key (and, for the import options, the option),
     * and hands the result back to the main screen, which then resumes as Android would.
     */
    static void chooseInSettings(ActivityController<MainActivity> main, String key, String option) {
        MainActivity a = main.get();
        a.findViewById(R.id.linearLayoutMainSettings).performClick();
        Intent toSettings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        // The main screen is paused and stopped while Settings is in front, as on a device, and is
        // restarted below only after the result has been delivered.
        main.pause().stop();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        click(s, key);
        if (option != null) {
            Intent toOptions = shadowOf(s).getNextStartedActivityForResult().intent;
            ImportOptionsActivity o = Robolectric.buildActivity(ImportOptionsActivity.class, toOptions).setup().get();
            click(o, option);
            // The options screen's result code and intent are passed to Settings as if
            // ImportOptionsActivity had returned on its own.
            shadowOf(s).receiveResult(toOptions, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
        }
        // Settings has to finish itself after the choice, because its result code and intent are
        // only read once it has finished.
        assertTrue(s.isFinishing());
        // Robolectric looks the request code up by an equal intent, and a Settings screen that
        // reloads itself starts an equal one: the result is delivered as Android would instead
        a.onActivityResult(MainActivity.REQ_CODE, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        main.restart().resume();
        idle();
    }

    /**
     * The selector lists ../ first, then the backups folder, then notes.txt. Entering backups
     * shows its path as the title. A new folder named "db copies" appears as db_copies. An empty
     * file name is refused. Saving backup.db writes a readable copy of the database and makes its
     * folder the new default path.
     */
    @Test
    public void backupGoesThroughFileSelectorWithNewFolder() throws Exception {
        ActivityController<MainActivity> main = startMain();
        File root = new File(new Database(ctx()).getDefaultFilePath());
        assertTrue(new File(root, "backups").mkdirs());
        assertTrue(new File(root, "notes.txt").createNewFile());
        assertTrue(new File(root, "backups/old.db").createNewFile());
        item("Screws", "100", "pcs", null);

        chooseInSettings(main, "pref_export_db", null);

        DialogFragment selector = fragment(main.get(), FileSelectorFragment.class);
        assertNotNull(selector);
        ListView list = selector.getDialog().findViewById(R.id.listViewFileList);
        assertEquals("../", ((FileData) list.getItemAtPosition(0)).getFileName());
        assertEquals("backups", ((FileData) list.getItemAtPosition(1)).getFileName());
        assertEquals("notes.txt", ((FileData) list.getItemAtPosition(2)).getFileName());
        clickRow(list, "backups");
        File backups = new File(root, "backups");
        TextView title = selector.getDialog().findViewById(R.id.textViewFileSelectorTitle);
        assertEquals(backups.getAbsolutePath(), title.getText().toString());

        selector.getDialog().findViewById(R.id.buttonNewFolder).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("db copies");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ctx().getString(R.string.folderCreationOk), ShadowToast.getTextOfLatestToast());
        clickRow(list, "old.db"); // the refreshed list keeps the screen's filter
        clickRow(list, "db_copies");

        EditText name = selector.getDialog().findViewById(R.id.editTextFileName);
        name.setText("");
        selector.getDialog().findViewById(R.id.buttonFileSave).performClick();
        idle();
        // With an empty name nothing is written: only the message appears, and the new folder
        // stays empty.
        assertEquals(ctx().getString(R.string.fileNameFirstMessage), dialogMessage());
        File dir = new File(backups, "db_copies");
        assertEquals(0, dir.list().length);

        name.setText("backup.db");
        selector.getDialog().findViewById(R.id.buttonFileSave).performClick();
        idle();
        File copy = new File(dir, "backup.db");
        // The copy is opened as a separate read-only SQLite file and still contains the Screws
        // item, so the whole database was copied.
        SQLiteDatabase saved = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals("Screws", DatabaseUtils.stringForQuery(saved, "SELECT ItemName FROM Items", null));
        saved.close();
        assertEquals(ctx().getString(R.string.db_exported, dir.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        // The folder the backup went to becomes the default path for the next selector.
        assertEquals(dir.getAbsolutePath(), new Database(ctx()).getDefaultFilePath());
    }

    /**
     * Each picked file first raises a dialog, and its positive button starts the restore. A
     * missing file gives import_error and a provider with no stream gives file_error; in both
     * cases the two items stay. Only the real backup, taken before Later was added, replaces the
     * database, leaving only Saved.
     */
    @Test
    public void restoreReplacesDatabaseWithPickedFile() throws Exception {
        ActivityController<MainActivity> main = startMain();
        item("Saved", "1", "pcs", null);
        File backup = new File(ctx().getCacheDir(), "backup.db");
        // The backup is a byte copy of the live database file, taken while it holds only the Saved
        // item.
        Files.copy(new File(new Database(ctx()).getDatabasePath()).toPath(), backup.toPath());
        item("Later", "2", "pcs", null);

        chooseInSettings(main, "pref_import_db", null);
        MainActivity a = main.get();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        // a picked file that cannot be read: the database stays as it is
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(ctx().getCacheDir(), "gone.db"))));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ctx().getString(R.string.import_error), dialogMessage());
        assertEquals("2", q("SELECT COUNT(*) FROM Items"));

        // a picked document whose provider has no stream for it: the database stays too
        Robolectric.setupContentProvider(NoStreamProvider.class, "no.stream");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://no.stream/backup.db")));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ctx().getString(R.string.file_error), dialogMessage());
        assertEquals("2", q("SELECT COUNT(*) FROM Items"));

        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx().getString(R.string.db_replace), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ctx().getString(R.string.db_imported, backup.getAbsolutePath()), dialogMessage());
        assertEquals("Saved", q("SELECT group_concat(ItemName) FROM Items"));
    }

    /** A document provider that answers with no stream, as ContentResolver allows. */
    public static class NoStreamProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Returning null here is how this provider offers no stream for any URI.
         */
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) { return null; }
    }

    /**
     * Clearing empties Items, keeps the four units pcs, kg, m and l and the three document types,
     * and sets the price-included flag back to true after it was set to false.
     */
    @Test
    public void clearDatabaseAfterConfirmation() {
        ActivityController<MainActivity> main = startMain();
        item("Screws", "100", "pcs", null);
        item("Rope", "200", "coil", null);
        new Database(ctx()).updateIsPriceIncluded(false);

        chooseInSettings(main, "pref_clear_db", null);
        DialogFragment confirm = fragment(main.get(), ConfirmationDialog.class);
        assertEquals(ctx().getString(R.string.remove_all),
                ((TextView) confirm.getDialog().findViewById(R.id.textViewConfText)).getText().toString());
        confirm.getDialog().findViewById(R.id.buttonDelete).performClick();
        // The latest dialog right after the tap is taken as the clearing progress dialog; the
        // checks below wait until it closes.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals("0", q("SELECT COUNT(*) FROM Items"));
        assertEquals("pcs,kg,m,l", q("SELECT group_concat(UnitName) FROM Units"));
        assertEquals("3", q("SELECT COUNT(*) FROM DocumentTypes"));
        assertTrue(new Database(ctx()).isPriceIncluded());
    }

    /**
     * Each toggle is checked in Database, not only on the preference itself, so the screen has to
     * write every change through.
     */
    @Test
    public void togglesAreMirroredIntoDatabase() {
        Database db = new Database(ctx());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(1, db.getCountOnRemove()); // first visit proposes the whole stock
        click(s, "pref_price_included");
        click(s, "pref_mode_no_scan");
        click(s, "pref_auto_scan");
        assertFalse(db.isPriceIncluded());
        assertTrue(db.isNoScanMode());
        assertFalse(db.isAutoScanMode());

        System.gc(); // as may happen any time on a device
        click(s, "pref_count_on_remove");
        // Item 0 of the list dialog sets count-on-remove to 0, replacing the 1 it was first given.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(0, db.getCountOnRemove());

        // a value changed elsewhere (the scanner menu) is shown when the screen opens again
        db.updateIsAutoScanMode(true);
        // This first launch finishes itself and starts a fresh intent. The activity built from
        // that intent stays open and shows auto-scan checked, taken from the value set in
        // Database.
        SettingsActivity first = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent again = shadowOf(first).getNextStartedActivity();
        s = Robolectric.buildActivity(SettingsActivity.class, again).setup().get();
        assertFalse(s.isFinishing());
        assertTrue(((CheckBoxPreference) s.findPreference("pref_auto_scan")).isChecked());
    }

    /**
     * Only units that no item uses are removed: box goes and coil stays with Rope. The default
     * units go as well, because no item uses them.
     */
    @Test
    public void removeUnusedUnitsKeepsUsedOnes() {
        item("Rope", "200", "coil", null);
        new Database(ctx()).insertUnit("box");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(s, "pref_remove_units");
        assertEquals(ctx().getString(R.string.units_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("coil", q("SELECT group_concat(UnitName) FROM Units"));
        assertEquals("coil", new Database(ctx()).getItem("200").getUnit());
    }

    /**
     * With nothing chosen, all nine formats are on. Tapping qr_code turns it off and ean8 turns
     * on, yet EAN_8 appears after UPC_A, so the generator sets the order rather than the taps.
     * Turning off the remaining nine gives null, not an empty list.
     */
    @Test
    public void chosenBarcodeFormatsReachScanFormats() {
        assertEquals("QR_CODE,DATA_MATRIX,UPC_A,EAN_13,CODE_128,CODE_39,ITF,PDF_417,CODE_93",
                CodeFormatsGenerator.generateScanFormats(ctx()));
        ChooseCodesActivity c = Robolectric.buildActivity(ChooseCodesActivity.class).setup().get();
        assertFalse(c.isFinishing());
        click(c, "qr_code");
        click(c, "ean8");
        assertEquals("DATA_MATRIX,UPC_A,EAN_8,EAN_13,CODE_128,CODE_39,ITF,PDF_417,CODE_93",
                CodeFormatsGenerator.generateScanFormats(ctx()));
        for (String key : new String[]{"data_matrix", "upca", "ean8", "ean13", "itf", "pdf417",
                "code_128", "code_39", "code_93"}) {
            click(c, key);
        }
        assertNull(CodeFormatsGenerator.generateScanFormats(ctx()));
    }
}
