/*
 * Starts a new document of the type passed in the doc_type extra: it hosts a NewDocumentFragment,
 * titles the action bar by type and lets the user pick the document date. The date picker is
 * bounded by the newest stored document date, which is read once in onCreate, and by the current
 * time, and the chosen value is pushed into the fragment. When the fragment confirms, the activity
 * opens either the no-scan entry screen or the scanner, depending on a database setting. It hands
 * over the stock list through a static field and then finishes.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.telbenor.lomag.warehousemanagement.DateSlider.DateSlider;
import com.telbenor.lomag.warehousemanagement.DateSlider.DateTimeSlider;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.NewDocumentFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DateTimeDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewDocumentActivity extends AppCompatActivity implements
        NewDocumentFragment.StartNewDocumentListener, DateTimeDialogFragment.DateTimeDialogListener,
        ConfirmationDialog.OnButtonClicked {
    Date date;
    /**
     * Newest document date from the database, or null when none exists; both the picker bounds and
     * the clamping in mDateTimeSetListener depend on it.
     */
    Date lastDocDate;
    /**
     * Document type from the doc_type extra; it sets the title and is forwarded to the next
     * screen.
     */
    int type;
    NewDocumentFragment fragment;

    /**
     * Returning null after onBackPressed makes the Up button act like Back instead of navigating
     * to a declared parent.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        setContentView(R.layout.activity_main);
        // getExtras() is used without a null check, so the launching intent must carry doc_type.
        type = getIntent().getExtras().getInt("doc_type");
        fragment = new NewDocumentFragment();
        Bundle arg = new Bundle();
        arg.putInt("doc_type", type);
        fragment.setArguments(arg);
        // Only a fresh start adds the fragment; onFragmentCreated can later replace the reference
        // with the instance in use.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .add(R.id.container, fragment).commit();
        }
        Database db = new Database(this);
        lastDocDate = db.getLastDocumentDate();
        db.close();
        if (lastDocDate != null) {
            // Cloned so this activity keeps its own copy for the date comparisons.
            lastDocDate = (Date) lastDocDate.clone();
        }
        initActionBar();
    }

    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Types other than the three ScanningActivity constants keep the default title.
        switch (type) {
            case ScanningActivity.TYPE_INVENTARIZATION:
                actionBar.setTitle(getResources().getString(R.string.inventarization_title));
                break;
            case ScanningActivity.TYPE_AQUIRE:
                actionBar.setTitle(getResources().getString(R.string.aquire_title));
                break;
            case ScanningActivity.TYPE_RELEASE:
                actionBar.setTitle(getResources().getString(R.string.release_title));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewDocumentDialogPositiveClick(long docId, Date docDate, ArrayList<Item> stock) {
        Intent intent;
        // The target screen depends on the no-scan setting stored in the database.
        if (isNoScanMode()) {
            intent = new Intent(this, NewNoScanDocElActivity.class);
        } else {
            intent = new Intent(this, ScanningActivity.class);
        }
        intent.putExtra("doc_type", type);
        intent.putExtra("docId", docId);
        intent.putExtra("date", DateParser.parseDateToDbFormat(docDate));
        intent.putExtra("SCAN_FORMATS", CodeFormatsGenerator.generateScanFormats(this));
        // The stock list travels through the static MainActivity.ActivityPassData.stock field
        // rather than as an intent extra.
        MainActivity.ActivityPassData.stock = stock;
        startActivity(intent);
        // finish() only schedules the end of the activity, so the database call below still runs
        // and records docId through updateUnfinishedDoc.
        finish();
        Database db = new Database(this);
        db.updateUnfinishedDoc(docId);
        db.close();
    }

    private boolean isNoScanMode() {
        Database db = new Database(this);
        boolean result = db.isNoScanMode();
        db.close();
        return result;
    }

    @Override
    public void onExceptionOccured(Throwable exception) {
        Intent intent = new Intent(this, ErrorActivity.class);
        // Only the exception message, which may be null, is passed to ErrorActivity.
        intent.putExtra("error", exception.getMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onDateTimeDialogPositiveClick(Date date) {
        fragment.setDate(date);
    }

    @Override
    public void onDateChooserClicked(String date) {
        // The date string is ignored. showDialog(0) calls onCreateDialog only the first time and
        // reuses that dialog afterwards, so the slider bounds are computed on the first show.
        showDialog(0);
    }

    private DateSlider.OnDateSetListener mDateTimeSetListener =
            new DateSlider.OnDateSetListener() {
                public void onDateSet(DateSlider view, Calendar selectedDate) {
                    // keep the chosen date after the last document and not in the future
                    selectedDate.set(Calendar.SECOND, 0);
                    Date dateToSet = selectedDate.getTime();
                    // Example: with lastDocDate at 10:00:00.000, picking 09:30 or exactly 10:00
                    // gives 10:00:00.001, so the new date is strictly later than the last
                    // document. A pick later than now is reset to the current time.
                    if (lastDocDate != null && !dateToSet.after(lastDocDate)) {
                        selectedDate.setTime(lastDocDate);
                        selectedDate.add(Calendar.MILLISECOND, 1);
                    } else {
                        if (dateToSet.after(new Date())) {
                            selectedDate.setTime(new Date());
                        }
                    }
                    fragment.setDate((Date)selectedDate.getTime().clone());
                }
            };

    /**
     * The id is ignored. The slider opens at the current time, its earliest date is lastDocDate
     * (or the epoch when there is no document), and its latest date is now.
     */
    protected Dialog onCreateDialog(int id) {
        Calendar initDate = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        if (lastDocDate != null) {
            minDate.setTime(lastDocDate);
        } else {
            minDate.setTime(new Date(0));
        }
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(new Date());
        return new DateTimeSlider(this, mDateTimeSetListener, initDate, minDate, maxDate);
    }

    @Override
    public void onFirstButtonClicked(int type) {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
        startActivity(goToMarket);
    }

    @Override
    public void onSecondButtonClicked(int type) {

    }

    @Override
    public void onThirdButtonClicked(int type) {

    }

    @Override
    public void onFourthButtonClicked(int type) {

    }

    @Override
    public void onFifthButtonClicked(int type) {

    }

    @Override
    public void onFragmentCreated(NewDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTooManyDocuments() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog newCommoditDialog = new ConfirmationDialog();
        Bundle arg = new Bundle();
        // Shows the type 7 confirmation, whose first button is handled in onFirstButtonClicked.
        arg.putInt("type", 7);
        newCommoditDialog.setArguments(arg);
        newCommoditDialog.show(fm, "dialog");
    }
}
