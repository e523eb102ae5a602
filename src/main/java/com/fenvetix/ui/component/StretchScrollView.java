/*
 * A ScrollView that lets its single child be dragged past the top or bottom edge and then eases it
 * back. When a move happens with the scroll view at either end, the child's own scroll offset
 * shifts by 40% of the finger movement, up to about 400 px either way. On release, a handler steps
 * the offset back to 0 every 10 ms. The built-in overscroll effect is turned off so only this
 * stretch shows.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class StretchScrollView extends ScrollView {
    private float lastTouchY;
    View contentView;
    /**
     * Set on release and cleared by a new drag, which stops the spring-back loop at its next
     * message.
     */
    boolean springBack = false;
    /**
     * Child scroll offset still to be undone during spring-back.
     */
    int releaseScrollY = 0;
    /**
     * Amount subtracted per message: a tenth of the release offset, and at least 1 in magnitude.
     */
    int bounceStep = 0;

    public StretchScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public StretchScrollView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is stretched; without a child, touches go straight to ScrollView.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 0 is ACTION_DOWN. Recording Y here gives the first move a correct delta even when the
        // down event goes to a child.
        if (ev.getAction() == 0) {
            lastTouchY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null)
            handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    private void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float offsetY = ev.getY();
                // A positive dy means the finger moved up.
                int dy = (int) (lastTouchY - offsetY);
                lastTouchY = offsetY;
                if (isAtEdge()) {
                    int scrollY = contentView.getScrollY();
                    // Dragging stops adding offset once the child is 400 px or more off in either
                    // direction, so one last step can carry it slightly past that limit.
                    if (scrollY >= 400)
                        break;
                    if (scrollY <= -400)
                        break;

                    // For example, a 50 px finger move adds 20 px of child offset.
                    scrollY = (int) (dy * 0.4F);
                    contentView.scrollBy(0, scrollY);
                    springBack = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseScrollY = contentView.getScrollY();
                if (releaseScrollY != 0) {
                    springBack = true;
                    // Releasing at 235 gives a step of 23, so the offset returns in 11 messages.
                    // Offsets under 10 use a step of 1 or -1, so the loop still reaches 0.
                    bounceStep = (int) (releaseScrollY / 10.0F);
                    if (bounceStep == 0) {
                        bounceStep = releaseScrollY > 0 ? 1 : -1;
                    }
                    bounceHandler.sendEmptyMessage(1);
                }
                break;
            default:
                break;
        }
    }

    private boolean isAtEdge() {
        // The bottom edge is the child's measured height minus this view's height.
        int height = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        return scrollY == 0 || scrollY == height;
    }


    private Handler bounceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (springBack) {
                        if (releaseScrollY > 0) {
                            releaseScrollY -= bounceStep;
                            // Clamping at 0 prevents overshoot. Once the offset is 0, neither
                            // branch posts again and the loop ends.
                            if (releaseScrollY < 0) {
                                releaseScrollY = 0;
                            }
                            contentView.scrollTo(0, releaseScrollY);
                            sendEmptyMessageDelayed(1, 10L);
                        } else if (releaseScrollY < 0) {
                            releaseScrollY -= bounceStep;
                            if (releaseScrollY > 0) {
                                releaseScrollY = 0;
                            }
                            contentView.scrollTo(0, releaseScrollY);
                            sendEmptyMessageDelayed(1, 10L);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

}
