package com.fenvetix.cardwatch.activity.home.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Heart rate page wave: a sine line that moves while a measurement runs (start) and stands still
 * after stop.
 */
public class SineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;
    private volatile boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (running) {
                phase += 0.25f;
                invalidate();
                postDelayed(this, 40);
            }
        }
    };

    public SineView(Context context) {
        this(context, null);
    }

    public SineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xffff5a5a);
    }

    public final void start() {
        if (!running) {
            running = true;
            post(step);
        }
    }

    public final void stop() {
        running = false;
        removeCallbacks(step);
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        float amplitude = running ? getHeight() / 3f : 0;
        path.reset();
        for (int x = 0; x <= width; x += 4) {
            float y = middle + amplitude * (float) Math.sin(x * 2 * Math.PI / Math.max(width / 2, 1) + phase);
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
