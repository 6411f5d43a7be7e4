/*
 * Builds one confirmation dialog whose text and buttons depend on an integer type passed in the
 * arguments under TYPE_TAG. Each button press is reported to the host activity through
 * OnButtonClicked, together with that type. onCreateDialog inflates a shared layout and picks
 * either the horizontal row of buttons or, for the inventory question, a vertical set of five,
 * then sets the texts for that type. onClick matches the pressed view against the stored buttons,
 * so it only works after onCreateDialog has assigned them.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;

public class ConfirmationDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The type values select the text and layout in onCreateDialog and are handed back unchanged
     * to every OnButtonClicked callback, so the host can tell dialogs apart by them.
     */
    public static final int TYPE_ITEM_REMOVE = 0;
    public static final int TYPE_DOCUMENT_REMOVE = 1;
    public static final int TYPE_INV_Q = 2;
    public static final int TYPE_INV_CONF = 3;
    public static final int TYPE_DB_IMPORT_CONF = 4;
    public static final int TYPE_DB_REMOVE_ALL = 5;
    public static final int TYPE_TOO_MANY_ITEMS = 6;
    public static final int TYPE_TOO_MANY_DOCUMENTS = 7;
    public static final int TYPE_EXISTING_NAME = 8;
    /**
     * Argument keys: the type, the count shown in the inventory question, and a database path.
     */
    public static final String TYPE_TAG = "type";
    public static final String HOW_MUCH_MISSING_TAG = "miss";
    public static final String DB_PATH_TAG = "db_path";


    private LinearLayout standardButtons,verticalButtons;
    private Button buttonNo,buttonYes,button3,button4,button5;
    private TextView confText;
    private OnButtonClicked mListener;
    private ProgressBar progress;
    private int type;
    private long id_2;
    private String path;

    /**
     * Converts density-independent pixels to screen pixels using the display density. At density
     * 2.0, 100 dp gives 200.0 px.
     */
    private float dpToPx(int dp){
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Both attach overloads cast the host, so a host without OnButtonClicked fails at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnButtonClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnButtonClicked");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnButtonClicked) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnButtonClicked");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buttonYes) {
            mListener.onFirstButtonClicked(type);
            // Stores the time of the first-button press in a static field of MainActivity before
            // closing.
            MainActivity.t1 = System.currentTimeMillis();
            dismiss();
        } else if (v == buttonNo) {
            mListener.onSecondButtonClicked(type);
            this.dismiss();
        } else if (v == button3) {
            mListener.onThirdButtonClicked(type);
            this.dismiss();
        }
        else if (v == button4) {
            // Unlike the other buttons, the fourth leaves the dialog open.
            mListener.onFourthButtonClicked(type);
        }
        else if (v == button5) {
            mListener.onFifthButtonClicked(type);
            this.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Without arguments, type keeps its default of 0, and a bundle without the key also yields
        // 0. Both cases fall back to TYPE_ITEM_REMOVE with the layout's default texts.
        if (getArguments() != null)
            type = getArguments().getInt(TYPE_TAG, TYPE_ITEM_REMOVE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.confirmation_dialog, null);

        confText = dialogLayout.findViewById(R.id.textViewConfText);

        // The inventory question uses a different set of buttons, looked up in its case below. All
        // other types use the standard row.
        if (type != TYPE_INV_Q){
            buttonNo = dialogLayout.findViewById(R.id.buttonDontDelete);
            buttonYes = dialogLayout.findViewById(R.id.buttonDelete);
            button3 = dialogLayout.findViewById(R.id.button3);
        }

        standardButtons = dialogLayout.findViewById(R.id.linearLayoutStandardButtons);
        verticalButtons = dialogLayout.findViewById(R.id.linearLayoutVerticalButtons);
        progress = dialogLayout.findViewById(R.id.progressBar);

        //set confirmation text and button texts
        switch (type) {
            case TYPE_ITEM_REMOVE:
                //set all text as default
                break;

            case TYPE_DOCUMENT_REMOVE:
                confText.setText(getResources().getString(R.string.remove_confirmation_doc));
                break;

            case TYPE_INV_Q:

                standardButtons.setVisibility(View.GONE);
                verticalButtons.setVisibility(View.VISIBLE);

                buttonNo = dialogLayout.findViewById(R.id.buttonDontDeleteV);
                buttonYes = dialogLayout.findViewById(R.id.buttonDeleteV);
                button3 = dialogLayout.findViewById(R.id.button3V);
                button4 = dialogLayout.findViewById(R.id.button4V);
                button5 = dialogLayout.findViewById(R.id.button5V);

                // Only this type wires the fourth and fifth buttons, so the matching branches in
                // onClick can fire only for it.
                button4.setOnClickListener(this);
                button5.setOnClickListener(this);

                // getArguments() must be non-null here, and a missing count formats as 0.
                int how_much_missing = getArguments().getInt(HOW_MUCH_MISSING_TAG);
                confText.setText(String.format(getResources().getString(R.string.remanent_question), how_much_missing));
                buttonYes.setText(getResources().getString(R.string.remanent_question_show));
                buttonNo.setText(getResources().getString(R.string.remanent_question_actual));
                button3.setText(getResources().getString(R.string.remanent_question_zero));
                // Back and outside touches don't close this dialog, so one of the five buttons has
                // to be pressed.
                setCancelable(false);
                break;

            case TYPE_INV_CONF:
                confText.setText(getResources().getString(R.string.remanent_conf));
                break;

            case TYPE_DB_IMPORT_CONF:
                confText.setText(getResources().getString(R.string.db_replace));
                break;

            case TYPE_DB_REMOVE_ALL:
                confText.setText(getResources().getString(R.string.remove_all));
                break;

            case TYPE_TOO_MANY_ITEMS:
                confText.setText(getResources().getString(R.string.item_limits));
                buttonYes.setText(getResources().getString(R.string.buy_full));
                buttonNo.setText(getResources().getString(R.string.cancel));
                // Changes the height of the button row's existing layout params to 100 dp,
                // converted to pixels, before the dialog is shown.
                standardButtons.getLayoutParams().height = (int)dpToPx(100);
                break;

            case TYPE_TOO_MANY_DOCUMENTS:
                confText.setText(getResources().getString(R.string.doc_limits));
                buttonYes.setText(getResources().getString(R.string.buy_full));
                buttonNo.setText(getResources().getString(R.string.cancel));
                break;

            case TYPE_EXISTING_NAME:
                confText.setText(getResources().getString(R.string.existing_name));
                break;
        }

        // These are wired after the switch so they bind whichever set of buttons the type
        // selected.
        buttonNo.setOnClickListener(this);
        buttonYes.setOnClickListener(this);
        button3.setOnClickListener(this);

        builder.setView(dialogLayout);
        return builder.create();
    }


    /**
     * Each callback receives the dialog's type, so one host handler can serve every kind of
     * dialog.
     */
    public interface OnButtonClicked {
        void onFirstButtonClicked(int type);
        void onSecondButtonClicked(int type);
        void onThirdButtonClicked(int type);
        void onFourthButtonClicked(int type);
        void onFifthButtonClicked(int type);
    }


}
