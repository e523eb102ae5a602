package com.fenvetix.ui.pickerview.view;

import android.widget.LinearLayout;

import com.fenvetix.ui.pickerview.adapter.ArrayWheelAdapter;
import com.fenvetix.ui.pickerview.lib.WheelView;
import com.fenvetix.ui.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Year, month and day wheels side by side in a given row; the day wheel follows the length of the
 * chosen month.
 */
public class WheelTime {
    public enum Type {
        YEAR_MONTH_DAY
    }

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;

    public WheelTime(LinearLayout parent, Type type) {
        yearWheel = addWheel(parent, range(START_YEAR, END_YEAR));
        monthWheel = addWheel(parent, range(1, 12));
        dayWheel = addWheel(parent, range(1, 31));
        OnItemSelectedListener dayFollower = new OnItemSelectedListener() {
            @Override
            public void onStepSelected(int index) {
                updateDays();
            }
        };
        yearWheel.setOnItemSelectedListener(dayFollower);
        monthWheel.setOnItemSelectedListener(dayFollower);
    }

    private static WheelView addWheel(LinearLayout parent, ArrayList items) {
        WheelView wheel = new WheelView(parent.getContext());
        wheel.setAdapter(new ArrayWheelAdapter(items, 0));
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static ArrayList range(int from, int to) {
        ArrayList items = new ArrayList();
        for (int i = from; i <= to; i++) {
            items.add(i);
        }
        return items;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int day = dayWheel.getCurrentItem();
        dayWheel.setAdapter(new ArrayWheelAdapter(range(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)), 0));
        dayWheel.setCurrentItem(day);
    }

    public final void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        updateDays();
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public final Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        return calendar.getTime();
    }
}
