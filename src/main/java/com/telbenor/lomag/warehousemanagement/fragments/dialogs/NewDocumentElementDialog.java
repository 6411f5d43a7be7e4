/*
 * Runs the form for adding one element to a stock document: a barcode, a name, a unit, a count, an
 * optional price and a photo. onCreateView reads the settings and the argument or saved bundle,
 * builds the wholeStock map from the stock list and the document's new elements, and then loads
 * the unit list in the background. Once the units arrive, the barcode text is replayed so that
 * codeEntered runs. It either opens the form for a new item or has DownloadItemData fill it from
 * the item's current stock state. The buttons validate the form and save through Database. The
 * host activity must implement NewDocumentElementDialogListener; it receives each result and can
 * push data back through the public setters.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements the click, text and item-click listener interfaces itself, so a single onClick serves
 * the positive, negative and search views, and afterTextChanged serves only the barcode field.
 * onItemClick is empty.
 */
public class NewDocumentElementDialog extends DialogFragment implements
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {


    /**
     * wholeStock maps each barcode to an Item and is rebuilt by fillStockData; lookups, the save
     * path and the same-name check all read it. newElements comes from the MapItemParcel under
     * "stock_new".
     */
    private HashMap<String, Item> wholeStock, newElements;
    /**
     * Taken from the static MainActivity.ActivityPassData.stock field or from setStock;
     * fillStockData turns null into an empty list.
     */
    private ArrayList<Item> stock;



    private EditText editTextBarcode, editTextCount, editTextPrice, editTextName;
    private TextView textViewNoBarcode, textViewNoName, textViewWrongCount, textViewWrongPrice,
    textViewNameUnselected, textViewUnitsUnselected, textViewPrice;
    private Spinner spinnerUnit;
    private Button positive, negative;
    private ImageView search, newUnit, imageViewPhotoCreate, imageViewPhoto;
    /**
     * priceIncluded comes from the database; isFullScreen is read again from the arguments and
     * from the bundle.
     */
    private boolean priceIncluded, isFullScreen = true;
    private long documentId;
    private int type;
    private long currentStocPos = -1;
    /**
     * currentItem is the stock item that matches the current barcode, or null when the code is
     * unknown; the count watcher checks release quantities against it.
     */
    private Item currentItem, item;
    /**
     * Holds the arguments on first creation or the restored state otherwise; onSaveInstanceState
     * writes the form snapshot into this same bundle object.
     */
    private Bundle initialBundle;


    /**
     * barcode starts from the bundle's "code" entry or from startItem; DownloadUnits replays it
     * into the barcode field, and resetFormForNextItem clears it.
     */
    private String imagePath, barcode, previousBarcode;

    private HashMap<String, Item> removedItems = new HashMap<>();

    /**
     * Marks a barcode that DownloadUnits put into the field in code rather than one the user
     * typed; codeEntered and DownloadItemData clear it when they move focus.
     */
    private boolean newItem2 = false;
    /**
     * Set by validate; it is true only when both name and barcode are blank, which lets the
     * negative button close the dialog without saving.
     */
    private boolean emptyElement = true;
    private boolean newItem = true;
    private boolean firstTime = false;
    private String date;

    /**
     * Unit name added through setUnit. While it is set, DownloadUnits selects that unit instead of
     * replaying the barcode, then resets it to null.
     */
    private String unit;

    /**
     * Form snapshot parceled under Item's class name, either by onSaveInstanceState or by the
     * caller; setSavedData writes it back into the fields.
     */
    private Item startItem;

    /**
     * Bundle key for the full-screen flag, read from both the arguments and the saved state.
     */
    public static final String IS_FULL_SCREEN_TAG = "fullsc";
    /**
     * Stays null until the first DownloadUnits finishes. Barcode edits are ignored until then, and
     * validate refuses to save while it is null or empty.
     */
    private ArrayAdapter<String> unitsAdapter;

    private NewDocumentElementDialogListener mListener;



    /**
     * Callbacks the host activity must provide; onAttach casts the activity to this type.
     */
    public interface NewDocumentElementDialogListener {



        void onNewDocumentElementDialogPositiveClick();
        void onNewDocumentElementDialogNegativeClick();



        void onNewDocumentElementBackButtonClicked();
        /**
         * Called at the end of onCreateView with this instance, so the host can call the public
         * setters.
         */
        void onCreate(NewDocumentElementDialog newDocumentElementDialog);
        void onImageClicked(String path);
        /**
         * Called by saveToDB when the limited version already has 30 items, instead of inserting a
         * new one.
         */
        void toManyItems();
        void savingNewItem(Item item);
        /**
         * Receives the built item when its barcode is not in wholeStock but its name already
         * exists in the database; the host may then call saveItemWithSameName.
         */
        void itemWithSameName(Item newItem);
        void onCreatePhotoButtonClicked();
        void onDialogDestroyed();
        void onAskForUnits();
        /**
         * Receives the live wholeStock map, not a copy, right before the dialog dismisses itself.
         */
        void onSearchButtonClicked(HashMap<String, Item> wholeStock);
    }


    /**
     * The cast fails fast with a descriptive message when the hosting activity does not implement
     * the listener.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            mListener = (NewDocumentElementDialogListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewDocumentElementDialogListener");
        }
    }


    /**
     * DialogFragment runs this before onCreateView, so readInitialDataFromBundle overwrites the
     * flag set here with its own default of true.
     */
    @Override
    public Dialog onCreateDialog(Bundle onSavedValue) {

        Dialog dialog = super.onCreateDialog(onSavedValue);


        if (getArguments() != null) {
            isFullScreen = getArguments().getBoolean(IS_FULL_SCREEN_TAG, false);
        } else {
            isFullScreen = false;
        }


        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Back notifies the host through the positive callback and dismisses without
                // validating or saving. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    mListener.onNewDocumentElementDialogPositiveClick();

                    dialog.dismiss();


                }
                return false;
            }
        });



        return dialog;
    }




    /**
     * The order of steps matters. priceIncluded, type and isFullScreen must be read before
     * getViews, because getViews applies visibility rules that depend on them. wholeStock must
     * exist before any barcode lookup. The barcode watcher is removed and only re-added after
     * setSavedData, so restoring the barcode text does not start a lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle onSavedValue) {



        ///////////////////////////////////////////////////////// Recover parameters


        if (onSavedValue == null) {
            // On first creation the arguments serve as the source, so they must not be null;
            // readInitialDataFromBundle dereferences the bundle directly.
            onSavedValue = getArguments();
            initialBundle = onSavedValue;
        }

        else {
            initialBundle = onSavedValue;
            // firstTime is set only when state is being restored. DownloadItemData's first lookup
            // then skips its out-of-stock handling, or keeps the count and price of an item in
            // stock, so a restored form is not reset.
            firstTime = true;
        }

        // Inflated without a parent, because the dialog window supplies the layout parameters.
        View rootView = inflater.inflate(R.layout.new_doc_element_dialog_fragment, null);

        readSettingsFromDB();
        readInitialDataFromBundle(onSavedValue);
        getViews(rootView);
        editTextBarcode.removeTextChangedListener(this);
        fillStockData();
        setSavedData(startItem);
        addListeners();

        // Picks up the barcode that setSavedData may have restored into the field, so that
        // DownloadUnits replays it.
        if (!editTextBarcode.getText().toString().equals("")) {
            barcode = editTextBarcode.getText().toString();
        }

        // When the units arrive, DownloadUnits sets the barcode text, which fires afterTextChanged
        // and starts the stock lookup.
        new DownloadUnits().execute();

        mListener.onCreate(this);




        // Delayed by 200 ms so that the view is attached before focus moves to the count field,
        // its text is selected and the keyboard is forced open.
        rootView.postDelayed(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {


                if (editTextCount != null) {


                    InputMethodManager imm;
                    editTextCount.requestFocus();
                    editTextCount.selectAll();

                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editTextCount, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        }, 200L);

        // When the fragment is shown as a dialog, the input mode goes on the dialog window; when
        // it is embedded, it goes on the activity window.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        else if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }


        return rootView;
    }


    @Override
    public void onDestroyView() {

        // The host is told before super tears the view down.
        mListener.onDialogDestroyed();
        super.onDestroyView();
    }


    /**
     * Reads the keys "code", "docId", "doc_type", "date", the full-screen flag and the parceled
     * start item. The "stock_new" entry must hold a MapItemParcel, because its map is fetched
     * without a null check on the parcel. A null map inside the parcel becomes an empty one, and a
     * null code becomes "".
     */
    private void readInitialDataFromBundle(Bundle onSavedValue) {

        barcode = onSavedValue.getString("code");
        documentId = onSavedValue.getLong("docId");
        type = onSavedValue.getInt("doc_type");
        isFullScreen = onSavedValue.getBoolean(IS_FULL_SCREEN_TAG, true);
        date = onSavedValue.getString("date");


        startItem = onSavedValue.getParcelable(Item.class.getName());


        stock = MainActivity.ActivityPassData.stock;
        newElements = ((MapItemParcel)onSavedValue.getParcelable("stock_new")).getMap();

        if (newElements == null) newElements = new HashMap<>();
        if (barcode == null) {
            barcode = "";
        }

        // A restored or passed item overrides the "code" entry, so the form reopens on the item's
        // own barcode and photo.
        if (startItem != null) {
            barcode = startItem.getBarcode();
            imagePath = startItem.getImagePath();
        }
    }


    /**
     * Looks up every view and then applies setViewsInitialSettings. By this point type,
     * priceIncluded and isFullScreen are already known.
     */
    private void getViews(View rootView) {

        editTextBarcode = (EditText) rootView.findViewById(R.id.editTextDialogBarcode);
        editTextCount = (EditText) rootView.findViewById(R.id.editTextCount);
        editTextPrice = (EditText) rootView.findViewById(R.id.editTextDialogPrice);
        editTextName = (EditText) rootView.findViewById(R.id.editTextName);
        textViewNoBarcode = (TextView) rootView.findViewById(R.id.textViewNoBarcodeError);
        textViewNoName = (TextView) rootView.findViewById(R.id.textViewNoNameError);
        textViewWrongCount = (TextView) rootView.findViewById(R.id.textViewWrongCount);
        textViewWrongPrice = (TextView) rootView.findViewById(R.id.textViewWrongPrice);
        textViewNameUnselected = (TextView) rootView.findViewById(R.id.textViewNameUnclickable);
        textViewUnitsUnselected = (TextView) rootView.findViewById(R.id.textViewUnitUnclickable);
        search = (ImageView) rootView.findViewById(R.id.imageViewSearch);
        newUnit = (ImageView) rootView.findViewById(R.id.imageViewAddNewUnit);
        textViewPrice = (TextView) rootView.findViewById(R.id.textViewPrice);

        positive = (Button) rootView.findViewById(R.id.buttonPositive);
        negative = (Button) rootView.findViewById(R.id.buttonNegative);
        spinnerUnit = (Spinner) rootView.findViewById(R.id.spinner1);
        imageViewPhoto = (ImageView) rootView.findViewById(R.id.imageViewPhoto);
        imageViewPhotoCreate = (ImageView) rootView.findViewById(R.id.imageViewCreatePhoto);


        setViewsInitialSettings();
    }


    private void readSettingsFromDB() {

        Database database = new Database(getActivity());
        priceIncluded = database.isPriceIncluded();
        database.close();

    }

    /**
     * createItem parses the count without a fallback, so callers run validate first.
     */
    private void saveToDB() {

        saveToDB(createItem());
    }

    /**
     * When the barcode is already in wholeStock, that item's id is reused and no item row is
     * inserted; only unknown barcodes go through insertItem. The element row is always linked to
     * that id. For example, the first save of barcode X inserts an item, and a later save of X
     * adds only a second element row with the same item id.
     */
    private void saveToDB(Item item) {

        Database database = new Database(getActivity());

        long insertedItemId = -1;
        boolean updateItem = false;
        if (wholeStock.containsKey(item.getBarcode())) {
            insertedItemId = wholeStock.get(item.getBarcode()).getId();
            updateItem = true;
        }

        // New items are subject to the limited-version cap. Reaching it notifies the host and
        // returns before any element is written.
        if (!updateItem) {

            // the limited version allows only 30 items
            if (!MainActivity.full_version && database.getItemsCount() >= 30) {
                database.close();
                mListener.toManyItems();

                return;
            }

            insertedItemId = database.insertItem(item);

        }

        long elementId = database.insertDocumentElement(documentId, item, insertedItemId);

        item.setId(insertedItemId);
        // putIfAbsent keeps an existing entry, so only a newly inserted item is added, as a copy,
        // for later lookups of the same barcode.
        wholeStock.putIfAbsent(item.getBarcode(), new Item(item));

        mListener.savingNewItem(item);


        // Release documents also record a release movement tied to the new element id and the item
        // id with the released quantity.
        if (type == ScanningActivity.TYPE_RELEASE) {

            database.insertRelInOut(elementId, insertedItemId, item.getQuantity());
        }

        database.close();

    }

    /**
     * The value stored on the item is the total, unit price times count. For example, a price of
     * 2.5 with a count of 4 gives a value of 10.0. An empty price field counts as 0, and the
     * spinner must have a selection, which validate ensures by requiring a non-empty unit list.
     */
    private Item createItem() {

        double quantity = Double.parseDouble(editTextCount.getText().toString());

        double unitPrice = Double.parseDouble(editTextPrice.getText().toString().length() > 0 ? editTextPrice.getText().toString() : "0");

        double value = unitPrice * quantity;

        return new Item(-1,
                editTextName.getText().toString(),
                editTextBarcode.getText().toString(),
                spinnerUnit.getSelectedItem().toString(),
                quantity,
                value,
                imagePath);
    }

    /**
     * Also runs after each reset, so release documents keep name and unit read-only: the
     * plain-text labels show what was found for the barcode, and taking a photo is hidden. Without
     * a price setting, the price field and its label are removed from the layout.
     */
    private void setViewsInitialSettings() {

        editTextBarcode.setFocusableInTouchMode(true);
        editTextCount.setSelectAllOnFocus(true);


        if (!this.priceIncluded) {

            editTextPrice.setVisibility(View.GONE);
            textViewPrice.setVisibility(View.GONE);
        }

        if (type == ScanningActivity.TYPE_RELEASE) {

            editTextName.setVisibility(View.INVISIBLE);
            spinnerUnit.setVisibility(View.INVISIBLE);

            editTextName.setFocusable(false);
            editTextName.setFocusable(false);

            spinnerUnit.setFocusable(false);
            spinnerUnit.setClickable(false);

            textViewNameUnselected.setVisibility(View.VISIBLE);
            textViewUnitsUnselected.setVisibility(View.VISIBLE);

            imageViewPhotoCreate.setVisibility(View.INVISIBLE);

        }

        // Outside full-screen mode, the positive button's label becomes the scan_next string.
        if (!isFullScreen) {

            positive.setText(getResources().getString(R.string.scan_next));
        }
    }


    /**
     * A null item leaves the form at its layout defaults.
     */
    private void setSavedData(Item item) {

        if (item != null) {
            editTextBarcode.setText(item.getBarcode());
            // Locale.US keeps a dot as the decimal separator, so validate and createItem can read
            // the text back.
            editTextCount.setText(String.format(Locale.US, "%.2f", item.getQuantity()));


            // In a snapshot from onSaveInstanceState, the value field holds the parsed price text
            // rather than a total, so it goes straight back into the price field.
            editTextPrice.setText(String.format(Locale.US, "%.2f", item.getValue()));

            ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewPhoto);
        }

    }

    private void addListeners() {


        editTextBarcode.addTextChangedListener(this);

        positive.setOnClickListener(this);
        negative.setOnClickListener(this);
        search.setOnClickListener(this);
        addListenerForEditTextCount();

        newUnit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                mListener.onAskForUnits();

           }
        });

        addListenersForPhoto();
    }


    /**
     * Only for release documents with a matched item: a count above the item's stock quantity
     * disables both buttons and shows a message built from that quantity and unit. For example,
     * with 5 in stock, typing 7 blocks saving and typing 3 re-enables it. Text that does not parse
     * leaves the buttons as they were.
     */
    private void addListenerForEditTextCount() {

        editTextCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {

                if(currentItem != null) {

                    if (type == ScanningActivity.TYPE_RELEASE) {
                        try {
                            Double quantity = Double.parseDouble(editable.toString());

                            if(quantity > currentItem.getQuantity()) {
                                positive.setEnabled(false);
                                negative.setEnabled(false);
                                textViewWrongCount.setText(String.format(getResources().getString(R.string.to_much_to_remove), currentItem.getQuantity(), currentItem.getUnit()));
                                textViewWrongCount.setVisibility(View.VISIBLE);
                            }
                            else {

                                positive.setEnabled(true);
                                negative.setEnabled(true);
                                textViewWrongCount.setVisibility(View.GONE);
                            }
                        }
                        catch(NumberFormatException e) {

                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });




    }

    private void addListenersForPhoto() {

        imageViewPhotoCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The host takes the photo and later delivers its path through setImage.
                mListener.onCreatePhotoButtonClicked();
            }
        });


        imageViewPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Passes the current path, which is null when no photo is set.
                mListener.onImageClicked(imagePath);
            }
        });



    }


    /**
     * wholeStock is rebuilt from scratch: stock items first, keyed by barcode, so that a later
     * duplicate barcode overwrites an earlier one. Then the document's new elements are merged in.
     */
    private void fillStockData() {

        if (stock == null) {
            stock = new ArrayList<>();
        }

        wholeStock = new HashMap<>();


        for(Item item : stock) {

            wholeStock.put(item.getBarcode(), item);
        }







        for(Item item : newElements.values()) {


            // A new element replaces a stock entry only when its barcode has no stock entry or
            // that entry has zero quantity. Inventarization documents always replace. For example,
            // if stock holds A with 3 and a new element A has 2, acquire keeps the stock entry and
            // inventarization stores the new element.
            if (wholeStock.containsKey(item.getBarcode()) && wholeStock.get(item.getBarcode()).getQuantity() != 0) {

                if (type == ScanningActivity.TYPE_INVENTARIZATION) {

                    wholeStock.put(item.getBarcode(), item);
                }

            }

            else {
                wholeStock.put(item.getBarcode(), item);
            }
        }
    }



    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Edits are ignored until the units have loaded, so a lookup cannot run before the spinner can
     * show the item's unit; DownloadUnits then replays the barcode.
     */
    @Override
    public void afterTextChanged(Editable editable) {



        if (unitsAdapter != null) {

            String code = editable.toString();
            codeEntered(code);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * An unknown code switches the form to new-item mode, with the name field, unit spinner and
     * photo button shown. For release documents it also blocks both buttons and shows the
     * not-in-stock text when the code is not empty. A known code starts DownloadItemData with that
     * item's id.
     */
    private void codeEntered(String code) {


        // This local variable shadows the currentItem field; the field is only set by the release
        // branch below and by DownloadItemData.
        Item currentItem = wholeStock.get(code);


        if (!wholeStock.containsKey(code)) {

            if(type==ScanningActivity.TYPE_RELEASE) {

                positive.setEnabled(false);
                negative.setEnabled(false);
                positive.setTextColor(Color.GRAY);
                negative.setTextColor(Color.GRAY);
                this.currentItem = null;
                textViewNoBarcode.setVisibility(View.VISIBLE);
                if (code.length() > 0) {
                    textViewNoBarcode.setText(getResources().getString(R.string.no_item_in_stock));
                }
            }

            textViewNameUnselected.setText("");

            editTextName.setVisibility(View.VISIBLE);
            textViewNameUnselected.setVisibility(View.INVISIBLE);
            imageViewPhotoCreate.setVisibility(View.VISIBLE);
            spinnerUnit.setVisibility(View.VISIBLE);
            textViewUnitsUnselected.setVisibility(View.GONE);
        }
        else {

            new DownloadItemData(code).execute(currentItem.getId());




        }

        // After a barcode filled in by DownloadUnits, the keyboard goes to the count field for a
        // known item or to the name field for a new one.
        if (newItem2) {


            newItem2 = false;

            if (currentItem != null) {

                editTextCount.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextCount, InputMethodManager.SHOW_IMPLICIT);
            }
            else {


                editTextName.requestFocus();


                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextName, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }


    /**
     * The host replaces the stock list. The map is rebuilt, and reloading the units replays the
     * barcode, so the form is looked up again against the new data.
     */
    public void setStock(ArrayList<Item> stock) {

        this.stock = stock;
        fillStockData();

        editTextCount.setEnabled(true);

        new DownloadUnits().execute();
    }

    /**
     * Reads the unit names on a background thread and binds them to the spinner on the UI thread.
     */
    private class DownloadUnits extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {

            Database database = new Database(getActivity());
            ArrayList<String> arrayList = database.getUnits();
            database.close();
            return arrayList;
        }


        @Override
        protected void onPostExecute(ArrayList<String> objects) {

            unitsAdapter = new ArrayAdapter<>(getActivity(),
                    R.layout.custom_spinner_item, objects);

            unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerUnit.setAdapter(unitsAdapter);



            // After a plain load, the stored barcode is pushed back into the field. This fires the
            // watcher now that unitsAdapter exists, and newItem2 marks the entry as one made in
            // code.
            if (unit == null) {
                if (!barcode.equals("")) {

                    newItem2 = true;
                    editTextBarcode.setText(barcode);
                }
            }

            else {

                // After setUnit, the new unit is selected and the pending name is cleared, so the
                // next reload replays the barcode again.
                spinnerUnit.setSelection(unitsAdapter.getPosition(unit));
                unit = null;
            }
        }
    }

    /**
     * Fetches the item's current stock state by id in the background; onPostExecute fills the form
     * from it, keyed by the barcode given to the constructor.
     */
    private class DownloadItemData extends AsyncTask<Long, Void, Item> {

        String code;

        public DownloadItemData(String code) {
            this.code = code;
        }

        @Override
        protected Item doInBackground(Long... params) {

            Item item = null;
            long id = params[0];

            Database database = new Database(getActivity());
            item = database.getCurrentStockItemState(id);
            database.close();

            return item;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Item result) {

            // countOnRemove decides whether the count field starts at one unit or at the whole
            // stock quantity.
            Database db = new Database(getActivity());
            int countOnRemove = db.getCountOnRemove();
            db.close();

           // A null result means the item is known only from wholeStock. Its quantity is set to
           // zero on the shared map entry itself.
           if(result == null) {
                // from new items


               result = wholeStock.get(code);
               result.setQuantity(0);
            }


            // If the element is out of stock.
            if (!(result.getQuantity() > 0) &&
                    (type == ScanningActivity.TYPE_RELEASE || firstTime)) {




                if (firstTime) {
                    firstTime = false;

                }
                else {
                    if (type == ScanningActivity.TYPE_RELEASE) {
                        positive.setEnabled(false);
                        negative.setEnabled(false);
                        positive.setTextColor(Color.GRAY);
                        negative.setTextColor(Color.GRAY);
                        currentItem = null;
                        textViewNoBarcode.setVisibility(View.VISIBLE);
                        if (code.length() > 0) {
                            textViewNoBarcode.setText(getResources().getString(R.string.no_item_in_stock));
                        }
                    }

                    textViewNameUnselected.setText("");
                    editTextName.setVisibility(View.VISIBLE);
                    textViewNameUnselected.setVisibility(View.INVISIBLE);
                    imageViewPhotoCreate.setVisibility(View.VISIBLE);
                    spinnerUnit.setVisibility(View.VISIBLE);
                    textViewUnitsUnselected.setVisibility(View.GONE);
                }
            }
            // If the element is in stock
            else {
                boolean restored = firstTime;
                firstTime = false;

                editTextName.setText(result.getName());
                textViewNameUnselected.setText(result.getName());

                // The unit price is derived as total value divided by quantity. For example, a
                // value of 12.0 over a quantity of 4 gives "3.00". A quantity of 0 keeps the price
                // at 0, which shows as "0.00".
                double newPrice = 0;
                if(result.getQuantity() != 0) {
                    newPrice = (result.getValue()/result.getQuantity());
                }

                if(restored) {
                    // a restored form keeps its price
                } else if(Double.isNaN(newPrice) || Double.isInfinite(newPrice)) {
                    editTextPrice.setText("0.00");
                } else {
                    editTextPrice.setText(String.format(Locale.US, "%.2f", newPrice));
                }

                editTextName.setVisibility(View.INVISIBLE);
                textViewNameUnselected.setVisibility(View.VISIBLE);
                spinnerUnit.setVisibility(View.INVISIBLE);
                textViewUnitsUnselected.setVisibility(View.VISIBLE);
                imageViewPhotoCreate.setVisibility(View.INVISIBLE);
                positive.setTextColor(Color.BLACK);
                negative.setTextColor(Color.BLACK);



                if(restored) {
                    // and its count
                } else if(result.getQuantity() != 0) {
                    // With countOnRemove at 0, the count is capped at one: a stock of 5 shows
                    // "1.0" and a stock of 0.5 shows "0.5". Otherwise the whole quantity is shown,
                    // for example "5.0". A quantity of 0 shows "1".
                    if(countOnRemove == 0) {
                        editTextCount.setText(""+Math.min(1, result.getQuantity()));
                    } else {
                        editTextCount.setText(""+result.getQuantity());
                    }
                }
                else {
                    editTextCount.setText("1");
                }

                positive.setEnabled(true);
                negative.setEnabled(true);
                textViewNoBarcode.setVisibility(View.GONE);
                currentItem = result;
                // unitsAdapter is already set here, because lookups start only after the units
                // have loaded.
                spinnerUnit.setSelection(unitsAdapter.getPosition(currentItem.getUnit()));
                textViewUnitsUnselected.setText(currentItem.getUnit());
                ImageLoader.getInstance().displayImage("file://" + result.getImagePath(), imageViewPhoto);
                imagePath = result.getImagePath();
            }

            // The focus moves are posted with short delays so that they run after the visibility
            // changes above.
            if(newItem2) {


                newItem2 = false;

                item = result;

                if (result != null) {

                    editTextCount.postDelayed(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {

                            editTextCount.requestFocus();
                            editTextCount.selectAll();


                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(editTextCount, InputMethodManager.SHOW_FORCED);
                            }

                        }
                    }, 150);

                }
                else {

                    editTextName.postDelayed(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {

                            editTextName.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editTextName, InputMethodManager.SHOW_FORCED);


                        }
                    }, 150);
                }
            } else if(result != null && type == ScanningActivity.TYPE_AQUIRE) {
                editTextCount.postDelayed(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {

                        editTextCount.requestFocus();
                        editTextCount.selectAll();


                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editTextCount, InputMethodManager.SHOW_FORCED);
                        }

                    }
                }, 100);
            }
        }
    }


	/**
	 * validate runs for every click, search included, so field errors are refreshed before any
	 * action.
	 */
	@Override
	public void onClick(View view) {

        boolean ok = validate();

		int id = view.getId();

		if(id == R.id.buttonPositive) {

            if (ok) {

                Database database = new Database(getActivity());
                // The same-name check applies only to barcodes missing from wholeStock, because
                // existing items reuse their id and are never inserted again.
                boolean showItemsSameName = !wholeStock.containsKey(editTextBarcode.getText().toString()) &&
                        database.containsName(editTextName.getText().toString());
                database.close();

                if (showItemsSameName) {
                    Item item = createItem();
                    mListener.itemWithSameName(item);
                } else {
                    // If saveToDB stops at the item limit, the form still resets or dismisses
                    // afterwards.
                    saveToDB();
                    if (isFullScreen) {
                        resetFormForNextItem();
                    } else {
                        mListener.onNewDocumentElementDialogPositiveClick();
                        dismiss();
                    }
                }
            } else {
                return;
            }

		}
		else if(id==R.id.buttonNegative) {

        // The negative button saves a valid form before closing. An invalid form closes only when
        // both name and barcode are blank; otherwise it stays open with its errors shown.
        if (ok) {
            saveToDB();

            mListener.onNewDocumentElementDialogNegativeClick();
            dismiss();
        } else {

            if (emptyElement) {

                mListener.onNewDocumentElementDialogNegativeClick();
                dismiss();
            }
        }
		}
        else if (id == R.id.imageViewSearch) {

            mListener.onSearchButtonClicked(wholeStock);
            dismiss();
        }
    }


	/**
	 * Returns the full-screen form to a blank state for the next scan. All per-item fields are
	 * cleared, count goes to "1", and price goes to "0" when prices are shown.
	 */
	private void resetFormForNextItem() {


        barcode = "";
        previousBarcode = null;
		currentItem = null;
        item = null;
        startItem = null;
        imagePath = null;
        emptyElement = true;

		// Clearing the barcode fires the watcher, so codeEntered("") runs. This switches the form
		// to new-item mode and, for release documents, disables the buttons.
		editTextBarcode.setText("");
        editTextName.setText("");
		editTextCount.setText("1");
        if(priceIncluded) {
            editTextPrice.setText("0");
            textViewWrongPrice.setVisibility(View.GONE);
        }

		textViewNoBarcode.setVisibility(View.GONE);
		textViewNoName.setVisibility(View.GONE);
		textViewWrongCount.setVisibility(View.GONE);

		textViewNameUnselected.setText("");
		textViewUnitsUnselected.setText("");

		imageViewPhoto.setImageDrawable(null);
		imageViewPhotoCreate.setVisibility(View.VISIBLE);

        // Re-applied after the watcher, so release documents get their read-only labels back.
        setViewsInitialSettings();

        if( unitsAdapter != null ) {
            if(unitsAdapter.getCount() > 0) {
                spinnerUnit.setSelection(0);
            }
        }



        // Posted so that focus returns to the barcode field after the layout changes above.
        editTextBarcode.post(new Runnable() {
            @Override
            public void run() {

                editTextBarcode.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {

                    imm.showSoftInput(editTextBarcode, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
	}



	/**
	 * Compares barcode, name and unit with equals; each value on the first item must be non-null.
	 */
	private boolean areEqual(Item item1, Item item2) {

		return (item1.getBarcode().equals(item2.getBarcode()) &&
				item1.getName().equals(item2.getName()) &&
				item1.getUnit().equals(item2.getUnit()));
	}

    /**
     * Checks every field on each call, so all errors appear at once. A form with both name and
     * barcode blank returns false without showing any error and sets emptyElement. A negative
     * count or price shows its error view with the text it already held. A missing unit list
     * reuses the count error view for its own message.
     */
    private boolean validate() {

        String name = editTextName.getText().toString().trim();
        String quantityString = editTextCount.getText().toString().trim();
        String valueString = editTextPrice.getText().toString().trim();
        String barcode = editTextBarcode.getText().toString().trim();

        // tryParseValue falls back to 0, so the parsed numbers are trusted only after canParse
        // accepts the text.
        double value = tryParseValue(valueString);
        double quantity = tryParseValue(quantityString);

        boolean ok = true;

        if(name.length() == 0 && barcode.length() == 0) {
            emptyElement = true;
            return false;
        } else {
            emptyElement = false;
        }

        if (name.length() == 0 ) {

            textViewNoName.setVisibility(View.VISIBLE);
            textViewNoName.setText(getResources().getString(R.string.no_name_error));
            ok = false;
        }
        else {
            textViewNoName.setVisibility(View.GONE);
        }

        if (barcode.length() == 0 ) {

            textViewNoBarcode.setVisibility(View.VISIBLE);
            textViewNoBarcode.setText(getResources().getString(R.string.no_code_error));
            ok = false;
        }
        else {
            textViewNoBarcode.setVisibility(View.GONE);
        }


        if (quantityString.length() == 0 || !canParse(quantityString)) {

            textViewWrongCount.setVisibility(View.VISIBLE);
            textViewWrongCount.setText(getResources().getString(R.string.no_count_error));
            ok = false;
        }
        else {

            if (quantity < 0) {

                textViewWrongCount.setVisibility(View.VISIBLE);
                ok = false;
            }
            else {

                // Saving is blocked while the unit list is loading or empty.
                if (unitsAdapter == null || unitsAdapter.getCount() == 0) {

                    textViewWrongCount.setText(getResources().getString(R.string.no_unit));
                    textViewWrongCount.setVisibility(View.VISIBLE);
                    ok = false;
                }
                else {

                    textViewWrongCount.setVisibility(View.GONE);
                }
            }
        }

        if (priceIncluded) {


            if (valueString.length() == 0 || !canParse(valueString)) {

                textViewWrongPrice.setVisibility(View.VISIBLE);
                textViewWrongPrice.setText(getResources().getString(R.string.no_price_error));
                ok = false;
            }
            else {

                if (value < 0) {

                    textViewWrongPrice.setVisibility(View.VISIBLE);
                    ok = false;
                }
                else {

                    textViewWrongPrice.setVisibility(View.GONE);
                }
            }
        }


        return ok;
    }


    /**
     * Returns 0 for text that does not parse. For example, "abc" gives 0 and "2.5" gives 2.5.
     */
    private double tryParseValue(String valueString) {

        double value = 0;

        try {

            value = Double.parseDouble(valueString);

        } catch (NumberFormatException e) {

        }

        return value;
    }


    /**
     * Accepts anything Double.parseDouble accepts, such as "1e3", which reads as 1000.
     */
    private boolean canParse(String string) {

        boolean ok = true;

        try {

            Double.parseDouble(string);

        }
        catch (NumberFormatException e) {

            ok = false;
        }

        return ok;
    }


    /**
     * Snapshots the form as an Item with id -1. Unparsable count or price text becomes 0, and the
     * unit becomes "" when the spinner has no valid selection. On first creation initialBundle is
     * the arguments object, so the snapshot also lands in the arguments before everything is
     * copied into outState. On restore, readInitialDataFromBundle reads it back as startItem.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);


        String name = editTextName.getText().toString();
        String barcode = editTextBarcode.getText().toString();
        String unit = unitsAdapter != null && spinnerUnit.getSelectedItemPosition() >= 0 &&
                spinnerUnit.getSelectedItemPosition() < unitsAdapter.getCount() ?
                unitsAdapter.getItem(spinnerUnit.getSelectedItemPosition()) : "";


        String quantityString = editTextCount.getText().toString();
        double quantity = 0;
        try {
            quantity = Double.parseDouble(quantityString);
        } catch (NumberFormatException e) {

        }

        String valueString = editTextPrice.getText().toString();
        double value = 0;
        try {
            value = Double.parseDouble(valueString);
        } catch (NumberFormatException e) {

        }



        Item item = new Item(-1, name, barcode, unit, quantity, value, imagePath);

        initialBundle.putParcelable(Item.class.getName(), item);
        initialBundle.putBoolean(IS_FULL_SCREEN_TAG, isFullScreen);

        outState.putAll(initialBundle);
    }


    /**
     * The host's follow-up to itemWithSameName. It saves the given item, then always notifies and
     * dismisses, whatever the full-screen mode.
     */
    public void saveItemWithSameName(Item newItem) {

        saveToDB(newItem);
        mListener.onNewDocumentElementDialogPositiveClick();
        dismiss();
    }


    public void setRemovedItems(HashMap<String, Item> removedItems) {
        this.removedItems = removedItems;

    }


    /**
     * The host delivers the path of a newly taken photo; createItem stores it with the item.
     */
    public void setImage(String path) {
        ImageLoader.getInstance().displayImage("file://"+path, imageViewPhoto);
        imagePath = path;
    }

    /**
     * Inserts the unit before reloading, so the new name is in the list that DownloadUnits selects
     * from.
     */
    public void setUnit(String unit) {

        Database database = new Database(getActivity());
        database.insertUnit(unit);
        database.close();
        this.unit = unit;

        new DownloadUnits().execute();


    }
}
