package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvetix.ui.R;

/**
 * Settings row with a label and an on/off switch; turning the switch tells the listener the new
 * status. Setting the status from code does not call the listener.
 */
public class LabelSwitch extends LinearLayout
{
    public enum ESwitchStatus
    {
        ON, OFF
    }

    public interface OnSwitchListener
    {
        void onSwitch(ESwitchStatus status);
    }

    private final TextView labelView;
    private final Switch switchView;
    private OnSwitchListener listener;
    private boolean settingFromCode;

    public LabelSwitch(Context context)
    {
        this(context, null);
    }

    public LabelSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelSwitch);
        labelView.setText(ta.getText(R.styleable.LabelSwitch_labelText));
        ta.recycle();
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!settingFromCode && listener != null)
                {
                    listener.onSwitch(isChecked ? ESwitchStatus.ON : ESwitchStatus.OFF);
                }
            }
        });
    }

    public final void setLabelText(CharSequence text)
    {
        labelView.setText(text);
    }

    public final void setSwitchStatus(ESwitchStatus status)
    {
        settingFromCode = true;
        switchView.setChecked(status == ESwitchStatus.ON);
        settingFromCode = false;
    }

    public final void setOnSwitchListener(OnSwitchListener listener)
    {
        this.listener = listener;
    }
}
