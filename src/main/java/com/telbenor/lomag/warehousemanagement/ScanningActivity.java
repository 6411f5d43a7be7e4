/*
 * Runs the barcode-scanning screen for one warehouse document of type TYPE_INVENTARIZATION,
 * TYPE_AQUIRE or TYPE_RELEASE, built on a ZXing capture activity. An accepted decode, keyboard
 * entry, Add button press or item picked in the stock search opens a NewDocumentElementDialog.
 * That dialog gets the code, the document data and the old and new stock from StockControl, and
 * reports back through the listener callbacks here. Flash, orientation and auto-scan settings are
 * read from and written to DefaultDataMemory or Database. The four flags isScanningAllowed,
 * fromKeyboard, isNewEl and isAddItem decide whether handleDecode goes on. Leaving an inventory
 * passes through ConfirmationDialog rounds about missing items before the summary screen, while
 * other types close directly.
 */
package com.telbenor.lomag.warehousemanagement;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.Result;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.DefaultDataMemory;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewDocumentElementDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NotUsedElementsDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.DialogUtils;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.telbenor.lomag.warehousemanagement.utils.StockControl;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jim.h.common.android.lib.zxing.CaptureActivity;
import jim.h.common.android.lib.zxing.camera.CameraManager;

/**
 * Implements the listeners of the element, confirmation, not-used-items and unit dialogs, which
 * call back into this activity rather than returning results.
 */
public class ScanningActivity extends CaptureActivity
        implements NewDocumentElementDialog.NewDocumentElementDialogListener,
        ConfirmationDialog.OnButtonClicked, NotUsedElementsDialogFragment.NotUsedElementsListener, AskDialog.AskDialogListener
{
    /**
     * Keys for intent extras and dialog arguments; STOCK_ID also keys the old stock list handed to
     * NewDocumentElementDialog.
     */
    public static final String STOCK_ID = "stock";
    public static final String STOCK_EXTRA_ID = "stock_ex";
    /**
     * Document types read from the DOCUMENT_TYPE_TAG extra; any other value, including the default
     * 0, gets no title and follows the non-inventory exit paths.
     */
    public static final int TYPE_INVENTARIZATION = 1;
    public static final int TYPE_AQUIRE = 2;
    public static final int TYPE_RELEASE = 3;
    public static final String DOCUMENT_TYPE_TAG = "doc_type";
    public static final String DOCUMENT_TAG = "docId";
    public static final String DATE_TAG = "date";
    public static final String NEW_EL_TAG = "new_el";
    /**
     * Orientation modes 0..2; the orientation menu item cycles through them with (mode + 1) % 3,
     * so 0 -> 1 -> 2 -> 0.
     */
    public static final int ORIENTATION_MODE_CHANGEABLE = 0;
    public static final int ORIENTATION_MODE_PORTRAIT = 1;
    public static final int ORIENTATION_MODE_LANDSCAPE = 2;


    /**
     * Items saved in a release, keyed by barcode, with repeated barcodes merged by savingNewItem;
     * the same map object is handed to each NewDocumentElementDialog that registers itself.
     */
    private HashMap<String,Item> removedItems = new HashMap<>();

    /**
     * Last camera and its parameters used by the flash methods; both are fetched again from
     * CameraManager on each call that changes the flash.
     */
    Parameters params;
    Camera camera;

    private HashMap<String,Item> newElements;
    private StockControl stockControl;
    /**
     * Document id from the intent, -1 when absent; used in database updates and passed to the
     * element dialog.
     */
    private long documentId;
    private ArrayList<Item> initStock;
    private int type;
    private String date;
    /**
     * Requested flash state, reapplied by startNextScan; isFlashOn instead holds the state last
     * set successfully on the camera.
     */
    private boolean shouldFlashBeOn = false;
    private boolean isFlashOn;
    private boolean hasFlash;
    /**
     * isNewEl, fromKeyboard, isAddItem and isScanningAllowed are the gate flags of handleDecode: a
     * decode goes on if any one is set, and all four are cleared once it does.
     */
    private boolean isNewEl = false;
    /**
     * Set by a negative click in a non-inventory element dialog so that onDialogDestroyed finishes
     * the activity.
     */
    private boolean forceClose = false;
    private Handler handler;
    private String name;
    /**
     * Code given to the element dialog; kept between calls, replaced only by a non-null decode
     * result and cleared before keyboard entry.
     */
    private String lastBarcode;
    private boolean fromKeyboard = false;
    public static final String ORIENTATION_MODE = "orientation_mode";
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Current orientation mode; after recreation it comes from the saved instance state, otherwise
     * from DefaultDataMemory.
     */
    private int orientationMode = 0;
    /**
     * Read from the NEW_ITEM_MODE extra; when set, a decode returns its text to the caller instead
     * of opening the element dialog.
     */
    private boolean newItemMode = false;
    /**
     * Static, so the path of the last photo file outlives this instance until the camera result
     * arrives.
     */
    private static String mCurrentPhotoPath;
    private static final int CAMERA_PERMISSION_REQUEST = 100;
    private boolean autoScan = true;
    /**
     * Item to prefill the next element dialog, coming from the Add button or the stock search;
     * handleDecode clears it after use.
     */
    private Item currentItem;
    private boolean isAddItem = false;
    private boolean isScanningAllowed = false;
    public static final String NEW_ITEM_MODE = "new_item_mode";
    private TextView versionView;


    /**
     * Starts a camera app that writes a photo into a new file exposed through FileProvider; the
     * result arrives in onActivityResult under REQUEST_IMAGE_CAPTURE, which hands the stored path
     * to the element dialog.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(getClass().getName(), "", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority depends on MainActivity.full_version and has to match a provider
                // declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.example.android.fileprovider" + (MainActivity.full_version ? "full" : "free"),
                        photoFile);

                // Write and read access to the content URI is granted to every activity that can
                // handle the capture intent, since any of them may be chosen.
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // With EXTRA_OUTPUT the camera app writes the full image into the file instead of
                // returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Creates an empty JPEG file in the app's external pictures folder; createTempFile adds a
     * unique part between prefix and suffix, so two photos in the same second do not clash, and
     * the path is kept for the capture result.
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

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Takes the camera from CameraManager only when none is held; a null result is turned into an
     * exception so both failures are logged the same way and camera stays null.
     */
    private void getCamera() {
        //if camera is not opened
        if (camera == null) {
            try {
                //open camera
                camera = CameraManager.get().getCamera();
                if (camera == null) throw new RuntimeException();
            } catch (RuntimeException e) {
                Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
            }
        }
    }

    /**
     * Shows the Up button, which getSupportParentActivityIntent routes to ownOnBackPressed, and
     * sets the title by document type.
     */
    private void initActionBar() {
        final ActionBar ab = getSupportActionBar();


        // enable the Up button
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            if (type == TYPE_INVENTARIZATION)
                ab.setTitle(getResources().getString(R.string.inventarization_title));
            else if (type == TYPE_AQUIRE)
                ab.setTitle(getResources().getString(R.string.aquire_title));
            else if (type == TYPE_RELEASE)
                ab.setTitle(getResources().getString(R.string.release_title));
        }

    }

    /**
     * Shared exit for the back key and the Up button, with the flash turned off first. For
     * inventory a missing count above zero shows TYPE_INV_Q with that count and zero shows
     * TYPE_INV_CONF, and the activity stays open until a dialog button decides. Other types call
     * setDocFinished and then the parent's onBackPressed, bypassing the empty override below.
     */
    private void ownOnBackPressed() {
        turnOffFlash();
        if (type == TYPE_INVENTARIZATION) {
            int missing = stockControl.areAllElements();
            if (missing > 0) {
                showConfDialog(ConfirmationDialog.TYPE_INV_Q, missing);
            } else {
                showConfDialog(ConfirmationDialog.TYPE_INV_CONF,0);
            }
        } else {
            setDocFinished();
            super.onBackPressed();
        }
    }

    /**
     * Asks for the camera permission if it is missing, with the answer coming to
     * onRequestPermissionsResult; if it is already granted only the flag is set.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST);
        } else {
            cameraPermissionGranted = true;
        }
    }

    /**
     * Gates surfaceCreated and the handleDecode call in onPostResume.
     */
    private boolean cameraPermissionGranted = false;


    /**
     * Passes -1 to updateUnfinishedDoc, as other exit paths here do, using a short-lived Database
     * that is closed right away.
     */
    private void setDocFinished() {
        Database db = new Database(this);
        db.updateUnfinishedDoc(-1);
        db.close();
    }

    /**
     * Sets the orientation of the screen.
     *
     * @param mode
     */
    private void setOrientationMode(int mode) {
        // Values outside 0..2 leave the requested orientation unchanged.
        switch (mode) {
            case ORIENTATION_MODE_CHANGEABLE: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            }
            case ORIENTATION_MODE_PORTRAIT: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case ORIENTATION_MODE_LANDSCAPE: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
        }
    }

    /**
     * Icon changes after notifying user about current mode of the screen orientation.
     *
     * @param mode
     * @param item
     */
    private void setOrientationModeIcon(int mode, MenuItem item) {
        // Any other mode leaves the icon as it is.
        switch (mode) {
            case ORIENTATION_MODE_CHANGEABLE: {
                item.setIcon(getResources().getDrawable(R.drawable.ic_change));
                break;
            }
            case ORIENTATION_MODE_PORTRAIT: {
                item.setIcon(getResources().getDrawable(R.drawable.ic_portrait));
                break;
            }
            case ORIENTATION_MODE_LANDSCAPE: {
                item.setIcon(getResources().getDrawable(R.drawable.ic_landscape));
                break;
            }
        }
    }

    /**
     * Shows a ConfirmationDialog whose buttons come back through the on*ButtonClicked callbacks
     * with the same type; missing is the count passed for TYPE_INV_Q and 0 otherwise.
     */
    private void showConfDialog(int type, int missing) {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("miss", missing);
        confirmationDialog.setArguments(args);
        confirmationDialog.show(fm, "dialog");
    }

    /**
     * Does nothing unless isFlashOn says the torch was lit.
     */
    private void turnOffFlash() {
        if (isFlashOn) {
            /*
             * The camera may not be available right away, so setting the
             * parameters is retried up to 100 times.
             */
            camera = CameraManager.get().getCamera();
            long counter = 0;
            boolean success = false;
            while (!success) {

                // On the 101st pass success is set before the attempt, so that attempt is the last
                // whether it works or throws; thrown errors are ignored and isFlashOn keeps its
                // old value.
                if (++counter > 100) {
                    success = true;
                }
                try {

                    params = camera.getParameters();
                    if (camera == null || params == null) {
                        return;
                    }
                    if (params.getFlashMode() != null) {
                        params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    }

                    camera.setParameters(params);
                    isFlashOn = false;
                    success = true;
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Switches the flash to torch mode so it stays lit during preview, with the same bounded retry
     * as turnOffFlash.
     */
    private void turnOnFlash() {
        /*
         * The camera may not be available right away, so setting the
         * parameters is retried up to 100 times.
         */
        camera = CameraManager.get().getCamera();
        long counter = 0;
        boolean success = false;
        while (!success) {

            if (++counter > 100) {
                success = true;
            }
            try {

                params = camera.getParameters();
                if (camera == null || params == null) {
                    return;
                }
                if (params.getFlashMode() != null) {
                    params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                }

                camera.setParameters(params);
                isFlashOn = true;
                success = true;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Calculates frame size. Frame size depends on orientation of the screen.
     * It means different proportions for different orientations.
     *
     * @param width
     * @param height
     */
    private void updateFramingRect(int width, int height) {

        // Landscape uses 80% by 60% of the height, portrait 75% of the width by 55% of the height;
        // for example 1920x1080 gives 864x648 and 1080x1920 gives 810x1056, and the min calls keep
        // the frame within the surface.
        int w;
        int h;

        // The display metrics are read only for the log line.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Log.i("SCAN_DEBUG", "surfaceChanged w/h=" + width + "/"
                + height + " screen=" + dm.widthPixels + "/" + dm.heightPixels);
        if (width > height) {
            w = (int) (height * 0.8f);
            h = (int) (height * 0.6f);
        } else {
            w = (int) (width * 0.75f);
            h = (int) (height * 0.55f);
        }
        w = Math.min(w, width);
        h = Math.min(h, height);

        Log.i("SCAN_DEBUG", "setManualFramingRect w/h=" + w + "/" + h);
        CameraManager.get().setManualFramingRect(w, h);
    }

    /**
     * Up navigation goes through the same exit as the back key; returning null leaves no parent
     * intent to navigate to.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        ownOnBackPressed();
        return null;
    }

    /**
     * Shared entry for real decodes and for calls with null arguments from keyboard entry, the Add
     * button and a returned search item. If none of the four gate flags is set the decode is
     * dropped and scanning restarts; otherwise all flags are cleared, so a later decode needs one
     * of them set again.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        if (!isScanningAllowed && !fromKeyboard && !isNewEl && !isAddItem) {
            startNextScan();
            return;
        }
        fromKeyboard = false;
        isScanningAllowed = false;
        isNewEl = false;
        isAddItem = false;

        super.handleDecode(rawResult, barcode);
        // In new-item mode the decoded text goes back to the caller as the NEW_ITEM_MODE extra and
        // the activity ends.
        if (newItemMode) {
            Intent result = new Intent();
            result.putExtra(NEW_ITEM_MODE, rawResult.getText());
            setResult(Activity.RESULT_OK, result);
            finish();
            Database db = new Database(this);
            db.updateUnfinishedDoc(-1);
            db.close();
            return;
        }
        // The flash is off while the dialog is open; startNextScan lights it again if
        // shouldFlashBeOn.
        turnOffFlash();
        // A null result keeps the previous lastBarcode, so the Add button and search paths reuse
        // it; keyboard entry clears it beforehand.
        if (rawResult != null)
            lastBarcode = rawResult.getText();
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        if (lastBarcode != null) {
            statusView.setText(String.format(getResources().getString(R.string.after_scan_info), lastBarcode));
        }
        NewDocumentElementDialog newDocElFragment = new NewDocumentElementDialog();
        bundle.putString("code", lastBarcode);
        bundle.putLong(DOCUMENT_TAG, documentId);
        bundle.putInt(DOCUMENT_TYPE_TAG, type);
        bundle.putString(DATE_TAG, date);
        // The old stock is passed both in the bundle and through the static
        // MainActivity.ActivityPassData.stock, which onCreate also reads as the initial stock.
        bundle.putParcelableArrayList(STOCK_ID, stockControl.getOldStock());
        MainActivity.ActivityPassData.stock = stockControl.getOldStock();
        bundle.putParcelable("stock_new", new MapItemParcel(stockControl.getNewStock()));
        bundle.putBoolean("fullsc", false);
        // A preselected item goes with one dialog only; clearing it keeps it out of later dialogs.
        if (currentItem != null) {
            bundle.putParcelable(Item.class.getName(), currentItem);
        }
        currentItem = null;

        newDocElFragment.setArguments(bundle);
        newDocElFragment.show(fm, "dialog");

    }

    @Override
    public void initCamera(SurfaceHolder surfaceHolder) {
        super.initCamera(surfaceHolder);
        DefaultDataMemory memory = new DefaultDataMemory(this);
        // The saved flash state is the requested one, so startNextScan restores it after a decode.
        shouldFlashBeOn = memory.isflashOn();
        // Applies the saved flash state to the newly opened camera.
        if (memory.isflashOn()) {
            turnOnFlash();
        } else {
            turnOffFlash();
        }

    }

    /**
     * The parent's camera setup runs only with the permission; after a grant,
     * onRequestPermissionsResult calls this again.
     */
    @Override
    protected void initOnResume() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            super.initOnResume();
        }
    }

    /**
     * Holds the item until the user answers the TYPE_EXISTING_NAME confirmation; the first button
     * then saves it through the element dialog.
     */
    @Override
    public void itemWithSameName(Item item) {
        itemToSave = item;
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);
        dialog.setArguments(args);
        dialog.show(fm, "dialog");
    }

    /**
     * Request 265 is the stock search from onSearchButtonClicked: an OK result stores the picked
     * item and sets isNewEl, and onPostResume, which runs after this, opens the element dialog
     * with it. A captured photo hands its path to the open dialog. Any other result, including a
     * cancelled photo, drops currentItem.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 265) {
            if (resultCode == Activity.RESULT_OK) {
                currentItem = data.getParcelableExtra("item");
                isNewEl = true;
            }
            return;
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (newDocElFragment != null) {
                newDocElFragment.setImage(mCurrentPhotoPath);
            }
            return;
        }

        currentItem = null;
    }

    /**
     * Sends the item through the isAddItem gate of handleDecode with no decode result, so the
     * dialog opens for the last barcode with this item.
     */
    @Override
    public void onAddButtonClick(Item item) {
        currentItem = item;
        isAddItem = true;
        handleDecode(null, null);
    }

    /**
     * The unit chosen in AskDialog goes to the open element dialog.
     */
    @Override
    public void onAnswer(String unit) {
        newDocElFragment.setUnit(unit);
    }

    /**
     * Opens AskDialog; its answer comes back in onAnswer.
     */
    @Override
    public void onAskForUnits() {
        FragmentManager fm = getSupportFragmentManager();
        AskDialog dialog = new AskDialog();
        dialog.show(fm, "dialog");
    }

    @Override
    public void onBackPressed() {
        // Back key is handled in onKeyDown.
    }

    /**
     * Reads settings and document extras, builds StockControl and wires the manual scan button;
     * requesting the camera permission comes last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Installs UnCaughtException as the default handler for uncaught errors on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        Database db = new Database(this);
        autoScan = db.isAutoScanMode();
        db.close();

        DefaultDataMemory memory = new DefaultDataMemory(this);
        if (savedInstanceState != null)
            orientationMode = savedInstanceState.getInt(ORIENTATION_MODE);
        else
            orientationMode = memory.getOrientationMode();
        setOrientationMode(orientationMode);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        type = getIntent().getIntExtra(DOCUMENT_TYPE_TAG, 0);
        documentId = getIntent().getLongExtra(DOCUMENT_TAG, -1);
        date = getIntent().getStringExtra(DATE_TAG);
        // The initial stock comes from the static MainActivity.ActivityPassData.stock, not from
        // the intent.
        initStock = MainActivity.ActivityPassData.stock;
        newItemMode = getIntent().getBooleanExtra(NEW_ITEM_MODE, false);
        MapItemParcel newEls = getIntent().getParcelableExtra(NEW_EL_TAG);

        handler = new Handler(Looper.getMainLooper());
        statusView.setText(R.string.scan_info);
        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        initActionBar();

        // With new elements from the NEW_EL_TAG extra, StockControl starts from that map;
        // otherwise it is built with the date.
        if (newEls != null) {
            stockControl = new StockControl(this, documentId, initStock, newEls.getMap());
        } else {
            stockControl = new StockControl(this, date, documentId, initStock);
        }

        // In manual mode a press lets the next decode through handleDecode's gate.
        startScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isScanningAllowed = true;
            }
        });

        // Auto-scan lets decodes through from the start and hides the button.
        if (autoScan) {
            isScanningAllowed = true;
            startScan.setVisibility(View.GONE);
        }
        requestCameraPermission();

    }

    /**
     * The element dialog registers itself here when created; it is kept for later callbacks and
     * receives the current removedItems map.
     */
    @Override
    public void onCreate(NewDocumentElementDialog dialogFragment) {
        newDocElFragment = dialogFragment;
        newDocElFragment.setRemovedItems(removedItems);
    }

    private NewDocumentElementDialog newDocElFragment;
    NotUsedElementsDialogFragment notUsedDialog;

    @Override
    public void onCreate(NotUsedElementsDialogFragment dialogFragment) {
        notUsedDialog = dialogFragment;
    }

    /**
     * Devices without a flash get the menu without a flash item, hence the null check on
     * action_flash; the saved flash state is reapplied here as well.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (hasFlash) {
            inflater.inflate(R.menu.scan_menu, menu);
        } else {
            inflater.inflate(R.menu.scan_menu_without_flash, menu);
        }
        // Keyboard entry is hidden in new-item mode.
        if (newItemMode) {
            menu.findItem(R.id.action_keyboard).setVisible(false);
        }
        MenuItem item = menu.findItem(R.id.action_auto_scan);
        if (!autoScan) {
            item.setIcon(R.drawable.ic_manual_scan);
        }
        DefaultDataMemory memory = new DefaultDataMemory(this);
        MenuItem flash = menu.findItem(R.id.action_flash);
        if (flash != null)
            if (memory.isflashOn()) {
                flash.setIcon(R.drawable.ic_flash);
                turnOnFlash();
            } else {
                flash.setIcon(R.drawable.ic_flash_out);
                turnOffFlash();
            }
        item = menu.findItem(R.id.action_orientation);
        if (item != null)
            setOrientationModeIcon(orientationMode, item);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreatePhotoButtonClicked() {
        dispatchTakePictureIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes only after a non-inventory negative click has set forceClose.
     */
    @Override
    public void onDialogDestroyed() {
        if (forceClose) {
            finish();
        }
    }

    /**
     * Passes documentId to updateUnfinishedRem, clears the unfinished document and closes.
     */
    @Override
    public void onFifthButtonClicked(int type) {
        Database db = new Database(this);
        db.updateUnfinishedRem(documentId);
        db.updateUnfinishedDoc(-1);
        db.close();
        finish();
    }

    /**
     * Branches on dialog type: TYPE_INV_Q lists the items not yet used, TYPE_INV_CONF finishes and
     * opens the inventory summary with the old stock, and TYPE_DOCUMENT_REMOVE deletes the
     * document. Type 6, shown by toManyItems, opens a market details page, and TYPE_EXISTING_NAME
     * saves the held item.
     */
    @Override
    public void onFirstButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_INV_Q) {
            FragmentManager fm = getSupportFragmentManager();
            notUsedDialog = new NotUsedElementsDialogFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList(NotUsedElementsDialogFragment.LIST_TAG, stockControl.getItemsNotUsed());
            notUsedDialog.setArguments(args);
            notUsedDialog.show(fm, "dialog");
        } else if (type == ConfirmationDialog.TYPE_INV_CONF) {
            finish();
            Intent intent = new Intent(this, InventarisationSummaryActivity.class);
            intent.putParcelableArrayListExtra("old", stockControl.getOldStock());
            intent.putExtra("docId", documentId);
            startActivity(intent);
        } else if (type == ConfirmationDialog.TYPE_DOCUMENT_REMOVE) {
            finish();
            Database db = new Database(this);
            db.deleteDocument(documentId);
            db.updateUnfinishedDoc(-1);
            db.close();
        } else if (type == 6) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
            startActivity(intent);
        } else if (type == ConfirmationDialog.TYPE_EXISTING_NAME) {
            newDocElFragment.saveItemWithSameName(itemToSave);
        }
    }

    /**
     * The fourth button asks once more before onFirstButtonClicked deletes the document.
     */
    @Override
    public void onFourthButtonClicked(int type) {
        showConfDialog(ConfirmationDialog.TYPE_DOCUMENT_REMOVE, 0);
    }

    @Override
    public void onImageClicked(String path) {
        if (path != null) {
            DialogUtils.showImageDialog(this, path);
        }
    }

    /**
     * The back key is consumed here and goes to ownOnBackPressed, which is why onBackPressed does
     * nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {


            ownOnBackPressed();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewDocumentElementBackButtonClicked() {

    }

    /**
     * Declining the element dialog ends scanning: inventory asks about missing items as on back,
     * while other types leave through ownOnBackPressed and set forceClose so the dialog's
     * destruction finishes the activity.
     */
    @Override
    public void onNewDocumentElementDialogNegativeClick() {
        if (type == TYPE_INVENTARIZATION) {
            int missing = stockControl.areAllElements();
            if (missing > 0) {
                showConfDialog(ConfirmationDialog.TYPE_INV_Q, missing);
            } else
                showConfDialog(ConfirmationDialog.TYPE_INV_CONF,0);
        } else {
            finishActivity();
            this.ownOnBackPressed();
            forceClose = true;
            Database db = new Database(this);
            db.updateUnfinishedDoc(-1);
            db.close();
        }

    }

    /**
     * Accepting the element dialog resumes scanning.
     */
    @Override
    public void onNewDocumentElementDialogPositiveClick() {
        startNextScan();
    }

    /**
     * Keyboard opens the dialog without a barcode, flash toggles and saves the torch state,
     * auto-scan flips the stored mode, and orientation moves to the next of the three modes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_keyboard) {
            lastBarcode = null;
            fromKeyboard = true;
            // Clearing lastBarcode first makes the dialog open with no code.
            handleDecode(null, null);
        } else if (item.getItemId() == R.id.action_flash) {
            // The new requested state is the opposite of the current one, and it is saved only
            // when the device has a flash.
            shouldFlashBeOn = !isFlashOn;
            DefaultDataMemory memory = new DefaultDataMemory(this);
            if (hasFlash) {
                memory.setFlash(!isFlashOn);
                if (isFlashOn) {
                    item.setIcon(R.drawable.ic_flash_out);
                    turnOffFlash();

                } else {
                    item.setIcon(R.drawable.ic_flash);
                    turnOnFlash();
                }
            }


        } else if (item.getItemId() == R.id.action_auto_scan) {
            Database db = new Database(this);
            // The toggle is based on the stored mode, not on the autoScan field.
            boolean oldState = db.isAutoScanMode();
            db.updateIsAutoScanMode(!oldState);
            db.close();
            autoScan = !oldState;
            if (!oldState) {
                startScan.setVisibility(View.GONE);
                isScanningAllowed = true;
                item.setIcon(R.drawable.ic_auto_scan);

            } else {
                startScan.setVisibility(View.VISIBLE);
                isScanningAllowed = false;
                item.setIcon(R.drawable.ic_manual_scan);
            }
        } else if (item.getItemId() == R.id.action_orientation) {
            DefaultDataMemory memory = new DefaultDataMemory(this);
            // Based on the stored mode; for example landscape 2 becomes (2 + 1) % 3 = 0,
            // changeable.
            orientationMode = (memory.getOrientationMode() + 1) % 3;
            memory.setOrientationMode(orientationMode);
            setOrientationModeIcon(orientationMode, item);
            setOrientationMode(orientationMode);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replays a search result: isNewEl, set in onActivityResult, opens the element dialog once the
     * activity is resumed, provided the camera permission is held.
     */
    @Override
    protected void onPostResume() {
        if (isNewEl && cameraPermissionGranted) {
            handleDecode(null, null);
        }
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted = true;
                initOnResume();
            } else {
                cameraPermissionGranted = false;
                Toast.makeText(this, "Camera permission required for scanning", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Keeps the orientation mode across recreation, such as after a rotation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ORIENTATION_MODE, orientationMode);
    }

    /**
     * Hands the search list to StockActivity through its static field rather than the intent; the
     * choice comes back under request 265.
     */
    @Override
    public void onSearchButtonClicked(HashMap<String, Item> items) {
        Intent intent = new Intent(this, StockActivity.class);
        StockActivity.stockForSearch = new ArrayList<Item>(items.values());
        intent.putExtra("search", true);
        startActivityForResult(intent, 265);
    }

    /**
     * For TYPE_INV_Q it adds the missing items through StockControl and asks for final
     * confirmation; for TYPE_INV_CONF it goes back to scanning.
     */
    @Override
    public void onSecondButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_INV_Q) {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", "", true);
            stockControl.addMissingItems();
            progressDialog.dismiss();
            showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
        } else if (type == ConfirmationDialog.TYPE_INV_CONF) {
            startNextScan();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Works like the second button for TYPE_INV_Q, but calls addMissingItemsWithZero.
     */
    @Override
    public void onThirdButtonClicked(int type) {
        if (type == ConfirmationDialog.TYPE_INV_Q) {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", "", true);
            stockControl.addMissingItemsWithZero();
            progressDialog.dismiss();
            showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
        }
    }

    /**
     * Keeps both the status text and the viewfinder shown.
     */
    @Override
    protected void resetStatusView() {
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    /**
     * Records every saved item in StockControl; releases also track them in removedItems and pass
     * the map back to the element dialog.
     */
    @Override
    public void savingNewItem(Item item) {
        stockControl.rememberNewElement(item);
        // Only releases collect removed items per barcode.
        if (type == TYPE_RELEASE) {
            Item old = removedItems.get(item.getBarcode());
            if (old != null) {
                // Merges a repeated release of the same barcode with a quantity-weighted average
                // value. Example: 2 at 10 plus 3 at 20 gives (20+60)/5 = 16, quantity 5. A total
                // quantity of zero keeps the value.
                if (old.getQuantity() + item.getQuantity() != 0)
                    old.setValue((old.getValue() * old.getQuantity() + item.getValue() * item.getQuantity()) / (old.getQuantity() + item.getQuantity()));
                old.setQuantity(old.getQuantity() + item.getQuantity());
            } else {
                // The map holds the saved item object itself, so later merges for that barcode
                // change that object.
                removedItems.put(item.getBarcode(), item);
            }
            newDocElFragment.setRemovedItems(removedItems);
        }
    }


    /**
     * Shows confirmation type 6, whose first button is handled in onFirstButtonClicked.
     */
    @Override
    public void toManyItems() {
        FragmentManager fm = getSupportFragmentManager();
        ConfirmationDialog dialog = new ConfirmationDialog();
        Bundle args = new Bundle();
        args.putInt("type", 6);
        dialog.setArguments(args);
        dialog.show(fm, "dialog");
    }

    /**
     * The frame is recomputed after the parent has handled the new surface size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        updateFramingRect(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isFlashOn = false; // wszystkie procedury, zeby zgasic lampe to tylko zakladaja, ze ona juz jest.
        // The parent's surface setup runs only with camera permission.
        if (cameraPermissionGranted) {
            super.surfaceCreated(holder);
        }
    }


    /**
     * Posted to the main-looper handler, so the restart runs after the current callback. It
     * reopens the gate, relights the torch if requested and available, restarts decoding and
     * resets the status text.
     */
    public void startNextScan() {
        handler.post(new Runnable() {
            public void run() {
                isScanningAllowed = true;
                if (shouldFlashBeOn && hasFlash) {
                    turnOnFlash();
                }
                startNewscan();
                statusView.setText(R.string.scan_info);
            }
        });
    }

    /**
     * Item waiting for the TYPE_EXISTING_NAME confirmation, set by itemWithSameName.
     */
    private Item itemToSave;
}
