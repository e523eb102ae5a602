/*
 * Suppresses repeated taps by comparing the current time against one shared static timestamp. Both
 * checks read and update that same timestamp.
 */
package com.fenvetix.cardwatch.activity.myhome.myhomeutils;

import java.util.Calendar;

public class ButtonUtil {
    /**
     * 点击时间
     */
    private static long lastClickTime = 0;

    /**
     * 判断是否快速双击操作
     *
     * @return 双击就返回true, 否则返回false
     */
    public static boolean isFastDoubleClick() {
        Calendar ca = Calendar.getInstance();
        long time = ca.getTimeInMillis();
        // A rejected tap leaves lastClickTime untouched, so the window counts from the last
        // accepted tap. For example, taps at T, T+600 and T+1100 ms return false, true, false.
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 判断是否快速双击操作
     *
     * @return 双击就返回true, 否则返回false
     */
    public static boolean isRapidDoubleClick() {
        Calendar ca = Calendar.getInstance();
        long time = ca.getTimeInMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
