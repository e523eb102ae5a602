/*
 * A horizontal scroller that snaps a row of item views so one sits under its centre, and reports
 * which item that is. setItems supplies the views; every scroll change, including each frame of
 * the snap animation, runs updateSelectedItem, which picks the item covering the centre and
 * notifies the OnScrollChangeListener only when that item changes. Touches are intercepted once
 * the finger moves horizontally past the touch slop, and onTouchEvent moves the content by each
 * finger delta. On release the fling velocity chooses the current, previous or next item as the
 * target, reached by a 300 ms decelerating animation of the scroll x.
 */
package com.fenvetix.ui.module.booheescrollview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;

public class BooheeScrollView extends HorizontalScrollView
{

    private float centerPoint;
    private int centerX;
    private float downX;
    private float downY;
    private int dragDistance;
    private int dragStartScrollX;
    private boolean dragging;
    private boolean foundItem;
    private int itemCount;
    private View items[];
    private OnScrollChangeListener scrollChangeListener;
    private ObjectAnimator scrollAnimator;
    private boolean scrolling;
    private int scrollState;
    Property scrollXProperty;
    /**
     * Mirror of the horizontal scroll offset, refreshed in onScrollChanged and onMeasure; drags
     * and animations start from it.
     */
    int scrollX;
    private int scrollRight;
    private View selectedView;
    private int selectedIndex;
    private int targetScrollX;
    private float touchSlop;
    private VelocityTracker velocityTracker;
    private int viewportWidth;
    private int maxFlingVelocity;
    private int itemLeft;
    private int itemRight;

    public BooheeScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        scrolling = false;
        itemCount = 0;
        scrollXProperty = new ScrollXProperty(this, Integer.class, "mCurrentScrollX");
        scrollState = 0;
        foundItem = false;
        init(context);
    }

    public BooheeScrollView(Context context)
    {
        this(context, null, 0);
    }

    public BooheeScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @TargetApi(11)
    private void init(Context context)
    {
        // Layer type 2 is View.LAYER_TYPE_HARDWARE.
        setLayerType(2, null);
        ViewConfiguration cfg = ViewConfiguration.get(context);
        touchSlop = cfg.getScaledTouchSlop();
        maxFlingVelocity = cfg.getScaledMaximumFlingVelocity();
        // The 0, 0 values are placeholders; animateToTarget sets the real start and end before
        // each run.
        scrollAnimator = ObjectAnimator.ofInt(this, scrollXProperty, new int[] {
            0, 0
        });
        scrollAnimator.setDuration(300L);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addListener(new ScrollAnimatorListener(this));
        // One tracker is kept for the view's life and cleared after each release.
        velocityTracker = VelocityTracker.obtain();
    }

    private void cancelAnimation()
    {
        if(scrollAnimator.isRunning())
            scrollAnimator.cancel();
    }

    private boolean isHorizontalDrag(float dx, float dy)
    {
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    /**
     * A finger moving right by dx pixels moves the content right, so the offset drops by dx; e.g.
     * scrollX 120 and dx 15 scroll to 105.
     */
    private void dragBy(float dx)
    {
        scrollTo(scrollX - (int)dx, 0);
    }

    @Override
    protected void onScrollChanged(int nowX, int nowY, int oldX, int oldY)
    {
        super.onScrollChanged(nowX, nowY, oldX, oldY);
        scrollX = nowX;
        scrollRight = viewportWidth + nowX;
        updateSelectedItem();
    }

    /**
     * An item counts as visible when its left or right edge lies within [scrollX, scrollRight].
     * Scanning stops at the first invisible item after a visible one, which relies on items being
     * in left-to-right order. E.g. scrollX 100 and viewport 300 give a centre of 250, so an item
     * spanning 230 to 270 is selected.
     */
    @TargetApi(11)
    private void updateSelectedItem()
    {
        foundItem = false;
        centerX = (scrollX + scrollRight) / 2;
        centerPoint = scrollX + viewportWidth / 2;
        // itemCount is 0 until setItems is called, so scroll changes before then select nothing.
        for(int i = 0; i < itemCount; i++)
        {
            itemLeft = items[i].getLeft();
            itemRight = items[i].getRight();
            if(scrollX <= itemLeft && scrollRight >= itemLeft || scrollX <= itemRight && scrollRight >= itemRight)
            {
                foundItem = true;
                if(itemLeft <= centerPoint  &&  itemRight >= centerPoint && selectedView != items[i])
                {
                    selectedView = items[i];
                    selectedIndex = i;
                    if(scrollChangeListener != null)
                        scrollChangeListener.onScrollChanged(i);
                }
            } else
            if(foundItem)
                return;
        }

    }

    private void beginDrag()
    {
        dragDistance = scrollX - targetScrollX;
        dragStartScrollX = scrollX;
        scrolling = true;
    }

    private void endDrag()
    {
        scrolling = false;
    }

    private void animateToTarget()
    {
        scrollAnimator.setIntValues(new int[] {
            scrollX, targetScrollX
        });
        scrollAnimator.start();
    }

    /**
     * Velocity is in pixels per second (1000 ms units), capped at the system maximum fling speed.
     * scrollState is only ever assigned 0, so the release always animates; when computeTarget
     * returns early because nothing is selected, the animation heads to the previous
     * targetScrollX, which starts at 0.
     */
    private void handleRelease()
    {
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int velocityX = (int)velocityTracker.getXVelocity();
        velocityTracker.clear();
        computeTarget(velocityX);
        if(scrollState == 0)
        {
            animateToTarget();
        } else
        {
            beginDrag();
        }
    }

    private void computeTarget(int velocityX)
    {
        if(selectedView == null)
            return;
        // Below 300 px/s the selected item is re-centered and animated at once. A faster fling
        // right moves to the previous item only when selectedIndex is at least 1. A faster fling
        // left moves to the next item only if one exists.
        if(Math.abs(velocityX) < 300)
        {
            // Centres the item: e.g. left 200, width 40 and viewport 300 give 200 + 20 - 150 = 70.
            targetScrollX = selectedView.getLeft() + selectedView.getWidth() / 2 - viewportWidth / 2;
            animateToTarget();
        } else
        if(velocityX > 0)
            if(selectedIndex >= 1)
                targetScrollX = items[selectedIndex - 1].getLeft() + items[selectedIndex - 1].getWidth() / 2 - viewportWidth / 2;
            else
                targetScrollX = selectedView.getLeft() + selectedView.getWidth() / 2 - viewportWidth / 2;
        else
        if(selectedIndex <= itemCount - 2)
            targetScrollX = items[selectedIndex + 1].getLeft() + items[selectedIndex + 1].getWidth() / 2 - viewportWidth / 2;
        else
            targetScrollX = selectedView.getLeft() + selectedView.getWidth() / 2 - viewportWidth / 2;
    }

    @Override
    @TargetApi(11)
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth() returns the size from the last layout, so on the first measure pass
        // viewportWidth is 0 until a later pass.
        viewportWidth = getWidth();
        View view;
        if(items != null)
        {
            for(int i = 0; i < itemCount; i++)
            {
                view = items[i];
                // Pivot at each item's bottom centre, so any scale or rotation applied to an item
                // is anchored at its base.
                view.setPivotX(view.getWidth() / 2);
                view.setPivotY(view.getHeight());
            }

            scrollX = getScrollX();
            scrollRight = scrollX + viewportWidth;
            updateSelectedItem();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Action codes 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE, and the superclass
        // interception is not consulted. A down stops a running snap so the finger takes over.
        // Once a move passes isHorizontalDrag, the touch point is reset so dragging starts without
        // a jump, and returning true routes later events to onTouchEvent. An up seen here also
        // snaps, so a tap without a drag recentres the selection.
        switch(ev.getAction())
        {
        case 0:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            if(scrollState == 0)
                cancelAnimation();
            else
                endDrag();
            break;

        case 1:
            dragging = false;
            handleRelease();
            break;

        case 2:
            float x = ev.getX();
            float y = ev.getY();
            float dx = x - downX;
            float dy = y - downY;
            if(isHorizontalDrag(dx, dy))
            {
                dragging = true;
                downX = x;
                downY = y;
            }
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Only events reaching this method feed the velocity tracker. The superclass is never
        // called, so HorizontalScrollView's own dragging and flinging are bypassed; all movement
        // comes from dragBy and the snap animator, and every event is consumed.
        velocityTracker.addMovement(ev);
        switch(ev.getAction())
        {
        case 1:
            dragging = false;
            handleRelease();
            break;

        case 2:
            float x = ev.getX();
            float y = ev.getY();
            float dx = x - downX;
            dragBy(dx);
            downX = x;
            downY = y;
            break;
        }
        return true;
    }

    /**
     * The views must be in left-to-right order for updateSelectedItem's early stop; a null array
     * throws when its length is read.
     */
    public final void setItems(View views[])
    {
        items = views;
        itemCount = items.length;
    }

    public final void setOnScrollChangeListener(OnScrollChangeListener listener)
    {
        scrollChangeListener = listener;
    }

    /**
     * The scroll view's horizontal scroll position as an animatable property: reading gives the
     * current scroll x, writing scrolls there.
     */
    private static final class ScrollXProperty extends Property<BooheeScrollView, Integer>
    {
        /**
         * The view argument is not kept; the name is only a label, since get and set are
         * overridden.
         */
        ScrollXProperty(BooheeScrollView view, Class<Integer> type, String name)
        {
            super(type, name);
        }

        @Override
        public Integer get(BooheeScrollView view)
        {
            return view.getScrollX();
        }

        @Override
        public void set(BooheeScrollView view, Integer value)
        {
            // scrollTo triggers onScrollChanged, so each animation frame also updates the selected
            // item.
            view.scrollTo(value, 0);
        }
    }

    /**
     * Every callback is empty; the listener only holds the view it was created for.
     */
    private static final class ScrollAnimatorListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
        final BooheeScrollView scrollView;

        @Override
        public final void onAnimationStart(Animator animation) {
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
        }

        @Override
        public final void onAnimationRepeat(Animator animation) {
        }

        ScrollAnimatorListener(BooheeScrollView view) {
            scrollView = view;
        }
    }

    /**
     * Told the index of the item that the BooheeScrollView's scrolling has brought under its centre.
     */
    public interface OnScrollChangeListener
    {
        void onScrollChanged(int index);
    }
}
