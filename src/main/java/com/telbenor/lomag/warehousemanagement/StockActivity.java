/*
 * Hosts a stock list fragment and routes its user actions to dialogs, the database and other
 * activities. Launch extras choose one of three modes: a dated stock view, a single document view
 * when a document id is given, or a pick-an-item mode when the search flag is set, which returns
 * the chosen item as a result and finishes. The open item dialog is kept in a field so that
 * scanned barcodes, camera photos and unit answers can be fed back into it. Confirmation results
 * arrive as button callbacks keyed by a type value, and the pending item or id list is stored
 * before the dialog is shown. A static list hands an initial stock to the fragment once and is
 * cleared after use.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.telbenor.lomag.warehousemanagement.DateSlider.DateSlider;
import com.telbenor.lomag.warehousemanagement.DateSlider.DateTimeSlider;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DateTimeDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.EmailFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ExportDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewItemDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.RemoveDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.DialogUtils;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StockActivity extends AppCompatActivity implements DateTimeDialogFragment.DateTimeDialogListener, View.OnClickListener, RemoveDialogFragment.OnRemovedButtonClickedListener,
        ConfirmationDialog.OnButtonClicked, ExportDialogFragment.ExportDialogListener, NewItemDialog.NewItemDialogListener, StockFragment.StockListener, TextWatcher, AskDialog.AskDialogListener {

    /**
     * Bundle and extra keys. ITEM_ID keys the pending same-name item in saved state, and DATE_ID,
     * NAME_TAG and IS_DOCUMENT_TAG key the email dialog's arguments.
     */
    public static final String STOCK_ID = "stock";
    public static final String STOCK_NEW_ID = "stock_new";
    public static final String ITEM_ID= "item";
    public static final String DATE_ID = "date";
    public static final String NAME_TAG = "name";
    public static final String IS_DOCUMENT_TAG = "isDoc";
    public static final String IS_SEARCHED_TAG = "search";

    /**
     * Date shown in the header and used to build the default export file name. It starts as the
     * launch time and is replaced whenever a date is picked.
     */
    Date currentDate;
    private LinearLayout addLayout;
    private LinearLayout removeLayout;
    private LinearLayout exportLayout;
    private RelativeLayout dateLayout;
    /**
     * Item ids waiting for removal confirmation. They are set by removeClicked and consumed when
     * the first button of a TYPE_ITEM_REMOVE confirmation is pressed.
     */
    private ArrayList<Long> ids;
    private StockFragment stockFragemnt;
    private TextView textViewDate;
    private AlertDialog currentLoadingDialog;
    private String docName = "";
    /**
     * Document id from the "docId" extra, or -1 when no document is shown. Together with
     * isSearched it selects the mode throughout the class.
     */
    private long docId;
    private boolean isSearched;
    private EditText search;
    private ImageView searchImage;
    /**
     * Item held while the same-name confirmation is open. It is written to saved state so a
     * recreated activity can still hand it back to the item dialog.
     */
    private Item itemToSave;

    /**
     * The item dialog currently in use. Scan, photo and unit results are delivered to this
     * instance.
     */
    private NewItemDialog itemDialog;

    /**
     * Stock handed to the fragment in onCreate and then set to null, so a later launch does not
     * pick up a stale list.
     */
    public static ArrayList<Item> stockForSearch;
    /**
     * Request code that marks barcode scanner results in onActivityResult.
     */
    private static final int CODE = 265;
    /**
     * Loading dialog variants; the import type only changes the progress text.
     */
    private static final int PROGRESS_LOADING_TYPE = 0;
    private static final int PROGRESS_IMPORT_TYPE = 1;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Path of the last temp image file created. The camera writes into it, and onActivityResult
     * reads it back because the result intent does not carry the path.
     */
    public static String mCurrentPhotoPath;

    /**
     * Builds a prefix of "JPEG_", the current time as yyyyMMdd_HHmmss, and "_".
     * File.createTempFile then inserts a unique part between that prefix and ".jpg", so two photos
     * taken in the same second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path of the photo file
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera only if some activity can handle ACTION_IMAGE_CAPTURE and the target file
     * could be created. Otherwise nothing happens and the user gets no message.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // A failure to create the file is only logged; photoFile stays null and the capture is
            // skipped.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(this.getClass().getName(), "", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider exposes the file as a content URI. The authority is chosen by
                // MainActivity.full_version and must match a declared provider, or getUriForFile
                // throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider" + (MainActivity.full_version ? "full" : "free"),
                        photoFile);

                // Grants read and write on the URI to every activity that can answer the capture
                // intent, since the camera app writes into this app's private file through that
                // URI.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With EXTRA_OUTPUT set, the full image goes to the file instead of the result
                // intent, which is why the path is remembered in mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Reached through onNewIntent; only a search action is handled, and its query filters the
     * fragment.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            stockFragemnt.filter(query);
        }
    }

    /**
     * Clears the field only when a dialog was actually showing.
     */
    private void hideLoadingDialog(){
        if (currentLoadingDialog != null && currentLoadingDialog.isShowing()){
            currentLoadingDialog.dismiss();
            currentLoadingDialog = null;
        }
    }

    /**
     * Returns early when nothing has focus, because without a focused view there is no window
     * token to hide the keyboard from.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(
                currentFocus.getWindowToken(), 0);
    }

    /**
     * Dismisses any loading dialog still showing and builds a non-cancelable one. The new dialog
     * becomes currentLoadingDialog so that hideLoadingDialog can close it.
     */
    private AlertDialog showLoadingDialog(int type){
        if (currentLoadingDialog != null && currentLoadingDialog.isShowing()){
            currentLoadingDialog.dismiss();
        }
        View view = getLayoutInflater().inflate(R.layout.loading_data_progress_bar, null);
        if (type == PROGRESS_IMPORT_TYPE){
            TextView textViewProgress = view.findViewById(R.id.textViewProgress);
            textViewProgress.setText(getString(R.string.import_in_progress));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        currentLoadingDialog = dialog;
        return dialog;
    }

    /**
     * Proposes a file name, lets the user edit it and writes the fragment's current stock through
     * FileGenerator. Nothing happens while the fragment is null.
     */
    private void showSaveFileDialog(){
        if (stockFragemnt == null){
            return;
        }

        final EditText input = new EditText(this);
        input.setSingleLine(true);
        final String tobeSave;
        // In document view the document name is proposed. Otherwise the name is the stock label,
        // "_", and the display date with every character other than a letter, digit or underscore
        // replaced by "_"; for example "a.b c" becomes "a_b_c".
        if (docId != -1 && !isSearched && docName != null && docName.length() > 0){
            tobeSave = docName;
        }
        else {
            tobeSave = getString(R.string.stock_file_name) + "_" + DateParser.parseDateToDisplayFormat(currentDate).replaceAll("[^0-9A-Za-z_]", "_");
        }
        input.setText(tobeSave);
        // Places the cursor after the proposed name.
        input.setSelection(input.getText().length());

        // These folders are resolved before the dialog opens. On save, Downloads is preferred,
        // then the app's documents folder, then internal storage, each used only when the previous
        // one is null.
        File fileDirDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File fileDirDocuments = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File fileDirRoot = getFilesDir();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int)getResources().getDimension(R.dimen.dialog_title_padding);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(input);

        new AlertDialog.Builder(StockActivity.this)
                .setTitle(R.string.save_in_file)
                .setView(layout)
                .setPositiveButton(R.string.save, (dialog, whichButton) -> {
                    // A blank or whitespace-only entry falls back to the proposed name.
                    String newName = input.getText().toString().trim();
                    if (newName.length() == 0){
                        newName = tobeSave;
                    }
                    File path = fileDirDownload;
                    if (path == null){
                        path = fileDirDocuments;
                    }
                    if (path == null){
                        path = fileDirRoot;
                    }
                    // The last argument is true only in document view. A null return means the
                    // write failed and leads to the error toast.
                    File file = FileGenerator.createFile(StockActivity.this, StockActivity.this.stockFragemnt.getActualStock(), path.getAbsolutePath(), newName, docId != -1 && !isSearched);
                    if (file != null){
                        new AlertDialog.Builder(StockActivity.this)
                            .setMessage(getString(R.string.saved_in) + "\n" + file.getAbsolutePath())
                            .setPositiveButton(android.R.string.ok, null).show();
                    }
                    else{
                        Toast.makeText(StockActivity.this, StockActivity.this.getString(R.string.export_error), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Keeps the item and asks for confirmation. Pressing the first button passes it back through
     * itemDialog.addItemWithSameName(true, item).
     */
    @Override
    public void addItemWithSameName(Item item) {
        itemToSave = item;
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);
        confirmationDialog.setArguments(args);
        confirmationDialog.show(fm, "dialog");
    }

    /**
     * Each edit filters the fragment with the whole current text, so clearing the field passes an
     * empty filter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String filter = s.toString();
        if (stockFragemnt != null) {
            stockFragemnt.filter(filter);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Lets a recreated or newly shown item dialog register itself as the target for scan, photo
     * and unit results.
     */
    @Override
    public void dialogCreated(NewItemDialog dialog) {
        itemDialog = dialog;
    }

    /**
     * Makes the up arrow act like back. Returning null means AppCompat finds no parent intent and
     * does not navigate on its own.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        onBackPressed();
        return null;
    }

    /**
     * Search mode takes priority over document mode, so a search with a docId still gets the
     * choose-item title.
     */
    public void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (docId != -1 && !isSearched){
            actionBar.setTitle(getResources().getString(R.string.documents_title));
        }
        else if (isSearched){
            actionBar.setTitle(getResources().getString(R.string.choose_item));
        }
        else{
            actionBar.setTitle(getResources().getString(R.string.stock_title));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan returns the code under "new_item_mode", which fills the barcode of the
        // open item dialog.
        if (requestCode == CODE && resultCode == Activity.RESULT_OK){
            String newId = data.getStringExtra("new_item_mode");
            itemDialog.setBarcode(newId);
        }
        // On success the camera has already written the image to mCurrentPhotoPath. The path is
        // passed on only if an item dialog is still registered.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (itemDialog != null){
                itemDialog.setImage(mCurrentPhotoPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the unit typed in AskDialog and sets it on the item dialog.
     */
    @Override
    public void onAnswer(String answer) {
        itemDialog.setUnit(answer);
    }

    @Override
    public void onAskForUnit() {
        FragmentManager fm = getSupportFragmentManager();
        AskDialog dialog = new AskDialog();
        dialog.show(fm, "dialog");
    }

    /**
     * Identifies the tapped view by comparing references with the stored views.
     */
    @Override
    public void onClick(View v) {
        if (v == addLayout){
            FragmentManager fm = getSupportFragmentManager();
            itemDialog = new NewItemDialog();
            itemDialog.show(fm, "dialog");
        }
        else if (v == removeLayout){
            FragmentManager fm = getSupportFragmentManager();
            RemoveDialogFragment removeDialog = new RemoveDialogFragment();
            removeDialog.show(fm, "dialog");
        }
        else if (v == exportLayout){
            FragmentManager fm = getSupportFragmentManager();
            ExportDialogFragment exportDialog = new ExportDialogFragment();
            exportDialog.show(fm, "dialog");
        }
        else if (v == dateLayout){
            // Opens the activity-managed date dialog from onCreateDialog. Activity creates a
            // managed dialog once per id and reuses it, so later opens keep the first instance.
            showDialog(0);
        }
        else if (v == searchImage) {
            hideSoftKeyboard(this);
        }
    }

    /**
     * Installs the crash handler first, so errors later in setup already reach UnCaughtException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        if (savedInstanceState != null ){
            itemToSave = savedInstanceState.getParcelable(ITEM_ID);
        }
        setContentView(R.layout.stock_activity);
        currentDate = new Date();
        // The -1 default selects plain stock mode, and a missing "search" extra means not
        // searching.
        docId = getIntent().getLongExtra("docId", -1);
        isSearched = getIntent().getBooleanExtra("search", false);
        stockFragemnt = new StockFragment();
        // The static stock is consumed once here and then cleared.
        stockFragemnt.setStock(stockForSearch);
        stockForSearch = null;
        Bundle args = new Bundle();
        args.putLong("docId", docId);
        args.putBoolean("search", isSearched);
        stockFragemnt.setArguments(args);
        // A recreated activity gets its fragment back from the fragment manager, so only a first
        // launch adds this one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.enter, R.anim.exit,
                    R.anim.pop_enter, R.anim.pop_exit).add(
                    R.id.container, stockFragemnt).commit();
        else
            stockFragemnt = (StockFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // The button rows are looked up after setContentView and are later identified by reference
        // in onClick.
        addLayout = (LinearLayout)findViewById(R.id.linearLayoutAddButton);
        removeLayout = (LinearLayout)findViewById(R.id.linearLayoutRemoveButton);
        exportLayout = (LinearLayout)findViewById(R.id.linearLayoutExportButton);
        dateLayout = (RelativeLayout) findViewById(R.id.LinearLayoutDate);
        textViewDate = findViewById(R.id.textViewDate);
        textViewDate.setText(String.format(getResources().getString(R.string.state_for_day), DateParser.parseDateToDisplayFormat(currentDate)));
        search = findViewById(R.id.editTextSearch);
        searchImage = findViewById(R.id.imageViewSearch);
        search.addTextChangedListener(this);
        // Document view hides the date picker and the add and remove buttons but keeps export.
        // Search mode hides the date picker and the whole menu row.
        if (docId != -1 || isSearched){
            LinearLayout linearLayoutMenu = findViewById(R.id.linearLayoutMenu);
            dateLayout.setVisibility(View.GONE);
            if (!isSearched){
                removeLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
            }
            else{
                linearLayoutMenu.setVisibility(View.GONE);
            }
        }
        // The document name is read once here and later used for the default file name and the
        // email arguments.
        if (docId != -1){
            Database database = new Database(this);
            docName = database.getDocName(docId);
            database.close();
        }
        addLayout.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        initActionBar();
    }


    /**
     * Zeroes the seconds and applies the picked date to the fragment, the field and the header,
     * the same steps as onDateTimeDialogPositiveClick.
     */
    private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
        @Override
        public void onDateSet(DateSlider view, Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            Date date = calendar.getTime();
            stockFragemnt.setDate(date);
            currentDate = date;
            textViewDate.setText(String.format(getResources().getString(R.string.state_for_day), DateParser.parseDateToDisplayFormat(date)));
        }
    };

    /**
     * Ignores the id and starts the slider at the current time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calendar = Calendar.getInstance();
        return new DateTimeSlider(this, mDateTimeSetListener, calendar);
    }

    @Override
    public void onCreatePhotoClicked() {
        dispatchTakePictureIntent();
    }

    /**
     * Shows the import progress, refreshes the fragment and hides the progress again within the
     * same call.
     */
    public void onDBImport(String path){
        showLoadingDialog(PROGRESS_IMPORT_TYPE);
        if (stockFragemnt != null){
            stockFragemnt.update();
        }
        hideLoadingDialog();
    }

    /**
     * Refreshes the list after any data change reported by a dialog.
     */
    @Override
    public void onDataChange() {
        stockFragemnt.update();
    }

    /**
     * Applies the chosen date to the fragment, the stored date and the header text.
     */
    @Override
    public void onDateTimeDialogPositiveClick(Date date) {
        stockFragemnt.setDate(date);
        currentDate = date;
        textViewDate.setText(String.format(getResources().getString(R.string.state_for_day), DateParser.parseDateToDisplayFormat(date)));
    }

    /**
     * Opens the item dialog with the item under "item" and registers that dialog as the current
     * one.
     */
    @Override
    public void onEditButtonClick(Item item) {
        FragmentManager fm = getSupportFragmentManager();
        itemDialog = new NewItemDialog();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        itemDialog.setArguments(args);
        itemDialog.show(fm, "dialog");
    }

    /**
     * Hands the stock over through the static MainActivity.ActivityPassData.stock instead of the
     * bundle; only the date, name and document flag go in the arguments.
     */
    @Override
    public void onEmailButtonClicked() {
        FragmentManager fm = getSupportFragmentManager();
        EmailFragment emailDialog = new EmailFragment();
        Bundle args = new Bundle();
        MainActivity.ActivityPassData.stock = stockFragemnt.getActualStock();
        args.putString(DATE_ID, stockFragemnt.getDisplayDate());
        args.putString(NAME_TAG, docName);
        args.putBoolean(IS_DOCUMENT_TAG, docId != -1 && !isSearched);
        emailDialog.setArguments(args);
        emailDialog.show(fm, "dialog");
    }

    /**
     * Opens ErrorActivity with the error message. FLAG_ACTIVITY_CLEAR_TOP removes any activities
     * above an existing ErrorActivity in the task.
     */
    @Override
    public void onExceptionOccured(Throwable error){
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("error", error.getMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onExportFileButtonClicked() {
        showSaveFileDialog();
    }

    @Override
    public void onFifthButtonClicked(int type) {
    }

    public void onFileSelected(String path){

    }

    /**
     * Handles the first button by confirmation type: it deletes the stored ids and refreshes the
     * list, opens the market: link for type 6 (the type onTooManyItems shows), or confirms the
     * same-name save.
     */
    @Override
    public void onFirstButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_ITEM_REMOVE){
            Database database = new Database(this);
            database.deleteItems(ids);
            database.close();
            stockFragemnt.update();
        }
        else if (type == 6){
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
            startActivity(i);
        }
        else if (type == ConfirmationDialog.TYPE_EXISTING_NAME){
            itemDialog.addItemWithSameName(true, itemToSave);
        }
    }

    @Override
    public void onFourthButtonClicked(int type) {
    }

    /**
     * Passes the item id under the "docId" key to the history screen.
     */
    @Override
    public void onHistoryButtonClick(long itemID) {
        Intent intent = new Intent(this, ItemHistoryActivity.class);
        intent.putExtra("docId", itemID);
        startActivity(intent);
    }

    @Override
    public void onImageButtonClick(String path) {
        DialogUtils.showImageDialog(this, path);
    }

    /**
     * In search mode a tap returns the item to the caller as RESULT_OK and closes this screen.
     */
    @Override
    public void onItemSelected(Item item) {
        Intent intent = new Intent();
        intent.putExtra("item", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Forwards new intents to handleIntent so a search action filters the list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void onPhotoClicked(String path) {
        DialogUtils.showImageDialog(this, path);
    }

    /**
     * Stores the pending same-name item so it survives recreation; onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        bundle.putParcelable(ITEM_ID, itemToSave);
    }

    /**
     * The scanner is told it runs in new-item mode and which formats to accept. Its result comes
     * back under request code CODE.
     */
    @Override
    public void onScanBarcode() {
        Intent intent = new Intent(this, ScanningActivity.class);
        intent.putExtra("new_item_mode", true);
        intent.putExtra("SCAN_FORMATS", CodeFormatsGenerator.generateScanFormats(this));
        startActivityForResult(intent, CODE);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    @Override
    public void onSecondButtonClicked(int type) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onThirdButtonClicked(int type) {
    }

    /**
     * Shows a confirmation of type 6; its first button is handled in onFirstButtonClicked.
     */
    @Override
    public void onTooManyItems() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt("type", 6);
        confirmationDialog.setArguments(args);
        confirmationDialog.show(fm, "dialog");
    }

    /**
     * Stores the ids after show() has been called. This still comes before any button callback,
     * because the dialog is attached asynchronously and only answers a later user tap.
     */
    @Override
    public void removeClicked(ArrayList<Long> ids) {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt("type", ConfirmationDialog.TYPE_ITEM_REMOVE);
        confirmationDialog.setArguments(args);
        confirmationDialog.show(fm, "dialog");
        this.ids = ids;
    }
}
