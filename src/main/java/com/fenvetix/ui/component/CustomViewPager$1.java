package com.fenvetix.ui.component;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class CustomViewPager$1 implements GestureDetector.OnGestureListener {
    final CustomViewPager pager;

    CustomViewPager$1(CustomViewPager pager) {
        this.pager = pager;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
            float distanceY) {
        // Drags the content with the finger; distanceX is positive when moving left, which scrolls
        // toward the next page.
        if (pager.dragEnabled) {
            pager.scrollBy(((int) distanceX), 0);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        // Set so the ACTION_UP handling in onTouchEvent skips its distance rule and leaves the
        // page to the fling.
        pager.flinging = true;
        float startX = downEvent.getX();
        float endX = upEvent.getX();
        Log.e("onFling", "startX " + startX);
        Log.e("onFling", "endX " + endX);
        // A positive velocity means a swipe to the right, i.e. the previous page; the index stays
        // inside 0 and the last child.
        if (velocityX > 0 && pager.currentPage > 0) {
            --pager.currentPage;
            Log.e("onFling", "currId --");
        }
        else if (velocityX < 0 && pager.currentPage < pager.getChildCount() - 1) {
            ++pager.currentPage;
            Log.e("onFling", "currId ++");
        }

        // When drag is off the index still changes but no scroll follows.
        if (pager.dragEnabled) {
            pager.moveToPage(pager.currentPage);
        }

        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }
}
