package com.fenvetix.platform.device;

import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;

class WriteCardAidb extends ExecutorTask {
	
	final DeviceManger manager;
	final String aid;
	/**
	 * 构造函数
	 * 
	 * @param handler the handler
	 */
	WriteCardAidb(DeviceManger manager, ExecutingHandler handler, String aid) {
		super(handler);
		this.manager = manager;
		this.aid = aid;
	}

	@Override
	public void run() {
		try {
			// The channel opened here is always closed in the finally block, whichever path is
			// taken.
			manager.watchController.startOperation();
			String selectCommand="00A4040009A00000015143525300";
			byte[] sb = StringUtil.hexToBytes(selectCommand);
			byte[] bd = manager.watchController.processData(sb);
			
			
			String result = StringUtil.bytesToHex(bd);
			
			// The status word is the last four hex characters of the response. Anything other than
			// 9000 counts as failure.
			if(StringUtil.isEmpty(result)||!"9000".equals(result.substring(result.length()-4,result.length()))){
				postError(new Exception("select fail"));
				return;
			}
			
			//做开窗判断
			String response = manager.queryTlvAlt(aid);
			
			if(StringUtil.isEmpty(response)||!"9000".equals(response.substring(response.length()-4,response.length()))){
				postError(new Exception("set card:"+aid+" fail"));
			} else {
				postResult(manager.device, true);
			}
		} catch (Exception e) {
			e.getMessage();
			LogUtil.log();
			postError(e);
			
		}finally{
			manager.watchController.stopOperation();
		}

	}

}
