/*
 * Lets ListViews nested in this vertical ScrollView keep a drag while they can still scroll that
 * way, and leaves the drag to the ScrollView once the touched list sits at its matching end.
 * dispatchTouchEvent records the gesture direction, onLayout gathers the ListViews under the
 * single child, and onDraw caches this view's window position. onInterceptTouchEvent uses all
 * three to hit-test each touch against the lists.
 */
package com.fenvetix.ui.listscrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyScrollView extends ScrollView {
	private int downY = 0; // 手指按下时Y
	private int moveY = 0; // 手指移动的时候Y
	private int scrollDirection; // 滚动方向 0=UP or 1=DOWN
	private List listViews; // ListView列表
	private int[] windowLocation; // 可见窗口位置
	private int scrollTop; // 顶部距离
	private int scrollLeft; // 左边距离
	private ScrollViewListener scrollListener; // 滚动监听事件

	/**
	 * Depth-first search; a ListView is added but not searched further, so lists inside list rows
	 * are not collected, and a null or non-ViewGroup view adds nothing.
	 */
	private void collectListViews(View view) {
		if (view instanceof ViewGroup) {
			int childrenCount = ((ViewGroup) view).getChildCount();

			for (int i = 0; i < childrenCount; i++) {
				if (!(view instanceof ListView))
					collectListViews(((ViewGroup) view).getChildAt(i));
			}

			if (view instanceof ListView)
				listViews.add((ListView) view);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = (int) ev.getY();

			// Direction is measured from the ACTION_DOWN point, not from the previous move; no
			// movement at all counts as down (1).
			if (moveY - downY >= 0) {
				scrollDirection = 1; // 手势向下
			} else {
				scrollDirection = 0; // 手势向上
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 第一个touch事件先传给父亲的PerentView，并且会调用该函数，如果返回true ，
	// 则事件交由自己的onTouchEvent函数处理，否则传给子view
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Adds the window position cached in onDraw so the touch is in the same space as
		// getLocationInWindow below; before the first draw that cache is still {0, 0}.
		int evx = (int) ev.getX() + windowLocation[0];
		int evy = (int) ev.getY() + windowLocation[1];

		for (int i = 0; i < listViews.size(); i++) {
			ListView lv = (ListView) listViews.get(i);

			int lx[] = new int[2];
			lv.getLocationInWindow(lx);
			int lw = lv.getWidth();
			int lh = lv.getHeight();
			if (evx < lx[0] || evx > lx[0] + lw
					|| evy < lx[1] || evy > lx[1] + lh) {
				continue;
			}
			// 触点落在某个listView区域
			if ((lv.getLastVisiblePosition() != lv.getCount() - 1 || scrollDirection != 0)
					&& (lv.getFirstVisiblePosition() != 0 || scrollDirection != 1)) {
				return false; // listView还能滚动，交给listView处理
			} else {
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listViews = new ArrayList();
		windowLocation = new int[2];
		scrollListener = null;
	}

	public MyScrollView(Context context) {
		super(context);
		listViews = new ArrayList();
		windowLocation = new int[2];
		scrollListener = null;
	}

	/**
	 * 在各种绘图都结束时进行
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		scrollTop = getTop();
		scrollLeft = getLeft();
		getLocationInWindow(windowLocation);
	}

	/**
	 * 重新收集内部的ListView，只允许有一个子View
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		try {
			if (getChildCount() != 1)
				throw (new Exception());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A child count other than 1 only logs a stack trace; with no child getChildAt(0) is null
		// and nothing is collected, and with several only the first is searched.
		listViews.clear();
		collectListViews(getChildAt(0));
	}

	/**
	 * 通知滚动监听
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) {
			scrollListener.onScrolled(t);
		}
	}

	public final void setScrollViewListener(
			ScrollViewListener view) {
		scrollListener = view;
	}

    public interface ScrollViewListener
    {
    	public abstract void onScrolled(int paramInt);
    }
}
