/*
 * Full-screen dialog that lists the items passed in its arguments under LIST_TAG, using
 * NotUsedElementAdapter. The host must implement NotUsedElementsListener. onCreateView hands the
 * fragment to the host through onCreate, and a click on the single button calls onAddButtonClick
 * with null.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.adapters.NotUsedElementAdapter;
import com.telbenor.lomag.warehousemanagement.data.Item;

import java.util.ArrayList;

public class NotUsedElementsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Arguments key for the ArrayList of parcelable items shown in the list.
     */
    public static String LIST_TAG = "list";

    private ListView notUsedElementsList;
    private Button backButton;

    private NotUsedElementAdapter adapter;
    private NotUsedElementsListener mListener;

    private ArrayList<Item> notUsedItems;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mListener = (NotUsedElementsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NotUsedElementsListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every click reports
        // onAddButtonClick with no item.
        mListener.onAddButtonClick(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Arguments must be present and hold the list under LIST_TAG; the adapter is built
        // straight from that list.
        notUsedItems = getArguments().getParcelableArrayList(LIST_TAG);

        View view = inflater.inflate(R.layout.not_used_elements_fragment, null);
        notUsedElementsList = (ListView) view.findViewById(R.id.listViewStockItems);
        backButton = (Button) view.findViewById(R.id.buttonBack);
        backButton.setOnClickListener(this);

        adapter = new NotUsedElementAdapter(getActivity(), notUsedItems);
        notUsedElementsList.setAdapter(adapter);

        mListener.onCreate(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // The window is stretched to fill the screen in both directions. getDialog is null when
        // the fragment is not shown as a dialog, hence the guard.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Callbacks to the hosting activity.
     */
    public interface NotUsedElementsListener {
        public void onCreate(NotUsedElementsDialogFragment fragment);
        public void onAddButtonClick(Item item);
    }
}
