package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.device.entity.SportsData;

class SyncSportsDataTask extends ExecutorTask {
	final DeviceManger manager;
	final SportsData sportsData;

	SyncSportsDataTask(DeviceManger manager, ExecutingHandler handler, SportsData sportsData) {
		super(handler);
		this.manager = manager;
		this.sportsData = sportsData;
	}

	@Override
	public void run() {
		try {
			// The cached sports data is created lazily so the setters below never hit null.
			if (manager.sportsData == null) {
				manager.sportsData = new SportsData();
			}
			// 设置运动目标
			if (sportsData.isSportGoalEnabled()) {
				new StringBuilder("setSportsData sportGoalInt ").append(this.sportsData.getSportGoal());
				LogUtil.log();
				manager.watchController.setWatchMode(this.sportsData.getSportGoal().intValue());

				manager.sportsData.setSportGoal(this.sportsData.getSportGoal());
			}
			// 设置提醒及其开关
			if (sportsData.isSedentaryReminderEnabled()) {
				manager.watchController.writeData(this.sportsData.toBytes());

				manager.sportsData.setSedentaryReminder(this.sportsData.getSedentaryReminder());
				byte[] openRemindarr = new byte[8];
				// Both switch arrays are 8 bytes and differ only at index 4, which is 0x01 for on
				// and 0x00 for off.
				if (this.sportsData.isOpenSedentaryReminder()) {
					byte[] temp = { 0x03, 0x03, 0x03, 0x03, 0x01, 0x03, 0x03, 0x03 };
					openRemindarr = temp;
				} else {
					openRemindarr[0] = 0x03;
					openRemindarr[1] = 0x03;
					openRemindarr[2] = 0x03;
					openRemindarr[3] = 0x03;
					openRemindarr[4] = 0x00;
					openRemindarr[5] = 0x03;
					openRemindarr[6] = 0x03;
					openRemindarr[7] = 0x03;
				}
				manager.watchController.sendBytesData(openRemindarr);
				manager.sportsData.setOpenSedentaryReminder(this.sportsData.isOpenSedentaryReminder());

			}
			postResult(manager.device, true);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		}
	}
}
