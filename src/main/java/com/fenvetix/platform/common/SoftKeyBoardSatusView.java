/*
 * Infers soft keyboard visibility from this layout's height changes: a drop of more than 100
 * pixels counts as the keyboard opening, and a rise of more than 100 counts as it closing.
 */
package com.fenvetix.platform.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftKeyBoardSatusView extends LinearLayout {

    private final int threshold = 100;

    SoftkeyBoardListener listener;

    public SoftKeyBoardSatusView(Context context) {
        super(context);
    }

    public SoftKeyBoardSatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 如果oldw或oldh == 0，表示该view是刚创建
        if (oldw != 0 && oldh != 0 && listener != null) {
            if (oldw != 0 && h - oldh < -threshold) {
                listener.onKeyboardShown(Math.abs(h - oldh));
            }
            if (oldw != 0 && h - oldh > threshold) {
                listener.onKeyboardHidden();
            }
        }
    }

    public final void setListener(SoftkeyBoardListener listener) {
        this.listener = listener;
    }

    /** 键盘状态 */
    public interface SoftkeyBoardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
