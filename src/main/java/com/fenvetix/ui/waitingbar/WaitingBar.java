/*
 * A row of five dots in which one highlighted dot steps one place to the right every 200 ms and
 * wraps back to the first. initView builds the dots, highlights the first one and starts the cycle
 * by sending message 0 to the handler. Each message's what field is the index of the dot to
 * highlight next, and handling it schedules the following index. Attaching clears pending messages
 * and restarts from dot 0, and detaching clears them so no more updates run.
 */
package com.fenvetix.ui.waitingbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvetix.ui.R;

@SuppressLint("NewApi")
public class WaitingBar extends LinearLayout {

	ImageView selectedDot;
	private Context context;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread constructing this
	 * view, so every dot update runs on that thread.
	 */
	private final UpdateHandler handler = new UpdateHandler(this);

	public WaitingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public WaitingBar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// 设置水平排列
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.office_waitingbar_indicator);
		// All five dots share this one LayoutParams, sized to the indicator bitmap's pixel width
		// and height plus 10 px margins on each side.
		LayoutParams layoutParams = new LayoutParams(bitmap.getWidth(),
				bitmap.getHeight());
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		// 添加5个点
		for (int i = 0; i < 5; i++) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(layoutParams);
			if (i == 0)
				iv.setBackgroundResource(R.drawable.pic_point_select);
			else
				iv.setBackgroundResource(R.drawable.pic_point_unselect);
			this.addView(iv);
		}
		// Starting from the first child lets the first handled message clear the highlight that
		// initView gave it.
		selectedDot = (ImageView) this.getChildAt(0);
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pending messages are removed first, so re-attaching does not leave two cycles stepping
		// the dots at once.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	static class UpdateHandler extends Handler{

		final WaitingBar bar;

		UpdateHandler(WaitingBar bar)
		{
			super();
			this.bar = bar;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int index = msg.what;
			if (bar.selectedDot != null)
				bar.selectedDot.setBackgroundResource(R.drawable.pic_point_unselect);
			// The index is always 0 to 4, because only those values are ever sent, matching the
			// five children added in initView.
			ImageView newDot = (ImageView) bar.getChildAt(index);
			newDot.setBackgroundResource(R.drawable.pic_point_select);
			bar.selectedDot = newDot;
			// 每200毫秒移动到下一个点，循环往复
			sendEmptyMessageDelayed(++index == 5 ? 0 : index, 200);
		}
	}
}
