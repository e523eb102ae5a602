package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Base of the item rows (IconItemView and its kind). The constructor lets each subclass inflate
 * its views into the group the superclass hands back (inflateViews), then read its attributes
 * (initAttributes), so attributes are applied to views that already exist.
 */
public class BaseItemView extends LinearLayout
{
    public BaseItemView(Context context)
    {
        this(context, null);
    }

    public BaseItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflateViews(this);
        initAttributes(attrs);
    }

    /** Returns the group that a subclass inflates its own views into. */
    protected ViewGroup inflateViews(ViewGroup parent)
    {
        return parent;
    }

    protected void initAttributes(AttributeSet attrs)
    {
    }
}
