/*
 * Shows a full-screen, swipeable introduction whose pages come from GuideAdapter and whose dot
 * indicator this activity keeps in step. onCreate reads the KEY_UPDATE extra into fromUpdate,
 * which picks the update image set (one page) or the normal set (three pages), both here and in
 * the adapter. onResume then builds the pager once and routes each page change to updateIndicator.
 * The back key does nothing, so the user leaves through the enter button on the last page.
 */
package com.fenvetix.cardwatch.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.cardwatch.R;

public class GuideActivity extends AppBaseActivity implements OnPageChangeListener {

    /**
     * GuideAdapter's constructor reads this, so onCreate must set it before onResume builds the
     * adapter.
     */
    boolean fromUpdate = false;

    @Override
    protected final void initContent(Bundle savedInstanceState) {

    }

    @Override
    protected final boolean needLogin() {
        return false;
    }

    private ViewPager viewPager;

    private Activity activity;
    private LinearLayout indicatorLayout;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private DisplayMetrics displayMetrics;
    private float density;

    /**
     * 引导页界面图片资源ID定义
     */
    static final int[] normalGuideImages = new int[] { 
    	R.drawable.guide_activity_image_1,
    	R.drawable.guide_activity_image_2, 
    	R.drawable.guide_activity_image_3 
    };

    /**
     * Has one entry, so the update guide is a single page and updateIndicator draws no dots for
     * it.
     */
    static final int[] updateGuideImages = new int[] { 
    	R.drawable.guide_activity_image_4
    };

    /**
     * Index 0 is the dot for the selected page and index 1 is the dot for every other page.
     */
    private static final int[] normalIndicatorImages = new int[] { 
    	R.drawable.guide_activity_image_5,
    	R.drawable.guide_activity_image_6 
    };

    private static final int[] updateIndicatorImages = new int[] { 
    	R.drawable.guide_activity_image_7,
    	R.drawable.guide_activity_image_8
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        setContentView(R.layout.guide_activity);
        hideNavigationBar();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorGroup);

        // 从update页面跳到引导页面,用特殊的图片显示
        fromUpdate = getIntent().getBooleanExtra("KEY_UPDATE", false);
    }

    private GuideAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is built only on the first resume, so later resumes keep the pages and
        // position already shown.
        if (adapter == null) {
            initViewPager();
        }
    }

    private void initViewPager() {
        Rect outRect = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        screenHeight = outRect.height();
        screenWidth = outRect.width();
        adapter = new GuideAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // Paints the dots for page 0 once, before any page change is reported.
        updateIndicator(0);
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        updateIndicator(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    private void updateIndicator(int position) {
        int guideImageLength = 0;
        int[] indicatorImages = null;

        if (fromUpdate) {// 从update页面跳到引导页面,用特殊的图片显示
            guideImageLength = updateGuideImages.length;
            indicatorImages = updateIndicatorImages;
        } else {
            guideImageLength = normalGuideImages.length;
            indicatorImages = normalIndicatorImages;
        }

        // Folds the position into the page range. With three pages, position 4 gives 1, and a
        // negative remainder such as -1 is raised to 2.
        int realSelectItem = position % guideImageLength;
        if (realSelectItem < 0) {
            realSelectItem += guideImageLength;
        }

        int count = guideImageLength;

        // A single page, as in the update guide, gets no indicator at all.
        if (count < 2)
            return;
        // Dot views are created on the first call only and are reused afterwards, so later calls
        // just swap their images.
        if (indicatorLayout.getChildCount() == 0) {
            int d12 = 13;
            int dp3 = 3;
            // Density is truncated to an int. On a 2.75-density screen d is 2, so each dot is 26
            // px square with 6 px of padding on each side.
            int d = (int) getResources().getDisplayMetrics().density;

            // All the dots share this one params object.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d12 * d, d12 * d);
            for (int i = 0; i < count; i++) {
                ImageView iv = new ImageView(context);
                iv.setLayoutParams(params);
                iv.setPadding(dp3 * d, 0, dp3 * d, 0);

                indicatorLayout.addView(iv);
            }
        }

        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) indicatorLayout.getChildAt(i);
            iv.setImageResource(realSelectItem == i ? indicatorImages[0] : indicatorImages[1]);
        }

        // The indicator is hidden on the last page, which carries the enter button instead.
        if (realSelectItem == count - 1) {
            indicatorLayout.setVisibility(View.GONE);
        } else {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
    }
}
