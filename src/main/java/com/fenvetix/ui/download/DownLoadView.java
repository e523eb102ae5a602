package com.fenvetix.ui.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Shown while something downloads: a spinning progress indicator in the middle of its bounds.
 */
public class DownLoadView extends LinearLayout
{
    public DownLoadView(Context context)
    {
        this(context, null);
    }

    public DownLoadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
