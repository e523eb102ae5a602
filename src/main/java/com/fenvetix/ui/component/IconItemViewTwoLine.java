/*
 * Builds a two-strip row on top of BaseItemView. inflateViews inflates a layout into the container
 * the superclass returns, binds the child views into fields, and routes clicks from the bottom
 * strip, its left text, both right texts and the arrow to onClick. initAttributes then reads the
 * IconItemViewTwoLine styleable and pushes each value through a private setter onto one of those
 * fields, so it works only after inflateViews has bound them. The three size setters install fresh
 * LayoutParams and return them, and the margin setters for the two bottom layouts edit that same
 * object so the size survives. Sizes, paddings and margins come from TypedArray already in pixels
 * and are applied unscaled.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;

/**
 * Compound row with a top strip (icon plus text) over a bottom strip that has a divider image, a
 * left icon and text, two right-hand texts and an arrow. All styling comes from the
 * IconItemViewTwoLine attributes in initAttributes.
 */
public class IconItemViewTwoLine extends BaseItemView implements View.OnClickListener {
    /**
     * Container of the top strip; initAttributes always replaces its LayoutParams and its padding.
     */
    private LinearLayout topBox;
    private ImageView topLeftIcon;
    private TextView topLeftText;

    /**
     * Image in the bottom strip styled by the bottomTopView attributes: background resource,
     * margins and visibility.
     */
    private ImageView bottomTopView;
    private LinearLayout bottomBox;
    /**
     * Inner layout of the bottom strip, driven by the bottomBottomLayout attributes, while
     * bottomBox is driven by the bottomLayout attributes.
     */
    private LinearLayout bottomBoxLayout;
    private ImageView bottomLeftIcon;
    private TextView bottomLeftText;
    private TextView bottomRightTextOne;
    private TextView bottomRightTextTwo;
    private ImageView bottomRightArrow;

    /**
     * Only this two-argument form exists; attrs may be null, and initAttributes returns early in
     * that case.
     */
    public IconItemViewTwoLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the row layout into the group from super.inflateViews rather than into parent, then
     * binds every child this class styles. Returns the bottom strip's right-hand container instead
     * of the inflated root, and keeps no field for it.
     */
    @Override
    protected final ViewGroup inflateViews(ViewGroup parent) {
        ViewGroup viewGroup = super.inflateViews(parent);

        // 关联到Xml布局文件
        LayoutInflater.from(getContext()).inflate(R.layout.l_label_topimgtext_bottomtext,
                viewGroup);

        // These lookups depend on the inflate call above having added the layout, so they must
        // stay after it.
        topBox = ((LinearLayout) findViewById(R.id.top_box));
        topLeftIcon = ((ImageView) findViewById(R.id.top_left_icon));
        topLeftText = ((TextView) findViewById(R.id.top_left_text));

        bottomTopView = (ImageView)findViewById(R.id.bottom_top_view);

        bottomBox = ((LinearLayout) findViewById(R.id.bottom_box));

        bottomBoxLayout = (LinearLayout) findViewById(R.id.bottom_box_layout);
        // Local only: this container is returned to the caller and nothing here styles it.
        LinearLayout bottomRightBox = (LinearLayout) findViewById(R.id.bottom_right_box);

        bottomLeftIcon = ((ImageView) findViewById(R.id.bottom_left_icon));
        bottomLeftText = ((TextView) findViewById(R.id.bottom_left_text));
        bottomRightTextOne = ((TextView) findViewById(R.id.bottom_right_text_1));
        bottomRightTextTwo = ((TextView) findViewById(R.id.bottom_right_text_2));
        bottomRightArrow = (ImageView) findViewById(R.id.bottom_right_arrow);

        // All five bottom views share this one listener; the top strip and both icons are not
        // wired to it.
        bottomBox.setOnClickListener(this);

        bottomLeftText.setOnClickListener(this);

        bottomRightTextOne.setOnClickListener(this);
        bottomRightTextTwo.setOnClickListener(this);
        bottomRightArrow.setOnClickListener(this);

        return bottomRightBox;
    }

    /**
     * Applies the IconItemViewTwoLine attributes after the superclass has handled its own. Every
     * setter dereferences a field bound in inflateViews, so that method must have run first or a
     * NullPointerException follows. Many values are applied even when their attribute is absent,
     * using fixed defaults, so they override what the layout XML set. The sections run in this
     * order: top strip, bottomBox, bottomBoxLayout, bottomTopView, bottom icon, the three bottom
     * texts and the arrow.
     */
    @Override
    protected final void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        // Returning before obtainStyledAttributes means this path has no TypedArray to recycle.
        if (attrs == null) {
            return;
        }

        // Released by the recycle call at the end of this method.
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.IconItemViewTwoLine);

        // TopLayout
        setTopLayoutSize(
                ta.getLayoutDimension(R.styleable.IconItemViewTwoLine_topLayoutWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT),
                ta.getLayoutDimension(R.styleable.IconItemViewTwoLine_topLayoutHeight,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        // getLayoutDimension accepts a pixel size or match_parent/wrap_content. Each of the three
        // sizes is applied even when absent, replacing the XML params. These params are kept so
        // the bottom margin calls below edit them and keep this width and height.
        LinearLayout.LayoutParams bottomLayoutParams = setBottomLayoutSize(
                ta.getLayoutDimension(R.styleable.IconItemViewTwoLine_bottomLayoutWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT),
                ta.getLayoutDimension(R.styleable.IconItemViewTwoLine_bottomLayoutHeight,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        // The default width here is MATCH_PARENT, while the top and bottom layouts default to
        // WRAP_CONTENT in both directions.
        LinearLayout.LayoutParams bottomBottomLayoutParams = setBottomBottomLayoutSize(
                ta.getLayoutDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT),
                ta.getLayoutDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutHeight,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        // The uniform padding only acts as the fallback for each side, because setTopPaddings
        // below always runs and overwrites it. Example: topLayoutPadding 8px with
        // topLayoutLeftPadding 16px ends as left 16, top 8, right 8, bottom 8.
        float topLayoutPadding = ta.getDimension(R.styleable.IconItemViewTwoLine_topLayoutPadding, 0);
        if (topLayoutPadding != 0) {
            setTopPadding((int) topLayoutPadding);
        }
        // getDimension returns float pixels and the int cast truncates, so 7.6px becomes 7.
        setTopPaddings(
                (int)ta.getDimension(R.styleable.IconItemViewTwoLine_topLayoutLeftPadding, topLayoutPadding),
                (int)ta.getDimension(R.styleable.IconItemViewTwoLine_topLayoutTopPadding, topLayoutPadding),
                (int)ta.getDimension(R.styleable.IconItemViewTwoLine_topLayoutRightPadding, topLayoutPadding),
                (int)ta.getDimension(R.styleable.IconItemViewTwoLine_topLayoutBottomPadding, topLayoutPadding)
        );

        // TopLeftIcon
        int topLeftIconSrc = ta.getResourceId(R.styleable.IconItemViewTwoLine_topLeftIconSrc, 0);
        // A resource id of 0 means the attribute is absent, so the image from the XML stays.
        if (topLeftIconSrc != 0) {
            setTopLeftIconRes(topLeftIconSrc);
        }
        // Only a nonzero spacing replaces the icon's params. The new params wrap content in both
        // directions, so any size from the layout is lost.
        float topLeftIconSpacingRight = ta.getDimension(R.styleable.IconItemViewTwoLine_topLeftIconSpacingRight, 0);
        if (topLeftIconSpacingRight != 0) {
            setTopLeftIconSpacingRight((int) topLeftIconSpacingRight);
        }
        // The raw attribute integer goes straight to setVisibility, so the attribute's enum values
        // must equal View.VISIBLE, INVISIBLE or GONE.
        setTopLeftIconVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_topLeftIconVisibility, View.VISIBLE));

        // TopLeftText
        String topLeftText = ta.getString(R.styleable.IconItemViewTwoLine_topLeftText);
        // getString also resolves string resources. When the attribute references a resource, this
        // branch and the getResourceId branch below set the same text. A literal string gives
        // resource id 0, so only this branch runs.
        if (topLeftText != null) {
            setTopLeftText(topLeftText);
        }
        int topLeftTextRes = ta.getResourceId(R.styleable.IconItemViewTwoLine_topLeftText, 0);
        if (topLeftTextRes != 0) {
            setTopLeftTextRes(topLeftTextRes);
        }
        // The size is in pixels and is applied with COMPLEX_UNIT_PX, so density scaling happens
        // only once; 0 keeps the XML size.
        float topLeftTextSize = ta.getDimension(R.styleable.IconItemViewTwoLine_topLeftTextSize, 0);
        if (topLeftTextSize != 0) {
            setTopLeftTextSize(topLeftTextSize);
        }
        // Color, spacing, style, visibility and gravity are set unconditionally. An absent
        // attribute resets the text to black, no right margin, normal style, visible and
        // CENTER_VERTICAL.
        setTopLeftTextColor(ta.getColor(R.styleable.IconItemViewTwoLine_topLeftTextColor, Color.BLACK));
        setTopLeftTextSpacing(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_topLeftTextSpacingLayout, 0)
        );
        setTopLeftTextStyle(ta.getInt(R.styleable.IconItemViewTwoLine_topLeftTextStyle, Typeface.NORMAL));
        setTopLeftTextVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_topLeftTextVisibility, View.VISIBLE));
        setTopLeftTextGravity(ta.getInt(R.styleable.IconItemViewTwoLine_topLeftTextGravity, Gravity.CENTER_VERTICAL));

        // BottomLayout
        int bottomLayoutStyle = ta.getResourceId(R.styleable.IconItemViewTwoLine_bottomLayoutStyle,0);
        // The bottomLayoutStyle reference is applied as bottomBox's background resource.
        if(bottomLayoutStyle != 0){
            setBottomLayoutBackground(bottomLayoutStyle);
        }

        // Same fallback pattern as the top padding: the per-side call below always runs, and each
        // side defaults to this value.
        float bottomLayoutPadding = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutPadding, 0);
        if (bottomLayoutPadding != 0) {
            setBottomLayoutPadding((int) bottomLayoutPadding);
        }
        setBottomLayoutPaddings(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutLeftPadding, bottomLayoutPadding),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutTopPadding, bottomLayoutPadding),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutRightPadding, bottomLayoutPadding),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutBottomPadding, bottomLayoutPadding)
        );

        // Both margin calls mutate bottomLayoutParams from setBottomLayoutSize, so the size is
        // kept. Example: bottomLayoutMargin 4px with bottomLayoutTopMargin 0 resolves to left 4,
        // top 0, right 4, bottom 4.
        float bottomLayoutMargin = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutMargin, 0);
        if (bottomLayoutMargin != 0) {
            setBottomLayoutMargin(bottomLayoutParams, (int) bottomLayoutMargin);
        }
        setBottomLayoutMargins(
                bottomLayoutParams,
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutLeftMargin, bottomLayoutMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutTopMargin, bottomLayoutMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutRightMargin, bottomLayoutMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLayoutBottomMargin, bottomLayoutMargin)
        );

        // BottomBottomLayout
        float bottomBottomLayoutPadding = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutPadding, 0);
        // Applies to bottomBoxLayout, not bottomBox; the per-side call below again always runs.
        if (bottomBottomLayoutPadding != 0) {
            setBottomBottomLayoutPadding((int) bottomBottomLayoutPadding);
        }
        setBottomBottomLayoutPaddings(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutLeftPadding,
                        bottomBottomLayoutPadding),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutTopPadding,
                        bottomBottomLayoutPadding),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutRightPadding,
                        bottomBottomLayoutPadding),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutBottomPadding,
                        bottomBottomLayoutPadding)
        );

        // These calls edit the params from setBottomBottomLayoutSize, so its MATCH_PARENT default
        // width survives.
        float bottomBottomLayoutMargin = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutMargin, 0);
        if (bottomBottomLayoutMargin != 0) {
            setBottomBottomLayoutMargin(bottomBottomLayoutParams, (int) bottomBottomLayoutMargin);
        }
        setBottomBottomLayoutMargins(
                bottomBottomLayoutParams,
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutLeftMargin,
                        bottomBottomLayoutMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutTopMargin,
                        bottomBottomLayoutMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutRightMargin,
                        bottomBottomLayoutMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomBottomLayoutBottomMargin,
                        bottomBottomLayoutMargin)
        );

        // bottomTopView receives a background resource, not an image source.
        int bottomTopViewBg = ta.getResourceId(R.styleable.IconItemViewTwoLine_bottomTopViewBg,0);
        if(bottomTopViewBg != 0){
            setBottomTopViewBackground(bottomTopViewBg);
        }

        // Each bottomTopView margin call builds fresh params of width -1 and WRAP_CONTENT height.
        // The per-side call below therefore replaces what this one set, and the view's XML size is
        // discarded.
        float bottomTopViewMargin = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomTopViewMargin, 0);
        if (bottomTopViewMargin != 0) {
            setBottomTopViewMargin((int) bottomTopViewMargin);
        }
        setBottomTopViewMargins(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomTopViewLeftMargin, bottomTopViewMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomTopViewTopMargin, bottomTopViewMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomTopViewRightMargin, bottomTopViewMargin),
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomTopViewBottomMargin, bottomTopViewMargin)
        );

        // Defaults to visible, so an absent attribute overrides a hidden state from the XML.
        setBottomTopViewVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_bottomTopViewVisibility, View.VISIBLE));

        // BottomLeftIcon
        int bottomLeftIconSrc = ta.getResourceId(R.styleable.IconItemViewTwoLine_bottomLeftIconSrc, 0);
        // A resource id of 0 keeps the XML image.
        if (bottomLeftIconSrc != 0) {
            setBottomLeftIconRes(bottomLeftIconSrc);
        }
        // The left and right spacing setters each install new params with a single margin. When
        // both are nonzero, the right-spacing call runs last, and its params, with a left margin
        // of 0, are the ones kept.
        float bottomLeftIconSpacingLeft = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLeftIconSpacingLeft, 0);
        if (bottomLeftIconSpacingLeft != 0) {
            setBottomLeftIconSpacingLeft((int) bottomLeftIconSpacingLeft);
        }
        float bottomLeftIconSpacingRight = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLeftIconSpacingRight, 0);
        if (bottomLeftIconSpacingRight != 0) {
            setBottomLeftIconSpacingRight((int) bottomLeftIconSpacingRight);
        }
        setBottomLeftIconVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_bottomLeftIconVisibility, View.VISIBLE));

        // BottomLeftText
        String bottomLeftText = ta.getString(R.styleable.IconItemViewTwoLine_bottomLeftText);
        // Same order as the top text: the literal or resolved string first, then the resource id
        // when the attribute is a reference.
        if (bottomLeftText != null) {
            setBottomLeftText(bottomLeftText);
        }
        int bottomLeftTextRes = ta.getResourceId(R.styleable.IconItemViewTwoLine_bottomLeftText, 0);
        if (bottomLeftTextRes != 0) {
            setBottomLeftTextRes(bottomLeftTextRes);
        }
        float bottomLeftTextSize = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLeftTextSize, 0);
        if (bottomLeftTextSize != 0) {
            setBottomLeftTextSize(bottomLeftTextSize);
        }
        // Unconditional like the top text's settings; the spacing call here also gives this text
        // weight 1.
        setBottomLeftTextColor(ta.getColor(R.styleable.IconItemViewTwoLine_bottomLeftTextColor, Color.BLACK));
        setBottomLeftTextSpacing(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomLeftTextSpacingLayout, 0)
        );
        setBottomLeftTextStyle(ta.getInt(R.styleable.IconItemViewTwoLine_bottomLeftTextStyle, Typeface.NORMAL));
        setBottomLeftTextVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_bottomLeftTextVisibility, View.VISIBLE));
        setBottomLeftTextGravity(ta.getInt(R.styleable.IconItemViewTwoLine_bottomLeftTextGravity, Gravity.CENTER_VERTICAL));

        // BottomRightTextOne

        String bottomRightTextOne = ta.getString(R.styleable.IconItemViewTwoLine_bottomRightTextOne);
        // Same string-then-resource sequence as the other texts.
        if (bottomRightTextOne != null) {
            setBottomRightTextOne(bottomRightTextOne);
        }
        int bottomRightTextOneRes = ta.getResourceId(R.styleable.IconItemViewTwoLine_bottomRightTextOne, 0);
        if (bottomRightTextOneRes != 0) {
            setBottomRightTextOneRes(bottomRightTextOneRes);
        }
        float bottomRightTextOneSize = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomRightTextOneSize, 0);
        if (bottomRightTextOneSize != 0) {
            setBottomRightTextOneSize(bottomRightTextOneSize);
        }
        // Defaults to black, overriding any XML color.
        setBottomRightTextOneColor(ta.getColor(R.styleable.IconItemViewTwoLine_bottomRightTextOneColor, Color.BLACK));
        setBottomRightTextOneSpacing(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomRightTextOneSpacingLayout, 0)
        );
        setBottomRightTextOneStyle(ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightTextOneStyle, Typeface.NORMAL));
        setBottomRightTextOneVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightTextOneVisibility, View.VISIBLE));
        setBottomRightTextOneGravity(ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightTextOneGravity, Gravity.CENTER_VERTICAL));

        // BottomRightTextTwo
        String bottomRightTextTwo = ta.getString(R.styleable.IconItemViewTwoLine_bottomRightTextTwo);
        // Same string-then-resource sequence as the other texts.
        if (bottomRightTextTwo != null) {
            setBottomRightTextTwo(bottomRightTextTwo);
        }
        int bottomRightTextTwoRes = ta.getResourceId(R.styleable.IconItemViewTwoLine_bottomRightTextTwo, 0);
        if (bottomRightTextTwoRes != 0) {
            setBottomRightTextTwoRes(bottomRightTextTwoRes);
        }
        float bottomRightTextTwoSize = ta.getDimension(R.styleable.IconItemViewTwoLine_bottomRightTextTwoSize, 0);
        if (bottomRightTextTwoSize != 0) {
            setBottomRightTextTwoSize(bottomRightTextTwoSize);
        }
        // Like the other texts, color, spacing, style, visibility and gravity are always applied.
        setBottomRightTextTwoColor(ta.getColor(R.styleable.IconItemViewTwoLine_bottomRightTextTwoColor, Color.BLACK));
        setBottomRightTextTwoSpacing(
                (int) ta.getDimension(R.styleable.IconItemViewTwoLine_bottomRightTextTwoSpacingLayout, 0)
        );
        setBottomRightTextTwoStyle(ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightTextTwoStyle, Typeface.NORMAL));
        setBottomRightTextTwoVisibility(ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightTextTwoVisibility, View.VISIBLE));
        setBottomRightTextTwoGravity(ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightTextTwoGravity, Gravity.CENTER_VERTICAL));

        //BottomRightArrow
        setBottomRightArrowVisibility(
                ta.getInt(R.styleable.IconItemViewTwoLine_bottomRightArrowVisibility, View.VISIBLE)
        );

        // Returns the TypedArray to its pool; ta must not be read after this line.
        ta.recycle();
    }

    @Override
    public void onClick(View v) {
    }

    // Set Methods

    private LinearLayout.LayoutParams setTopLayoutSize(int width, int height) {
        // Installs new LinearLayout params, discarding any margins or weight from the XML, and
        // returns them so later calls can edit the same object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        topBox.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * The returned params are the ones setBottomLayoutMargin and setBottomLayoutMargins mutate and
     * reassign.
     */
    private LinearLayout.LayoutParams setBottomLayoutSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        bottomBox.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * The returned params are the ones the bottomBottomLayout margin setters mutate and reassign.
     */
    private LinearLayout.LayoutParams setBottomBottomLayoutSize(int width, int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        bottomBoxLayout.setLayoutParams(layoutParams);
        return layoutParams;
    }

    private void setTopPadding(int padding) {
        topBox.setPadding(padding, padding, padding, padding);
    }

    /**
     * Overwrites all four sides, including any set by setTopPadding.
     */
    private void setTopPaddings(int left, int top, int right, int bottom) {
        topBox.setPadding(left, top, right, bottom);
    }

    private void setTopLeftIconRes(int resId) {
        topLeftIcon.setImageResource(resId);
    }

    /**
     * Fresh params: any width, height or weight the icon had from XML becomes WRAP_CONTENT, with
     * only a right margin.
     */
    private void setTopLeftIconSpacingRight(int right) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, right, 0);
        topLeftIcon.setLayoutParams(layoutParams);
    }

    private void setTopLeftIconVisibility(int visibility) {
        topLeftIcon.setVisibility(visibility);
    }

    private void setTopLeftText(CharSequence text) {
        topLeftText.setText(text);
    }

    private void setTopLeftTextRes(int resId) {
        topLeftText.setText(resId);
    }

    private void setTopLeftTextSize(float size) {
        // size is in pixels, as TypedArray.getDimension returns it.
        topLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void setTopLeftTextColor(int color) {
        topLeftText.setTextColor(color);
    }

    /**
     * Replaces the text's params with WRAP_CONTENT ones carrying only a right margin. The call is
     * unconditional, so it runs with 0 when the attribute is absent.
     */
    private void setTopLeftTextSpacing(int right) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, right, 0);
        topLeftText.setLayoutParams(layoutParams);
    }

    private void setTopLeftTextStyle(int style) {
        // Derives a typeface from Typeface.DEFAULT with the given style constant, such as
        // Typeface.BOLD, and sets it on the TextView's paint.
        topLeftText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    private void setTopLeftTextVisibility(int visibility) {
        topLeftText.setVisibility(visibility);
    }

    private void setTopLeftTextGravity(int gravity) {
        topLeftText.setGravity(gravity);
    }

    private void setBottomLayoutBackground(int resId){
        bottomBox.setBackgroundResource(resId);
    }

    private void setBottomLayoutPadding(int padding) {
        bottomBox.setPadding(padding, padding, padding, padding);
    }

    private void setBottomLayoutPaddings(int left, int top, int right, int bottom) {
        bottomBox.setPadding(left, top, right, bottom);
    }

    /**
     * Mutates the caller's params and reassigns them so the new margins take effect; the width and
     * height already in them stay.
     */
    private void setBottomLayoutMargin(LinearLayout.LayoutParams layoutParams, int margin) {
        layoutParams.setMargins(margin, margin, margin, margin);
        bottomBox.setLayoutParams(layoutParams);
    }

    private void setBottomLayoutMargins(LinearLayout.LayoutParams layoutParams, int left, int top, int right, int bottom) {
        layoutParams.setMargins(left, top, right, bottom);
        bottomBox.setLayoutParams(layoutParams);
    }

    private void setBottomTopViewBackground(int resId){
        bottomTopView.setBackgroundResource(resId);
    }

    /**
     * New params each call, so margins from an earlier call and the view's XML size do not carry
     * over.
     */
    private void setBottomTopViewMargin(int margin){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        bottomTopView.setLayoutParams(layoutParams);
    }

    private void setBottomTopViewMargins(int left, int top, int right, int bottom){
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, right, bottom);
        bottomTopView.setLayoutParams(layoutParams);
    }

    private void setBottomTopViewVisibility(int visibility){
        bottomTopView.setVisibility(visibility);
    }

    /**
     * Pads bottomBoxLayout, the inner bottom layout, not bottomBox.
     */
    private void setBottomBottomLayoutPadding(int padding) {
        bottomBoxLayout.setPadding(padding, padding, padding, padding);
    }

    private void setBottomBottomLayoutPaddings(int left, int top, int right, int bottom) {
        bottomBoxLayout.setPadding(left, top, right, bottom);
    }

    /**
     * Mutates the params from setBottomBottomLayoutSize and reassigns them, keeping their size.
     */
    private void setBottomBottomLayoutMargin(LinearLayout.LayoutParams layoutParams, int margin) {
        layoutParams.setMargins(margin, margin, margin, margin);
        bottomBoxLayout.setLayoutParams(layoutParams);
    }

    private void setBottomBottomLayoutMargins(LinearLayout.LayoutParams layoutParams, int left, int top, int right, int bottom) {
        layoutParams.setMargins(left, top, right, bottom);
        bottomBoxLayout.setLayoutParams(layoutParams);
    }

    private void setBottomLeftIconRes(int resId) {
        bottomLeftIcon.setImageResource(resId);
    }

    /**
     * Sets only the left margin; the right margin becomes 0.
     */
    private void setBottomLeftIconSpacingLeft(int left) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, 0, 0, 0);
        bottomLeftIcon.setLayoutParams(layoutParams);
    }

    private void setBottomLeftIconSpacingRight(int right) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, right, 0);
        bottomLeftIcon.setLayoutParams(layoutParams);
    }

    private void setBottomLeftIconVisibility(int visibility) {
        bottomLeftIcon.setVisibility(visibility);
    }

    private void setBottomLeftText(CharSequence text) {
        bottomLeftText.setText(text);
    }

    private void setBottomLeftTextRes(int resId) {
        bottomLeftText.setText(resId);
    }

    private void setBottomLeftTextSize(float size) {
        bottomLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void setBottomLeftTextColor(int color) {
        bottomLeftText.setTextColor(color);
    }

    /**
     * Weight 1.0 lets this text take the free space of a LinearLayout parent; the right margin
     * separates it from the views after it.
     */
    private void setBottomLeftTextSpacing(int right) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.setMargins(0, 0, right, 0);
        bottomLeftText.setLayoutParams(layoutParams);
    }

    private void setBottomLeftTextStyle(int style) {
        bottomLeftText.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    private void setBottomLeftTextVisibility(int visibility) {
        bottomLeftText.setVisibility(visibility);
    }

    private void setBottomLeftTextGravity(int gravity) {
        bottomLeftText.setGravity(gravity);
    }

    // BottomRightTextOne
    private void setBottomRightTextOne(CharSequence text) {
        bottomRightTextOne.setText(text);
    }

    private void setBottomRightTextOneRes(int resId) {
        bottomRightTextOne.setText(resId);
    }

    /**
     * size is in pixels; a nonzero check happens in the caller.
     */
    private void setBottomRightTextOneSize(float size) {
        bottomRightTextOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void setBottomRightTextOneColor(int color) {
        bottomRightTextOne.setTextColor(color);
    }

    /**
     * Replaces the text's params with WRAP_CONTENT ones and only a right margin.
     */
    private void setBottomRightTextOneSpacing(int right) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, right, 0);
        bottomRightTextOne.setLayoutParams(layoutParams);
    }

    private void setBottomRightTextOneStyle(int style) {
        bottomRightTextOne.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    private void setBottomRightTextOneVisibility(int visibility) {
        bottomRightTextOne.setVisibility(visibility);
    }

    private void setBottomRightTextOneGravity(int gravity) {
        bottomRightTextOne.setGravity(gravity);
    }

    // BottomRightTextTwo
    private void setBottomRightTextTwo(CharSequence text) {
        bottomRightTextTwo.setText(text);
    }

    private void setBottomRightTextTwoRes(int resId) {
        bottomRightTextTwo.setText(resId);
    }

    private void setBottomRightTextTwoSize(float size) {
        // size is in pixels, as TypedArray.getDimension returns it.
        bottomRightTextTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void setBottomRightTextTwoColor(int color) {
        bottomRightTextTwo.setTextColor(color);
    }

    /**
     * Replaces the text's params with WRAP_CONTENT ones and only a right margin.
     */
    private void setBottomRightTextTwoSpacing(int right) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, right, 0);
        bottomRightTextTwo.setLayoutParams(layoutParams);
    }

    private void setBottomRightTextTwoGravity(int gravity) {
        bottomRightTextTwo.setGravity(gravity);
    }

    private void setBottomRightTextTwoStyle(int style) {
        bottomRightTextTwo.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    private void setBottomRightTextTwoVisibility(int visibility) {
        bottomRightTextTwo.setVisibility(visibility);
    }

    //BottomRightArrow
    private void setBottomRightArrowVisibility(int visibility) {
        bottomRightArrow.setVisibility(visibility);
    }
}
