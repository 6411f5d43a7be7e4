/*
 * Runs the app's main menu and sends its buttons to the document, item, stock, settings and promo
 * screens. Settings returns a db_mode through onActivityResult, which sets shouldImpExp;
 * onPostResume then opens the matching confirmation, unlock dialog, system document picker or file
 * selector, once per result. A picked file goes through a yes/no dialog and then either replaces
 * the live database file or runs a spreadsheet import off the UI thread. Import counters and
 * conflict lists sit in static fields that the conflict callbacks advance one position at a time
 * until a summary dialog is shown. continueDoc reopens an unfinished document by merging its item
 * rows and putting a stock snapshot in ActivityPassData.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.MainFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DBTestDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ImportConflictFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ImportSummaryFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.UnlockDialog;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;
import com.telbenor.lomag.warehousemanagement.utils.ImportResult;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.telbenor.lomag.warehousemanagement.utils.StockControl;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;


/**
 * Implements the callback interfaces of the main menu fragment and of several dialogs, so this
 * activity can receive their button presses and do the database and navigation work for them.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.OnMainMenuButtonClickedListener, ConfirmationDialog.OnButtonClicked, FileSelectorFragment.OnDBImport, DBTestDialogFragment.DBTestListener, ImportConflictFragment.ImportConflictListener, ImportSummaryFragment.ImportSummaryListener {

    public static final String PAYED_VERSION_TAG = "payed";
    /**
     * Request code for the settings screen; onActivityResult reads the db_mode extra only for this
     * code.
     */
    public static final int REQ_CODE = 123;

    public static final String MODE_TAG = "mode";

    /**
     * Shared import state. itemsWithConflicts and itemsExisting are parallel lists read at the
     * same position, so they must stay the same length and in the same order. Every import entry
     * point recreates them and zeroes the counters before it starts.
     */
    public static ArrayList<Item> itemsWithConflicts;
    public static int wrongImportNr, importedNr, alreadyExNr;
    /**
     * Document that a single conflicting row is inserted into by onImportButtonClicked(int,
     * boolean).
     */
    public static long importDocId;
    public static ArrayList<Item> itemsExisting;
    /**
     * Set from the full_version string resource in onCreate and onStart; onStart can also raise it
     * to true from the database flag.
     */
    public static boolean full_version;

    private static final int REQ_CODE_DB_LOAD_SAF = 4242;

    public static final int BUY_MODE = 0;
    public static final int INSTR_MODE = 1;
    public static final int CONTACT_MODE = 2;

    private static final int PROGRESS_LOADING_TYPE = 0;
    private static final int PROGRESS_IMPORT_TYPE = 1;

    /**
     * Spreadsheet picked through the system picker, held until the user answers the confirmation
     * dialog. A mode of -1 means nothing is pending; both fields are cleared on "no" and after
     * every import attempt.
     */
    private Uri pendingImportUri;
    private int pendingImportMode = -1;

    /**
     * Folder and file name remembered by onImportButtonClicked so a later TYPE_DB_IMPORT_CONF
     * confirmation in onFirstButtonClicked knows which file to copy.
     */
    private String file, path;
    /**
     * Last db_mode returned by settings. It is compared with SettingsActivity and
     * FileSelectorFragment constants, not with the BUY/INSTR/CONTACT modes.
     */
    private int mode = BUY_MODE;
    /**
     * Set in onActivityResult and consumed in onPostResume, so each settings result triggers its
     * follow-up dialog or picker only once.
     */
    private boolean shouldImpExp = false;

    /**
     * Taps on the logo since the last reset; ten taps open the database test dialog.
     */
    private int count = 0;

    /**
     * Receives script text in the LOAD_SCRIPT branch of onImportButtonClicked; it must be set by
     * onLogoClicked or by the fragment's onCreate callback first.
     */
    private DBTestDialogFragment dbTestDialogFragment;

    public static long t1, t2, t3;

    /**
     * Swaps the fragment in R.id.container with enter/exit and pop animations. The transaction is
     * committed without adding a back stack entry.
     */
    private void FragmentReplace(Fragment frag, String fragTag, boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

        fragmentTransaction.replace(R.id.container, frag, fragTag);
        fragmentTransaction.commit();
    }

    /**
     * Relaunches an unfinished document in the scanning or no-scan editor and preloads its items
     * and a stock snapshot. The items are read from the database again, so the caller's Document
     * only supplies its id, type and date.
     */
    public static void continueDoc(Context c, Document doc) {
        Database db = new Database(c);

        boolean noScanMode = db.isNoScanMode();
        // Passes -1, the same value that aquire, release and inventarization treat as "no
        // unfinished inventory" when they read getUnfinishedRem.
        db.updateUnfinishedRem(-1);
        db.close();


        Intent i;
        // The no-scan editor needs no barcode formats. Only ScanningActivity receives the
        // SCAN_FORMATS extra.
        if (noScanMode) {
            i = new Intent(c, NewNoScanDocElActivity.class);
        } else {
            i = new Intent(c, ScanningActivity.class);
            i.putExtra("SCAN_FORMATS", CodeFormatsGenerator.generateScanFormats(c));
        }

         Date date;

        // A release is continued at the current time. Every other type uses its own timestamp
        // moved back one second, so a document at 10:00:00 gets both its intent date and its stock
        // lookup at 09:59:59.
        if (doc.getType() == ScanningActivity.TYPE_RELEASE) {
            date = new Date();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(doc.getDate());

            // rollback one second
            cal.add(Calendar.SECOND, -1);

            date = cal.getTime();
        }

        i.putExtra("doc_type", doc.getType());
        i.putExtra("docId", doc.getId());
        i.putExtra("date", DateParser.parseDateToDbFormat(date));

        // The stock list travels in a static field rather than in the Intent, so the started
        // activity must read ActivityPassData.stock before anything else overwrites it.
        ActivityPassData.stock = StockControl.getStock(date, c);

        ArrayList<Item> items = new Database(c).getDocumentsItems(doc.getId());
        HashMap<String, Item> newItems = new HashMap<String, Item>();

        // Merges rows of the same item, keyed by the id as a string (id 7 becomes "7"). The first
        // row object for each id is kept and changed in place, collecting the quantity and value
        // of later duplicates.
        for (Item item : items) {
            if (newItems.containsKey(item.getId() + "")) {
                Item old = newItems.get(item.getId() + "");

                old.setQuantity(old.getQuantity() + item.getQuantity());
                old.setValue(old.getValue() + item.getValue());
            } else {
                newItems.put(item.getId() + "", item);
            }
        }

        // Turns the summed value back into a per-unit value. For example, rows of 2 @ 10 and 3 @
        // 15 give quantity 5 and value 25, so the unit value is 5. A total quantity of 0 keeps
        // the summed value.
        for (Item item : newItems.values()) {
            if (item.getQuantity() != 0)
                item.setValue(item.getValue() / item.getQuantity());
        }

        // The merged map is wrapped in MapItemParcel so it can travel as one Intent extra.
        i.putExtra("new_el", new MapItemParcel(newItems));
        c.startActivity(i);
    }

    /**
     * Copies the live database file to fileName through FileChannel.transferFrom, creating missing
     * parent folders first. If any IOException occurs, it tries the same copy once more into an
     * app-owned folder. Both outcomes are reported in a dialog.
     */
    private void exportDB(String fileName) {
        try {
            Database db = new Database(this);
            // Database is used only for the path of its file; the copy reads that file directly.
            String dbName = db.getDatabasePath();

            File sdFile = new File(dbName);
            File dstFile = new File(fileName);

            File parentDir = dstFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            try (FileChannel src = new FileInputStream(sdFile).getChannel();
                 FileChannel dst = new FileOutputStream(dstFile).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            }

            showMessage(String.format(getString(R.string.db_exported), dstFile.getAbsolutePath()));
        } catch (IOException ioe) {
            try {
                // fallback to app-specific external files dir, then internal files dir
                File fallbackDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (fallbackDir == null) {
                    fallbackDir = getFilesDir();
                }

                File fallback = new File(fallbackDir, new File(fileName).getName());
                File sdFile = new File(new Database(this).getDatabasePath());

                try (FileChannel src = new FileInputStream(sdFile).getChannel();
                     FileChannel dst = new FileOutputStream(fallback).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                showMessage(String.format(getString(R.string.db_exported), fallback.getAbsolutePath()));
            } catch (IOException ioe2) {
                // Shown only when both the chosen target and the fallback fail.
                showMessage(getString(R.string.export_error));
            }
        }
    }

    /**
     * Reads a text file line by line and adds the platform line separator after each line, so the
     * result always ends with a separator unless the file is empty. A missing file yields ""
     * rather than null.
     */
    private String getFileContent(String path, String fileName) {
        String filePath = path + File.separator + fileName;


        File file = new File(filePath);
        // The file length only sizes the builder's initial capacity; a longer result still grows
        // the buffer.
        StringBuilder text = new StringBuilder((int)file.length());

        try {
            Scanner scanner = new Scanner(file);

            String NL = System.getProperty("line.separator");

            while (scanner.hasNextLine()) {
                text.append(scanner.nextLine() + NL);
            }

            scanner.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }


        return text.toString();
    }

    /**
     * Gets the name to show for a picked document from the provider's DISPLAY_NAME column. It
     * keeps "Unknown file" when the cursor is null or empty or the column is missing. If the query
     * throws, it falls back to the last path segment of the URI, e.g. "/files/stock.csv" becomes
     * "stock.csv".
     */
    private String getFileName(Uri uri) {
        String result = "Unknown file";
        try (Cursor cursor = getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    result = cursor.getString(idx);
                }
            }
        } catch (Exception e) {
            String path = uri.getPath();
            if (path != null) {
                result = path.substring(path.lastIndexOf('/') + 1);
            }
        }
        return result;
    }

    /**
     * Overwrites the live database file with path/fileName, byte for byte. A missing source is
     * reported and nothing is written; a copy error is logged and reported.
     */
    private void importDB(String path, String fileName) {
        Database db = new Database(this);
        String dbName = db.getDatabasePath();

        String filePath = path + File.separator + fileName;

        File sdFile = new File(filePath);

        File dstFile = new File(dbName);

        // The existence check must come before opening the destination stream, because
        // FileOutputStream truncates the database file as soon as it is opened.
        if (!sdFile.exists()) {
            showMessage(getString(R.string.file_error));
            return;
        }

        try (FileChannel src = new FileInputStream(sdFile).getChannel();
             FileChannel dst = new FileOutputStream(dstFile).getChannel()) {
            dst.transferFrom(src, 0, src.size());

            showMessage(String.format(getString(R.string.db_imported), filePath));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            showMessage(getString(R.string.import_error));
        }
    }

    /**
     * Streams a content URI over the live database file. The output stream is only opened when
     * the provider returns an input stream, so a null stream leaves the database file as it is.
     */
    private void importDbFromUri(Uri uri) {
        try {
            Database db = new Database(this);
            String dbName = db.getDatabasePath();
            File dstFile = new File(dbName);

            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = in == null ? null : new FileOutputStream(dstFile)) {
                if (in == null) {
                    showMessage(getString(R.string.file_error));
                    return;
                }

                // Copies in 8 KB chunks until read returns -1 (or 0); any exception, including one
                // from the provider, is reported as an import error.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                showMessage(String.format(getString(R.string.db_imported), uri.getPath()));
            }
        } catch (Exception e) {
            showMessage(getString(R.string.import_error));
        }
    }

    /**
     * Shows the main menu fragment and sets up the image loader singleton. It is called once from
     * onCreate.
     */
    private void init() {
        FragmentReplace(new MainFragment(), "main fragment", false);

        // The action bar is hidden here and again in onFragmentResume; home-as-up is enabled so
        // the up arrow works when the bar is shown.
        getSupportActionBar().hide();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).build();
        // ImageLoader is a process-wide singleton and must be initialized before any image load.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Turns the conflicting import row at pos into an insertable item. It copies id, name, unit
     * and unitId from the existing item at the same pos and keeps the row's other fields, such as
     * quantity. The row object in itemsWithConflicts is modified in place and also returned.
     */
    private Item makeImportItem(int pos) {
        Item next = itemsWithConflicts.get(pos);
        next.setId(itemsExisting.get(pos).getId());
        next.setName(itemsExisting.get(pos).getName());
        next.setUnit(itemsExisting.get(pos).getUnit());
        next.setUnitId(itemsExisting.get(pos).getUnitId());
        return next;
    }

    /**
     * Called on every onPostResume. While getUnfinishedDoc reports a document (anything but -1),
     * coming back to this screen reopens that document through continueDoc.
     */
    private void resumeDoc() {
        Database db = new Database(this);
        long id = db.getUnfinishedDoc();

        if (id != -1) {
            Document doc = db.getSimpleDocument(id);
            db.close();

            continueDoc(this, doc);
        }
    }

    /**
     * Asks before replacing the database with the document picked through the DB_LOAD picker. "No"
     * leaves pendingDbImportUri as it is.
     */
    private void showConfirmImportFromSaf() {
        if (pendingDbImportUri == null) return;

        new AlertDialog.Builder(this)
                .setMessage(R.string.db_replace)
                .setPositiveButton(R.string.yes, (d, w) -> {
                    importDbFromUri(pendingDbImportUri);
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    private Uri pendingDbImportUri;

    /**
     * Shows the picked file's display name and waits for an answer. "Yes" starts importFromSafUri,
     * which clears the pending fields itself; "no" clears them here.
     */
    private void showImportConfirmationDialog() {
        if (pendingImportUri == null) return;

        String fileName = getFileName(pendingImportUri);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.import_confirmation);
        builder.setMessage(getString(R.string.import_file_confirmation) + "\n" + fileName);

        builder.setPositiveButton(R.string.yes, (d, w) -> {
            importFromSafUri();
        });

        builder.setNegativeButton(R.string.no, (d, w) -> {
            pendingImportUri = null;
            pendingImportMode = -1;
        });

        builder.show();
    }

    /**
     * pos is the index into itemsWithConflicts and itemsExisting that the conflict callbacks below
     * receive; code is the barcode shown for that row.
     */
    private void showImportConflictDialog(int pos, String code) {
        final FragmentManager fm = getSupportFragmentManager();
        final ImportConflictFragment fragment = new ImportConflictFragment();
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putInt("pos", pos);
        fragment.setArguments(args);
        fragment.show(fm, "dialog");
    }

    private void showImportSummaryDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ImportSummaryFragment importFragment = new ImportSummaryFragment();
        importFragment.show(fm, "dialog");
    }

    /**
     * Shows a non-cancelable-by-default spinner dialog from the loading layout. The caller owns
     * the returned dialog and must dismiss it. The import type replaces the label text; the
     * loading type keeps the layout's own text.
     */
    private AlertDialog showLoadingDialog(int type) {
        LayoutInflater inflater = getLayoutInflater();
        View loading = inflater.inflate(R.layout.loading_data_progress_bar, null);

        if (type == PROGRESS_IMPORT_TYPE) {
            ((TextView) loading.findViewById(R.id.textViewProgress)).setText(getString(R.string.import_in_progress));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(loading);

        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * Modal message with a single OK button; OK only closes the dialog.
     */
    private void showMessage(String msg) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Opens the system document picker for a database file. The result arrives in onActivityResult
     * under REQ_CODE_DB_LOAD_SAF.
     */
    private void startSafDbPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/octet-stream",
                "application/x-sqlite3",
                "application/vnd.sqlite3",
                "application/db"
        });

        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.db_import));
        startActivityForResult(intent, REQ_CODE_DB_LOAD_SAF);
    }

    /**
     * Each request code maps to one import mode in onActivityResult: ITEMS to IMPORT_ITEMS,
     * ADD_STOCK to IMPORT_ADD_STOCK, OVERRIDE_STOCK to IMPORT_OVERRIDE_STOCK.
     */
    public static final int REQ_CODE_IMPORT_ITEMS_SAF = 4243;
    public static final int REQ_CODE_IMPORT_ADD_STOCK_SAF = 4244;
    public static final int REQ_CODE_IMPORT_OVERRIDE_STOCK_SAF = 4245;

    /**
     * Same picker as for the database, but limited to spreadsheet and CSV types. requestCode
     * decides the import mode used later.
     */
    private void startSafImportPicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("*/*");

        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/csv",
                "application/csv"
        });

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void aquire() {
        Database db = new Database(this);

        if (db.getUnfinishedRem() != -1) {
            Toast.makeText(this, getString(R.string.uninished_inv), Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = new Intent(this, NewDocumentActivity.class);
        i.putExtra("doc_type", ScanningActivity.TYPE_AQUIRE);

        startActivity(i);
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    @Override
    public void goToSettings() {
        // The settings result is handled in onActivityResult and then in onPostResume.
        startActivityForResult(new Intent(this, SettingsActivity.class), REQ_CODE);
    }

    @Override
    public void inventarization() {
        Database db = new Database(this);

        long id = db.getUnfinishedRem();
        if(id != -1){
            Document doc = db.getSimpleDocument(id);

            continueDoc(this, doc);
        }else {
            Intent i = new Intent(this, NewDocumentActivity.class);
            i.putExtra("doc_type", ScanningActivity.TYPE_INVENTARIZATION);
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            // If settings returns OK without a db_mode extra, the mode defaults to DB_LOAD.
            mode = data.getIntExtra("db_mode", FileSelectorFragment.DB_LOAD);
            shouldImpExp = true;
        }

        if (requestCode == REQ_CODE_DB_LOAD_SAF && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // A persistable grant is taken only when the picker granted read access; without
                // the flag the call would throw.
                if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                pendingDbImportUri = uri;
                showConfirmImportFromSaf();
            }
        }

        // This block runs for every OK result with a URI, but only the three spreadsheet request
        // codes store a pending import. The database picker result was already handled above.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // acquire persistable permission
                if ((data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                if (requestCode == REQ_CODE_IMPORT_ITEMS_SAF ||
                        requestCode == REQ_CODE_IMPORT_ADD_STOCK_SAF ||
                        requestCode == REQ_CODE_IMPORT_OVERRIDE_STOCK_SAF) {

                    int importMode;
                    if (requestCode == REQ_CODE_IMPORT_ITEMS_SAF) {
                        importMode = FileSelectorFragment.IMPORT_ITEMS;
                    } else if (requestCode == REQ_CODE_IMPORT_ADD_STOCK_SAF) {
                        importMode = FileSelectorFragment.IMPORT_ADD_STOCK;
                    } else { // REQ_CODE_IMPORT_OVERRIDE_STOCK_SAF
                        importMode = FileSelectorFragment.IMPORT_OVERRIDE_STOCK;
                    }

                    pendingImportUri = uri;
                    pendingImportMode = importMode;
                    // Only asks for confirmation here; nothing is read from the URI until the user
                    // answers yes.
                    showImportConfirmationDialog();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBuyButtonClicked() {
        Intent buy = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing of the paid edition through whatever app handles this URI
        // scheme.
        buy.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
        startActivity(buy);
    }

    @Override
    public void onContactButtonClicked() {
        startActivity(new Intent(this, PromoActivity.class).putExtra(MODE_TAG, CONTACT_MODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Boolean.parseBoolean is true only for "true" in any letter case; any other resource text
        // gives false.
        full_version = Boolean.parseBoolean(getResources().getString(R.string.full_version));

        init();
    }

    @Override
    public void onCreate(DBTestDialogFragment fragment) {
        dbTestDialogFragment = fragment;
    }

    /**
     * Handles a path from the file selector according to the current mode. DB_SAVE exports the
     * file, DB_LOAD replaces the database at once with no confirmation, and any other mode goes
     * through onImportButtonClicked.
     */
    public void onDBImport(String path) {
        if (mode == FileSelectorFragment.DB_SAVE) { // Export
            // The extension check ignores letter case, so "backup" becomes "backup.db" while
            // "Backup.DB" is kept as it is.
            if (!path.toLowerCase().endsWith(".db")) {
                path += ".db";
            }
            exportDB(path);
        } else if (mode == FileSelectorFragment.DB_LOAD) { // Import
            File sourceFile = new File(path);
            if (!sourceFile.exists()) {
                showMessage(getString(R.string.file_error));
                return;
            }
            importDB(sourceFile.getParent(), sourceFile.getName());
        } else {
            File sourceFile = new File(path);
            if (!sourceFile.exists()) {
                showMessage(getString(R.string.file_error));
                return;
            }
            onImportButtonClicked(mode, sourceFile.getParent(), sourceFile.getName());
        }
    }

    @Override
    public void onDontImportButtonClicked(int pos, boolean isRest) {
        if (!isRest) {
            wrongImportNr++;
            if (pos < itemsWithConflicts.size() - 1) {
                showImportConflictDialog(pos + 1, itemsWithConflicts.get(pos + 1).getBarcode());
            } else {
                showImportSummaryDialog();
            }
        } else {
            // pos == the one on screen, skipped too, with all after it
            wrongImportNr+= itemsWithConflicts.size() - pos;
            showImportSummaryDialog();
        }
    }

    @Override
    public void onFifthButtonClicked(int id) {

    }

    /**
     * called by import fragment when importing finished
     */
    @Override
    public void onFinishImport() {

    }

    @Override
    public void onFirstButtonClicked(int id) {
        if (id == ConfirmationDialog.TYPE_DB_IMPORT_CONF) {
            importDB(path, file);
        } else if (id == ConfirmationDialog.TYPE_DB_REMOVE_ALL) {
            new ClearDb().execute();

            // Written right after execute returns, so it does not wait for the clear to finish.
            Log.i("time", t1+" "+t2+" "+t3+" "+(t2-t1)+" "+(t3-t2) );
        }
    }

    @Override
    public void onFourthButtonClicked(int id) {

    }

    @Override
    public void onFragmentResume() {
        getSupportActionBar().hide();
    }

    @Override
    public void onImportButtonClicked(int type, String path, String file) {
        this.path = path;
        this.file = file;
        if (type == FileSelectorFragment.DB_LOAD) {
            File sourceFile = new File(path + File.separator + file);
            if (!sourceFile.exists()) {
                showMessage(getString(R.string.file_error));
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            ConfirmationDialog dialog = new ConfirmationDialog();
            Bundle params = new Bundle();
            params.putInt("type", ConfirmationDialog.TYPE_DB_IMPORT_CONF);
            dialog.setArguments(params);
            dialog.show(fm, "dialog");
        } else if (type == FileSelectorFragment.LOAD_SCRIPT) {
            String scriptText = getFileContent(path, file);

            // Throws if no test dialog has been recorded yet.
            dbTestDialogFragment.setQuery(scriptText);
        } else {
            String fullPath = path + File.separator + file;
            if (!new File(fullPath).exists()) {
                showMessage(getString(R.string.file_error));
                return;
            }
            new ImportExcel().execute(new FileAndImportType(fullPath, type));

        }
    }

    /**
     * after conflict arises and user wants to import something.
     */
    @Override
    public void onImportButtonClicked(int pos, boolean isRest) {
        // "Import the rest" hands the position to the database in the background and then shows
        // the summary. A single import inserts one merged row into importDocId, counts it and
        // moves on to the next conflict, or to the summary after the last one.
        if (isRest) {
            // import from pos to end
            new importExcelConflicts().execute(pos);
        }else {
            // import one
            Database db = new Database(this);
            Item next = makeImportItem(pos); // sets items id etc
            db.insertDocumentElement(MainActivity.importDocId, next, next.getId()); // import
            importedNr++;
            db.close();
            if (pos < itemsWithConflicts.size() - 1) {
                // ask for next one
                showImportConflictDialog(pos + 1, itemsWithConflicts.get(pos + 1).getBarcode());
            }else {
                // end of list
                showImportSummaryDialog();
            }
        }
    }

    @Override
    public void onInstructionButtonClicked() {
        startActivity(new Intent(this, PromoActivity.class).putExtra(MODE_TAG, INSTR_MODE));
    }

    @Override
    public void onLoadScriptButtonClick() {
        FragmentManager fm = getSupportFragmentManager();
        FileSelectorFragment fileSelector = new FileSelectorFragment();
        Bundle params = new Bundle();
        params.putInt("db_mode", FileSelectorFragment.LOAD_SCRIPT);
        fileSelector.setArguments(params);
        fileSelector.show(fm, "dialog");

    }

    @Override
    public void onLogoClicked() {
        // The counter is only in memory and resets to 0 when it reaches 10.
        count++;

        if (count >= 10) {
            count = 0;

            FragmentManager fm = getSupportFragmentManager();
            DBTestDialogFragment fragment = new DBTestDialogFragment();
            fragment.show(fm, "dialog");

            dbTestDialogFragment = fragment;
        }
    }

    @Override
    protected void onPostResume() {
        // Runs before the settings follow-up, so an unfinished document reopens first.
        resumeDoc();

        if (shouldImpExp) {
            if (mode == SettingsActivity.CLEAR_TAG) {
                FragmentManager fm = getSupportFragmentManager();
                ConfirmationDialog dialog = new ConfirmationDialog();
                Bundle params = new Bundle();
                params.putInt("type", ConfirmationDialog.TYPE_DB_REMOVE_ALL);
                dialog.setArguments(params);
                dialog.show(fm, "dialog");
            } else if (mode == 4) {
                FragmentManager fm = getSupportFragmentManager();
                UnlockDialog dialog = new UnlockDialog();
                dialog.show(fm, "dialog");
            } else {
                if (mode == FileSelectorFragment.DB_LOAD) { // DB Import
                    startSafDbPicker();
                } else if (mode == FileSelectorFragment.IMPORT_ITEMS) { // Import prods
                    startSafImportPicker(REQ_CODE_IMPORT_ITEMS_SAF);
                } else if (mode == FileSelectorFragment.IMPORT_ADD_STOCK) {
                    startSafImportPicker(REQ_CODE_IMPORT_ADD_STOCK_SAF);
                } else if (mode == FileSelectorFragment.IMPORT_OVERRIDE_STOCK) {
                    startSafImportPicker(REQ_CODE_IMPORT_OVERRIDE_STOCK_SAF);
                } else { // Export DB
                    FragmentManager fm = getSupportFragmentManager();
                    FileSelectorFragment fileSelector = new FileSelectorFragment();
                    Bundle params = new Bundle();

                    params.putString("name", DateParser.getDbNameWithDate(new Date()));
                    params.putString("file_name_suggest", DateParser.getDbNameWithDate(new Date()));
                    params.putInt("db_mode", mode);

                    fileSelector.setArguments(params);
                    fileSelector.show(fm, "dialog");
                }
            }


            shouldImpExp = false;
        }

        super.onPostResume();
    }

    @Override
    protected void onResume() {
        // Installs the app's handler for uncaught exceptions on every resume, replacing whatever
        // handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        super.onResume();
    }

    @Override
    public void onSecondButtonClicked(int id) {

    }

    @Override
    protected void onStart() {
        // Starts from the resource value each time; the database flag can only turn it on, never
        // off.
        full_version = Boolean.parseBoolean(getResources().getString(R.string.full_version));

        Database db = new Database(this);
        if (db.isFullVersion()) {
            full_version = true;
        }

        // Records a screen view only when the application provides a tracker.
        Tracker t = ((WarehouseManagementApplication) getApplication()).getTracker();

        if (t != null) {
            t.setScreenName(getClass().getName());
            t.send(new HitBuilders.AppViewBuilder().build());
        }

        super.onStart();
    }

    @Override
    public void onThirdButtonClicked(int id) {

    }

    @Override
    public void openItems() {
        startActivity(new Intent(this, ItemActivity.class));
    }

    @Override
    public void openStock() {
        startActivity(new Intent(this, StockActivity.class));
    }

    @Override
    public void release() {
        Database db = new Database(this);

        if (db.getUnfinishedRem() != -1) {
            Toast.makeText(this, getString(R.string.uninished_inv), Toast.LENGTH_LONG).show();
            return;
        }

        Intent i = new Intent(this, NewDocumentActivity.class);
        i.putExtra("doc_type", ScanningActivity.TYPE_RELEASE);
        startActivity(i);
    }

    /**
     * Clears the database on a background thread behind a spinner. onPreExecute runs on the UI
     * thread before doInBackground, so alert is set before onPostExecute dismisses it.
     */
    private class ClearDb extends AsyncTask<Void, Void, Void> {
        AlertDialog alert;

        @Override
        protected Void doInBackground(Void... params) {

            Database db = new Database(MainActivity.this);
            db.clear();
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            alert.dismiss();
        }

        @Override
        protected void onPreExecute() {
            alert = showLoadingDialog(PROGRESS_LOADING_TYPE);
            super.onPreExecute();
        }
    }

    /**
     * Pairs a file path with its import mode, because ImportExcel takes a single parameter type.
     */
    private class FileAndImportType {
        private String file;
        private int type;

        public FileAndImportType(String file, int type) {
            this.file = file;
            this.type = type;
        }

        public String getFile() {
            return file;
        }

        public int getType() {
            return type;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Pairs a picked document URI with its import mode in the same way.
     */
    private class UriAndImportType {
        private Uri uri;
        private int type;

        public UriAndImportType(Uri uri, int type) {
            this.uri = uri;
            this.type = type;
        }

        public int getType() { return type; }
        public Uri getUri() { return uri; }

        public void setType(int type) { this.type = type; }
        public void setUri(Uri uri) { this.uri = uri; }
    }

    /**
     * Imports a spreadsheet file on a background thread and then opens the conflict or summary
     * flow on the UI thread. It uses only params[0].
     */
    private class ImportExcel extends AsyncTask<FileAndImportType, Void, Void> {
        AlertDialog alert;
        private int currentType;
        /**
         * if noting was imported
         */
        private boolean nothingImported = false;

        @Override
        protected Void doInBackground(FileAndImportType... params) {
            currentType = params[0].getType();
            ImportResult result = FileGenerator.importFromFile(params[0].getFile(), currentType, MainActivity.this);

            // Nothing parsed and no wrong rows means an empty file: it returns before touching the
            // database, leaving the counters as onPreExecute set them.
            if (result.getImportedItems() == null || result.getImportedItems().isEmpty()) {
                if (result.getWrongItemsNr() == 0) {
                    nothingImported = true;
                    return null;
                }
            }

            wrongImportNr = result.getWrongItemsNr();

            alreadyExNr = 0;
            importedNr = 0;

            itemsWithConflicts = new ArrayList<>();
            itemsExisting = new ArrayList<>();

            // A mode other than the three import modes inserts nothing and falls through to the
            // empty check below.
            switch (currentType) {
                case FileSelectorFragment.IMPORT_ITEMS:
                    Database db = new Database(MainActivity.this);
                    db.insertItems(result);
                    db.close();
                    break;

                case FileSelectorFragment.IMPORT_ADD_STOCK:
                    Date date = new Date();
                    String dateStr = DateParser.parseDateToDbFormat(date);

                    Database db1 = new Database(MainActivity.this);
                    db1.insertDocumentElementsWithStock(ScanningActivity.TYPE_AQUIRE, dateStr, date, result, "IN_IMPORT");
                    db1.close();
                    break;

                case FileSelectorFragment.IMPORT_OVERRIDE_STOCK:
                    Date dateNow = new Date();
                    String dateStrNow = DateParser.parseDateToDbFormat(dateNow);

                    Database db2 = new Database(MainActivity.this);
                    db2.insertDocumentElements(ScanningActivity.TYPE_INVENTARIZATION, dateStrNow, dateNow, result, "REM_IMPORT");
                    db2.close();
                    break;
            }


            Log.i(MainActivity.class.getName(), "Imorting file: " + path + "\\" + file);

            // The inserts above count imported rows in importedNr and collect conflicts in
            // itemsWithConflicts.
            if (importedNr == 0 && itemsWithConflicts.isEmpty()) {
                nothingImported = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            alert.dismiss();

            if (nothingImported) {
                showMessage(getString(R.string.no_items));
            } else {
                // Conflicts are resolved one at a time, starting at position 0; each answer moves
                // the callbacks to the next position.
                if (itemsWithConflicts == null || itemsWithConflicts.isEmpty()) {
                    showImportSummaryDialog();
                } else {
                    showImportConflictDialog(0, itemsWithConflicts.get(0).getBarcode());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Counters and lists are reset on the UI thread before the background work, so dialogs
            // from an earlier import cannot read old values.
            importedNr = 0;
            alreadyExNr = 0;
            wrongImportNr = 0;

            itemsWithConflicts = new ArrayList<>();
            itemsExisting = new ArrayList<>();

            alert = showLoadingDialog(PROGRESS_IMPORT_TYPE);

            super.onPreExecute();
        }

    }

    /**
     * Imports all conflicting rows from the given position onward in the background, then always
     * shows the summary.
     */
    private class importExcelConflicts extends AsyncTask<Integer, Void, Void> {
        AlertDialog alert;

        @Override
        protected Void doInBackground(Integer... params) {
            int fromPos = params[0];

            Database db = new Database(MainActivity.this);
            db.importConflicts(fromPos);
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            alert.dismiss();
            showImportSummaryDialog();

        }

        @Override
        protected void onPreExecute() {
            alert = showLoadingDialog(PROGRESS_IMPORT_TYPE);
            super.onPreExecute();
        }
    }

    /**
     * Static holder for data too large or awkward for an Intent; continueDoc fills stock just
     * before starting the document screen.
     */
    public static class ActivityPassData {
        public static ArrayList<Item> stock;

    }

    /**
     * Imports the pending picked document. It resets the shared counters, copies the document to a
     * cache file on a worker thread, parses it there, and then inserts the results and opens the
     * conflict or summary flow on the UI thread.
     */
    private void importFromSafUri() {
        // Reset counters
        importedNr = 0;
        alreadyExNr = 0;
        wrongImportNr = 0;
        itemsWithConflicts = new ArrayList<>();
        itemsExisting = new ArrayList<>();

        // The mode is captured before the thread starts; the URI is read inside the thread and
        // stays set until the finally block clears it.
        final int importMode = pendingImportMode;
        final AlertDialog dialog = showLoadingDialog(PROGRESS_IMPORT_TYPE);

        new Thread(() -> {
            try {
                InputStream in = getContentResolver().openInputStream(pendingImportUri);
                if (in == null) {
                    runOnUiThread(() -> {
                        dialog.dismiss();
                        showMessage(getString(R.string.file_error));
                    });
                    // The finally block still runs after this return, so the pending fields are
                    // cleared on this path too.
                    return;
                }

                // Copy the picked document into a temporary file
                File tempFile = new File(getCacheDir(), "temp_import_" + System.currentTimeMillis() + ".xlsx");
                try (OutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                }

                // Parse file
                ImportResult result = FileGenerator.importFromFile(tempFile.getAbsolutePath(), importMode, MainActivity.this);

                // Clean up temp file
                tempFile.delete();

                runOnUiThread(() -> {
                    dialog.dismiss();

                    // Left at 0 from the reset when the parser reports no wrong rows.
                    if (result.getWrongItemsNr() > 0) {
                        wrongImportNr = result.getWrongItemsNr();
                    }

                    // Insert items based on mode
                    if (importMode == FileSelectorFragment.IMPORT_ITEMS) { // Products only
                        Database db = new Database(MainActivity.this);
                        db.insertItems(result);
                        db.close();
                    } else if (importMode == FileSelectorFragment.IMPORT_ADD_STOCK) { // Add to stock
                        Date date = new Date();
                        String d = DateParser.parseDateToDbFormat(date);
                        Database db = new Database(MainActivity.this);
                        db.insertDocumentElements(ScanningActivity.TYPE_AQUIRE, d, date, result, "IN_IMPORT");
                        db.close();
                    } else if (importMode == FileSelectorFragment.IMPORT_OVERRIDE_STOCK) { // Override stock
                        Date date = new Date();
                        String d = DateParser.parseDateToDbFormat(date);
                        Database db = new Database(MainActivity.this);
                        db.insertDocumentElements(ScanningActivity.TYPE_INVENTARIZATION, d, date, result, "REM_IMPORT");
                        db.close();
                    }

                    // Checked after the inserts so that any conflicts they record are taken into
                    // account before choosing the next dialog.
                    if (itemsWithConflicts.isEmpty()) {
                        showImportSummaryDialog();
                    } else {
                        showImportConflictDialog(0, itemsWithConflicts.get(0).getBarcode());
                    }
                });

            } catch (Exception e) {
                // Any failure, whether in opening, copying or parsing, dismisses the spinner and
                // shows the import error.
                runOnUiThread(() -> {
                    dialog.dismiss();
                    showMessage(getString(R.string.import_error));
                });
            } finally {
                // Reset pending data
                pendingImportUri = null;
                pendingImportMode = -1;
            }
        }).start();
    }
}
