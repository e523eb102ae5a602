package com.fenvetix.ui.slidingmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the content: a swipe to the right (while sliding is enabled) or toggle() moves
 * the content aside and shows the menu; a swipe back, a tap on the moved content or toggle()
 * again closes it.
 */
public class SlidingMenu extends FrameLayout {

    private final FrameLayout behindFrame;
    private final FrameLayout contentFrame;
    private boolean menuShowing;
    private boolean slideEnabled = true;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behindFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(behindFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        behindFrame.setVisibility(View.INVISIBLE);
    }

    public void setMenu(View menu) {
        behindFrame.removeAllViews();
        behindFrame.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return behindFrame.getChildCount() == 0 ? null : behindFrame.getChildAt(0);
    }

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        behindFrame.setVisibility(View.VISIBLE);
        // the content keeps a quarter of the width in sight, to tap back on
        contentFrame.setTranslationX(getWidth() * 3 / 4f);
    }

    public void showContent() {
        menuShowing = false;
        behindFrame.setVisibility(View.INVISIBLE);
        contentFrame.setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return menuShowing && downX >= contentFrame.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return slideEnabled && Math.abs(event.getX() - downX) > 16 * getResources().getDisplayMetrics().density;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (dx > 0 && !menuShowing && slideEnabled) {
                showMenu();
            } else if (menuShowing) {
                showContent();
            }
        }
        return true;
    }
}
