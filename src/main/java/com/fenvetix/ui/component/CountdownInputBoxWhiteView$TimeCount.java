package com.fenvetix.ui.component;

import android.graphics.Color;
import android.os.CountDownTimer;

import com.fenvetix.ui.R;

/**
 * Runs 60 seconds with a tick every second, writing the remaining seconds onto the owner's button.
 */
class CountdownInputBoxWhiteView$TimeCount extends CountDownTimer {
    final CountdownInputBoxWhiteView owner;
    boolean running = false;

    public CountdownInputBoxWhiteView$TimeCount(CountdownInputBoxWhiteView view) {
        super(60000L, 1000L);
        this.owner = view;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final boolean getRunning() {
        return this.running;
    }

    @Override
    public void onFinish() {
        // Re-enables the button, sets its retry text and clears the running flag so the next click
        // starts again.
        this.resetButton();
    }

    final void resetButton() {
      this.owner.getCodeButton.setEnabled(true);
      this.owner.getCodeButton.setText(this.owner.context.getResources().getString(R.string.again_send));
        this.running = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds left, e.g. 59500 ms shows 59; the format string must take one integer
        // argument.
        this.owner.getCodeButton.setText(String.format(this.owner.context.getString(R.string.ui_count_prompt2), new Object[]{Long.valueOf(millisUntilFinished / 1000)}));
        owner.getCodeButton.setTextColor(Color.parseColor("#328566"));
    }
}
