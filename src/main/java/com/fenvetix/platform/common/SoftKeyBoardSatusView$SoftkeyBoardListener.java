package com.fenvetix.platform.common;

/** 键盘状态 */
public interface SoftKeyBoardSatusView$SoftkeyBoardListener {
        /**
         * height is the absolute height change, in pixels, that triggered the event.
         */
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
