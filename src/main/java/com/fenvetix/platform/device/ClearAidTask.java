package com.fenvetix.platform.device;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.watch.bean.LKLFileDataEntry;
import com.fenvetix.platform.watch.bean.LKLFileType;

import java.util.ArrayList;
import java.util.List;

class ClearAidTask extends ExecutorTask {

	final DeviceManger manager;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 *            the handler
	 */
	ClearAidTask(DeviceManger manager, ExecutingHandler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			List<LKLFileDataEntry> entries = manager.watchController.getFileResult(LKLFileType.SCRIPT).getEntries();
			List<String> list = new ArrayList<String>();
			
			// A null or empty entry list posts an empty list, not an error.
			if (entries != null && entries.size() > 0) {
				for (LKLFileDataEntry entry : entries) {
					if (StringUtil.isNotEmpty(entry.getData())) {
						// Only the text before the first underscore is kept, e.g. "abc_2" gives
						// "abc". Data with no underscore is kept whole.
						String[] parts = entry.getData().split("_");
						if (parts != null && parts.length > 0) {
							list.add(parts[0]);
						}
					}
				}
			}
			postResult(manager.device, list);
		} catch (Exception e) {
			e.printStackTrace();
			postError(e);
		}

	}

}
