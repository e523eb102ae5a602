/*
 * Keeps one fragment per index in a SparseArray and switches the container between them. It
 * detaches the current fragment and then either attaches a cached one or adds a new one, and each
 * switch is committed and run at once.
 */
package com.fenvetix.lkllivess.live;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Fragment控制器
 */
public class FragmentController {
    private FragmentActivity activity;

    /**
     * 添加Fragment的布局的ID
     */
    private int containerId;

    /**
     * 添加Fragment的ViewGroup
     */
    private ViewGroup container;

    /**
     * 当前Fragment的Index
     */
    private int currentIndex;

    private SparseArray fragments = new SparseArray();

    /**
     * 通过传入Activity和Fragment的布局构造控制器
     * @param activity 用来管理Fragment的Activity
     * @param containerId Fragment布局ID
     */
    public FragmentController(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        // findViewById needs the activity's layout to be set already; otherwise container is null
        // and showFragment fails at removeAllViews.
        this.container = (ViewGroup) this.activity.findViewById(this.containerId);
    }

    /**
     * 获取当前的Fragment
     * @return 当前的Fragment
     */
    public final BaseFragment getCurrentFragment() {
        return (BaseFragment) fragments.get(currentIndex);
    }

    public final void showFragment(int index, BaseFragment fragment) {
        BaseFragment currentFragment = getCurrentFragment();
        // currentIndex starts at 0, so a first call with index 0 still goes ahead, because nothing
        // is cached there yet.
        if (index == this.currentIndex && currentFragment != null) {
            return;
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.detach(currentFragment);
        }
        // 清除layout
        container.removeAllViews();

        BaseFragment nFragment = (BaseFragment) fragments.get(index);
        if (nFragment != null) {
            ft.attach(nFragment);
        } else {
            // The passed fragment is used only when nothing is cached for this index; for example,
            // after showFragment(1, a) and showFragment(0, b), a call to showFragment(1, c)
            // reattaches a and ignores c.
            nFragment = fragment;
            ft.replace(containerId, fragment, String.valueOf(index));
        }
        currentIndex = index;
        fragments.put(currentIndex, nFragment);

        ft.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

    }
}
