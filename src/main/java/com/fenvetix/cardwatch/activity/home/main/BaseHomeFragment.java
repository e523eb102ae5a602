/*
 * Reports each home page to StatisticManager on resume and keeps the fragment registered on the
 * default EventBus from onStart to onStop. The page label is looked up by the subclass's simple
 * class name, and subclasses receive events by overriding onEvent.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.support.v4.app.Fragment;

import com.fenvetix.platform.statistic.StatisticManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHomeFragment extends Fragment {
    private String pageName;
    /**
     * Keyed by subclass simple name; a subclass missing from this map gets a null label passed to
     * onPageResume.
     */
    private static final Map pageNames = new HashMap<String, String>();

    static {
        pageNames.put(HomePageFragment.class.getSimpleName(), "HomeFragment");
        pageNames.put(MyHomeFragment.class.getSimpleName(), "MyHomeFragment");
        pageNames.put(NewCardFragment.class.getSimpleName(), "NewCardFragment");
        pageNames.put(LifeFragment.class.getSimpleName(), "LifeFragment");
    }

    @Override
    public void onResume() {
        pageName = this.getClass().getSimpleName();
        StatisticManager.getInstance();
        StatisticManager.onPageResume((String) pageNames.get(pageName));
        super.onResume();
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * fragment接受EventBus事件的方法。子类如果需要响应事件，只要实现这个方法就好
     */
    public void onEvent(Object event) {
    }
}
