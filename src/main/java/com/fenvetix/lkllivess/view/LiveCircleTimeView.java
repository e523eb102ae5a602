package com.fenvetix.lkllivess.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvetix.liveness.R;

/**
 * Countdown ring of one liveness action. The callback is held statically (set by the screen) and
 * fires when the time of an action runs out.
 */
public class LiveCircleTimeView extends View {
    private static final int TOTAL_SECONDS = 10;
    private static CountTimeCallBack countTimeCallBack;

    private int remaining = TOTAL_SECONDS;
    private boolean running = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            remaining--;
            invalidate();
            if (remaining <= 0) {
                running = false;
                if (countTimeCallBack != null) {
                    countTimeCallBack.onCountdownFinished();
                }
            } else {
                postDelayed(this, 1000);
            }
        }
    };

    public LiveCircleTimeView(Context context) {
        super(context);
    }

    public LiveCircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setCountTimeCallBack(CountTimeCallBack callBack) {
        countTimeCallBack = callBack;
    }

    public final void start() {
        removeCallbacks(tick);
        remaining = TOTAL_SECONDS;
        running = true;
        invalidate();
        postDelayed(tick, 1000);
    }

    public final void stop() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDimension(R.dimen.linkface_ui_time_circle_width);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#E59D51"));
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, -90, 360f * remaining / TOTAL_SECONDS, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimension(R.dimen.linkface_ui_time_textsize));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(remaining), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }

    public interface CountTimeCallBack {
        void onCountdownFinished();
    }
}
