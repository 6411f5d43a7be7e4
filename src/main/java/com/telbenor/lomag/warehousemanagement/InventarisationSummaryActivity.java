/*
 * Hosts the inventarisation summary fragment and hands it the old stock list and document id from
 * the starting intent. It then acts on the answers from that fragment and from a confirmation
 * dialog. Confirming clears the stored unfinished-document marker, and the confirmation dialog's
 * first button also deletes the document. Back reopens the unfinished document if one is recorded.
 */
package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.InventarisationSummaryDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.util.ArrayList;
import java.util.HashMap;

public class InventarisationSummaryActivity extends AppCompatActivity implements
		InventarisationSummaryDialogFragment.InventarisationSummaryListener,ConfirmationDialog.OnButtonClicked {

	private InventarisationSummaryDialogFragment fragment;
	private ArrayList<Item> oldStock;
	/**
	 * Id of the document under summary; -1 when the intent carries no "docId".
	 */
	long docId;
	private HashMap<String, Item> newStock;
	public static final String OLD_STOCK_TAG = "old";
	public static final String NEW_STOCK_TAG = "new";

	private void showConfDialog(int type,int miss){
		FragmentManager fm=getSupportFragmentManager();
		final ConfirmationDialog cd = new ConfirmationDialog();
		Bundle sendBundle = new Bundle();
		sendBundle.putInt("type",type);
		sendBundle.putInt("miss",miss);
		cd.setArguments(sendBundle);
		cd.show(fm,"dialog");
	}

	@Override
	public void cancelButtonClicked() {
		// Cancelling does not leave directly: it opens the confirmation dialog with type 1 and
		// miss 0. The answer comes back through onFirstButtonClicked and the other button
		// callbacks.
		showConfDialog(ConfirmationDialog.TYPE_DOCUMENT_REMOVE, 0);
	}

	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setTitle(this.getResources().getString(
				R.string.inventarization_title));
	}

	@Override
	public void okButtonClick() {
		Database db=new Database(this);
		// Storing -1 clears the unfinished-document marker; onBackPressed treats the same value as
		// none recorded.
		db.updateUnfinishedDoc(-1L);
		db.close();
		this.finish();
	}

	@Override
	public void onBackPressed() {
		Database db = new Database(this);
		long unId = db.getUnfinishedDoc();
		// With no unfinished document the back key does nothing, since super.onBackPressed is
		// never called.
		if (unId != -1L) {
			Document doc = db.getSimpleDocument(unId);
			db.close();
			MainActivity.continueDoc(this, doc);
			this.finish();
		} else {
			db.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));

		setContentView(R.layout.activity_main);

		Intent prevIntent = getIntent();
		oldStock = prevIntent.getParcelableArrayListExtra(OLD_STOCK_TAG);
		docId = prevIntent.getLongExtra("docId", -1L);

		fragment = new InventarisationSummaryDialogFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList(OLD_STOCK_TAG, oldStock);
		args.putLong("docId", docId);
		fragment.setArguments(args);

		// After a recreation the fragment manager restores the earlier fragment, so adding another
		// would stack a second copy; the fragment built above is then left unused.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit,
							R.anim.pop_enter,R.anim.pop_exit)
					.add(R.id.container, fragment).commit();
		}

		initActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onFifthButtonClicked(int buttonClicked) {

	}

	@Override
	public void onFirstButtonClicked(int buttonClicked) {
		Database db = new Database(this);
		// Deletes the document before clearing the marker, so no marker is left pointing at a
		// removed document.
		db.deleteDocument(docId);
		db.updateUnfinishedDoc(-1L);
		db.close();
		finish();
	}

	@Override
	public void onFourthButtonClicked(int buttonClicked) {

	}

	@Override
	public void onSecondButtonClicked(int buttonClicked) {

	}

	@Override
	public void onThirdButtonClicked(int buttonClicked) {

	}
}
