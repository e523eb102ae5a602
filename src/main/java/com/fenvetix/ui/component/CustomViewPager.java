/*
 * Lays its children out side by side, one view width apart, and pages between them by horizontal
 * scrolling. A GestureDetector drags the content with the finger and handles flings. On a release
 * without a fling, onTouchEvent picks the previous, next or current page by drag distance.
 * moveToPage starts CustomScroller toward the page's offset, and computeScroll applies scrollTo on
 * each frame, then reports the settled page once to the listener. The flinging flag is set by
 * onFling, then read and cleared on ACTION_UP within the same gesture.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CustomViewPager extends ViewGroup {

	private CustomScroller scroller;
	private int touchDownX;

	/***
	 * 当前item id
	 */
	int currentPage;
	/***
	 * 通知当前item id
	 */
	private int notifiedPage;
	private OnPageChangeLister pageChangeListener;
	private GestureDetector gestureDetector;
	boolean flinging;
	/**
	 * When false, drags do not move the content and flings do not start a page move.
	 */
	boolean dragEnabled = true;

	private Context context;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		notifiedPage = 0;
		currentPage = 0;
		this.context = context;
		init();
	}

	private void init() {
		scroller = new CustomScroller();
		gestureDetector = new GestureDetector(this.context,
				new PageGestureListener(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width: with a width of 1080, child 2 covers
			// 2160 to 3240.
			child.layout(i * getWidth(), 0, getWidth() + i * getWidth(), getHeight());
		}
	}

	private int interceptX = 0;
	private int interceptY = 0;

	// 手势判断
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		int action = ev.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The detector sees the down event here, since once a move is intercepted the later
			// events go straight to onTouchEvent.
			gestureDetector.onTouchEvent(ev);

			interceptX = (int) ev.getX();
			touchDownX = (int) ev.getX();
			interceptY = (int) ev.getY();

			break;

		case MotionEvent.ACTION_MOVE:
			int mx = (int) Math.abs(ev.getX() - interceptX);
			int my = (int) Math.abs(ev.getY() - interceptY);

			// Takes over only for mostly horizontal moves past 20 px, e.g. dx 30 with dy 10;
			// vertical or small moves stay with the child.
			if ((mx > my) && (mx > 20)) {
				result = true;
			}
			break;
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = (int) ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			if (!flinging) {
				// The threshold is half the width less 50 px. At width 1080, a 500 px drag right
				// goes back a page, a 500 px drag left goes forward, and anything shorter snaps
				// back to the current page.
				if (ev.getX() - touchDownX > getWidth() / 2 - 50) {
					if (currentPage - 1 <= 0) {
						moveToPage(0);
					} else {
						int destPage = currentPage - 1;
						moveToPage(destPage);
					}
				} else if (touchDownX - ev.getX() > getWidth() / 2 - 50) {
					int destPage = currentPage + 1;
					moveToPage(destPage);
				} else {
					int destPage = currentPage;
					moveToPage(destPage);
				}
			}
			// Cleared on every release so the next gesture starts without the fling flag.
			flinging = false;
			break;
		}
		return true;
	}

	// 移动到某一页
	final void moveToPage(int page) {
		currentPage = page >= 0 ? page : 0;
		// Caps the target at the last child's index.
		currentPage = page > getChildCount() - 1 ? getChildCount() - 1 : page;

		// Remaining scroll to the page's left edge: page 1, width 1080 and scrollX 300 give 780.
		int distanceX = currentPage * getWidth() - getScrollX();
		Log.e("CustomViewPager", "moveToDest distanceX " + distanceX);
		Log.e("CustomViewPager", "moveToDest getScrollX() " + getScrollX());

		scroller.startScroll(getScrollX(), distanceX);

		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs during drawing after invalidate; each invalidate asks for another frame until the
		// scroller is done.
		if (scroller.computeScrollOffset()) {
			int currX = (int) scroller.getCurrX();
			scrollTo(currX, 0);
			invalidate();
			Log.e("CustomViewPager", "computeScroll currX " + currX);
		} else {
			// Tells the listener the settled page once scrolling ends.
			if (notifiedPage != currentPage && pageChangeListener != null) {
				notifiedPage = currentPage;
				pageChangeListener.onPageChanged(currentPage);
			}
			Log.e("CustomViewPager", "computeScroll else is on");
		}
	}

    public final void setOnPageChangeLister(OnPageChangeLister listener) {
        pageChangeListener = listener;
    }

    /** Told the page that the pager settled on after a scroll. */
    public interface OnPageChangeLister {
        void onPageChanged(int position);
    }

	private static final class PageGestureListener implements GestureDetector.OnGestureListener {
		final CustomViewPager pager;

		PageGestureListener(CustomViewPager pager) {
			this.pager = pager;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent event) {
		}

		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
				float distanceY) {
			if (pager.dragEnabled) {
				// distanceX is the previous x minus the current x, so scrolling by it moves the
				// content with the finger.
				pager.scrollBy(((int) distanceX), 0);
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
			pager.flinging = true;
			float startX = downEvent.getX();
			float endX = upEvent.getX();
			Log.e("onFling", "startX " + startX);
			Log.e("onFling", "endX " + endX);
			// Positive velocity means the finger moved right, so the pager goes back a page; both
			// directions stay within the child range.
			if (velocityX > 0 && pager.currentPage > 0) {
				--pager.currentPage;
				Log.e("onFling", "currId --");
			}
			else if (velocityX < 0 && pager.currentPage < pager.getChildCount() - 1) {
				++pager.currentPage;
				Log.e("onFling", "currId ++");
			}

			if (pager.dragEnabled) {
				pager.moveToPage(pager.currentPage);
			}

			return false;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return false;
		}
	}
}
