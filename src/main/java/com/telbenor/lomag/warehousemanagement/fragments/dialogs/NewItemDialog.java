/*
 * Dialog for creating a new stock item or editing an existing one: name, barcode, a unit from a
 * spinner, and an optional photo path. Editing mode starts when the arguments or saved state carry
 * a parcelable "item", and that item's id turns saving into an update instead of an insert. Units
 * load in the background through DownloadUnits, so the spinner selection is applied both in
 * initData and when loading finishes. The host activity must implement NewItemDialogListener; it
 * does scanning, photo capture, unit prompts and duplicate-name confirmation. The public methods
 * setBarcode, setImage, setUnit and addItemWithSameName let the host hand those results back.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.telbenor.lomag.warehousemanagement.WarehouseManagementApplication;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewItemDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    public static final String IS_FULL_SCREEN_TAG = "fullsc";
    /**
     * Bundle key for the spinner position; written in onSaveInstanceState and read back in
     * onCreateView.
     */
    public static final String SPINNER_POS_TAG = "spin_pos";
    /**
     * Bundle key for the photo path; it is saved and restored the same way as the spinner
     * position.
     */
    public static final String IMAGE_PATH = "image_path";

    private Button positive, negative;
    private TextView textViewTitle, textViewNoName, textViewNoBarcode, textViewNoUnit;
    private EditText editTextBarcode, editTextName;
    private Spinner spinnerUnit;
    private ImageView scan, newUnit, imageViewCreatePhoto, imageViewPhoto;
    private ArrayList<String> units;

    /**
     * Spinner position restored from saved state. It stays pending until the units adapter exists;
     * onPostExecute applies it and resets it to -1.
     */
    private int pos = -1;

    /**
     * Set by setBarcode so that the next barcode text change moves focus to the name field and
     * opens the keyboard, once only.
     */
    private boolean showKeyboard = false;

    private String barcode;
    /**
     * Item being edited; null means a new item is being created.
     */
    Item item;
    private int type;
    private long documentId;
    private String imagePath;
    private ArrayList<Item> allItems;
    private ArrayList<Item> itemsWithSameBarcode;
    private ArrayList<Item> stock;
    private Item editItem;

    private NewItemDialogListener mListener;

    /**
     * Name of a newly added unit, waiting to be selected after DownloadUnits reloads the list; it
     * is cleared once applied.
     */
    String unit;

    /**
     * Null until the first unit load finishes; validate treats null the same as an empty unit
     * list.
     */
    private ArrayAdapter<String> unitsAdapter;

    /**
     * Callbacks to the hosting activity
     */
    public interface NewItemDialogListener {
        /**
         * Called at the end of onCreateView and gives the host a reference to this dialog.
         */
        void dialogCreated(NewItemDialog dialog);

        void onScanBarcode();

        void onAskForUnit();

        void onDataChange();

        void onPhotoClicked(String path);

        void onCreatePhotoClicked();

        void onTooManyItems();

        /**
         * Receives the unsaved item when its name is already in use; the host's answer comes back
         * through addItemWithSameName(boolean, Item).
         */
        void addItemWithSameName(Item item);
    }

    /**
     * Creates new item from information taken from this dialog
     *
     * @return item
     */
    private Item createItem() {
        // An id of -1 marks an unsaved item, and both save methods replace it with the edited
        // item's id when editing. getSelectedItem needs at least one unit, so callers run validate
        // first.
        return new Item(
                -1,
                editTextName.getText().toString(), //name
                editTextBarcode.getText().toString(), //barcode
                spinnerUnit.getSelectedItem().toString(), //unit
                0d, //price
                0, //minimum amount in stock
                imagePath); //image path
    }

    /**
     * Finds views needed to fill them with content
     *
     * @param view - layout
     */
    private void findViews(View view) {
        editTextBarcode = (EditText) view.findViewById(R.id.editTextDialogBarcode);
        editTextName = (EditText) view.findViewById(R.id.editTextName);
        textViewNoBarcode = (TextView) view.findViewById(R.id.textViewNoBarcodeError);
        textViewNoName = (TextView) view.findViewById(R.id.textViewNoNameError);
        textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        scan = (ImageView) view.findViewById(R.id.imageViewScanBarcode);
        newUnit = (ImageView) view.findViewById(R.id.imageViewAddNewUnit);
        textViewNoUnit = (TextView) view.findViewById(R.id.textViewWrongCount);
        editTextBarcode.setText(barcode);
        positive = (Button) view.findViewById(R.id.buttonPositive);
        negative = (Button) view.findViewById(R.id.buttonNegative);
        spinnerUnit = (Spinner) view.findViewById(R.id.spinner1);
        imageViewCreatePhoto = (ImageView) view.findViewById(R.id.imageViewCreatePhoto);
        imageViewPhoto = (ImageView) view.findViewById(R.id.imageViewPhoto);
    }

    /**
     * Fills editable fields in a dialog with actual data
     * if a dialog called for editing existing item
     *
     * @param item
     */
    private void initData(Item item) {

        // Switches the title to edit mode; it is called only when an item came in through
        // arguments or saved state.
        textViewTitle.setText(getActivity().getResources().getString(R.string.edit_item));
        editTextBarcode.setText(item.getBarcode());
        editTextName.setText(item.getName());
        // The photo path can be overwritten afterwards by the path restored from saved state in
        // onCreateView.
        imagePath = item.getImagePath();

        if (item.getImagePath() != null && !item.getImagePath().equals("")) {
            ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), imageViewPhoto);
        }

        // The adapter is usually still null here because units load in the background;
        // onPostExecute repeats this selection once the list is ready.
        if (unitsAdapter != null)
            spinnerUnit.setSelection(unitsAdapter.getPosition(item.getUnit()));
    }

    /**
     * Saves the item to database: the edited item's row when editing, a new row otherwise
     *
     * @param item
     */
    private void saveItemDB(Item item) {
        // Saves an item passed in from outside (the same-name path), not one built from the
        // fields; when editing, it copies the edited item's id onto it first.
        Database db = new Database(getActivity());
        if (this.item != null) {
            item.setId(this.item.getId());
            db.updateItem(item);
        } else {
            db.insertItem(item);
        }
        // Tells the host that stored data changed, so it can refresh its views.
        mListener.onDataChange();
        db.close();
    }

    /**
     * Saves filled data to database
     */
    private void saveToDB() {
        // Same insert-or-update rule as saveItemDB, but the item is built from the current field
        // values.
        Item i = createItem();
        Database db = new Database(getActivity());
        if (item != null) {
            i.setId(item.getId());
            db.updateItem(i);
        } else {
            db.insertItem(i);
        }

        mListener.onDataChange();
        db.close();
    }

    /**
     * Every rule is checked without stopping at the first failure, so each error label is shown or
     * hidden in one pass. Names or barcodes made only of whitespace count as empty.
     */
    private boolean validate() {
        boolean ok = true;

        if (editTextName.getText().toString().trim().length() == 0) {
            textViewNoName.setVisibility(View.VISIBLE);
            textViewNoName.setText(getResources().getString(R.string.no_name_error));
            ok = false;
        } else
            textViewNoName.setVisibility(View.GONE);

        if (editTextBarcode.getText().toString().trim().length() == 0) {
            textViewNoBarcode.setVisibility(View.VISIBLE);
            textViewNoBarcode.setText(getResources().getString(R.string.no_code_error));
            ok = false;
        } else {
            textViewNoBarcode.setVisibility(View.GONE);
        }

        // Saving is blocked until the units have loaded and at least one unit exists.
        if (unitsAdapter == null || unitsAdapter.getCount() == 0) {
            // Only the visibility changes here; the message text comes from the layout.
            textViewNoUnit.setVisibility(View.VISIBLE);

            ok = false;
        } else
            textViewNoUnit.setVisibility(View.GONE);

        return ok;
    }

    /**
     * Answer from the host after addItemWithSameName; only a positive answer saves the item and
     * closes the dialog.
     */
    public void addItemWithSameName(boolean add, Item item) {
        // A negative answer leaves the dialog open so the user can change the name.
        if (add) {
            saveItemDB(item);
            dismiss();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every barcode edit and checks the new text against stored barcodes.
        Database db = new Database(getActivity());

        // The item's own barcode is exempt. For example, when editing an item with barcode "A1",
        // typing "A1" keeps save enabled, but typing another stored barcode greys it out. Save is
        // blocked by making it unclickable and unfocusable, not by disabling it.
        if ((item == null || !s.toString().equals(item.getBarcode())) && db.containsItem(s.toString())) {
            textViewNoBarcode.setText(getResources().getString(R.string.existing_code));
            positive.setClickable(false);
            positive.setFocusable(false);
            positive.setTextColor(Color.GRAY);
            textViewNoBarcode.setVisibility(View.VISIBLE);
        } else {
            positive.setClickable(true);
            positive.setFocusable(true);
            positive.setTextColor(Color.BLACK);
            textViewNoBarcode.setVisibility(View.GONE);
        }

        // After a scan, focus jumps to the name field. The keyboard is posted so it opens after
        // the focus change settles, and only while the fragment is still attached.
        if (showKeyboard) {

            editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    editTextName.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(editTextName, InputMethodManager.SHOW_IMPLICIT);
                            }

                        }
                    });

                }
            });

            editTextName.requestFocus();
            // Reset so that later manual edits do not move focus again.
            showKeyboard = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both onAttach overloads take the host as the listener and fail at once if it does
            // not implement the interface.
            mListener = (NewItemDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewItemDialogListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (NewItemDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NewItemDialogListener");
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are told apart by view id.
        if (v.getId() == R.id.buttonPositive) { //save

            if (validate()) {
                Database db = new Database(getActivity());
                // The limit applies only to new items in the non-full version: with 30 or more
                // stored items, onTooManyItems fires, nothing is saved and the dialog stays open.
                if (item == null && !MainActivity.full_version && db.getItemsCount() >= 30) {
                    mListener.onTooManyItems();

                } else {

                    String itemWithSameNameText = editTextName.getText().toString();

                    // An edit that keeps the item's own name skips this check. Any other name
                    // already in the database goes to the host instead of being saved, and the
                    // dialog stays open until the host answers.
                    if ((item == null || !itemWithSameNameText.equals(item.getName())) && db.containsName(itemWithSameNameText)) {
                        mListener.addItemWithSameName(createItem());

                    } else {
                        saveToDB();
                        dismiss();
                    }
                }

            }

        } else if (v.getId() == R.id.buttonNegative) { //cancel
            dismiss();
        } else if (v.getId() == R.id.imageViewAddNewUnit) {
            //request for new unit for this item.
            mListener.onAskForUnit();
        } else if (v.getId() == R.id.imageViewScanBarcode) {

            mListener.onScanBarcode();

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The layout supplies its own title view, so the window title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.new_item_view, null);

        findViews(view);

        // The watcher is registered after findViews, so the barcode set there does not trigger a
        // check, but the text set later in initData does. When editing, that text equals the
        // item's barcode, so save stays enabled.
        editTextBarcode.addTextChangedListener(this);
        scan.setOnClickListener(this);
        newUnit.setOnClickListener(this);
        positive.setOnClickListener(this);
        negative.setOnClickListener(this);

        setListenerForCreatePhotoButton();
        setListenerForPhotoButton();

        // The result is delivered on the main thread after onCreateView returns, so item and pos
        // set below are already in place when onPostExecute runs.
        new DownloadUnits().execute();

        // Saved state is preferred because onSaveInstanceState stores the "item" too.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

        if (args != null) { //item to edit
            item = args.getParcelable("item");
            if (item != null) {
                initData(item);
            }
        }

        // The restored photo path replaces the one from initData. pos is kept so that
        // onPostExecute can apply it, because the spinner may have no adapter yet at this point.
        if (savedInstanceState != null) {
            pos = savedInstanceState.getInt(SPINNER_POS_TAG);
            imagePath = savedInstanceState.getString(IMAGE_PATH);
            spinnerUnit.setSelection(pos);
        }

        mListener.dialogCreated(this);


        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        Log.i(WarehouseManagementApplication.class.getName(), "New Item Dialog onResume, photoPath:" + imagePath);

        // Reloads the photo whenever the dialog resumes, for example after returning from taking a
        // picture.
        if (imagePath != null && imageViewPhoto != null) {
            ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewPhoto);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that the unit choice survives recreation; onPostExecute applies it once the
        // units reload.
        outState.putInt(SPINNER_POS_TAG, spinnerUnit.getSelectedItemPosition());
        outState.putString(IMAGE_PATH, imagePath);
        outState.putParcelable("item", item);
        Log.i(NewItemDialog.class.getName(), "" + spinnerUnit.getSelectedItemPosition());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void setBarcode(String barcode) {
        // The flag is set before the text so that the afterTextChanged fired by setText moves
        // focus to the name field.
        showKeyboard = true;
        editTextBarcode.setText(barcode);
    }

    public void setImage(String imagePath) {
        Log.i(WarehouseManagementApplication.class.getName(), "New Item Dialog setPath, photoPath:" + imagePath);

        this.imagePath = imagePath;

        // Before the view exists only the path is stored; onResume and onCreateView display it
        // later.
        if (imageViewPhoto != null)
            ImageLoader.getInstance().displayImage("file://" + imagePath, imageViewPhoto);
    }


    public void setListenerForCreatePhotoButton() {
        imageViewCreatePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCreatePhotoClicked();
            }
        });
    }

    public void setListenerForPhotoButton() {
        imageViewPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onPhotoClicked(imagePath);
            }
        });
    }

    public void setUnit(String unit) {
        // Stores the new unit, remembers it for selection, and reloads the list so the spinner
        // shows and selects it.
        Database d = new Database(getActivity());

        d.insertUnit(unit);

        d.close();
        this.unit = unit;
        new DownloadUnits().execute();
    }

    /**
     * Downloads units and fills a adapter
     */
    private class DownloadUnits extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            Database db = new Database(getActivity());
            ArrayList<String> units = db.getUnits();
            db.close();

            return units;
        }

        @Override
        protected void onPostExecute(ArrayList<String> units) {

            // Skipped when there is no result or the fragment is no longer attached, since the
            // adapter needs an activity.
            if (units != null && getActivity() != null) {

                unitsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, units);
                unitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerUnit.setAdapter(unitsAdapter);
                NewItemDialog.this.units = units;

                // Selections are applied in order: the edited item's unit, then a newly added
                // unit, then a restored position. Each one overrides the last, so after a rotation
                // the saved position wins.
                if (item != null) {
                    spinnerUnit.setSelection(unitsAdapter.getPosition(item.getUnit()));
                }

                if (unit != null) {
                    spinnerUnit.setSelection(unitsAdapter.getPosition(unit));
                    unit = null;
                }

                if (pos != -1) {
                    spinnerUnit.setSelection(pos);
                    pos = -1;
                }
            }
        }
    }

}
