/*
 * Extends IconItemView by adding one single-line TextView to the container the parent builds, then
 * styles that text from XML attributes. inflateViews must create textView before initAttributes
 * runs. Otherwise initAttributes skips all of its work, including the parent's own attribute
 * handling.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

/**
 * 单行视图
 */
public class SingleLineTextView extends IconItemView {
    private TextView textView;

    public SingleLineTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void setLeftText(CharSequence charSequence) {
        textView.setText(charSequence);
    }

    private void setLeftHint(CharSequence charSequence) {
        textView.setHint(charSequence);
    }

    private void setLeftTextSize(float f) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that getDimension
        // returns.
        textView.setTextSize(0, f);
    }

    private void setLeftTextColor(int i) {
        textView.setTextColor(i);
    }


    private void setLeftHintTextColor(int i) {
        textView.setHintTextColor(i);
    }

    /**
     * Swaps the paint's typeface for the default family in the given style, for example
     * Typeface.BOLD.
     */
    private void setLeftTextStyle(int style) {
        Paint paint = textView.getPaint();
        Typeface font = Typeface.create(Typeface.DEFAULT, style);
        paint.setTypeface(font);
    }

    @Override
    protected final void initAttributes(AttributeSet attributeSet) {
        if (attributeSet != null && textView != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.SingleLineTextView);
            Dimension.dipToPx(10.0F, getContext());
            String leftText = typedArray.getString(R.styleable.SingleLineTextView_leftText);
            if (leftText != null) {
                setLeftText(leftText);
            }

            String leftHint = typedArray.getString(R.styleable.SingleLineTextView_leftHint);
            if (leftHint != null) {
                setLeftHint(leftHint);
            }

            float leftTextSize = typedArray.getDimension(R.styleable.SingleLineTextView_leftTextSize, 0);
            // A size of 0 means the attribute is absent, so the TextView keeps its own size.
            if (leftTextSize != 0) {
                setLeftTextSize(leftTextSize);
            }
            // The default is black, so an absent attribute still sets black text; only an explicit
            // colour value of 0 is skipped.
            int leftTextColor = typedArray.getColor(R.styleable.SingleLineTextView_leftTextColor, Color.BLACK);
            if (leftTextColor != 0) {
                setLeftTextColor(leftTextColor);
            }

            int leftHintColor = typedArray.getColor(R.styleable.SingleLineTextView_leftHintTextColor, 0);
            if (leftHintColor != 0) {
                setLeftHintTextColor(leftHintColor);
            }

            // The style is always applied, and it falls back to Typeface.NORMAL when the attribute
            // is absent.
            int textStyle = typedArray.getInt(R.styleable.SingleLineTextView_leftTextStyle, Typeface.NORMAL);
            setLeftTextStyle(textStyle);
            typedArray.recycle();
            // The parent's attributes are read after the text attributes, and only inside this
            // branch.
            super.initAttributes(attributeSet);
        }
    }

    @Override
    protected final ViewGroup inflateViews(ViewGroup viewGroup) {
        // The parent builds the container; a null result leaves textView null and is passed on
        // unchanged.
        viewGroup = super.inflateViews(viewGroup);
        if (viewGroup != null) {
            textView = new TextView(getContext());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            textView.setLayoutParams(layoutParams);
            textView.setVisibility(View.VISIBLE);
            textView.setSingleLine();
            viewGroup.addView(textView);
        } else {
            viewGroup = null;
        }
        return viewGroup;
    }
}
