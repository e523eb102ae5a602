package com.fenvetix.ui.module.risenumbertextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts up from 0 to a number: withNumber(n), then optionally prepare() or
 * useDefaultDuration(), then start(). The text always ends on the exact number.
 */
public class RiseNumberTextView extends TextView
{
    private static final long DEFAULT_DURATION = 1500;

    private int number;
    private long duration = DEFAULT_DURATION;

    public RiseNumberTextView(Context context)
    {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final RiseNumberTextView withNumber(int number)
    {
        this.number = number;
        return this;
    }

    /** Shows the starting value before the count begins. */
    public final RiseNumberTextView prepare()
    {
        setText("0");
        return this;
    }

    public final RiseNumberTextView useDefaultDuration()
    {
        duration = DEFAULT_DURATION;
        return this;
    }

    public final void start()
    {
        ValueAnimator animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
