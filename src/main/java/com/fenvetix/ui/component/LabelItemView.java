package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;

/**
 * Settings row: an optional icon and a label on the left, then a content text, an image (shown once something is put
 * into it), a tip dot and a right arrow. Clicks on the row go to the row's own click listener.
 */
public class LabelItemView extends LinearLayout
{
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView contentView;
    private final ImageView imageView;
    private final View tipView;
    private final ImageView arrowView;

    public LabelItemView(Context context)
    {
        this(context, null);
    }

    public LabelItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new TextView(context);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentView = new TextView(context);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipView = new View(context);
        tipView.setBackgroundResource(R.drawable.label_item_tip);
        tipView.setVisibility(GONE);
        int tipSize = (int) (8 * getResources().getDisplayMetrics().density);
        addView(tipView, new LayoutParams(tipSize, tipSize));
        arrowView = new ImageView(context);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelItemView);
        labelView.setText(ta.getText(R.styleable.LabelItemView_labelText));
        ta.recycle();
    }

    public final void setLabelText(int resId)
    {
        labelView.setText(resId);
    }

    public final void setLabelText(CharSequence text)
    {
        labelView.setText(text);
    }

    public final void setLabelColor(int color)
    {
        labelView.setTextColor(color);
    }

    /** Shows the icon left of the label. */
    public final void setIcon(int resId)
    {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public final void setContentText(CharSequence text)
    {
        contentView.setText(text);
    }

    public final void clearContentText()
    {
        contentView.setText("");
    }

    public final TextView getContentTextView()
    {
        return contentView;
    }

    public final void setValueTextColor(int color)
    {
        contentView.setTextColor(color);
    }

    public final void setRightTextVisibility(int visibility)
    {
        contentView.setVisibility(visibility);
    }

    public final ImageView getImageView()
    {
        return imageView;
    }

    public final void setTipVisibility(int visibility)
    {
        tipView.setVisibility(visibility);
    }

    public final void setRightArrowVisibility(int visibility)
    {
        arrowView.setVisibility(visibility);
    }
}
