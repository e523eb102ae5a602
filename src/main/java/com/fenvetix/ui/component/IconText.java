/*
 * A vertical LinearLayout that creates its own two children in code, an ImageView above a
 * TextView, and styles them from the IconText attributes. Each constructor runs initViews to
 * create and add the children, then applyAttributes, which needs those fields already set. The
 * image has weight 1 and zero base height, so by default it fills the height the text leaves over.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

public class IconText extends LinearLayout {
    private ImageView icon;
    private TextView text;

    public final ImageView getIcon() {
        return this.icon;
    }

    private void setText(CharSequence text) {
        this.text.setText(text);
    }

    private void setHint(CharSequence hint) {
        this.text.setHint(hint);
    }

    private void setTextSize(float textSize) {
        this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void setTextColor(int textColor) {
        this.text.setTextColor(textColor);
    }

    private void setHintTextColor(int hintTextColor) {
        this.text.setHintTextColor(hintTextColor);
    }

    private void setTextStyle(int textStyle) {
        this.text.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, textStyle));
    }

    public final void setIconRes(int iconRes) {
        this.icon.setImageResource(iconRes);
    }

    /**
     * Edits the params built in initViews, so the cast holds and the margins and weight 1 remain.
     * With a nonzero height, the weight still adds any spare space on top of it. Gravity 49
     * replaces the gravity from initViews.
     */
    private void setIconSize(int iconWidth,int iconHeight) {
        LayoutParams layoutParams = (LayoutParams) this.icon.getLayoutParams();
        layoutParams.width = iconWidth;
        if (iconHeight != 0) {
            layoutParams.height = iconHeight;
        }
        layoutParams.gravity = 49;
        this.icon.setLayoutParams(layoutParams);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.IconText);
            String text = typedArray.getString(R.styleable.IconText_text);
            if (text != null) {
                setText(text);
            }
            text = typedArray.getString(R.styleable.IconText_hint);
            if (text != null) {
                setHint(text);
            }
            float textSize = typedArray.getDimension(R.styleable.IconText_textSize, 0.0f);
            if (textSize != 0.0f) {
                setTextSize(textSize);
            }
            // 0 counts as unset, so a fully transparent color cannot be applied through this
            // attribute.
            int textColor = typedArray.getColor(R.styleable.IconText_textColor, 0);
            if (textColor != 0) {
                setTextColor(textColor);
            }
            int hintTextColor = typedArray.getColor(R.styleable.IconText_hintTextColor, 0);
            if (hintTextColor != 0) {
                setHintTextColor(hintTextColor);
            }
            // Style and icon are applied even when their attributes are absent, with 0 as the
            // value.
            setTextStyle(typedArray.getInt(R.styleable.IconText_textStyle, 0));
            setIconRes(typedArray.getResourceId(R.styleable.IconText_iconSrc, 0));
            float iconWidth = typedArray.getDimension(R.styleable.IconText_iconWidth, 0.0f);
            float iconHeight = typedArray.getDimension(R.styleable.IconText_iconHeight, 0.0f);
            // Only the width decides whether a size is set. If only the width is given, the height
            // keeps its weighted layout.
            if (iconWidth != 0.0f) {
                setIconSize((int)iconWidth, (int)iconHeight);
            }
            typedArray.recycle();
        }
    }

    private ViewGroup initViews(ViewGroup parent) {
        setOrientation(LinearLayout.VERTICAL);
        this.icon = new ImageView(this.getContext());
        this.text = new TextView(this.getContext());
        // Zero base height with weight 1 makes the icon take whatever vertical space the text does
        // not use; the 4dp margin is converted to pixels for this display.
        LayoutParams layoutParams = new LayoutParams(-1, 0);
        int margin = Dimension.dipToPx(4.0f, this.getContext());
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.weight = 1.0f;
        this.icon.setLayoutParams(layoutParams);
        layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.text.setLayoutParams(layoutParams);
        this.text.setGravity(17);
        parent.addView(this.icon);
        parent.addView(this.text);
        return null;
    }

    /**
     * initViews must precede applyAttributes, which writes to the icon and text fields that
     * initViews creates.
     */
    public IconText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(this);
        this.applyAttributes(attrs);
    }

    /**
     * Without attributes, applyAttributes does nothing and the children keep their initViews
     * settings.
     */
    public IconText(Context context) {
        super(context);
        this.initViews(this);
        this.applyAttributes(null);
    }

}
