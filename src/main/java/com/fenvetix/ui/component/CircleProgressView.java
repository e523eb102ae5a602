package com.fenvetix.ui.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows a progress in percent (0 to 100) as an arc from the start angle, drawn with a
 * gradient of the given colours. With no progress it shows an arc of the given sweep, so moving
 * the start angle step by step makes a turning spinner. Angles are in degrees, 270 is the top.
 */
public class CircleProgressView extends View
{
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] colors;
    private int sweepAngle;
    private int startAngle = 270;
    private float progress;
    private boolean animationEnabled;
    private boolean showEndPoints = true;
    private boolean textVisible = true;
    private ValueAnimator animator;

    public CircleProgressView(Context context)
    {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float stroke = 6 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x33ffffff);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public final void setColors(int... colors)
    {
        this.colors = colors;
        invalidate();
    }

    public final void setAngles(int sweepAngle, int startAngle)
    {
        this.sweepAngle = sweepAngle;
        this.startAngle = startAngle;
        invalidate();
    }

    public final void setAnimationEnabled(boolean enabled)
    {
        animationEnabled = enabled;
    }

    public final void setShowEndPoints(boolean show)
    {
        showEndPoints = show;
        invalidate();
    }

    public final void setTextVisible(boolean visible)
    {
        textVisible = visible;
        invalidate();
    }

    public final int getProgress()
    {
        return (int) progress;
    }

    /** Moves to percent, counting there over a short animation when animate and animations are enabled. */
    public final void setProgress(float percent, boolean animate)
    {
        if (animator != null)
        {
            animator.cancel();
        }
        percent = Math.max(0, Math.min(100, percent));
        if (!(animate && animationEnabled))
        {
            progress = percent;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, percent);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Back to no progress and no arc, at the top. */
    public final void reset()
    {
        if (animator != null)
        {
            animator.cancel();
        }
        progress = 0;
        sweepAngle = 0;
        startAngle = 270;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float half = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half, getWidth() - getPaddingRight() - half,
                getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        if (colors != null && colors.length > 1)
        {
            arcPaint.setShader(new SweepGradient(bounds.centerX(), bounds.centerY(), colors, null));
        }
        else
        {
            arcPaint.setShader(null);
            if (colors != null && colors.length == 1)
            {
                arcPaint.setColor(colors[0]);
            }
        }
        arcPaint.setStrokeCap(showEndPoints ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        float sweep = Math.max(sweepAngle, 360 * progress / 100);
        canvas.drawArc(bounds, startAngle, sweep, false, arcPaint);
        if (textVisible)
        {
            canvas.drawText(getProgress() + "%", bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
