package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.watch.bean.LKLAIDEntry;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

class ActiveAidTask extends ExecutorTask {
	final DeviceManger manager;
	final String aid;
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	ActiveAidTask(DeviceManger manager, ExecutingHandler handler, String aid) {
		super(handler);
		this.manager=manager;
		this.aid=aid;
	}

	@Override
	public void run() {
		try {
			// An empty or null aid clears every AID instead of setting one.
			if (StringUtil.isEmpty(aid)) {
				manager.watchController.cancelFileTransfer();
			} else {
				// The entry size is the decoded byte count, e.g. 16 hex digits give 8 bytes.
				byte[] seBytes= ISOUtils.hex2byte(aid);
				int seSize=seBytes.length;
				LKLAIDEntry entry=new LKLAIDEntry(seSize, aid);
				
				List<LKLAIDEntry> entries=new ArrayList<LKLAIDEntry>();
				entries.add(entry);
				manager.watchController.setAlarmList(entries);
			}
			
			postResult(manager.device, true);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		}

	}

}
