/*
 * Extends the two-line text view with a third TextView, appended after the inherited lines in the
 * same container. inflateViews lets the parent inflate its layout first and then adds the extra
 * view. As a result, centerTextView exists before initAttributes styles it from the
 * TwoLineSingleLineTextView attributes and hands attrs on to the parent's attribute handling.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

public class TwoLineSingleLineTextView extends TwoLineTextView {
    private TextView centerTextView;

    public TwoLineSingleLineTextView(Context context) {
        super(context);
    }

    public TwoLineSingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setCenterText(CharSequence value) {
        centerTextView.setText(value);
    }

    private void setCenterHint(CharSequence value) {
        centerTextView.setHint(value);
    }

    private void setCenterTextSize(float value) {
        // The size is taken as raw pixels, matching the pixel dimension that initAttributes reads.
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    private void setCenterTextColor(int value) {
        centerTextView.setTextColor(value);
    }

    private void setCenterHintTextColor(int value) {
        centerTextView.setHintTextColor(value);
    }

    private void setCenterTextStyle(int value) {
        // The style int, for example Typeface.BOLD, picks a variant of the default typeface and is
        // set directly on the paint.
        centerTextView.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, value));
    }

    private void setCenterMarginLeft(int value) {
        // The cast needs margin params; the LinearLayout params given in inflateViews qualify.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) centerTextView.getLayoutParams();
        lp.leftMargin = value;
        centerTextView.setLayoutParams(lp);
    }

    @Override
    protected final void initAttributes(AttributeSet attrs) {
        // All attribute work, the parent's included, happens only when attrs is non-null, and
        // every setter needs centerTextView, so inflateViews must have run first.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TwoLineSingleLineTextView);
            Dimension.dipToPx(10.0f, getContext());


            String centerText = ta.getString(R.styleable.TwoLineSingleLineTextView_centerText);
            if (centerText != null) {
                setCenterText(centerText);
            }

            String centerHint = ta.getString(R.styleable.TwoLineSingleLineTextView_centerHint);
            if (centerHint != null) {
                setCenterHint(centerHint);
            }
            float centerTextSize = ta.getDimension(R.styleable.TwoLineSingleLineTextView_centerTextSize, 0);
            // Zero doubles as unset: an absent size, or a colour of 0 (fully transparent black),
            // leaves the view's own value in place.
            if (centerTextSize != 0) {
                setCenterTextSize(centerTextSize);
            }
            int centerTextColor = ta.getColor(R.styleable.TwoLineSingleLineTextView_centerTextColor, 0);
            if (centerTextColor != 0) {
                setCenterTextColor(centerTextColor);
            }
            int centerHintTextColor = ta.getColor(R.styleable.TwoLineSingleLineTextView_centerHintTextColor, 0);
            if (centerHintTextColor != 0) {
                setCenterHintTextColor(centerHintTextColor);
            }
            // Style and left margin are always applied, falling back to normal style and a zero
            // margin, so they overwrite anything set on the view earlier.
            setCenterTextStyle(ta.getInt(R.styleable.TwoLineSingleLineTextView_centerTextStyle, Typeface.NORMAL));

            int centerMarginLeft = (int) ta.getDimension(R.styleable.TwoLineSingleLineTextView_centerTextMarginLeft, 0);
            setCenterMarginLeft(centerMarginLeft);

            ta.recycle();
            super.initAttributes(attrs);
        }
    }

    @Override
    protected final ViewGroup inflateViews(ViewGroup layout) {
        layout = super.inflateViews(layout);
        if (layout == null) {
            return null;
        }
        centerTextView = new TextView(getContext());
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        centerTextView.setLayoutParams(lp);
        layout.addView(centerTextView);

        return layout;
    }

}
