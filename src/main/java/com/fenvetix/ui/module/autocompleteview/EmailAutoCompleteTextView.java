package com.fenvetix.ui.module.autocompleteview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * E-mail input whose drop-down (EmailAutoCompleteAdapter) shows each mail domain after the name
 * typed before "@".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
