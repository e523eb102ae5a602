/*
 * A two-line item view built on IconItemView. inflateViews has the parent create a container,
 * inflates a layout holding a first-line and a second-line TextView into it, and keeps both views.
 * initAttributes then reads the TwoLineTextView attributes onto those views and passes attrs on to
 * the parent, so it depends on inflateViews having run first. Public setters and getters let
 * callers change text and colours later. Both hooks are overridable, so a subclass can add views
 * after these and style them before delegating here.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

public class TwoLineTextView extends IconItemView {
    private TextView firstLineView;
    private TextView secondLineView;

    public TwoLineTextView(Context context) {
        super(context);
    }

    public TwoLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setFirstLineText(CharSequence value) {
        this.firstLineView.setText(value);
    }

    public final void setFirstLineTextResource(int resId) {
        // Takes a string resource id, which the view resolves to text.
        firstLineView.setText(resId);
    }

    public final String getFirstLineText() {
        // Returns the current text as a String: "" when the text is empty, never the hint.
        return firstLineView.getText().toString();
    }

    public final void setFirstLineHint(CharSequence value) {
        firstLineView.setHint(value);
    }

    private void setFirstLineTextSize(float value) {
        // The value is in raw pixels, as read by getDimension in initAttributes.
        firstLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    public final void setFirstLineTextColor(int value) {
        firstLineView.setTextColor(value);
    }

    private void setFirstLineHintTextColor(int value) {
        this.firstLineView.setHintTextColor(value);
    }

    private void setFirstLineTextStyle(int value) {
        // The style int, for example Typeface.BOLD, selects a variant of the default typeface and
        // is set on the paint.
        this.firstLineView.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, value));
    }

    /**
     * 设置第一行文本底部外边距。
     */
    private void setFirstLineMarginBottom(int value) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.firstLineView.getLayoutParams();
        // Only the bottom margin is non-zero afterwards; the other three margins are reset to
        // zero.
        lp.setMargins(0, 0, 0, value);
        firstLineView.setLayoutParams(lp);
    }

    public final void hideSecondLine() {
        // GONE takes the second line out of layout entirely, so it occupies no space.
        secondLineView.setVisibility(View.GONE);
    }

    public final void setSecondLineText(CharSequence value) {
        this.secondLineView.setText(value);
    }

    public final String getSecondLineText() {
        return secondLineView.getText().toString();
    }

    public final TextView getSecondLineView() {
        // Gives callers the live view, for changes this class has no setter for.
        return this.secondLineView;
    }

    private void setSecondLineHint(CharSequence value) {
        secondLineView.setHint(value);
    }

    private void setSecondLineTextSize(float value) {
        secondLineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    public final void setSecondLineTextColor(int value) {
        secondLineView.setTextColor(value);
    }

    private void setSecondLineHintTextColor(int value) {
        secondLineView.setHintTextColor(value);
    }

    private void setSecondLineTextStyle(int value) {
        secondLineView.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, value));
    }

    /**
     * 设置一行文本Gravity。
     */
    private void setFirstLineGravity(int value) {
        // A copy of the view's params keeps a margin set before. lp.gravity places the view, and
        // setGravity aligns the text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) firstLineView.getLayoutParams());
        lp.gravity = value;
        firstLineView.setLayoutParams(lp);
        firstLineView.setGravity(value);
    }

    /**
     * 设置第二行文本Gravity。
     */
    private void setSecondLineGravity(int value) {
        // New wrap-content params replace the old ones, so any earlier margin on the second line
        // is lost.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = value;
        secondLineView.setLayoutParams(lp);
        secondLineView.setGravity(value);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        // All styling, the parent's included, is skipped when attrs is null or the first line has
        // not been inflated.
        if (attrs != null && firstLineView != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TwoLineTextView);
            // 10dp in pixels, used as the first line's bottom margin when the attribute is absent.
            int marginBottom = Dimension.dipToPx(10.0f, getContext());

            String firstLineText = ta.getString(R.styleable.TwoLineTextView_firstLineText);
            if (firstLineText != null) {
                setFirstLineText(firstLineText);
            }
            String firstLineHint = ta.getString(R.styleable.TwoLineTextView_firstLineHint);
            if (firstLineHint != null) {
                setFirstLineHint(firstLineHint);
            }
            float firstLineTextSize = ta.getDimension(R.styleable.TwoLineTextView_firstLineTextSize, 0);
            // 0 means unset for sizes and colours: a missing attribute, or a colour of fully
            // transparent black, leaves the layout's value unchanged.
            if (firstLineTextSize != 0) {
                setFirstLineTextSize(firstLineTextSize);
            }
            int firstLineTextColor = ta.getColor(R.styleable.TwoLineTextView_firstLineTextColor, 0);
            if (firstLineTextColor != 0) {
                setFirstLineTextColor(firstLineTextColor);
            }
            int firstLineHintTextColor = ta.getColor(R.styleable.TwoLineTextView_firstLineHintTextColor, 0);
            if (firstLineHintTextColor != 0) {
                setFirstLineHintTextColor(firstLineHintTextColor);
            }
            // Style is always set, to normal when absent, so it overrides any typeface set before.
            setFirstLineTextStyle(ta.getInt(R.styleable.TwoLineTextView_firstLineTextStyle, Typeface.NORMAL));
            setFirstLineMarginBottom((int) ta.getDimension(R.styleable.TwoLineTextView_firstLineTextMarginBottom, marginBottom));
            String secondLineText = ta.getString(R.styleable.TwoLineTextView_secondLineText);
            if (secondLineText != null) {
                setSecondLineText(secondLineText);
            }
            String secondLineHint = ta.getString(R.styleable.TwoLineTextView_secondLineHint);
            if (secondLineHint != null) {
                setSecondLineHint(secondLineHint);
            }

            float secondLineTextSize = ta.getDimension(R.styleable.TwoLineTextView_secondLineTextSize, 0);
            if (secondLineTextSize != 0) {
                setSecondLineTextSize(secondLineTextSize);
            }
            int secondLineTextColor = ta.getColor(R.styleable.TwoLineTextView_secondLineTextColor, 0);
            if (secondLineTextColor != 0) {
                setSecondLineTextColor(secondLineTextColor);
            }

            int secondLineHintTextColor = ta.getColor(R.styleable.TwoLineTextView_secondLineHintTextColor, 0);
            if (secondLineHintTextColor != 0) {
                setSecondLineHintTextColor(secondLineHintTextColor);
            }
            setSecondLineTextStyle(ta.getInt(R.styleable.TwoLineTextView_secondLineTextStyle, Typeface.NORMAL));
            // Runs after setFirstLineMarginBottom; the params it sets keep that bottom margin.
            setFirstLineGravity(ta.getInt(R.styleable.TwoLineTextView_firstLineTextGravity, Gravity.LEFT));
            setSecondLineGravity(ta.getInt(R.styleable.TwoLineTextView_secondLineTextGravity, Gravity.LEFT));

            ta.recycle();
            // The parent reads its own attributes only after both lines are styled.
            super.initAttributes(attrs);
        }
    }

    @Override
    protected ViewGroup inflateViews(ViewGroup layout) {
        layout = super.inflateViews(layout);
        // A null container from the parent is returned as is and both lines stay null, which makes
        // initAttributes skip its work.
        if (layout == null) {
            return null;
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.l_twolinetextview, layout);
            this.firstLineView = (TextView) this.findViewById(R.id.first_line_text);
            this.secondLineView = (TextView) this.findViewById(R.id.second_line_text);
            return layout;
        }
    }
}
