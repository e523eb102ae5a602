/*
 * Debounces clicks through one static timestamp shared by all callers. isFastClick returns true
 * when it is called less than time milliseconds after the last accepted click, and only an
 * accepted click moves that timestamp.
 */
package com.fenvetix.platform.utils;

import java.util.Calendar;

public class ButtonUtil {
    
    private static long lastClickTime = 0l;
    
    
    public static boolean isFastClick(int time){
        boolean flag = false;
        long curClickTime = Calendar.getInstance().getTimeInMillis();
        if((curClickTime-lastClickTime)<time){
            flag = true;
        }else{
            lastClickTime = curClickTime;
        }
        return flag;
    }
}
