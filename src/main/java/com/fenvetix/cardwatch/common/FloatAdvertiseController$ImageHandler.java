package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.platform.common.LklPreferences;

import java.lang.ref.WeakReference;

/**
 * Handles rotation and the popup timeout on the main thread; its activity is held weakly so a
 * closed activity ends message handling.
 */
class FloatAdvertiseController$ImageHandler extends Handler {

	/** 当前页面 */
	private int currentIndex = 0;
	/** 主Activity引用 */
	private WeakReference activityRef;

	final FloatAdvertiseController controller;

	public FloatAdvertiseController$ImageHandler(
			FloatAdvertiseController controller,
			WeakReference weakReference) {
		this.controller = controller;
		this.activityRef = weakReference;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);
		Activity activity = (Activity) activityRef.get();
		if (activity == null)
			return;

		// Removing any queued advance first keeps only one rotation timer pending; messages 2 and
		// 4 therefore pause it until something reschedules.
		if (hasMessages(1)) {
			removeMessages(1);
		}

		switch (msg.what) {
		// 更新显示的页面
		case 1:
			// Auto-advance runs only with three or more pages.
			if (controller.pageViews.size() > 2) {
				currentIndex++;
				controller.viewPager.setCurrentItem(currentIndex
						% controller.pageViews.size());
				sendEmptyMessageDelayed(1, 3000);
			}
			break;
		// 暂停轮播
		case 2:
			break;
		// 记录最新的页号
		case 4:
			currentIndex = msg.arg1;
			break;
		// 打开广告框
		case 5:
			if (controller.popup != null) {
				controller.popup.showAtLocation(controller.anchorView, 17, 0,
						0);
				controller.show();
			}
			break;
		// 关闭广告框
		case 6:
			if ((controller.popup != null) && controller.popup.isShowing()) {
				// Closing on timeout sets the show flag back, so the same ads may be shown again.
				controller.dismiss();
				LklPreferences.getInstance().setBoolean(
						controller.userPrefix
								+ FloatAdvertiseController.listKey + "_isShow"
								+ controller.adSlot, true);
			}
			break;
		// 恢复轮播
		case 3:
			sendEmptyMessageDelayed(1, 3000);
		}
	}
}
