/*
 * Draws filled circles centred in the layout that grow and fade in a loop, offset in time so they
 * follow one another like ripples. Construction sets defaults, reads the XML attributes, and
 * builds one shared paint and one shared child size. It then adds rippleCount child views, each
 * with three infinitely repeating animators, all collected into one AnimatorSet. The set starts
 * when the view is attached to a window and is ended on detach. The animating flag stops a
 * repeated attach from starting the set twice while it runs.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.fenvetix.ui.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * 水波纹布局
 */
public class RippleLayout extends RelativeLayout {
    private int rippleCount;
    private int rippleColor;
    /**
     * Read by each child's onDraw, which pulls the circle edge inward by half of this value.
     */
    float strokeWidth;
    private float radius;
    private int duration;

    /**
     * End factor for scaleX and scaleY; every child grows from 1 to this value in each cycle.
     */
    private float scale;


    private boolean animating;

    Paint paint;

    private RelativeLayout.LayoutParams layoutParams;


    private AnimatorSet animatorSet;
    /**
     * Receives three ObjectAnimators per ripple from createAnimators, then goes to the set through
     * playTogether.
     */
    private ArrayList animators;


    private static final int DEFAULT_COLOR = Color.rgb(51, 153, 204);
    /**
     * Step in milliseconds between the start times of consecutive ripples, set by computeDelay.
     */
    private int ripplDelay;

    /**
     * Fields are assigned before init because init reads them. duration and rippleCount stay 0
     * unless attributes supply them, so without an AttributeSet no ripple views are added.
     */
    public RippleLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        rippleColor = DEFAULT_COLOR;
        strokeWidth = 0;
        radius = 60;
        animating = false;
        paint = new Paint();
        animatorSet = new AnimatorSet();
        animators = new ArrayList();
        init(context, attributeSet);
    }

    public RippleLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        rippleColor = DEFAULT_COLOR;
        strokeWidth = 0;
        radius = 60;
        animating = false;
        paint = new Paint();
        animatorSet = new AnimatorSet();
        animators = new ArrayList();
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // In edit mode initialisation stops here, so no paint setup, layout params or ripple
        // children are created.
        if (isInEditMode()) {
            return;
        }
        if (attributeSet != null) {
            readAttributes(context, attributeSet);
        }
        // Paint and layout params must exist before startRipples, which adds each child with
        // layoutParams; those children draw with paint.
        initPaint();
        initLayoutParams();
        startRipples();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RippleLayout);
        rippleColor = typedArray.getColor(R.styleable.RippleLayout_rColor, DEFAULT_COLOR);
        strokeWidth = typedArray.getDimension(R.styleable.RippleLayout_rStrokeWidth, 0);
        radius = typedArray.getDimension(R.styleable.RippleLayout_rRadius, 60);
        duration = typedArray.getInt(R.styleable.RippleLayout_rDuration, 3000);
        rippleCount = typedArray.getInt(R.styleable.RippleLayout_rippleNums, 6);
        scale = typedArray.getFloat(R.styleable.RippleLayout_rScale, 4.0F);
        typedArray.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // strokeWidth is reset to 0 here, after readAttributes, so the size computed next is
        // exactly twice the radius and onDraw insets nothing.
        strokeWidth = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rippleColor);
    }

    private void initLayoutParams() {
        // Square side in pixels: the default radius 60 with strokeWidth 0 gives 120.
        int width = (int) ((radius + strokeWidth) * 2);
        layoutParams = new RelativeLayout.LayoutParams(width, width);
        // -1 acts as RelativeLayout.TRUE, centring every ripple child on the same point so the
        // circles overlap.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    }

    /**
     * 计算延时
     */
    private void computeDelay() {
        // Integer division, e.g. 3000 ms over 6 ripples gives 500 ms between starts. With no
        // ripples the delay is 0.
        ripplDelay = rippleCount > 0 ? duration / rippleCount : 0;
    }

    private void startRipples() {
        // Delay and set timing are prepared first, because createAnimators reads ripplDelay.
        computeDelay();
        initAnimatorSet();

        // 初始化rippleCount 个动画
        for (int i = 0; i < rippleCount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, layoutParams);
            createAnimators(rippleView, i);
            // Children start INVISIBLE in their constructor and become visible only once their
            // animators exist.
            rippleView.setVisibility(View.VISIBLE);
        }
        // Every animator is registered here; starting is left to onAttachedToWindow.
        animatorSet.playTogether(animators);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!animating) {
            animatorSet.start();
            animating = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the set and clears the flag, so a later attach starts it again.
        animatorSet.end();
        animating = false;
        super.onDetachedFromWindow();
    }

    /**
     * 初始化动画
     */
    private void initAnimatorSet() {
        // The set's duration applies to every child animator, and createAnimators also gives each
        // animator the same duration.
        animatorSet.setDuration(duration);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }


    /**
     * 初始化xy轴的放大动画和透明度
     *
     * @param rippleView 波纹view
     * @param i          序号，用于计算延时
     */
    private void createAnimators(RippleView rippleView, int i) {
        // Ripple i waits i * ripplDelay before its first cycle. With 3000 ms over 6 ripples,
        // ripple 2 starts at 1000 ms, which keeps the six circles evenly spaced across each
        // repeat.
        com.nineoldandroids.animation.ObjectAnimator scaleX = ObjectAnimator.ofFloat(rippleView, "scaleX", 1F, scale);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        scaleX.setStartDelay(i * ripplDelay);
        scaleX.setDuration(duration);
        animators.add(scaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(rippleView, "scaleY", 1F, scale);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setStartDelay(i * ripplDelay);
        scaleY.setDuration(duration);
        animators.add(scaleY);
        // Opacity falls from 1 to 0 over the same duration, so each circle fades out as it reaches
        // full scale.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rippleView, "alpha", 1.0F, 0F);
        alpha.setRepeatMode(ObjectAnimator.RESTART);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setDuration(duration);
        alpha.setStartDelay(i * ripplDelay);
        animators.add(alpha);
    }

    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Radius is half the shorter side minus half the stroke width, so a 120 by 120 child
            // with strokeWidth 0 gets 60. Growth comes from the scale properties, not from this
            // size.
            int i = getWidth() / 2;
            int j = getHeight() / 2;
            float f = (float) (Math.min(getWidth(), getHeight()) / 2.0D - strokeWidth / 2.0D);
            canvas.drawCircle(i, j, f, paint);
        }
    }
}
