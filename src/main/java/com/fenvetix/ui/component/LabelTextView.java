package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small tappable text label, centred in its bounds.
 */
public class LabelTextView extends TextView
{
    public LabelTextView(Context context)
    {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
