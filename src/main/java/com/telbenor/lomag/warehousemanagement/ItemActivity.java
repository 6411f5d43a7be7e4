/*
 * Hosts an ItemFragment list of documents and is the listener for it and for the item, unit and
 * confirmation dialogs. The fragment and the new-item dialog register themselves through
 * onFragmentCreated and dialogCreated, and the activity later pushes results into them: scanned
 * barcodes and photo paths arrive in onActivityResult, and chosen units arrive in onAnswer.
 * Removal and saving under an existing name take two steps: remove or addItemWithSameName stores
 * the pending target in a field and opens a ConfirmationDialog, and onFirstButtonClicked acts on
 * that field once the user confirms. Tapping a document opens StockActivity with its id.
 */
package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.ItemFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewItemDialog;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemActivity extends AppCompatActivity implements ItemFragment.DocumentListener,
        NewItemDialog.NewItemDialogListener,
        AskDialog.AskDialogListener,
        ConfirmationDialog.OnButtonClicked {

    /**
     * Request code for the camera intent; it must differ from CODE because onActivityResult tells
     * the two results apart only by this value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Request code for barcode scanning
     */
    private static final int CODE = 100;
    public static final String ITEM_ID_TAG = "item_id";
    /**
     * Current list fragment; onFragmentCreated can replace the instance built in onCreate with the
     * one actually in use.
     */
    private ItemFragment docFragment;
    /**
     * Open new-item dialog, set by dialogCreated; while it is null, barcode, photo, unit and
     * same-name results are dropped.
     */
    private NewItemDialog itemDialog;
    /**
     * Absolute path of the file given to the camera; createImageFile writes it before launch, and
     * it is read when the capture result returns.
     */
    private String mCurrentPhotoPath;
    /**
     * Document id awaiting removal confirmation; 0 means none, and onFirstButtonClicked resets it
     * to 0 after deleting.
     */
    private long docToRemove;
    /**
     * Item handed back to the dialog if the user confirms saving it under an existing name.
     */
    private Item itemToSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs UnCaughtException as the process-wide default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        setContentView(R.layout.documents_view);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.documents_title));
        docFragment = new ItemFragment();
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the previous one, so this new instance is not attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
                    .add(R.id.container, docFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item, menu);
        // The save action is hidden every time the menu is built.
        MenuItem menuItem = menu.findItem(R.id.action_save);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation just finishes, returning to the screen that started this activity.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        if (id == R.id.action_save) {
            FragmentManager fm = getSupportFragmentManager();
            NewItemDialog newItemDialog = new NewItemDialog();
            newItemDialog.show(fm, "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDocumentClick(long id) {
        Intent intent = new Intent(this, StockActivity.class);
        intent.putExtra("docId", id);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CODE) {
            if (resultCode == RESULT_OK) {
                if (itemDialog != null) {
                    // The barcode is forwarded only on success and when a dialog is registered,
                    // and it is read from the extra named new_item_mode.
                    itemDialog.setBarcode(intent.getStringExtra("new_item_mode"));
                }
            }
        }
        // The camera writes straight to the file given in EXTRA_OUTPUT, so the result intent is
        // not read and the remembered path is passed on instead.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (itemDialog != null) {
                itemDialog.setImage(mCurrentPhotoPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onScanBarcode() {
        Intent intent = new Intent(this, ScanningActivity.class);
        // Launches the scanner in new-item mode with the formats from CodeFormatsGenerator; its
        // result comes back under CODE.
        intent.putExtra("new_item_mode", true);
        intent.putExtra("SCAN_FORMATS", CodeFormatsGenerator.generateScanFormats(this));
        startActivityForResult(intent, CODE);
    }

    @Override
    public void dialogCreated(NewItemDialog newItemDialog) {
        itemDialog = newItemDialog;
    }

    public void onDocPreviewClicked(long id) {
        Intent intent = new Intent(this, StockActivity.class);
        intent.putExtra("docId", id);
        startActivity(intent);
    }

    @Override
    public void onCreatePhotoClicked() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            // An IOException from createImageFile leaves photoFile null, so the camera is not
            // started.
            if (photoFile != null) {
                // FileProvider exposes the file as a content URI; the authority is a fixed prefix
                // with full or free appended according to MainActivity.full_version, and it has to
                // match a declared provider or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider" + (MainActivity.full_version ? "full" : "free"),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onAskForUnit() {
        FragmentManager fm = getSupportFragmentManager();
        // The chosen unit comes back through onAnswer.
        AskDialog askDialog = new AskDialog();
        askDialog.show(fm, "dialog");
    }

    @Override
    public void onAnswer(String unit) {
        if (itemDialog != null) {
            itemDialog.setUnit(unit);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between the timestamped prefix and .jpg, so two
        // photos in the same second still get distinct names; a null storage directory makes it
        // fall back to the system temp directory.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path so the captured image can be passed to the dialog
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Records the id and asks for confirmation; the deletion itself runs in onFirstButtonClicked
     * when the TYPE_DOCUMENT_REMOVE dialog is confirmed.
     */
    public void remove(long docId) {
        docToRemove = docId;
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog newCommoditDialog = new ConfirmationDialog();
        Bundle arg = new Bundle();
        arg.putInt("type", ConfirmationDialog.TYPE_DOCUMENT_REMOVE);
        newCommoditDialog.setArguments(arg);
        newCommoditDialog.show(fm, "dialog");
    }

    @Override
    public void onDataChange() {
        // Looks the fragment up in the container rather than using docFragment, so whichever
        // fragment is currently shown gets refreshed.
        ItemFragment fragment = (ItemFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.update();
        }
    }

    @Override
    public void onPhotoClicked(String path) {

    }

    @Override
    public void onFirstButtonClicked(int type) {
        // The type 6 dialog, opened by onTooManyItems, sends its first button to a market details
        // page.
        if (type == 6) {
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
            startActivity(goToMarket);
        }
        if (type == ConfirmationDialog.TYPE_DOCUMENT_REMOVE) {
            // Only a pending id above 0 is deleted, so a confirmation without a prior remove call
            // does nothing.
            if (docToRemove > 0) {
                Database db = new Database(this);
                db.deleteDocument(docToRemove);
                // After the deletion, updateUnfinishedDoc is called with -1. The list is then
                // refreshed and the pending id cleared, so a repeated confirmation is ignored.
                db.updateUnfinishedDoc(-1);
                db.close();
                if (docFragment != null) {
                    docFragment.update();
                }
                docToRemove = 0;
            }
        } else if (type == ConfirmationDialog.TYPE_EXISTING_NAME) {
            if (itemDialog != null) {
                // Passes the stored item back with true once the user accepts the duplicate name.
                itemDialog.addItemWithSameName(true, itemToSave);
            }
        }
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
    public void onFragmentCreated(ItemFragment fragment) {
        docFragment = fragment;
    }

    @Override
    public void onTooManyItems() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog newCommoditDialog = new ConfirmationDialog();
        Bundle arg = new Bundle();
        // Shows the type 6 confirmation, whose first button is handled in onFirstButtonClicked.
        arg.putInt("type", 6);
        newCommoditDialog.setArguments(arg);
        newCommoditDialog.show(fm, "dialog");
    }

    @Override
    public void addItemWithSameName(Item item) {
        // The item is kept until the user answers; only the first button leads to saving it.
        itemToSave = item;
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog newCommoditDialog = new ConfirmationDialog();
        Bundle arg = new Bundle();
        arg.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);
        newCommoditDialog.setArguments(arg);
        newCommoditDialog.show(fm, "dialog");
    }
}
