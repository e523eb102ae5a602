/*
 * Draws the time elapsed since the view was built as hours, minutes, seconds and tenths, and
 * redraws itself every frame. The constructor chain ends in initialize, which records the start
 * time, sets up the paint and measures a zero-valued sample string. onMeasure then uses those
 * measured bounds as the view's exact size, whatever the parent asks for. onDraw formats the
 * current elapsed time and calls invalidate, so drawing continues for as long as the view is
 * shown.
 */
package com.fenvetix.cardwatch.activity.home.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class StopWatchView extends View {
    private String tag = StopWatchView.class.getSimpleName();

    private Paint paint;

    private int halfWidth, halfHeight;
    private Rect textBounds;

    private volatile boolean running = false;

    /**
     * Wall-clock milliseconds at construction. onDraw measures all elapsed time from this value,
     * and none of the code shown resets it.
     */
    private long startTime;

    public StopWatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public StopWatchView(Context context) {
        this(context, null);
    }

    public StopWatchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initialize() {
        startTime = System.currentTimeMillis();
        textBounds = new Rect();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Converts 24 dp to pixels and rounds. The same paint both measures the sample here and
        // draws in onDraw, so the size and the drawing agree.
        paint.setTextSize(getTextSize());
        paint.setColor(0xff92959e);
        paint.setAntiAlias(true);
        String textSample;
        // Because elapsed is fixed at 0, every field below is 0 and the sample is "00:00:00.00".
        // Hours are not wrapped, so the split matches onDraw.
        long elapsed = 0;
        long elapsedSeconds = elapsed / 1000;
        long sec = elapsedSeconds % 60;
        long elapsedMinutes = elapsedSeconds / 60;
        long min = elapsedMinutes % 60;
        long elapsedHours = elapsedMinutes / 60;
        long hours = elapsedHours;
        // sample text whose bounds define the size of the view
        textSample = String.format("%02d", hours) + ":" + String.format("%02d", min)  + ":" + String.format("%02d", sec) + ".00";
        // Fills textBounds. onMeasure and onDraw read it, so this must run before the first
        // measure pass.
        paint.getTextBounds(textSample, 0, textSample.length(), textBounds);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;

        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // The measured size comes only from the sample's text bounds. The incoming measure specs
        // do not change it.
        width = textBounds.width();
        height = textBounds.height();

        setMeasuredDimension(width, height);

        halfWidth = textBounds.width()/2;
        halfHeight = textBounds.height()/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: elapsed 3,725,400 ms gives 3725 s, sec 5, 62 minutes, min 2, hours 1, tenths
        // 400/100 = 4, so the text is "01:02:05.4".
        long elapsed = System.currentTimeMillis() - startTime;
        long elapsedSeconds = elapsed / 1000;
        long sec = elapsedSeconds % 60;
        long elapsedMinutes = elapsedSeconds / 60;
        long min = elapsedMinutes % 60;
        long elapsedHours = elapsedMinutes / 60;
        long hours = elapsedHours;
        // halfWidth is width/2, so x works out to about 0. The y value is about the bounds height
        // and is used as the text baseline. The drawn text has one decimal digit where the sample
        // had two.
        canvas.drawText(String.format("%02d", hours) + ":" + String.format("%02d", min)  + ":" + String.format("%02d", sec) + "." + (elapsed%1000)/100, halfWidth - textBounds.width() / 2, halfHeight + textBounds.height() / 2, paint);

        // redraw continuously so the elapsed time keeps updating
        invalidate();
    }

    private int getTextSize(){
        // Example: at density 2.0, 24*2.0+0.5 = 48.5, which truncates to 48 px.
        int textSize = (int) (24*getContext().getResources().getDisplayMetrics().density+0.5);
        return textSize;
    }
}
