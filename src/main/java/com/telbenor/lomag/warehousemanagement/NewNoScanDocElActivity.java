/*
 * Lets the user add elements to an acquire, release or inventory document by typing them in a
 * full-screen NewDocumentElementDialog instead of scanning. A StockControl holds the old and new
 * stock for the document; it is kept across recreation in the saved state and handed to every
 * fresh editor by init. Button callbacks from the confirmation, not-used-elements and unit dialogs
 * come back here and either finish the document, open the inventory summary or rebuild the editor.
 * A search result from StockActivity is not applied in onActivityResult: it is stored there and
 * applied in onPostResume, so the fragment replacement happens once the activity has resumed.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telbenor.lomag.warehousemanagement.data.Database;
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

public class NewNoScanDocElActivity
	              extends AppCompatActivity
	              implements NewDocumentElementDialog.NewDocumentElementDialogListener,
	                         ConfirmationDialog.OnButtonClicked,
	                         NotUsedElementsDialogFragment.NotUsedElementsListener,
	                         AskDialog.AskDialogListener {

	/**
	 * Request code for the StockActivity search; on RESULT_OK its "item" extra becomes the next
	 * editor's prefilled element.
	 */
	static final int REQUEST_CODE = 265;
	private NewDocumentElementDialog newDocElFragment;

	private static final String STOCK_CONTROL_TAG = "stock_control";

	private StockControl stockControl;

	private int type;
	private long docId;
	private String date;
	private ArrayList<Item> initStock;
	/**
	 * Set by onActivityResult and consumed by onPostResume, which then rebuilds the editor with
	 * resultItem.
	 */
	private boolean onResult = false;
	private Item resultItem;

	private DialogFragment notUsedDialog;
	/**
	 * Release entries keyed by barcode; savingNewItem merges repeated barcodes here, and the same
	 * map object is handed to the editor fragment.
	 */
	private HashMap<String, Item> removedItems = new HashMap<>();

	static final int REQUEST_IMAGE_CAPTURE = 1;
	/**
	 * Static, so the path written by createImageFile before the camera starts is still readable
	 * when the photo result arrives, even if the activity object was recreated in the same
	 * process.
	 */
	private static String mCurrentPhotoPath;
	/**
	 * Item waiting for the user to confirm a duplicate name; saved under "file_id" so the
	 * confirmation still works after recreation.
	 */
	private Item itemToSave;

	/**
	 * Replaces whatever sits in the container and adds no back stack entry, so a replaced editor
	 * cannot be brought back with back.
	 */
	private void FragmentReplace(Fragment fragment, String tag, boolean backstack) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
		                       R.anim.pop_exit);
		ft.replace(R.id.container, fragment, tag);
		ft.commit();
	}

	/**
	 * The name is JPEG_ plus a yyyyMMdd_HHmmss stamp plus the random part createTempFile adds,
	 * with a .jpg suffix, in the app's external Pictures directory.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";

		File image = File.createTempFile(imageFileName,  /* prefix */
		                                 ".jpg",         /* suffix */
		                                 getExternalFilesDir(
				                                 Environment.DIRECTORY_PICTURES)      /* directory */
		                                 );

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Launches nothing when no camera app resolves or the file cannot be created (the IOException
	 * is only logged); the result comes back with REQUEST_IMAGE_CAPTURE.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException e) {
				Log.e(getClass().getName(), "", e);
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				Uri photoURI = FileProvider.getUriForFile(this,
				                                          "com.example.android.fileprovider"+(MainActivity.full_version ? "full" : "free"),
				                                          photoFile);
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					// Each matching camera activity's package gets read and write access to the
					// content URI so it can write the photo into the file.
					grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}

	}



	/**
	 * Builds a new editor on every call, so input left in the previous editor is dropped; el, when
	 * not null, is passed in to prefill the form.
	 */
	private void init(Item el) {

		newDocElFragment = new NewDocumentElementDialog();
		Bundle b = new Bundle();
		if (el != null)
			b.putParcelable(Item.class.getName(), el);
		b.putInt("doc_type", type);
		b.putLong("docId", docId);
		b.putString("date", date);
		b.putBoolean("fullsc", true);
		// Old stock goes through a static field rather than the bundle, while the new stock is
		// parcelled.
		MainActivity.ActivityPassData.stock = stockControl.getOldStock();
		b.putParcelable("stock_new", new MapItemParcel(stockControl.getNewStock()));
		newDocElFragment.setArguments(b);
		FragmentReplace(newDocElFragment, "main fragment", false);

		initActionBar();
	}

	/**
	 * Opens a short-lived Database, writes -1 through updateUnfinishedDoc and closes it; used when
	 * a non-inventory document is left.
	 */
	private void setDocFinished() {
		Database db = new Database(this);
		db.updateUnfinishedDoc(-1);
		db.close();
	}

	/**
	 * type picks the dialog variant and the branch that the button callbacks take; missing is only
	 * non-zero for TYPE_INV_Q.
	 */
	private void showConfDialog(int type, int missing) {
		// create the fragment and show it as a dialog:
		FragmentManager fm = this.getSupportFragmentManager();
		ConfirmationDialog nd = new ConfirmationDialog();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putInt("miss", missing);
		nd.setArguments(b);
		nd.show(fm, "dialog");

	}

	/**
	 * Up is routed through onBackPressed so inventory documents get the same missing-items check;
	 * returning null stops the default parent navigation.
	 */
	@Override
	public Intent getSupportParentActivityIntent() {
		onBackPressed();
		return null;
	}


	@Override
	public void onCreatePhotoButtonClicked() {
		dispatchTakePictureIntent();
	}

	@Override
	public void onImageClicked(String file) {
		if (file != null)
			DialogUtils.showImageDialog(this, file);
	}

	/**
	 * A type outside the three cases keeps the current title.
	 */
	public void initActionBar() {
		// Add a back action to the action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		switch (type) {
			case ScanningActivity.TYPE_AQUIRE:
				actionBar.setTitle(getResources().getString(R.string.aquire_title));
				break;
			case ScanningActivity.TYPE_RELEASE:
				actionBar.setTitle(getResources().getString(R.string.release_title));
				break;
			case ScanningActivity.TYPE_INVENTARIZATION:
				actionBar.setTitle(getResources().getString(R.string.inventarization_title));
				break;
		}

	}


	@Override
	public void onNewDocumentElementBackButtonClicked() {
	}

	/**
	 * The item is saved only when the user confirms, in onFirstButtonClicked under
	 * TYPE_EXISTING_NAME.
	 */
	@Override
	public void itemWithSameName(Item item) {
		itemToSave = item;
		FragmentManager fm = this.getSupportFragmentManager();
		ConfirmationDialog nd = new ConfirmationDialog();
		Bundle b = new Bundle();
		b.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);
		nd.setArguments(b);
		nd.show(fm, "dialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
		// Set before the request code is checked, so a cancelled search still makes onPostResume
		// rebuild the editor, then with a null item, i.e. empty.
		onResult = true;
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				resultItem = data.getParcelableExtra("item");
			}
		} else  if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (newDocElFragment != null && resultCode == RESULT_OK) {
				newDocElFragment.setImage(mCurrentPhotoPath);
			}
			// A photo result only hands a taken photo's path to the current editor. Clearing the flag,
			// also on cancel, keeps onPostResume from replacing the editor and losing its entries.
			onResult = false;
		}
	}

	@Override
	public void onNewDocumentElementDialogPositiveClick() {
		init(null);
	}

	/**
	 * Inventory documents are not closed here: e.g. 3 missing elements show TYPE_INV_Q with 3,
	 * none shows TYPE_INV_CONF.
	 */
	@Override
	public void onNewDocumentElementDialogNegativeClick() {
		if(type==ScanningActivity.TYPE_INVENTARIZATION) {

			int missingNum = stockControl.areAllElements();

			if(missingNum > 0){
				showConfDialog(ConfirmationDialog.TYPE_INV_Q,missingNum);
			} else {
				showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
			}

		} else {

			setDocFinished();
			finish();
		}
	}

	/**
	 * Branches on the dialog type that produced the click, as set through showConfDialog or the
	 * other dialog builders.
	 */
	@Override
	public void onFirstButtonClicked(int i) {
		// Shows the list of stock items not yet entered, from which onAddButtonClick opens a
		// prefilled editor.
		if(i==ConfirmationDialog.TYPE_INV_Q) {
			FragmentManager fm = this.getSupportFragmentManager();
			notUsedDialog = new NotUsedElementsDialogFragment();
			Bundle b = new Bundle();
			b.putParcelableArrayList(NotUsedElementsDialogFragment.LIST_TAG,
			                         stockControl.getItemsNotUsed());
			notUsedDialog.setArguments(b);
			notUsedDialog.show(fm, "dialog");
		} else if(i==ConfirmationDialog.TYPE_INV_CONF){
			// finish comes first, so the summary replaces this activity rather than stacking on
			// it.
			finish();
			Intent intent = new Intent(this, InventarisationSummaryActivity.class);
			intent.putParcelableArrayListExtra("old", stockControl.getOldStock());
			intent.putExtra("docId", docId);
			startActivity(intent);
		} else if(i==ConfirmationDialog.TYPE_DOCUMENT_REMOVE){
			finish();
			Database db = new Database(this);
			db.updateUnfinishedDoc(-1);
			db.close();
			db.deleteDocument(docId);
			db.close();
		} else if(i==6){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
			startActivity(intent);
		} else if(i==ConfirmationDialog.TYPE_EXISTING_NAME) {
			newDocElFragment.saveItemWithSameName(itemToSave);
		}
	}

	/**
	 * For TYPE_INV_CONF the second button reopens a blank editor, so counting continues.
	 */
	@Override
	public void onSecondButtonClicked(int i) {

		if(i==ConfirmationDialog.TYPE_INV_Q){
			ProgressDialog d = ProgressDialog.show(this, "", "", true);
			// Adds the missing items, then moves to the summary prompt.
			stockControl.addMissingItems();
			d.dismiss();
			showConfDialog(ConfirmationDialog.TYPE_INV_CONF,0);
		} else if(i==ConfirmationDialog.TYPE_INV_CONF){
			init(null);
		}

	}

	/**
	 * Like the second button's TYPE_INV_Q branch, but uses addMissingItemsWithZero.
	 */
	@Override
	public void onThirdButtonClicked(int i) {
		if(i==ConfirmationDialog.TYPE_INV_Q){
			ProgressDialog d = ProgressDialog.show(this, "", "", true);
			stockControl.addMissingItemsWithZero();
			d.dismiss();
			showConfDialog(ConfirmationDialog.TYPE_INV_CONF,0);
		}

	}

	/**
	 * Every type leads to the document removal confirmation.
	 */
	@Override
	public void onFourthButtonClicked(int i) {
		showConfDialog(ConfirmationDialog.TYPE_DOCUMENT_REMOVE,0);
	}

	/**
	 * Records docId through updateUnfinishedRem, writes -1 through updateUnfinishedDoc, then
	 * leaves.
	 */
	@Override
	public void onFifthButtonClicked(int i) {
		Database db = new Database(this);
		db.updateUnfinishedRem(docId);
		db.updateUnfinishedDoc(-1);
		db.close();
		finish();
	}

	/**
	 * Every saved item is recorded in stockControl first; only release documents also collect it
	 * into removedItems.
	 */
	@Override
	public void savingNewItem(Item item) {
		stockControl.rememberNewElement(item);
		if(type == ScanningActivity.TYPE_RELEASE){
			// Merge with an already removed item: weighted average value, summed quantity
			Item it = removedItems.get(item.getBarcode());
			if(it != null){
				// Weighted mean of the two entries' values, e.g. 2 at 10 and 3 at 20 give 80/5 =
				// 16. Both quantities 0 keep the value.
				if(it.getQuantity()+item.getQuantity() != 0)
					it.setValue((it.getValue()*it.getQuantity()+item.getValue()*item.getQuantity())/(it.getQuantity()+item.getQuantity()));
				// The quantity is summed even when both were 0 and the value was left as is.
				it.setQuantity(it.getQuantity()+item.getQuantity());
			} else {
				// The item object itself is stored, so later merges for this barcode change that
				// object.
				removedItems.put(item.getBarcode(), item);
			}
			// Handed over again after each save, since a new barcode may have been added.
			newDocElFragment.setRemovedItems(removedItems);
		}
	}

	@Override
	public void toManyItems() {
		FragmentManager fm = this.getSupportFragmentManager();
		ConfirmationDialog nd = new ConfirmationDialog();
		Bundle b = new Bundle();
		b.putInt("type", 6);
		nd.setArguments(b);
		nd.show(fm, "dialog");
	}

	@Override
	public void onAddButtonClick(Item el) {
		init(el);
		notUsedDialog.dismiss();
	}

	@Override
	public void onDialogDestroyed() {
	}

	@Override
	public void onAskForUnits() {
		FragmentManager fm = this.getSupportFragmentManager();
		AskDialog nd = new AskDialog();
		nd.show(fm, "dialog");
	}

	@Override
	public void onAnswer(String unit) {
		newDocElFragment.setUnit(unit);
	}

	/**
	 * Called by the editor fragment, also one the system recreates, so the activity holds the
	 * current instance and shares removedItems with it.
	 */
	@Override
	public void onCreate(NewDocumentElementDialog newFragment) {
		newDocElFragment = newFragment;
		newDocElFragment.setRemovedItems(this.removedItems);
	}

	@Override
	public void onCreate(NotUsedElementsDialogFragment fragment) {
		notUsedDialog = fragment;
	}


	@Override
	public void onSearchButtonClicked(HashMap<String, Item> map) {

		Intent intent = new Intent(this, StockActivity.class);
		// The stock list goes to StockActivity through a static field; the choice returns with
		// REQUEST_CODE.
		StockActivity.stockForSearch = new ArrayList<>(map.values());
		intent.putExtra("search", true);
		startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_main);

		MapItemParcel itemMap;
		// On recreation init is not called, because the fragment manager restores the existing
		// editor.
		if(savedInstanceState != null){
			type = savedInstanceState.getInt("doc_type");
			stockControl = savedInstanceState.getParcelable(STOCK_CONTROL_TAG);
			// The restored StockControl gets this new activity as its context.
			stockControl.setContext(this);
			docId = savedInstanceState.getLong("docId");
			date = savedInstanceState.getString("date");
			itemToSave = savedInstanceState.getParcelable("file_id");
		} else {
			type = getIntent().getIntExtra("doc_type", 0);
			date = getIntent().getStringExtra("date");
			docId = getIntent().getLongExtra("docId", 0);
			initStock = MainActivity.ActivityPassData.stock;
			itemMap = getIntent().getParcelableExtra("new_el");
			// With a "new_el" map from the caller, the new stock starts from it; otherwise
			// StockControl is built from the date.
			if(itemMap != null)
				stockControl = new StockControl(this, docId, initStock, itemMap.getMap());
			else
				stockControl = new StockControl(this, date, docId, initStock);

			init(null);
		}


	}


	@Override
	protected void onPostResume() {
		// Clearing the flag and resultItem makes the rebuild happen once per result.
		if(onResult){
			onResult = false;
			init(resultItem);
			resultItem = null;
		}
		super.onPostResume();
	}

	@Override
	public void onBackPressed() {
		// Inventory documents stay open and go through the same missing-items prompt as the
		// negative button.
		if(type==ScanningActivity.TYPE_INVENTARIZATION) {

			int missingNum = stockControl.areAllElements();

			if(missingNum > 0){
				showConfDialog(ConfirmationDialog.TYPE_INV_Q,missingNum);
			} else {
				showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
			}

		} else {
			finish();
			super.onBackPressed();

			setDocFinished();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Holds exactly the fields onCreate reads back from savedInstanceState.
		outState.putParcelable(STOCK_CONTROL_TAG, stockControl);
		outState.putInt("doc_type",type);
		outState.putLong("docId", docId);
		outState.putString("date", date);
		outState.putParcelable("file_id", itemToSave);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


}
