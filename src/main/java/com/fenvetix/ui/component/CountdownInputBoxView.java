package com.fenvetix.ui.component;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvetix.ui.R;

/**
 * An SMS code field (6 digits) beside a resend button. startCountdown clears the field, disables
 * the button and counts 60 seconds down on it; at the end, or on stopCountdown, the button is
 * enabled again with its resend text. Clicks on the button go to the listener set with
 * setOnViewClickListener.
 */
public class CountdownInputBoxView extends LinearLayout
{
    private final EditText inputEdit;
    private final Button resendButton;
    private CountDownTimer timer;

    public CountdownInputBoxView(Context context)
    {
        this(context, null);
    }

    public CountdownInputBoxView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_cutdown_eidt, this);
        inputEdit = (EditText) findViewById(R.id.plat_activity_input_verifycode_edittext);
        resendButton = (Button) findViewById(R.id.plat_activity_input_get_verifycode_button);
        inputEdit.setHint(R.string.ui_SMS_verifyCode);
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public final EditText getInputEdit()
    {
        return inputEdit;
    }

    public final Button getResendButton()
    {
        return resendButton;
    }

    public final void setOnViewClickListener(View.OnClickListener listener)
    {
        resendButton.setOnClickListener(listener);
    }

    public final void setInputText(String text)
    {
        inputEdit.setText(text);
    }

    public final String getInputText()
    {
        return inputEdit.getText().toString().trim();
    }

    public final void startCountdown()
    {
        stopCountdown();
        inputEdit.setText("");
        resendButton.setEnabled(false);
        timer = new CountDownTimer(60000L, 1000L)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                resendButton.setText(String.format(getContext().getString(R.string.ui_count_prompt2), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish()
            {
                resetButton();
            }
        };
        timer.start();
    }

    public final void stopCountdown()
    {
        if (timer != null)
        {
            timer.cancel();
            resetButton();
        }
    }

    private void resetButton()
    {
        timer = null;
        resendButton.setEnabled(true);
        resendButton.setText(R.string.again_send);
    }
}
