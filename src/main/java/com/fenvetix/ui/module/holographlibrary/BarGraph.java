/*
 * Shows a horizontally scrolling row of bars built from a list of Bar objects, with an optional
 * selection marker. The constructor inflates the frame holding a BooheeScrollView and the content
 * row. setBars waits for a layout pass that gives the row a height; renderBars then inflates one
 * item per Bar, sizes it against the largest value, spaces items so visibleCount fit across the
 * graph's width, and hands them to the scroll view. Centre-selection changes and clicks on the row
 * reach the OnBarEventListener. Rendering appends items, so clearBars must run before new bars
 * replace old ones.
 */
package com.fenvetix.ui.module.holographlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;
import com.fenvetix.ui.module.booheescrollview.BooheeScrollView;

import java.util.ArrayList;

public class BarGraph extends LinearLayout {

	LinearLayout contentView;
	private Typeface typeface;
	private int visibleCount;
	private int barCount;
	private int midIndex;
	private boolean showSelect;
	TextView selectText;
	private float barWidth;
	private float slotWidth;
	private float maxBarHeight;
	private float bottomPadding;
	private int selectionIndex;
	private BooheeScrollView scrollView;
	private RelativeLayout selectLayout;
	OnBarEventListener eventListener;
	private ImageView selectImage;
	private RelativeLayout selectIndexLayout;
	private int bottomTextColor;
	private int topTextColor;
	private int valueTextColor;
	private int highlightCount;
	private int screenHeight;

	// 供BarsLayoutListener调用私有的renderBars
	static void renderBarsFor(BarGraph graph, ArrayList list) {
		graph.renderBars(list);
	}

	public final void setValueTextColor(int s) {
		valueTextColor = s;
	}

	public final void setVisibleCount(int e) {
		// The middle index rounds toward the left: 7 gives 3, 6 gives 2.
		visibleCount = e;
		midIndex = isEven(visibleCount) ? visibleCount / 2 - 1 : visibleCount
				/ 2;
	}

	public final void setBarWidth(int i) {
		// The argument is in dp; the field ends up in pixels.
		barWidth = i;
		barWidth = Dimension.dipToPx(i, getContext());
	}

	public final void enableSelect() {
		showSelect = true;
	}

	public final void setOnBarEventListener(OnBarEventListener listener) {
		eventListener = listener;
	}

	public BarGraph(Context paramContext) {
		this(paramContext, null);
	}

	public BarGraph(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);

		initView(paramContext);
	}

	private void initView(Context paramContext) {
		showSelect = false;
		visibleCount = 7;
		barCount = 0;
		barWidth = 10.0F;
		maxBarHeight = 40.0F;
		bottomPadding = 10.0F;
		selectionIndex = -1;
		bottomTextColor = paramContext.getResources().getColor(R.color.blue_homebackground_4688f1);
		valueTextColor = paramContext.getResources().getColor(R.color.blue_homebackground_4688f1);
		topTextColor = paramContext.getResources().getColor(R.color.blue_homebackground_4688f1);
		highlightCount = 1;
		// barWidth and maxBarHeight are converted from dp to pixels; bottomPadding stays in raw
		// pixels.
		barWidth = Dimension.dipToPx(barWidth, paramContext);
		maxBarHeight = Dimension.dipToPx(maxBarHeight, paramContext);
		midIndex = isEven(visibleCount) ? visibleCount / 2 - 1 : visibleCount
				/ 2;
		typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/AvenirNextLTPro-Regular.ttf");
		// Display height in pixels, used only in the bar height formula.
		this.screenHeight = ((WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(paramContext).inflate(R.layout.ui_bar_graph, null);

		scrollView = ((BooheeScrollView) relativeLayout
				.findViewById(R.id.ui_id_bar_graph_scroll_view));
		contentView = ((LinearLayout) relativeLayout
				.findViewById(R.id.ui_id_bar_graph_content_view));
		selectLayout = ((RelativeLayout) relativeLayout
				.findViewById(R.id.select_layout));
		selectIndexLayout = ((RelativeLayout) relativeLayout
				.findViewById(R.id.select_index_layout));
		selectImage = ((ImageView) relativeLayout.findViewById(R.id.select_iamge));
		selectText = ((TextView) relativeLayout.findViewById(R.id.select_text));

		selectText.setTypeface(typeface);
		addView(relativeLayout);

		// A click anywhere on the bar row reports onSelectClick.
		this.contentView.setOnClickListener(new SelectClickListener(this));
	}

	public final void setBars(final ArrayList list) {
		// Each call registers a new listener, and the bars are built only after a layout pass
		// reports a non-zero row height.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new BarsLayoutListener(this, list));
	}

	public final void clearBars() {
		if (contentView != null) {
			contentView.removeAllViews();
			invalidate();
		}
	}

	public final void setHighlightCount(int v) {
		highlightCount = v;
	}

	private void renderBars(ArrayList paramArrayList) {
		if (paramArrayList == null || paramArrayList.size() == 0) {
			return;
		}

		View[] views = new View[paramArrayList.size()];
		barCount = paramArrayList.size();
		// The window is lowered to the list size for this call only.
		int windowCount = visibleCount;
		if (windowCount >= paramArrayList.size()) {
			windowCount = paramArrayList.size();
		}
		// Spreads the leftover width over the window: e.g. width 700, bar 30 and 7 slots give (700
		// - 210) / 7 = 70, so each item takes 30 + 70 = 100 pixels and seven fill the width.
		slotWidth = (this.getWidth() - barWidth * windowCount)
				/ windowCount;
		// The list is non-empty here, so maxValue can read element 0.
		float f1 = maxValue(paramArrayList);
		int k = 0;

		for (int i = 0; i < paramArrayList.size(); i++) {
			RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(
					getContext()).inflate(R.layout.ui_rect_item_view,
					contentView, false);
			TextView topText = (TextView) itemLayout
					.findViewById(R.id.ui_id_item_top_text);
			TextView valueText = (TextView) itemLayout
					.findViewById(R.id.ui_id_top_text);
			View centerRect = itemLayout
					.findViewById(R.id.ui_id_item_center_rect);
			TextView bottomText = (TextView) itemLayout
					.findViewById(R.id.ui_id_item_bottom_text);
			// 获取Bar
			Bar bar = (Bar) paramArrayList.get(i);

			if (bar.isTopLabelShown()) {
				topText.setVisibility(View.VISIBLE);
				topText.setText(String.valueOf(bar.getTopLabel()));
				topText.setTextColor(topTextColor);
			} else {
				topText.setVisibility(View.GONE);
			}

			if (bar.isValueLabelShown()) {
				valueText.setVisibility(View.VISIBLE);
				valueText.setText(String.valueOf(bar.getValueLabel()));
				valueText.setTextColor(valueTextColor);
				valueText.setTypeface(typeface);
			} else {
				valueText.setVisibility(View.INVISIBLE);
			}

			if (bar.isBottomLabelShown()) {
				bottomText.setText(bar.getBottomLabel());
				bottomText.setVisibility(View.VISIBLE);
				bottomText.setTextColor(bottomTextColor);
			} else {
				bottomText.setVisibility(View.GONE);
			}
			// 需要隐藏部分label

			if (k < highlightCount) {
				valueText.setText("");
			} else {
				k = 0;
			}
			if (i == 0) {
				valueText.setText(String.valueOf(bar.getValueLabel()));
				k++;
			}
			k++;

			// 设置颜色
			centerRect.setBackgroundResource(R.drawable.ui_bargraph_bg_white);
			if (bar.getFillColor() != 0) {
				centerRect.setBackgroundColor(bar.getFillColor());
			}

			if (bar.getIndex() != 0) {
				centerRect.setBackgroundResource(bar.getIndex());
			}

			float f2;
			// Height scales against the tallest bar within the row height less 30 dp and 40 dp,
			// since screenHeight * 40 / screenHeight is 40 in integer arithmetic. E.g. max 200,
			// value 100, and a 500 px row at density 2 give (500 - 60 - 80) * 0.5 = 180, plus 10
			// padding, for 190. A maximum of zero or less gives every bar only the padding.
			if (f1 <= 0.0F)
				f2 = 0.0F;

			else
				f2 = bar.getValue() / f1
						* (contentView.getHeight()
								- Dimension.dipToPx(30.0F, getContext()) - Dimension
										.dipToPx(this.screenHeight * 40
												/ this.screenHeight,
												getContext()));
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					(int) barWidth, (int) (f2 + this.bottomPadding));

			// Half a slot of margin on each side, so neighbouring bars end up one slot apart.
			float f4 = this.slotWidth / 2.0F;
			float f5 = this.slotWidth / 2.0F;
			paramArrayList.size();
			localLayoutParams.setMargins((int) f4, 0, (int) f5, 0);
			localLayoutParams.width = (int) barWidth;
			centerRect.setPadding((int) f4, 0, (int) f5, 0);
			centerRect.setLayoutParams(localLayoutParams);

			views[i] = itemLayout;
			contentView.addView(itemLayout);
		}

		// A new ScrollListener is attached on each render, forwarding the scroll view's selected
		// index to eventListener.
		scrollView.setItems(views);
		scrollView.setOnScrollChangeListener(new ScrollListener(this));
		if (showSelect)
			positionSelectLayout();
	}

	public final void setSelectText(String st) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a Looper
		// thread; the text is applied on a later pass of that loop.
		new Handler().post(new SelectTextTask(this, st));
	}

	public final void setSelectImage(int v) {
		selectImage.setImageResource(v);
	}

	private void positionSelectLayout() {
		// The left margin is 4 bar widths plus 4.5 slot widths, minus a third of the gap between
		// maxBarHeight and barWidth; e.g. bar 20 px, max height 80 px and slot 70 px give 80 + 315
		// - 20 = 375. Here -2 is WRAP_CONTENT and rule 9 is ALIGN_PARENT_LEFT.
		float f1 = this.maxBarHeight / 3.0F - this.barWidth / 3.0F;

		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
				-2, contentView.getHeight());
		float f2 = 4.0F * this.barWidth + 9.0F * this.slotWidth / 2.0F - f1;
		localLayoutParams2.setMargins((int) f2, 0, 0, 0);
		localLayoutParams2.addRule(9);
		this.selectLayout.setLayoutParams(localLayoutParams2);
		this.selectLayout.setVisibility(View.VISIBLE);
	}

	private static float maxValue(ArrayList paramArrayList) {
		// Float.MIN_VALUE is the smallest positive float and is returned only for a null list;
		// otherwise the scan starts from the first bar, so all-negative values yield a negative
		// maximum.
		float f2 = Float.MIN_VALUE;
		if (paramArrayList != null) {
			f2 = ((Bar) paramArrayList.get(0)).getValue();
			for (int i = 0; i < paramArrayList.size(); i++) {
				if (f2 < ((Bar) paramArrayList.get(i)).getValue())
					f2 = ((Bar) paramArrayList.get(i)).getValue();
			}
		}
		return f2;
	}

	private void smoothScrollToItem(int paramInt) {
		// Finds the scroll view by position (child 1 of the inflated frame) and scrolls so the
		// item's left edge meets the view's left edge rather than centring it; an index with no
		// item does nothing.
		BooheeScrollView localBooheeScrollView = (BooheeScrollView) ((ViewGroup) getChildAt(0))
				.getChildAt(1);
		View localView = ((ViewGroup) localBooheeScrollView.getChildAt(0))
				.getChildAt(paramInt);
		if (localView != null) {
			localBooheeScrollView.smoothScrollTo(localView.getLeft() + 0, 0);
		}
	}

	public final void scrollToItem(int paramInt) {
		smoothScrollToItem(paramInt);
	}

	private static boolean isEven(int paramInt) {
		return paramInt % 2 == 0;
	}

    public interface OnBarEventListener
    {
    	public abstract void onScrolled(int paramInt);
    	public abstract void onSelectClick();
    }

	private static final class SelectClickListener implements android.view.View.OnClickListener {
		final BarGraph graph;

		@Override
		public void onClick(View paramView) {
			if (graph.eventListener != null)
				graph.eventListener.onSelectClick();
		}

		SelectClickListener(BarGraph graph) {
			this.graph = graph;
		}
	}

	private static final class BarsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		final BarGraph graph;
		final ArrayList list;

		@Override
		@SuppressWarnings("deprecation")
		public void onGlobalLayout() {
			// Kept until a layout pass reports a height, then removed so the bars are built at most
			// once. Before API 16 only the older removal method exists.
			if (graph.contentView.getHeight() == 0)
				return;
			if (Build.VERSION.SDK_INT >= 16)
				graph.contentView.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
			else
				graph.contentView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			// A zero-height pass has already returned above, so the listener waits for a later pass.
			if (graph.contentView.getHeight() != 0)
				BarGraph.renderBarsFor(graph, list);
		}

		BarsLayoutListener(BarGraph graph, ArrayList list) {
			this.graph = graph;
			this.list = list;
		}
	}

	private static final class ScrollListener implements BooheeScrollView.OnScrollChangeListener {
		final BarGraph graph;

		@Override
		public final void onScrollChanged(int paramInt) {
			if (graph.eventListener != null)
				graph.eventListener.onScrolled(paramInt);
		}

		ScrollListener(BarGraph graph) {
			this.graph = graph;
		}
	}

	private static final class SelectTextTask implements Runnable {
		final BarGraph graph;
		final String text;

		@Override
		public void run() {
			graph.selectText.setText(text);
		}

		SelectTextTask(BarGraph graph, String text) {
			this.graph = graph;
			this.text = text;
		}
	}
}
