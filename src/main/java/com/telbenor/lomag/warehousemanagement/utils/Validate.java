package com.telbenor.lomag.warehousemanagement.utils;

import android.widget.EditText;

import com.telbenor.lomag.warehousemanagement.R;

/**
 * Checks of the text typed into form fields.
 */
public class Validate {

    /**
     * True when the field holds an e-mail address matching R.string.regex_email. An empty field
     * passes only when it is not required. The caller shows its own error otherwise.
     */
    public static boolean isEmailAddress(EditText field, boolean required) {
        String text = field.getText().toString();

        if (text.length() == 0) {
            return !required;
        }

        return text.matches(field.getContext().getString(R.string.regex_email));
    }
}
