package com.fenvetix.ui.picker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.ui.R;
import com.fenvetix.ui.picker.adapters.ArrayWheelAdapter;
import com.fenvetix.ui.pickerview.utils.PickerShowUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A wheel dragged by the user settles on the nearest item and reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    private final int[] reported = {-1};

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void dragSettlesOnNearestItemAndReportsIt() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
                new String[]{"1000", "2000", "3000", "4000", "5000"}));
        wheel.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int index) {
                reported[0] = index;
            }
        });
        float row = 40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

        // Dragging up by 2.4 rows moves two items on; dragging further than the list stops at the end.
        touch(wheel, MotionEvent.ACTION_DOWN, 300);
        touch(wheel, MotionEvent.ACTION_MOVE, 300 - 2.4f * row);
        touch(wheel, MotionEvent.ACTION_UP, 300 - 2.4f * row);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals(2, reported[0]);

        touch(wheel, MotionEvent.ACTION_DOWN, 300);
        touch(wheel, MotionEvent.ACTION_MOVE, 300 - 10 * row);
        touch(wheel, MotionEvent.ACTION_UP, 300 - 10 * row);
        assertEquals(4, reported[0]);

        wheel.setCurrentItem(0, true);
        assertEquals(0, reported[0]);
    }

    @Test
    public void optionsPickerConfirmReportsTheWheelItem() {
        PickerShowUtil.showOptionsPicker(Robolectric.setupActivity(android.app.Activity.class),
                Arrays.asList("女", "男"), new PickerShowUtil.OnWheelViewClick() {
                    @Override
                    public void onItemSelected(int position) {
                        reported[0] = position;
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(0, reported[0]);
        assertEquals(false, dialog.isShowing());
    }
}
