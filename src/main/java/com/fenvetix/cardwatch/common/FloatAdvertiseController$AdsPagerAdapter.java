package com.fenvetix.cardwatch.common;

import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.fenvetix.cardwatch.bean.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding the prebuilt image views; each view's tag is its index into activeAds.
 */
class FloatAdvertiseController$AdsPagerAdapter extends PagerAdapter {

	/** 页面集合 */
	private List pages = new ArrayList();
	final FloatAdvertiseController controller;

	FloatAdvertiseController$AdsPagerAdapter(
			FloatAdvertiseController controller, final List pages) {
		this.controller = controller;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return this.pages.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return object == view;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int pos) {
		return this.bindView(container, pos);
	}

	@Override
	public void destroyItem(final View container, final int pos,
			final Object object) {
	}

	private View bindView(final ViewGroup container, int pos) {
		// Position is wrapped into range the same way as the indicator index, so out-of-range
		// positions still map to a page.
		int index = pos % this.pages.size();
		if (index < 0) {
			index += this.pages.size();
		}
		ImageView child = (ImageView) this.pages.get(index);
		ViewParent parent = child.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(child);
		}
		container.addView(child);
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int index = (Integer) v.getTag();
				controller.handleAdClick((Advertisement) controller.activeAds
						.get(index));
			}
		});
		child.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Touch down pauses auto-advance, and touch up schedules the next advance in 3 s.
				if (event.getAction() == 0) {
					controller.handler.sendEmptyMessage(2);
				} else if (event.getAction() == 1) {
					controller.handler.sendEmptyMessageDelayed(1, 3000L);
				}
				return false;
			}
		});
		return child;
	}

	@Override
	public int getItemPosition(final Object object) {
		View view = (View) object;
		// -2 is POSITION_NONE and -1 is POSITION_UNCHANGED, so on notifyDataSetChanged only the
		// current page is rebound.
		if (controller.currentPage == (Integer) view.getTag()) {
			return -2;
		}
		return -1;
	}
}
