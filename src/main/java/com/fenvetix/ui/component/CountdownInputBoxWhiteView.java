/*
 * Pairs a six-digit numeric code field with a send-code button and runs a 60-second countdown on
 * the button. onGetCodeClicked toggles the countdown. Starting it clears the field, disables the
 * button and lets TimeCount rewrite the button text each second. Stopping or finishing re-enables
 * the button with the resend text. TimeCount reaches back into the view through its owner field
 * for the button and context, so the view must be inflated before any countdown starts.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Color;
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

/***
 * 一个输入框+一个获取验证码按钮，输入框限长6位数字，可设置获取验证码按钮点击监听器,
 * 开始倒计时后, 输入框会被清空, 获取验证码按钮会被禁用并且显示倒计时
 * 
 */
public class CountdownInputBoxWhiteView extends LinearLayout {

	private EditText editText;
	Button getCodeButton;
	private TimeCount timeCount;
	Context context;

	public CountdownInputBoxWhiteView(Context context) {
		// Delegates to the two-argument constructor, which already stores the context and builds
		// the view.
		this(context, null);
		this.context = context;
	}

	public CountdownInputBoxWhiteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		// Inflates into this layout itself, so the two lookups below find the children added here.
		LayoutInflater.from(context).inflate(R.layout.ui_cutdown_eidt_white, this);

		editText = (EditText) findViewById(R.id.plat_activity_input_verifycode_edittext);
		getCodeButton = (Button) findViewById(R.id.plat_activity_input_get_verifycode_button);
		setHintText(R.string.ui_SMS_verifyCode);
		applyLengthFilter();
		setNumericInputType();
	}

	private void clearText() {
		editText.setText("");
	}

	public final EditText getEditText() {
		return editText;
	}

	private void setHintText(int hintTextId) {
		editText.setHint(hintTextId);
	}

	private void applyLengthFilter() {

		// Input longer than six characters is cut off, both when typing and when pasting.
		InputFilter lengthFilter = new InputFilter.LengthFilter(6);

		editText.setFilters(new InputFilter[] { lengthFilter });
	}

	private void setNumericInputType() {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public final void setGetCodeClickListener(View.OnClickListener listener) {
		// A null listener is ignored, which leaves any earlier listener in place.
		if (listener != null) {
			getCodeButton.setOnClickListener(listener);
		}
	}

	public final String getInputCode() {
		String verifyCode = editText.getText().toString().trim();
		return verifyCode;
	}

	/**
	 * This class does not attach it to the button; callers must invoke it themselves.
	 */
	public final void onGetCodeClicked() {
		// Created lazily. stopCountdown discards it, so the next start builds a fresh one, while a
		// timer that finished on its own is reused.
		if (timeCount == null) {
			timeCount = new TimeCount(this);
		}

		if (timeCount.getRunning()) {
			stopCountdown();
		} else {
			startCountdown();
		}

	}

	private void startCountdown() {
		// Disabled before the timer starts so the button cannot be pressed again mid-countdown.
		getCodeButton.setEnabled(false);

		if (timeCount != null) {
			clearText();
			timeCount.setRunning(true);
			timeCount.start();
		}
	}

	private void stopCountdown() {
		if (timeCount != null && timeCount.running) {
			timeCount.setRunning(false);
			// The button is reset by hand because a cancelled CountDownTimer does not call
			// onFinish.
			timeCount.resetButton();
			timeCount.cancel();
			timeCount = null;
		}
	}

	static class TimeCount extends CountDownTimer {
		final CountdownInputBoxWhiteView owner;
		boolean running = false;

		public TimeCount(CountdownInputBoxWhiteView view) {
			// 60 000 ms in total with 1 000 ms ticks, so the button counts down about sixty
			// seconds.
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
			this.resetButton();
		}

		final void resetButton() {
			this.owner.getCodeButton.setEnabled(true);
			this.owner.getCodeButton.setText(this.owner.context.getResources().getString(R.string.again_send));
			this.running = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining seconds are floor-divided: 59 400 ms left shows 59.
			this.owner.getCodeButton.setText(String.format(this.owner.context.getString(R.string.ui_count_prompt2), new Object[]{Long.valueOf(millisUntilFinished / 1000)}));
			owner.getCodeButton.setTextColor(Color.parseColor("#328566"));
		}
	}
}
