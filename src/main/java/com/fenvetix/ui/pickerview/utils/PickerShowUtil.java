package com.fenvetix.ui.pickerview.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvetix.ui.R;
import com.fenvetix.ui.dialog.ActionDialog;
import com.fenvetix.ui.pickerview.adapter.ArrayWheelAdapter;
import com.fenvetix.ui.pickerview.lib.WheelView;
import com.fenvetix.ui.pickerview.view.WheelTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows a wheel picker at the bottom of the screen with cancel and confirm; confirm closes it and
 * hands the choice to the callback, cancel only closes it.
 */
public final class PickerShowUtil {

    public interface OnWheelViewClick {
        void onItemSelected(int position);
    }

    public interface TimerPickerCallBack {
        void onTimeSelected(String time);
    }

    private PickerShowUtil() {
    }

    /**
     * One wheel over the items, shown by their text; the callback gets the chosen position.
     */
    public static void showOptionsPicker(Context context, List items, final OnWheelViewClick callBack) {
        LinearLayout wheels = new LinearLayout(context);
        final WheelView wheel = new WheelView(context);
        wheel.setAdapter(new ArrayWheelAdapter(items, 0));
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        show(context, wheels, true, new Runnable() {
            @Override
            public void run() {
                callBack.onItemSelected(wheel.getCurrentItem());
            }
        });
    }

    /**
     * Date wheels starting at today; the callback gets the chosen date written in format.
     * cancelable lets a touch outside or back close the picker.
     */
    public static void showTimePicker(Context context, WheelTime.Type type, final String format, boolean cancelable,
                                      final TimerPickerCallBack callBack) {
        LinearLayout wheels = new LinearLayout(context);
        final WheelTime wheelTime = new WheelTime(wheels, type);
        wheelTime.setDate(new Date());
        show(context, wheels, cancelable, new Runnable() {
            @Override
            public void run() {
                callBack.onTimeSelected(new SimpleDateFormat(format).format(wheelTime.getDate()));
            }
        });
    }

    private static void show(Context context, View wheels, boolean cancelable, final Runnable onConfirm) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(R.id.btn_cancel);
        cancel.setText(R.string.ui_cancel);
        Button confirm = new Button(context);
        confirm.setId(R.id.btn_confirm);
        confirm.setText(R.string.ui_certain);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        content.addView(wheels);

        final ActionDialog dialog = new ActionDialog(context, content);
        dialog.setCancelable(cancelable);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirm.run();
            }
        });
        dialog.show();
    }
}
