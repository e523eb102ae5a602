/*
 * Draws a horizontally scrollable bar chart. setBars waits for the content row's first layout pass
 * with a non-zero height; then layoutBars inflates one item view per Bar, scales each bar against
 * the largest value and hands the views to the scroll view. Bar width and spacing are chosen so
 * that up to seven bars fill the view's width. A touch listener on the content row maps a lifted
 * finger to one of those equal slots and reports it to the OnBarEventListener. When pendingSelect
 * is set, layoutBars ends by placing the selection overlay over a fixed slot.
 */
package com.fenvetix.ui.module.holographlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class BarGraphSleep extends LinearLayout {
    private int bottomTextColor;
    private int normalTextColor;
    private int highlightColor;
    int barCount;
    /**
     * Number of bars that share the view's width at once; layoutBars lowers it to the bar count
     * when fewer bars are given.
     */
    private int visibleCount = 7;
    private int middleIndex;
    /**
     * Counter value a bar needs to keep its value text; see the counter in layoutBars.
     */
    private int labelThreshold = 1;
    private int selectedIndex = -1;
    /**
     * Starts as 10 dp and is converted to pixels in init; every later use is in pixels.
     */
    private float barWidth = 10;
    /**
     * Gap between neighbouring bars in pixels, recomputed by each layoutBars call from the view's
     * current width.
     */
    private float barSpacing;
    private float selectWidth = 40;
    /**
     * Extra pixels added to every bar's layout height on top of its value-scaled height.
     */
    private float topOffset = 0.0f;
    private boolean pendingSelect = false;
    private BooheeScrollView scrollView;
    LinearLayout contentLayout;
    private Typeface typeface;
    OnBarEventListener listener;
    private RelativeLayout selectLayout;
    private RelativeLayout indexLayout;
    private ImageView selectImage;
    private TextView selectText;
    private int screenHeight;

    // Lets the layout listener reach the private layoutBars.
    static void layoutBarsFor(BarGraphSleep sleepView, ArrayList bars) {
        sleepView.layoutBars(bars);
    }

    /**
     * Calls the superclass constructor and runs init once to inflate the chart layout.
     */
    public BarGraphSleep(Context context) {
        super(context);
        init(context);
    }

    public BarGraphSleep(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public final void setOnBarEventListener(OnBarEventListener onBarEventListener) {
        this.listener = onBarEventListener;
    }

    private void init(Context context) {
        this.bottomTextColor = getResources().getColor(R.color.blue_homebackground_4688f1);
        this.highlightColor = getResources().getColor(R.color.blue_homebackground_4688f1);
        this.normalTextColor = getResources().getColor(R.color.white);
        this.barWidth = Dimension.dipToPx(barWidth, context);
        this.selectWidth = Dimension.dipToPx(selectWidth, context);
        // For the default 7 this gives 3; for an even count such as 8 it picks the lower of the
        // two middle positions, also 3.
        this.middleIndex = isEven(visibleCount) ? visibleCount / 2 - 1 : visibleCount / 2;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display height in pixels, read once; it only enters the label allowance in layoutBars.
        screenHeight = wm.getDefaultDisplay().getHeight();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's own layout parameters are not applied; addView
        // below attaches it with this LinearLayout's defaults.
        RelativeLayout barGraphLayout = (RelativeLayout) inflater.inflate(R.layout.ui_bar_graph, null);
        scrollView = (BooheeScrollView) barGraphLayout.findViewById(R.id.ui_id_bar_graph_scroll_view);
        contentLayout = (LinearLayout) barGraphLayout.findViewById(R.id.ui_id_bar_graph_content_view);
        selectLayout = (RelativeLayout) barGraphLayout.findViewById(R.id.select_layout);
        indexLayout = (RelativeLayout) barGraphLayout.findViewById(R.id.select_index_layout);
        selectImage = (ImageView) barGraphLayout.findViewById(R.id.select_iamge);
        selectText = (TextView) barGraphLayout.findViewById(R.id.select_text);
        selectText.setTypeface(typeface);

        addView(barGraphLayout);

        // Touches are caught on the row that holds the bars, so the reported x is measured within
        // that row.
        this.contentLayout.setOnTouchListener(new BarTouchListener(this));
    }

    /**
     * Each call registers a new listener. Bars are added without removing earlier ones, so clear
     * should run first when replacing data. Layout waits for contentLayout to have a height
     * because bar heights are scaled to it.
     */
    public final void setBars(ArrayList bars) {
        ViewTreeObserver vto = contentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new BarsLayoutListener(this, bars));
    }

    /**
     * Removes only the bar views; barCount, barSpacing and the scroll view's items keep the values
     * from the last layout.
     */
    public final void clear() {
        if (this.contentLayout != null) {
            this.contentLayout.removeAllViews();
            invalidate();
        }
    }

    /**
     * Runs from the layout listener once contentLayout has a real height; null or empty input
     * returns before barCount or barSpacing change.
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

        // Example: a 700 px wide view with 30 px bars and 7 slots gives (700 - 210) / 7 = 70 px,
        // split as 35 px on each side, so seven bars fill exactly 7 × 100 px.
        barSpacing = (this.getWidth() - barWidth * windowCount) / windowCount;
        // Taken over all bars, not only the visible ones, so every bar is scaled against the same
        // maximum.
        float maxValue = maxValue(bars);
        int shownValues = 0;

        for (int i = 0; i < bars.size(); i++) {

            TextView topText = null;
            View centerRect = null;
            TextView topItemText = null;
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // Inflated against contentLayout without attaching, so its layout parameters resolve;
            // it is added at the end of the iteration.
            RelativeLayout rectItemLayout = (RelativeLayout) inflater.inflate(R.layout.ui_rect_item_view, contentLayout, false);

            topItemText = (TextView) rectItemLayout.findViewById(R.id.ui_id_item_top_text);
            topText = (TextView) rectItemLayout.findViewById(R.id.ui_id_top_text);
            centerRect = rectItemLayout.findViewById(R.id.ui_id_item_center_rect);
            TextView bottomText = (TextView) rectItemLayout.findViewById(R.id.ui_id_item_bottom_text);

            Bar bar = (Bar) bars.get(i);

            if (bar.isTopLabelShown()) {
                topItemText.setVisibility(View.VISIBLE);
                topItemText.setText(String.valueOf(bar.getTopLabel()));
                topItemText.setTextColor(normalTextColor);
            } else {
                topItemText.setVisibility(View.GONE);
            }

            if (bar.isValueLabelShown()) {
                topText.setVisibility(View.VISIBLE);
                topText.setText(String.valueOf(bar.getValue()));
                topText.setTextColor(highlightColor);
                topText.setTypeface(typeface);
            } else {
                topText.setVisibility(INVISIBLE);
            }

            if (bar.isBottomLabelShown()) {
                bottomText.setText(bar.getBottomLabel());
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setTextColor(bottomTextColor);
            } else {
                bottomText.setVisibility(View.GONE);
            }

            // With labelThreshold 1 no label after the first is blanked: the first bar leaves the
            // counter at 2, and each later bar resets it to 0 and raises it to 1. With 2, every
            // second bar after the first loses its text.
            if (shownValues < labelThreshold) {
                topText.setText("");
            } else {
                shownValues = 0;
            }
            // The first bar always gets its value text, though the text stays hidden when the
            // bar's value label was turned off above.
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
            // A zero or negative maximum gives every bar zero height instead of dividing by it.
            if (maxValue <= 0) {
                percent = 0;
            } else {
                percent = bar.getValue() / maxValue;
            }
            // The room is the content height minus two dp allowances for the labels. Example: with
            // 400 px of room and a value at half the maximum, the bar is 200 px tall before
            // topOffset.
            float barHeight = percent * (contentLayout.getHeight() - (Dimension.dipToPx(30, getContext()) + Dimension.dipToPx((screenHeight * 40) / screenHeight, getContext())));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) barWidth, (int) (barHeight + this.topOffset));

            float chartMargin = barSpacing / 2;
            float eventMargin = barSpacing / 2;

            // Half the spacing on each side keeps consecutive bars one full spacing apart.
            lp.setMargins((int) chartMargin, 0, (int) eventMargin, 0);
            lp.width = (int) barWidth;
            centerRect.setPadding((int) chartMargin, 0, (int) eventMargin, 0);
            centerRect.setLayoutParams(lp);

            barRectItems[i] = rectItemLayout;
            contentLayout.addView(rectItemLayout);
        }

        // The scroll view receives the item views in bar order, the same order in which they were
        // added to contentLayout.
        scrollView.setItems(barRectItems);


        if (this.pendingSelect)
            this.layoutSelect();

    }

    /**
     * Places the overlay over the fifth slot. Bar i starts at i × (barWidth + barSpacing) +
     * barSpacing / 2, so 4 × barWidth + 9 × barSpacing / 2 is that bar's left edge. The overlay is
     * then pulled left by a third of the width difference between overlay and bar. With 30 px
     * bars, 70 px spacing and a 120 px overlay: 120 + 315 - 30 = 405 px.
     */
    private void layoutSelect() {

        RelativeLayout.LayoutParams selectLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, contentLayout.getHeight());

        selectLp.setMargins((int) (barWidth * 4 + 9 * barSpacing / 2 - (selectWidth / 3 - barWidth / 3)), 0, 0, 0);

        selectLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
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

    private static boolean isEven(int value) {
        return value % 2 == 0;
    }

    /**
     * selectHour receives the slot index computed by BarTouchListener, counted from 0 at the left
     * of the content row.
     */
    public  interface OnBarEventListener {
        void onBarSelected(int selectHour);
    }

    /**
     * Reports which of the equal-width columns a finger lifted in.
     */
    private static final class BarTouchListener implements View.OnTouchListener {
        final BarGraphSleep sleepView;

        BarTouchListener(BarGraphSleep sleepView) {
            this.sleepView = sleepView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP has the value 1, so only a finger lift reports. Returning true for every
            // event claims the gesture from its DOWN, so that the UP reaches this listener.
            if ((sleepView.listener != null) && (event.getAction() == 1)) {
                // Maps the touch position to one of the equal slots of the window: seven, or fewer
                // when fewer bars fill the width.
                float per = this.sleepView.getWidth() / (float) Math.min(7, this.sleepView.barCount);
                // Example: a 700 px width and at least 7 bars give 100 px slots, so a lift at x =
                // 250 reports index 2.
                int index = (int) (event.getX() / per);
                sleepView.listener.onBarSelected(index);
            }
            return true;
        }
    }

    /**
     * Defers layoutBars until contentLayout has been measured with a non-zero height. It then
     * detaches itself, so the layout passes caused by adding bar views do not lay the bars out
     * again.
     */
    private static final class BarsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final BarGraphSleep sleepView;
        final ArrayList bars;

        BarsLayoutListener(BarGraphSleep sleepView, ArrayList bars) {
            this.sleepView = sleepView;
            this.bars = bars;
        }

        @Override
        public void onGlobalLayout() {
            if (sleepView.contentLayout.getHeight() == 0)
                return;
            // removeOnGlobalLayoutListener exists from API 16; older platforms only offer
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16)
                sleepView.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else {
                sleepView. contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            // A zero height returns above and keeps the listener until a pass with a real size.
            if (sleepView.contentLayout.getHeight() != 0)
                BarGraphSleep.layoutBarsFor(sleepView, bars);
        }
    }
}
