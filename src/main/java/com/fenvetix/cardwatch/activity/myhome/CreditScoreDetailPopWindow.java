/*
 * Shows a focusable, wrap-content popup with five explanation pages in a ViewPager and a row of
 * dot indicators. Each page is inflated once in the adapter constructor from parallel title,
 * description and icon resource arrays at the same index. Both setPage and a user swipe update
 * currentPage and refresh the dots. The close button dismisses the popup, and the owning activity
 * restores its dimming in its dismiss listener.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;

import java.util.ArrayList;
import java.util.List;

public class CreditScoreDetailPopWindow extends PopupWindow {
    Context context;

    private View contentView;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    int currentPage = 0;
    /**
     * Used for the adapter count, the dot count and index wrapping. It must not exceed the
     * resource array lengths, or populatePages goes out of bounds.
     */
    int pageCount = 5;
    private ScoreDetailAdapter adapter;

    /**
     * Index i of these three arrays together makes up page i.
     */
    int[] titleResIds = new int[]{R.string.per_title, R.string.record_title, R.string.social_title,
                                  R.string.instruction_title, R.string.cycle_title};
    int[] descResIds = new int[]{R.string.per_desc, R.string.record_desc,
                                 R.string.social_desc, R.string.instruction_desc, R.string.cycle_desc};
    int[] iconResIds = new int[]{R.drawable.d_lvxingjing, R.drawable.d_juzhukongjian, R.drawable.d_cishang, R
            .drawable.d_xingshi, R.drawable.d_huangguan};



    public CreditScoreDetailPopWindow(Context context, int initPage ) {
        super(context);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popwindow_credit_detail, null);
        // Set before init, because init reads it to select the first page.
        currentPage = initPage;
        init();
    }

    public final void setPage(int position) {
        currentPage = position;
        // Runs only after the constructor, because viewPager is assigned in init.
        viewPager.setCurrentItem(currentPage);
        updateIndicator(currentPage);
    }

    private void init() {
        setContentView(contentView);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // The literal is 0, a fully transparent color. It is used as the popup background.
        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);

        indicatorLayout = (LinearLayout) contentView.findViewById(R.id.layout_indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        adapter = new ScoreDetailAdapter();
        viewPager.setAdapter(adapter);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        viewPager.setOnPageChangeListener(new ScorePageChangeListener());

        // Brings the pager and the dots in line with the initial page.
        viewPager.setCurrentItem(currentPage);
        updateIndicator(currentPage);

        contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditScoreDetailPopWindow.this.dismiss();
            }
        });
    }

    private class ScorePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    void updateIndicator(int currentPos) {
        // Wraps into 0..pageCount-1. Example: 7 becomes 2, and -1 becomes -1 and then 4.
        currentPos %= pageCount;
        if( currentPos < 0 ) currentPos += pageCount;

        // With fewer than two pages, no dots are created or updated.
        if( pageCount >= 2 ) {
            // The dots are created on the first call only. Later calls just swap their images.
            if (indicatorLayout.getChildCount()==0){
                int margin = 3;
                int indicatorSize = 13;
                // Density is truncated to an integer. At 2.75 this gives 2, so each dot is 26 px
                // and has 6 px of padding on each side.
                int density=(int)(this.context.getResources().getDisplayMetrics().density);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize*density, indicatorSize*density);
                for (int i=0; i<pageCount; i++) {
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setPadding(margin*density, 0, margin*density, 0);
                    indicatorLayout.addView(imageView);
                }
            }
            for (int j=0; j<pageCount; j++) {
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(j);
                // The dot at the current page is white. All the others are gray.
                imageView.setImageResource(currentPos==j? R.drawable.icon_points_white:R.drawable.icon_points_white_gray);
            }
        }
    }

    private class ScoreDetailAdapter extends PagerAdapter {
        /**
         * Holds the page views inflated ahead of time. instantiateItem hands out these same views
         * instead of inflating new ones.
         */
        private List pages = new ArrayList();

        private ScoreDetailAdapter() {
            this.populatePages();
        }

        private void populatePages() {
            for(int i = 0; i < pageCount; ++i) {
                View pageView = LayoutInflater.from(context).inflate(R.layout.credit_detail_item, null);
                ImageView icon = (ImageView) pageView.findViewById(R.id.iv_conponentmonitor);
                TextView title = (TextView) pageView.findViewById(R.id.tv_title);
                TextView desc = (TextView) pageView.findViewById(R.id.tv_desc);

                icon.setImageResource(iconResIds[i]);
                title.setText(titleResIds[i]);
                desc.setText(descResIds[i]);

                pages.add(pageView);
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Returns the page view itself, which is what isViewFromObject compares by identity.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = (View)this.pages.get(position);
            container.addView(pageView);
            return pageView;
        }

        /**
         * Removes the view so a later instantiateItem can add the same view back into the
         * container.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object != null) {
                container.removeView((View)object);
            }
        }
    }
}
