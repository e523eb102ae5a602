/*
 * Draws a horizontally scrollable bar chart whose bars share the height left after their own
 * labels. setBars waits for contentLayout's first layout pass with a non-zero height; then
 * layoutBars inflates one item per Bar, measures its visible labels, scales the bar to the largest
 * value and hands the items to the scroll view. Bar clicks and scroll positions are forwarded to
 * the OnBarEventListener. showSelect arms a selection label, and setSelectedText posts a task that
 * sets, measures and positions it under a fixed slot. selectIndex smooth-scrolls the row to a bar.
 */
package com.fenvetix.ui.module.holographlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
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

public class BarGraphSport extends LinearLayout {
    private int topTextColor;
    private int bottomTextColor;
    private int highlightColor;
    private int barCount;
    /**
     * Number of bars sharing the width; layoutBars caps it at the bar count.
     */
    private int visibleCount = 7;
    private int middleIndex;
    private int labelThreshold = 1;
    private int selectedIndex = -1;
    private float barWidth = 10;
    private float barSpacing;
    private float selectWidth = 40;
    /**
     * Vertical gap in pixels, 10 dp after init. It is counted once in the label allowance when the
     * bottom label shows, and it is added again to every bar's height.
     */
    private float labelGap = 0.0f;
    /**
     * Set only by showSelect; SelectTextTask positions the selection label only when this is true.
     */
    boolean pendingSelect = false;
    private BooheeScrollView scrollView;
    LinearLayout contentLayout;
    private Typeface typeface;
    OnBarEventListener listener;
    private RelativeLayout selectLayout;
    private ImageView selectImage;
    TextView selectText;
    private int screenHeight;

    // Lets the posted runnable reach the private measureWidth.
    static int measureWidthOf(TextView view) {
        return measureWidth(view);
    }

    // Lets the layout listener reach the private layoutBars.
    static void layoutBarsFor(BarGraphSport sportView, ArrayList bars) {
        sportView.layoutBars(bars);
    }

    /**
     * Creates the chart without attributes and runs init once.
     */
    public BarGraphSport(Context context) {
        super(context);
        init(context);
    }

    public BarGraphSport(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    /**
     * Must be called before the task posted by setSelectedText runs; otherwise that text is set
     * without being positioned.
     */
    public final void showSelect() {
        this.pendingSelect = true;
    }

    public final void setOnBarEventListener(OnBarEventListener onBarEventListener) {
        this.listener = onBarEventListener;
    }

    private void init(Context context) {
        this.labelGap = Dimension.dipToPx(10, context);
        this.topTextColor = getResources().getColor(R.color.blue_homebackground_4688f1);
        this.bottomTextColor = getResources().getColor(R.color.blue_homebackground_4688f1);
        this.highlightColor = getResources().getColor(R.color.blue_homebackground_4688f1);
        this.barWidth = Dimension.dipToPx(barWidth, context);
        this.selectWidth = Dimension.dipToPx(selectWidth, context);
        this.middleIndex = isEven(visibleCount) ? visibleCount / 2 - 1 : visibleCount / 2;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        LayoutInflater inflater = LayoutInflater.from(context);
        // scrollToIndex later reaches the scroll view as this root's first child, so this layout
        // must keep it there.
        RelativeLayout barGraphLayout = (RelativeLayout) inflater.inflate(R.layout.ui_bar_graph_sport, null);
        scrollView = (BooheeScrollView) barGraphLayout.findViewById(R.id.ui_id_bar_graph_scroll_view);
        contentLayout = (LinearLayout) barGraphLayout.findViewById(R.id.ui_id_bar_graph_content_view);
        selectLayout = (RelativeLayout) barGraphLayout.findViewById(R.id.select_layout);
        selectImage = (ImageView) barGraphLayout.findViewById(R.id.select_iamge);
        selectText = (TextView) barGraphLayout.findViewById(R.id.select_text);
        selectText.setTypeface(typeface);

        addView(barGraphLayout);
    }

    /**
     * Each call registers a new listener and only adds bars, so clear should run first when
     * replacing data; layout waits for a measured height because bars are scaled to it.
     */
    public final void setBars(ArrayList bars) {
        ViewTreeObserver vto = contentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new BarsLayoutListener(this, bars));
    }

    /**
     * Removes only the bar views; barSpacing and the selection label's position stay as they were
     * last set.
     */
    public final void clear() {
        if (this.contentLayout != null) {
            this.contentLayout.removeAllViews();
            invalidate();
        }
    }

    /**
     * Called from BarsLayoutListener once contentLayout has a non-zero height; null or empty input
     * leaves every field unchanged.
     */
    private void layoutBars(ArrayList bars) {
        if (bars == null || bars.size() == 0) {
            return;
        }
        View[] barRectItems = new View[bars.size()];

        barCount = bars.size();
        int windowCount = visibleCount;
        if (windowCount >= bars.size()) {
            windowCount = bars.size();
        }

        // Example: 700 px of width, 30 px bars and 7 slots give (700 - 210) / 7 = 70 px, or 35 px
        // on each side of a bar.
        barSpacing = (this.getWidth() - barWidth * windowCount) / windowCount;
        float maxValue = maxValue(bars);
        int shownValues = 0;

        for (int i = 0; i < bars.size(); i++) {

            TextView topText = null;
            View centerRect = null;
            TextView topItemText = null;
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            RelativeLayout rectItemLayout = (RelativeLayout) inflater.inflate(R.layout.ui_rect_item_view_sport, contentLayout, false);

            topItemText = (TextView) rectItemLayout.findViewById(R.id.ui_id_item_top_text);
            topText = (TextView) rectItemLayout.findViewById(R.id.ui_id_top_text);
            centerRect = rectItemLayout.findViewById(R.id.ui_id_item_center_rect);
            TextView bottomText = (TextView) rectItemLayout.findViewById(R.id.ui_id_item_bottom_text);

            Bar bar = (Bar) bars.get(i);
            // Height taken by the visible labels, subtracted from the bar's room.
            int barHeight = 0;

            if (bar.isTopLabelShown()) {
                topItemText.setVisibility(View.VISIBLE);
                topItemText.setText(String.valueOf(bar.getTopLabel()));
                topItemText.setTextColor(bottomTextColor);

                barHeight += measureHeight(topItemText);
            } else {
                topItemText.setVisibility(View.GONE);
            }

            if (bar.isValueLabelShown()) {
                topText.setVisibility(View.VISIBLE);
                topText.setText(String.valueOf(bar.getValue()));
                topText.setTextColor(topTextColor);
                topText.setTypeface(typeface);
                barHeight += measureHeight(topText);
            } else {
                topText.setVisibility(INVISIBLE);
            }

            if (bar.isBottomLabelShown()) {
                bottomText.setText(bar.getBottomLabel());
                bottomText.setVisibility(View.VISIBLE);

                bottomText.setTextColor(highlightColor);

                bottomText.setTypeface(typeface);

                // The bottom label also reserves labelGap, the same gap that is later added to the
                // bar's height.
                barHeight += labelGap + measureHeight(bottomText);

            } else {
                bottomText.setVisibility(View.GONE);
            }

            // Same counter as the sleep chart: a threshold of 1 blanks no label after the first,
            // and a threshold of 2 blanks every second one.
            if (shownValues < labelThreshold) {
                topText.setText("");
            } else {
                shownValues = 0;
            }
            // The first bar always gets its value text; visibility stays as set above.
            if (i == 0) {
                topText.setText(String.valueOf(bar.getValue()));
                shownValues++;
            }
            shownValues++;

            // Default background, replaced by any colour or background resource set just below.
            centerRect.setBackgroundResource(R.drawable.ui_bargraph_bg_white);
            if (bar.getFillColor() != 0) {
                centerRect.setBackgroundColor(bar.getFillColor());
            }
            if (bar.getBackgroundColor() != 0)
                centerRect.setBackgroundResource(bar.getBackgroundColor());
            float percent = 0;
            // A maximum at or below zero makes every bar body zero high, leaving only labelGap.
            if (maxValue <= 0) {
                percent = 0;
            } else {
                percent = bar.getValue() / maxValue;
            }
            // Example: 400 px of content, a 40 px top label, 40 px of value text and a 30 px gap
            // plus a 40 px bottom label leave 250 px. A bar at half the maximum gets 125 px, and
            // its layout height is 125 + 30 = 155 px.
            float barBodyHeight = percent * (contentLayout.getHeight() - (barHeight));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) barWidth, (int) (barBodyHeight + this.labelGap));
            lp.gravity = Gravity.BOTTOM;

            float chartMargin = barSpacing / 2;
            float eventMargin = barSpacing / 2;

            lp.setMargins((int) chartMargin, 0, (int) eventMargin, 0);
            lp.width = (int) barWidth;
            centerRect.setPadding((int) chartMargin, 0, (int) eventMargin, 0);
            centerRect.setLayoutParams(lp);

            barRectItems[i] = rectItemLayout;

            // Each listener keeps its own i, so a click reports the bar's position in the list
            // given to setBars.
            rectItemLayout.setOnClickListener(new BarClickListener(this, i));

            contentLayout.addView(rectItemLayout);
        }

        scrollView.setItems(barRectItems);

        scrollView.setOnScrollChangeListener(new ScrollListener(this));


    }

    /**
     * UNSPECIFIED specs let the label take its natural size even before it is attached or laid
     * out.
     */
    private static int measureHeight(final TextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private static int measureWidth(final TextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller needs a thread that has
     * one. The task runs after the current message, and the text is measured at that point.
     */
    public final void setSelectedText(String text) {
        new Handler().post(new SelectTextTask(this, text));
    }

    /**
     * Uses barSpacing from an earlier layoutBars; before that the spacing is 0 and only bar widths
     * count.
     */
    public final void positionSelect(float textWidth) {

        RelativeLayout.LayoutParams selectLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the label under the middle bar.
        float margin = barWidth * 4 + 9 * barSpacing / 2 + barWidth / 2 - textWidth / 2;

        selectLp.setMargins((int) (margin), 0, 0, 0);

        // Aligned to the bottom of its parent, with a WRAP_CONTENT height so it sizes to the text.
        selectLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        selectLayout.setLayoutParams(selectLp);
        selectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Seeds the maximum from the first bar, so the list must be non-empty; layoutBars ensures this
     * by returning early on empty input.
     */
    private static float maxValue(ArrayList rects) {
        float max = Float.MIN_VALUE;
        if (rects != null) {
            max = ((Bar) rects.get(0)).getValue();
            for (int i = 0; i < rects.size(); i++) {
                if (max < ((Bar) rects.get(i)).getValue()) {
                    max = ((Bar) rects.get(i)).getValue();
                }
            }
        }
        return max;
    }

    /**
     * Reaches the bars through the view tree: this view's first child, then that child's first
     * child as the scroll view, then the scroll view's first child as the row of items. An index
     * outside the row gives null and no scroll; otherwise the bar's left edge is scrolled to the
     * start of the viewport.
     */
    private void scrollToIndex(int index) {
        ViewGroup viewPager = (ViewGroup) getChildAt(0);
        BooheeScrollView scrollView = (BooheeScrollView) viewPager.getChildAt(0);

        ViewGroup container = (ViewGroup) scrollView.getChildAt(0);

        View viewgroup = container.getChildAt(index);

        if (viewgroup != null) {
            int vl = viewgroup.getLeft();
            scrollView.smoothScrollTo(vl + 0, 0);
        }
    }

    public final void selectIndex(int index) {
        scrollToIndex(index);
    }

    private static boolean isEven(int value) {
        return value % 2 == 0;
    }

    /**
     * onBarClicked gets a bar's position in the list given to setBars; onScrolled gets the
     * position the scroll view reports.
     */
    public  interface OnBarEventListener {
        public void onBarClicked(int index);

        public void onScrolled(int index);
    }

    /**
     * Defers layoutBars until contentLayout has a non-zero height, then detaches itself so the
     * added bar views do not cause a second layout of the bars.
     */
    private static final class BarsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final BarGraphSport sportView;
        final ArrayList bars;

        BarsLayoutListener(BarGraphSport sportView, ArrayList bars) {
            this.sportView = sportView;
            this.bars = bars;
        }

        @Override
        public void onGlobalLayout() {
            if (sportView.contentLayout.getHeight() == 0)
                return;
            // removeOnGlobalLayoutListener exists from API 16; older platforms only offer
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16)
                sportView.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else {
                sportView.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            // A zero height returns above and keeps the listener until a pass with a real size.
            if (sportView.contentLayout.getHeight() != 0)
                BarGraphSport.layoutBarsFor(sportView, bars);
        }
    }

    private static final class BarClickListener implements View.OnClickListener {
        final BarGraphSport sportView;
        final int index;

        BarClickListener(BarGraphSport sportView, int index) {
            this.sportView = sportView;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (sportView. listener != null)
                sportView.listener.onBarClicked(index);
        }
    }

    private static final class ScrollListener implements BooheeScrollView.OnScrollChangeListener {
        final BarGraphSport sportView;

        ScrollListener(BarGraphSport sportView) {
            this.sportView = sportView;
        }

        @Override
        public final void onScrollChanged(int position) {
            if (sportView.listener != null)
                sportView.listener.onScrolled(position);
        }
    }

    /**
     * Sets the text before measuring, so the width used for positioning matches the new text.
     */
    private static final class SelectTextTask implements Runnable {
        final BarGraphSport sportView;
        final String text;

        SelectTextTask(BarGraphSport sportView, String text) {
            this.sportView = sportView;
            this.text = text;
        }

        @Override
        public void run() {
            sportView.selectText.setText(text);
            if (sportView.pendingSelect)
                sportView.positionSelect(BarGraphSport.measureWidthOf(sportView.selectText));
        }
    }
}
