/*
 * PagerAdapter that reuses page views through a RecycleBin. destroyItem detaches a page view and
 * pools it under its position. instantiateItem offers a pooled view to getView and adds the result
 * to the container. The view itself serves as the page key, matched by identity.
 */
package com.fenvetix.platform.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final RecycleBin recycleBin;

    /**
     * Receives the position, a pooled view or null, and the container; returns the view to show,
     * which must have no parent, since instantiateItem adds it.
     */
    public abstract View getView(int i, View view, ViewGroup viewGroup);

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    private RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        this.recycleBin.initCache();
    }

    @Override
    public void notifyDataSetChanged() {
        // The pool is trimmed before ViewPager is told to refresh its pages.
        this.recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View scrapView = this.recycleBin.getScrapView(position);
        View v = getView(position, scrapView, container);
        container.addView(v);
        return v;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
        this.recycleBin.addScrapView(v, position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
