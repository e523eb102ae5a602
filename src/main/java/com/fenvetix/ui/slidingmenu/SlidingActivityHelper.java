package com.fenvetix.ui.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's content into a SlidingMenu, with the menu view set by
 * setBehindContentView behind it; keeps whether the menu was open across a restart.
 */
public class SlidingActivityHelper {

    private static final String MENU_SHOWING = "SlidingActivityHelper.menuShowing";
    private final Activity activity;
    private SlidingMenu slidingMenu;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        slidingMenu = new SlidingMenu(activity);
    }

    /** Moves what the activity set as its content into the sliding menu's content. */
    public void onPostCreate(Bundle savedInstanceState) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            slidingMenu.getContentFrame().addView(child);
        }
        content.addView(slidingMenu);
        if (savedInstanceState != null && savedInstanceState.getBoolean(MENU_SHOWING)) {
            slidingMenu.showMenu();
        }
    }

    /** Looks the id up in the menu behind the content. */
    public View findViewById(int id) {
        View menu = slidingMenu == null ? null : slidingMenu.getMenu();
        return menu == null ? null : menu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    public void setBehindContentView(View view) {
        slidingMenu.setMenu(view);
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
