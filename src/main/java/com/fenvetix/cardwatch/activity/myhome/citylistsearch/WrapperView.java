/*
 * Wraps one list row so an optional header view sits above the row's item view. When there is no
 * header but there is a divider drawable, it reserves a strip of divider height above the item and
 * paints the divider itself. setViews swaps the children in place, and onMeasure adds the header
 * (or divider) height to the item height at the given width. onLayout pins the header to the top
 * and gives the item the space below it, and dispatchDraw paints the divider after the children.
 * headerHeight is written only by onLayout, so it reflects the last layout pass.
 */
package com.fenvetix.cardwatch.activity.myhome.citylistsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class WrapperView extends ViewGroup {

	View header;
	View itemView;
	int headerHeight;
	Drawable divider;
	int dividerHeight;

	WrapperView(Context context) {
		super(context);
	}

	public final boolean hasHeader() {
		return header != null;
	}

	/**
	 * itemView must be non-null, while header and divider may be null. Each part is replaced only
	 * when a different object is passed in, and dividerHeight is stored only together with a new
	 * divider instance.
	 */
	final void setViews(View itemView, View header, Drawable divider,
			int dividerHeight) {
		if (itemView == null) {
			throw new NullPointerException("List view item must not be null.");
		}

		if (this.itemView != itemView) {
			removeView(this.itemView);
			this.itemView = itemView;
			// addView throws if the child still has a parent, so an item that is still attached to
			// another ViewGroup is detached from it first.
			ViewParent oldParent = itemView.getParent();
			if (oldParent != null && oldParent != this
					&& oldParent instanceof ViewGroup) {
				((ViewGroup) oldParent).removeView(itemView);
			}
			addView(itemView);
		}

		if (this.header != header) {
			if (this.header != null) {
				removeView(this.header);
			}
			this.header = header;
			if (header != null) {
				addView(header);
			}
		}

		if (this.divider != divider) {
			this.divider = divider;
			this.dividerHeight = dividerHeight;
			invalidate();
		}
	}

	/**
	 * 1. WrapperView测量头视图（没有头视图时取分隔线高度）和详情视图，
	 * 总高度为两者之和。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes straight from the spec size, whatever the spec mode is.
		int width = MeasureSpec.getSize(widthMeasureSpec);

		int totalHeight = 0;
		int childWidthSpec = MeasureSpec
				.makeMeasureSpec(width, MeasureSpec.EXACTLY);

		if (header != null) {
			ViewGroup.LayoutParams headerLP = header.getLayoutParams();

			// A positive fixed header height is measured exactly. wrap_content, match_parent or
			// missing params fall to UNSPECIFIED, so the header takes its natural height.
			if (headerLP != null && headerLP.height > 0) {
				int childHeightSpec = MeasureSpec.makeMeasureSpec(
						headerLP.height, MeasureSpec.EXACTLY);
				header.measure(childWidthSpec, childHeightSpec);

			} else {
				header.measure(childWidthSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			totalHeight += header.getMeasuredHeight();

		} else if (divider != null && itemView.getVisibility() != View.GONE) {
			totalHeight += dividerHeight;
		}

		ViewGroup.LayoutParams itemViewLP = itemView.getLayoutParams();

		// A GONE item is measured to zero height and adds nothing to the total.
		if (itemView.getVisibility() == View.GONE) {
			itemView.measure(childWidthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));

		} else if (itemViewLP != null && itemViewLP.height >= 0) {
			int childHeightSpec = MeasureSpec.makeMeasureSpec(
					itemViewLP.height, MeasureSpec.EXACTLY);
			itemView.measure(childWidthSpec, childHeightSpec);
			totalHeight += itemView.getMeasuredHeight();

		} else {
			itemView.measure(
					childWidthSpec,
					MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED));

			totalHeight += itemView.getMeasuredHeight();
		}

		// For example, a header of 40 and an item of 100 give a measured height of 140.
		setMeasuredDimension(width, totalHeight);
	}

	/**
	 * 2. WrapperView按顶部对齐的方式布局头视图，然后把剩余的部分都给详情视图去布局(如果有头视图),
	 * 如果没有头视图，但有分隔线，那就把详情视图放到分隔线下面，最后把没有分隔线的详情视图填满整个
	 * WrapperView
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		int height = getHeight();

		if (header != null) {
			int headerHeight = header.getMeasuredHeight();
			header.layout(0, 0, width, headerHeight);
			this.headerHeight = headerHeight;
			itemView.layout(0, headerHeight, width, height);

		} else if (divider != null) {
			divider.setBounds(0, 0, width, dividerHeight);
			this.headerHeight = dividerHeight;
			itemView.layout(0, dividerHeight, width, height);

		} else {
			headerHeight = 0;
			itemView.layout(0, 0, width, height);
		}
	}

	/**
	 * 3.绘制头视图时，当没有头视图，但有分隔线时，要绘制分隔线.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (header == null && divider != null
				&& itemView.getVisibility() != View.GONE) {
			// Below Honeycomb the canvas is clipped to the top strip before the divider draws.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				canvas.clipRect(0, 0, getWidth(), dividerHeight);
			}
			divider.draw(canvas);
		}
	}

}
