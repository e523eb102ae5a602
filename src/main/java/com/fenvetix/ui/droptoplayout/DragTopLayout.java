package com.fenvetix.ui.droptoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A top view with a content view over it that the user drags up (collapsing the top view to the
 * collapse offset) and down (opening it). The panel listener gets the open ratio while dragging:
 * 1 open, 0 collapsed.
 */
public class DragTopLayout extends FrameLayout {

    public interface PanelListener {
        void onSliding(float ratio);
    }

    private View topView;
    private View dragContentView;
    private AbsListView attachView;
    private PanelListener panelListener;
    private int targetViewId;
    private int collapseOffset;
    private int contentTop = -1;
    private boolean dragMode;
    private boolean collapse;
    private boolean touchMode;
    private boolean overDrag;
    private boolean touchEnabled = true;
    private float lastY;
    private boolean dragging;

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view that is dragged over the top view (set before configureTopView). */
    public void setTargetViewId(int id) {
        targetViewId = id;
    }

    /** The first child is the top view; the target view (or the second child) is dragged. */
    public void configureTopView() {
        topView = getChildAt(0);
        dragContentView = targetViewId != 0 ? findViewById(targetViewId) : getChildAt(1);
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    /** The content follows the finger. */
    public void configureDragMode() {
        dragMode = true;
    }

    /** Dragging up stops at the collapse offset, keeping that much of the top view shown. */
    public void configureCollapse() {
        collapse = true;
    }

    /** The layout takes vertical drags that start over the content. */
    public void configureTouchMode() {
        touchMode = true;
    }

    /** The content may be pulled below the top view and goes back when released. */
    public void configureOverDrag() {
        overDrag = true;
    }

    public void setCollapseOffset(int offset) {
        collapseOffset = offset;
    }

    /** The list whose scroll position decides whether a drag moves the panel or the list. */
    public void setAttachView(AbsListView view) {
        attachView = view;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    private int minTop() {
        return collapse ? collapseOffset : 0;
    }

    private int maxTop() {
        return topView == null ? 0 : topView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (topView == null || dragContentView == null) {
            return;
        }
        if (contentTop < 0) {
            contentTop = maxTop();
        }
        dragContentView.layout(dragContentView.getLeft(), contentTop, dragContentView.getRight(), bottom - top);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!touchEnabled || !touchMode || !dragMode || dragContentView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() >= contentTop) {
            float dy = event.getY() - lastY;
            boolean up = dy < 0 && contentTop > minTop();
            boolean down = dy > 0 && AttachUtil.isAtTop(attachView) && (overDrag || contentTop < maxTop());
            dragging = Math.abs(dy) > 8 && (up || down);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int max = overDrag ? maxTop() + collapseOffset : maxTop();
                moveContentTo(Math.max(minTop(), Math.min(max, contentTop + (int) (event.getY() - lastY))));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // settle on the nearer end
                moveContentTo(contentTop > (minTop() + maxTop()) / 2 ? maxTop() : minTop());
                break;
            default:
                break;
        }
        return true;
    }

    private void moveContentTo(int top) {
        contentTop = top;
        requestLayout();
        if (panelListener != null && maxTop() > minTop()) {
            panelListener.onSliding((float) (top - minTop()) / (maxTop() - minTop()));
        }
    }
}
