package com.fenvetix.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.ui.banner.holder.CBViewHolderCreator;
import com.fenvetix.ui.banner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of pages that turns by itself. setPages builds one page per data item through the
 * holders the creator gives (the banner has no children before that); setPageIndicator shows one
 * dot per page, the first drawable for the others and the second for the current page;
 * startTurning moves to the next page every interval, wrapping round, until stopTurning.
 */
public class ConvenientBanner<T> extends FrameLayout
{
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private final List<ImageView> indicators = new ArrayList<ImageView>();
    private int[] indicatorRes;
    private List<T> data = new ArrayList<T>();
    private CBViewHolderCreator creator;
    private final Handler handler = new Handler();
    private long interval;
    private boolean turning;

    private final Runnable turnTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (turning && viewPager != null && data.size() > 1)
            {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size(), true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context)
    {
        super(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> data)
    {
        this.creator = creator;
        this.data = data == null ? new ArrayList<T>() : data;
        if (viewPager == null)
        {
            viewPager = new ViewPager(getContext());
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            indicatorLayout = new LinearLayout(getContext());
            indicatorLayout.setGravity(Gravity.CENTER);
            addView(indicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
            {
                @Override
                public void onPageSelected(int position)
                {
                    showIndicator(position);
                }
            });
        }
        viewPager.setAdapter(new BannerAdapter());
        if (indicatorRes != null)
        {
            setPageIndicator(indicatorRes);
        }
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] res)
    {
        indicatorRes = res;
        if (indicatorLayout == null)
        {
            return this;
        }
        indicatorLayout.removeAllViews();
        indicators.clear();
        for (int i = 0; i < data.size(); i++)
        {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            indicators.add(dot);
            indicatorLayout.addView(dot);
        }
        showIndicator(viewPager.getCurrentItem());
        return this;
    }

    private void showIndicator(int current)
    {
        if (indicatorRes == null)
        {
            return;
        }
        for (int i = 0; i < indicators.size(); i++)
        {
            indicators.get(i).setImageResource(i == current ? indicatorRes[1] : indicatorRes[0]);
        }
    }

    public int getCurrentItem()
    {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    public ConvenientBanner startTurning(long interval)
    {
        stopTurning();
        this.interval = interval;
        turning = true;
        handler.postDelayed(turnTask, interval);
        return this;
    }

    public void stopTurning()
    {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    private class BannerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View view = holder.createView(getContext());
            holder.bindView(getContext(), position, data.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
