/*
 * A two-line item view whose first line can show a number with a unit, or two number-unit pairs,
 * split out of one hyphen-separated string. inflateViews lets the parent inflate first, then
 * inflates the split-unit layout into the returned container and looks up the four first-line
 * views and the second-line view. initAttributes then styles them from the TwoLineTextView
 * attributes before passing attrs on to the parent. The two first-line value views share size,
 * colour, style, margin and gravity, while the unit views keep what the layout gives them.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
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

public class TwoLineTextSportView extends IconItemView {
    private TextView firstLineText1;
    private TextView firstLineText2;
    private TextView firstLineUnit1;
    private TextView firstLineUnit2;

    private TextView secondLineText;

    public TwoLineTextSportView(Context context) {
        super(context);
    }

    public TwoLineTextSportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setFirstLineText(CharSequence value) {
        // Every call first clears all four views and hides the second value and both units, so a
        // two-pair value followed by a plain one leaves nothing behind.
        firstLineText1.setText("");
        firstLineText2.setText("");
        firstLineText2.setVisibility(View.GONE);
        firstLineUnit1.setText("");
        firstLineUnit1.setVisibility(View.GONE);
        firstLineUnit2.setText("");
        firstLineUnit2.setVisibility(View.GONE);

        // Null or empty text, or text without a hyphen, goes whole into the first text view.
        if (TextUtils.isEmpty(value) || !value.toString().contains("-")) {
            firstLineText1.setText(value);
            return;
        }
        // String.split drops trailing empty parts: "12-km" gives [12, km] and "1-h-30-min" gives
        // four parts. "12-" gives only [12] and falls to the else branch, while "-5" gives ["", 5]
        // and shows 5 as a unit with empty text.
        String[] texts = value.toString().split("-");
        if (texts.length == 2) { // 单单位
            firstLineText1.setText(texts[0]);
            firstLineUnit1.setText(texts[1]);
            firstLineUnit1.setVisibility(View.VISIBLE);
        } else if (texts.length == 4) { // 双单位
            firstLineText1.setText(texts[0]);
            firstLineUnit1.setText(texts[1]);
            firstLineUnit1.setVisibility(View.VISIBLE);
            firstLineText2.setText(texts[2]);
            firstLineText2.setVisibility(View.VISIBLE);
            firstLineUnit2.setText(texts[3]);
            firstLineUnit2.setVisibility(View.VISIBLE);
        } else {
            // Any other count, such as three parts from "a-b-c", is shown unsplit, hyphens
            // included.
            firstLineText1.setText(value);
        }
    }

    private void setFirstLineHint(CharSequence value) {
        firstLineText1.setHint(value);
    }

    /**
     * The pixel size goes to both value views of the first line; the unit views keep the size from
     * the layout.
     */
    private void setFirstLineTextSize(float value) {
        firstLineText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
        firstLineText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    private void setFirstLineTextColor(int value) {
        firstLineText1.setTextColor(value);
        firstLineText2.setTextColor(value);
    }

    private void setFirstLineHintTextColor(int value) {
        firstLineText1.setHintTextColor(value);
        firstLineText2.setHintTextColor(value);
    }

    private void setFirstLineTextStyle(int value) {
        firstLineText1.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, value));
        firstLineText2.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, value));
    }

    /**
     * 设置第一行文本底部外边距。
     */
    private void setFirstLineMarginBottom(int value) {
        // Each view's existing LinearLayout params are reused with only the bottom margin set; the
        // left, top and right margins become zero.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) firstLineText1.getLayoutParams();
        lp1.setMargins(0, 0, 0, value);
        firstLineText1.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) firstLineText2.getLayoutParams();
        lp2.setMargins(0, 0, 0, value);
        firstLineText2.setLayoutParams(lp1);
    }

    public final void setSecondLineText(CharSequence value) {
        secondLineText.setText(value);
    }

    public final void setSecondLineTextResource(int value) {
        // Takes a string resource id rather than text.
        secondLineText.setText(value);
    }

    private void setSecondLineHint(CharSequence value) {
        secondLineText.setHint(value);
    }

    private void setSecondLineTextSize(float value) {
        secondLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    private void setSecondLineTextColor(int value) {
        secondLineText.setTextColor(value);
    }

    private void setSecondLineHintTextColor(int value) {
        secondLineText.setHintTextColor(value);
    }

    private void setSecondLineTextStyle(int value) {
        secondLineText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, value));
    }

    /**
     * 设置一行文本Gravity。
     */
    private void setFirstLineGravity(int value) {
        // One params object, a copy of the first view's that keeps a margin set earlier, is shared
        // by both views.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) firstLineText1.getLayoutParams());
        lp.gravity = value;
        firstLineText1.setLayoutParams(lp);
        firstLineText1.setGravity(value);

        firstLineText2.setLayoutParams(lp);
        firstLineText2.setGravity(value);
    }

    /**
     * 设置第二行文本Gravity。
     */
    private void setSecondLineGravity(int value) {
        // Fresh wrap-content params replace the old ones, so any margin the second line had is
        // dropped; lp.gravity places the view in its parent and setGravity aligns the text inside
        // it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = value;
        secondLineText.setLayoutParams(lp);
        secondLineText.setGravity(value);
    }


    @Override
    protected final void initAttributes(AttributeSet attrs) {
        // Nothing here runs, the parent's attribute handling included, unless attrs is non-null
        // and inflateViews has already set both first-line value views.
        if (attrs != null && firstLineText1 != null && firstLineText2 != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TwoLineTextView);
            // 10dp in pixels, the first line's bottom margin when the attribute is absent.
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
            // A size or colour of 0 counts as unset, so the layout's value stays; a colour
            // attribute set to fully transparent black is therefore ignored.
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
            // Style is always applied, normal when absent, and replaces any earlier typeface.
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

            // Gravity is applied after the bottom margin; the first line's new params keep that
            // margin.
            setFirstLineGravity(ta.getInt(R.styleable.TwoLineTextView_firstLineTextGravity, Gravity.LEFT));
            setSecondLineGravity(ta.getInt(R.styleable.TwoLineTextView_secondLineTextGravity, Gravity.LEFT));

            ta.recycle();
            // The parent's attributes are processed only after this class has applied its own.
            super.initAttributes(attrs);
        }
    }

    @Override
    protected final ViewGroup inflateViews(ViewGroup layout) {
        layout = super.inflateViews(layout);
        // A null container from the parent is passed on and no views are looked up, which leaves
        // the first-line fields null so initAttributes skips its work.
        if (layout == null) {
            return null;
        } else {
            // The split-unit layout is attached to the container the parent returned, and the five
            // views are then looked up by id from this view.
            LayoutInflater.from(getContext()).inflate(R.layout.l_twolinetextview_split_unit, layout);
            this.firstLineText1 = (TextView) this.findViewById(R.id.first_line_text1);
            this.firstLineUnit1 = (TextView) this.findViewById(R.id.first_line_unit1);
            this.firstLineText2 = (TextView) this.findViewById(R.id.first_line_text2);
            this.firstLineUnit2 = (TextView) this.findViewById(R.id.first_line_unit2);
            this.secondLineText = (TextView) this.findViewById(R.id.second_line_text);
            return layout;
        }
    }

}
