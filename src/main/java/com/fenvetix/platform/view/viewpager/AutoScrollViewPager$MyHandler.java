package com.fenvetix.platform.view.viewpager;

import android.os.Handler;
import android.os.Message;

class AutoScrollViewPager$MyHandler extends Handler {
    final AutoScrollViewPager pager;

    AutoScrollViewPager$MyHandler(AutoScrollViewPager autoScrollViewPager) {
        this.pager = autoScrollViewPager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Scrolls at autoScrollFactor, then restores swipeScrollFactor for user swipes, then
        // reschedules after interval plus that scroll's duration.
        switch (msg.what) {
            case 0:
                this.pager.scroller.setDurationScale(this.pager.autoScrollFactor);
                this.pager.scrollToNext();
                this.pager.scroller.setDurationScale(this.pager.swipeScrollFactor);
                this.pager.postScrollMessage(this.pager.interval + this.pager.scroller.getDuration());
            default:
        }
    }
}
