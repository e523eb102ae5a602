package com.fenvetix.ui.waitingbar;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fenvetix.ui.R;

class WaitingBar$UpdateHandler extends Handler{
	
	final WaitingBar bar;

	WaitingBar$UpdateHandler(WaitingBar bar)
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
		ImageView newDot = (ImageView) bar.getChildAt(index);
		newDot.setBackgroundResource(R.drawable.pic_point_select);
		bar.selectedDot = newDot;
		// 每200毫秒移动到下一个点，循环往复
		sendEmptyMessageDelayed(++index == 5 ? 0 : index, 200);
	}
}
