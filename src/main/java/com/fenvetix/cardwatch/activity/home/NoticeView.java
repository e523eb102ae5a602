package com.fenvetix.cardwatch.activity.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sport page notice line: shows the notices one after another, switching every few seconds; it
 * hides itself when there is none.
 */
public class NoticeView extends TextView {
    private final List notices = new ArrayList();
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!notices.isEmpty()) {
                current = (current + 1) % notices.size();
                setText(String.valueOf(notices.get(current)));
                postDelayed(this, 3000);
            }
        }
    };

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setNotices(List list) {
        removeCallbacks(next);
        notices.clear();
        if (list != null) {
            notices.addAll(list);
        }
        current = 0;
        if (notices.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setText(String.valueOf(notices.get(0)));
            if (notices.size() > 1) {
                postDelayed(next, 3000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
