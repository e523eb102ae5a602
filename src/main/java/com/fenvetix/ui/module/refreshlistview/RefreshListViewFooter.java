package com.fenvetix.ui.module.refreshlistview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Footer row of RefreshListView: one hint line that tells whether more can be loaded.
 */
public class RefreshListViewFooter extends LinearLayout
{
    private final TextView hintView;

    public RefreshListViewFooter(Context context)
    {
        super(context);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        hintView.setPadding(0, padding, 0, padding);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setHintText(CharSequence text)
    {
        hintView.setText(text);
    }

    public final CharSequence getHintText()
    {
        return hintView.getText();
    }
}
