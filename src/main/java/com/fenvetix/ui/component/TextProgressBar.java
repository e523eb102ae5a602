/*
 * A ProgressBar that paints one text string centred over the bar, after the bar itself is drawn.
 * Every constructor passes its attributes to initAttributes, which builds the anti-aliased paint
 * and reads the text, colour and size; onDraw then measures the text with that paint and centres
 * it inside the padded area.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

public class TextProgressBar extends ProgressBar {
    private String text;
    private int textColor;
    private float textSize;
    private Paint paint;

    public TextProgressBar(Context context) {
        super(context);
        initAttributes(null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        // Horizontal centring uses the glyph bounds, so x is the content centre minus the bounds'
        // centre: width 200, paddings 10 and 10, and bounds 1..61 (centerX 31) give x = 90 + 10 -
        // 31 = 69.
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        float width = getWidth();
        float height = getHeight();
        float paddingLeft = getPaddingLeft();
        float paddingRight = getPaddingRight();
        float paddingTop = getPaddingTop();
        float paddingBottom = getPaddingBottom();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        float x = (width - paddingLeft - paddingRight) / 2 + paddingLeft - bound.centerX();
        // This centres the font's full top-to-bottom box, then turns that into a baseline by
        // subtracting the negative fm.top: height 40, no padding, top -20 and bottom 5 give y =
        // 7.5 + 20 = 27.5.
        float y = (height - paddingTop - paddingBottom - textHeight) / 2 + paddingTop - fm.top;
        canvas.drawText(text, x, y, paint);
    }

    private void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // With null attributes, as from the one-argument constructor, the paint keeps its defaults
        // and text stays null, so onDraw draws only the bar.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
            // When the attributes are absent, the size falls back to 10sp converted to pixels and
            // the colour to black.
            int defaultTextSize = Dimension.spToPx(10.0f, getContext());
            textColor = ta.getColor(R.styleable.TextProgressBar_textColor, Color.BLACK);
            textSize = ta.getDimension(R.styleable.TextProgressBar_textSize, defaultTextSize);
            text = ta.getString(R.styleable.TextProgressBar_text);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            ta.recycle();
        }
    }

}
