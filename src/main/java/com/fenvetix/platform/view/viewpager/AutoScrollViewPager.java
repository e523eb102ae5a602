/*
 * Pages a ViewPager on a timer and can react when a drag starts at the first or last page. A
 * Handler message with what 0 drives the loop: each message scrolls one page through scrollToNext
 * and then posts the next message after interval plus the duration of the scroll it just started,
 * so page changes keep a steady pace. The ViewPager's own scroller is swapped by reflection for a
 * CustomDurationScroller. That scroller's scale is switched to autoScrollFactor for timed changes
 * and back to swipeScrollFactor for everything else. By default a touch pauses a running loop on
 * down and restarts it on up.
 */
package com.fenvetix.platform.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    /**
     * Milliseconds of rest between timed page changes; the handler adds the scroll duration on top
     * of it.
     */
    long interval;
    /**
     * Scale applied to scroller durations during a timed page change; 2.0 makes that change take
     * twice as long.
     */
    double autoScrollFactor;
    /**
     * Scale left on the scroller between timed changes, so it governs swipes and any other page
     * change.
     */
    double swipeScrollFactor;
    /**
     * 0 pages backward, and any other value pages forward.
     */
    private int direction;
    private boolean isCycle;
    private boolean stopScrollWhenTouch;
    /**
     * 0 lets every touch through unchanged; 1 and 2 turn on the edge handling in
     * dispatchTouchEvent.
     */
    private int slideBorderMode;
    /**
     * Whether the wrap-around jumps in scrollToNext and the mode 1 jumps are animated.
     */
    private boolean isBorderAnimation;
    private Handler handler;
    private boolean isAutoScroll;
    /**
     * Set only when a touch paused a running loop, so the matching up event restarts just that
     * case.
     */
    private boolean isStopByTouch;
    /**
     * X of the last down event, compared with touchX to tell the drag direction at the edges.
     */
    private float downX;
    private float touchX;
    CustomDurationScroller scroller;

    public AutoScrollViewPager(Context context) {
        super(context);
        this.interval = 1500;
        this.direction = 1;
        this.isCycle = true;
        this.stopScrollWhenTouch = true;
        this.slideBorderMode = 0;
        this.isBorderAnimation = true;
        this.autoScrollFactor = 1.0d;
        this.swipeScrollFactor = 1.0d;
        this.isAutoScroll = false;
        this.isStopByTouch = false;
        this.downX = 0.0f;
        this.touchX = 0.0f;
        this.scroller = null;
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interval = 1500;
        this.direction = 1;
        this.isCycle = true;
        this.stopScrollWhenTouch = true;
        this.slideBorderMode = 0;
        this.isBorderAnimation = true;
        this.autoScrollFactor = 1.0d;
        this.swipeScrollFactor = 1.0d;
        this.isAutoScroll = false;
        this.isStopByTouch = false;
        this.downX = 0.0f;
        this.touchX = 0.0f;
        this.scroller = null;
        init();
    }

    /**
     * Swaps the scroller held in ViewPager field "mScroller" for a CustomDurationScroller built
     * with the static interpolator read from field "sInterpolator". Any failure is only printed,
     * and scroller then stays null.
     */
    private void init() {
        this.handler = new MyHandler(this);
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            this.scroller = new CustomDurationScroller(getContext(), (Interpolator) interpolator.get(null));
            mScroller.set(this, this.scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeAutoScroll() {
        this.isAutoScroll = true;
        // The delay is interval plus the last scroll's duration, rescaled from the auto factor to
        // the swipe factor. With interval 1500, duration 400, auto 2.0 and swipe 1.0 it is 1500 +
        // 400 / 2.0 * 1.0 = 1700 ms, and the cast drops any fraction.
        postScrollMessage((long) (this.interval + ((double) this.scroller.getDuration()) / this.autoScrollFactor * this.swipeScrollFactor));
    }

    public final void startAutoScroll() {
        this.isAutoScroll = true;
        // The first timed change waits a fixed 6000 ms whatever interval holds; later changes
        // follow the handler's interval-based delay.
        postScrollMessage(6000);
    }

    public final void stopAutoScroll() {
        this.isAutoScroll = false;
        // Dropping the pending what-0 message ends the loop, since each message is what schedules
        // the next one.
        this.handler.removeMessages(0);
    }

    void postScrollMessage(long delayMills) {
        // Removing first keeps at most one scroll message pending, so a new call restarts the
        // countdown instead of adding a second timer.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, delayMills);
    }

    /** Back to the first page. */
    public final void resetCurrentItem() {
        setCurrentItem(0);
    }

    /** Wraps around at either end. */
    public final void enableCycle() {
        this.isCycle = true;
    }

    public final void setInterval() {
        // This value feeds the handler's delays and resumeAutoScroll's delay, but not the first
        // delay in startAutoScroll.
        this.interval = 6000;
    }

    public final void setDirection() {
        // Always forward; scrollToNext goes backward only when direction is 0.
        this.direction = 1;
    }

    public final void scrollToNext() {
        PagerAdapter mAdapter = getAdapter();
        int currentItem = super.getCurrentItem();
        int totalCount;
        if (mAdapter == null) {
            totalCount = 0;
        } else {
            totalCount = mAdapter.getCount();
        }
        // With no adapter, or with at most one page, there is nothing to page to, so the call does
        // nothing.
        if (mAdapter != null && totalCount > 1) {
            int next;
            if (this.direction == 0) {
                next = currentItem - 1;
            } else {
                next = currentItem + 1;
            }
            // Stepping past either end wraps only when isCycle is set; otherwise the pager stays
            // put. With 5 pages, going forward from item 4 gives next = 5, so the pager jumps to
            // item 0, animated as isBorderAnimation says. Going backward from item 0, it jumps to
            // item 4.
            if (next < 0) {
                if (this.isCycle) {
                    super.setCurrentItem(totalCount - 1, this.isBorderAnimation);
                }
            } else if (next == totalCount) {
                if (this.isCycle) {
                    super.setCurrentItem(0, this.isBorderAnimation);
                }
            } else {
                // Steps between inner pages always animate.
                super.setCurrentItem(next, true);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Only a down that stops a running loop sets
        // isStopByTouch, so an up after a manual stopAutoScroll does not restart the loop.
        if (this.stopScrollWhenTouch) {
            if (action == 0 && this.isAutoScroll) {
                this.isStopByTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == 1 && this.isStopByTouch) {
                this.isStopByTouch = false;
                resumeAutoScroll();
            }
        }
        // Mode 0, and any value other than 1 or 2, skips the edge handling.
        if (!(this.slideBorderMode == 2 || this.slideBorderMode == 1)) {
            return super.dispatchTouchEvent(ev);
        }
        // On the down event touchX equals downX, so a touch that merely lands on the first or last
        // page already counts as an edge drag below.
        this.touchX = ev.getX();
        if (ev.getAction() == 0) {
            this.downX = this.touchX;
        }
        int currentItem = super.getCurrentItem();
        PagerAdapter mAdapter = getAdapter();
        int totalCount;
        if (mAdapter == null) {
            totalCount = 0;
        } else {
            totalCount = mAdapter.getCount();
        }
        boolean handled = false;
        // An edge drag is a finger that moved right or not at all on the first page, or left or
        // not at all on the last page. With a single page, both tests can hold.
        if (currentItem == 0 && this.downX <= this.touchX) {
            handled = true;
        }
        if (currentItem == totalCount - 1 && this.downX >= this.touchX) {
            handled = true;
        }
        if (!handled) {
            return super.dispatchTouchEvent(ev);
        }
        // Mode 2 lets the parent intercept the gesture, so an enclosing scrollable view can take
        // over the drag at the edge.
        if (this.slideBorderMode == 2) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            if (totalCount > 1) {
                // Mode 1 jumps to the mirrored page and keeps the parent from intercepting. With 5
                // pages, item 0 goes to 4 and item 4 goes to 0.
                super.setCurrentItem(totalCount - currentItem - 1, this.isBorderAnimation);
            }
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    static class MyHandler extends Handler {
        final AutoScrollViewPager pager;

        MyHandler(AutoScrollViewPager autoScrollViewPager) {
            this.pager = autoScrollViewPager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The timed change runs at autoScrollFactor; the scale then goes back to
                    // swipeScrollFactor so user swipes keep their own speed.
                    this.pager.scroller.setDurationScale(this.pager.autoScrollFactor);
                    this.pager.scrollToNext();
                    this.pager.scroller.setDurationScale(this.pager.swipeScrollFactor);
                    // getDuration reports the last scroll started, here the timed one: interval
                    // 1500 and a 600 ms scroll put the next message 2100 ms away. When
                    // scrollToNext started no scroll, it reports an earlier scroll instead.
                    this.pager.postScrollMessage(this.pager.interval + this.pager.scroller.getDuration());
                default:
            }
        }
    }
}
