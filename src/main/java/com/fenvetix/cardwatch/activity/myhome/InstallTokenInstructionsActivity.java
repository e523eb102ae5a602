/*
 * Pages through two instruction images in a ViewPager and reports the user's choice to the caller
 * as a result. Picasso loads the images into ImageViews built up front, and the pager adapter adds
 * and removes those same views rather than creating new ones. A row of two dot indicators and the
 * next button follow the selected page: next works only on the second page and returns RESULT_OK,
 * while back returns RESULT_FIRST_USER. On creation, UPHelper installs UPTSMService.apk when it
 * reports it as not installed.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.unionpay.UPHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InstallTokenInstructionsActivity extends Activity implements View.OnClickListener {

    private Context context;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageButton backButton;
    Button nextButton;
    private MyPageAdapter pageAdapter;
    List imageViews;
    private Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        picasso = Picasso.with(context);
        setContentView(R.layout.ui_30_setting_token_activity);
        initViews();


        if (!UPHelper.getInstance().isApkInstalled(this, "UPTSMService.apk")) {
            UPHelper.getInstance().installApk("UPTSMService.apk");
        }
    }

    private void initViews() {
        String base = "https://images.example:9080/advertise/static/unionPay/";
        imageViews = new ArrayList();
        addImageView(imageViews, base + "explainAndroid-1.png");
        addImageView(imageViews, base + "explainAndroid-2.png");

        viewPager = (ViewPager) findViewById(R.id.bank_indicate_viewpage);
        indicatorLayout = (LinearLayout) findViewById(R.id.bank_indicate_layout);
        backButton = (ImageButton) findViewById(R.id.bank_indicate_view_back);
        nextButton = (Button) findViewById(R.id.bank_indicate_view_next);

        pageAdapter = new MyPageAdapter();
        viewPager.setAdapter(pageAdapter);
        addIndicators();
        selectIndicator(0);

        // Next gets no click listener here; only selecting page 1, the last, gives it the active
        // color and this activity as listener, and leaving that page removes the listener again,
        // so next can't close the screen before the last image is shown.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
                if (1 == position) {
                    nextButton.setTextColor(getResources().getColor(R.color.device_activity_color_2));
                    nextButton.setOnClickListener(InstallTokenInstructionsActivity.this);
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.text_gray));
                    nextButton.setOnClickListener(null);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        backButton.setOnClickListener(this);
    }

    /**
     * Picasso loads asynchronously, so the ImageView joins the list at once and gets its image
     * when the download completes.
     */
    private void addImageView(List imageViews, String url) {
        ImageView imageView = new ImageView(this);
        picasso.load(url).into(imageView);
        imageViews.add(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_indicate_view_next:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.bank_indicate_view_back:
                setResult(RESULT_FIRST_USER);
                finish();
                break;
        }
    }


    /**
     * Makes one dot per page; this count of 2 and the one in selectIndicator must match imageViews
     * if pages change. Padding values are pixels.
     */
    private void addIndicators() {
        for (int i = 0; i < 2; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setPadding(10, 5, 10, 0);
            indicatorLayout.addView(indicator);
        }
    }

    /**
     * Blue dot for index, white for the others; a child that is missing is skipped.
     */
    public final void selectIndicator(int index) {
        for (int i = 0; i < 2; i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if (imageView != null)
                imageView.setImageResource(index == i ? R.drawable.ic_bank_indicate_point_blue : R.drawable.ic_bank_indicate_point_white);
        }
    }

    /**
     * Pages are the prebuilt ImageViews: instantiateItem inserts the view and returns it as the
     * page key, isViewFromObject compares by identity, and destroyItem removes the same view by
     * position. No state is saved or restored.
     */
    private class MyPageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((View) imageViews.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public int getCount() {

            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ((ViewPager) container).addView((View) imageViews.get(position), 0);

            return imageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {

            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }
}
