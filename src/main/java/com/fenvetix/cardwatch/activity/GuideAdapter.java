/*
 * Builds every guide page view up front and gives the same views to the ViewPager when it asks for
 * them. The constructor reads the host's fromUpdate to choose the image set. Every page except the
 * last uses one layout, and the last uses a layout with an enter button. Clicking that button
 * launches "pre" and finishes the guide.
 */
package com.fenvetix.cardwatch.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.launcher.BusinessLauncher;

import java.util.ArrayList;
import java.util.List;

class GuideAdapter extends PagerAdapter implements View.OnClickListener {

    private List pageViews = new ArrayList();

    final GuideActivity host;

    GuideAdapter(GuideActivity host) {
        this.host = host;

        if (this.host.fromUpdate) {// 从update页面跳到引导页面,用特殊的图片显示
            this.addPages(GuideActivity.updateGuideImages, R.drawable.guide_adapter_image_1);
        } else {
            this.addPages(GuideActivity.normalGuideImages, R.drawable.guide_adapter_image_2);
        }
    }

    /**
     * With three backgrounds, pages 0 and 1 are plain and page 2 carries the button. A single
     * background yields only the button page.
     */
    private void addPages(int[] backgrounds, int buttonBackground) {
        int guideImageSize = backgrounds.length;
        for (int i = 0; i < guideImageSize; i++) {
            View page = null;
            if (i < guideImageSize - 1) {// 前面的页
                page = this.host.getLayoutInflater().inflate(R.layout.guide_adapter, null);
                page.setTag(Integer.valueOf(i));
                page.setBackgroundResource(backgrounds[i]);
            } else {// 最后的页
                page = this.host.getLayoutInflater().inflate(R.layout.guide_adapter_2, null);
                Button btn = (Button) page.findViewById(R.id.enter_btn);
                btn.setBackgroundResource(buttonBackground);
                btn.setOnClickListener(this);
                page.setBackgroundResource(backgrounds[i]);
            }
            this.pageViews.add(page);
        }
    }

    @Override
    public void onClick(View v) {
        BusinessLauncher.getInstance().launch("pre");
        this.host.finish();
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Removes the view from the container but keeps it in pageViews, so instantiateItem can
        // add it back when the user swipes back.
        if (object != null)
            ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is returned as its own key, so an identity check matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = (View) pageViews.get(position);
        container.addView(v);
        return v;
    }
}
