package com.fenvetix.ui.module.holographlibrary;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports which of the equal-width columns a finger lifted in.
 */
class BarGraphSleep$1 implements View.OnTouchListener {
    final BarGraphSleep sleepView;

    BarGraphSleep$1(BarGraphSleep sleepView) {
        this.sleepView = sleepView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 1 is ACTION_UP, so only the end of a touch selects.
        if ((sleepView.listener != null) && (event.getAction() == 1)) {
            // Maps the touch position to one of the equal slots of the window: seven, or fewer
            // when fewer bars fill the width.
            float per = this.sleepView.getWidth() / (float) Math.min(7, this.sleepView.barCount);
            int index = (int) (event.getX() / per);
            sleepView.listener.onBarSelected(index);
        }
        // Returns true so the content consumes every touch event.
        return true;
    }
}
