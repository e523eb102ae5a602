package cn.com.melrevik.script;

import cn.com.melrevik.script.bean.ApduReponseList;
import cn.com.melrevik.script.bean.ApduRequestList;

/**
 * Runs an APDU script (a request list) through an ApduHandler, filtering the commands the filter
 * policies name.
 */
public interface ScriptHandler {
	ApduReponseList processRequests(ApduRequestList requests);

	void initFilter(ApduFilterDataInit filterDataInit);

	void setHandler(ApduHandler handler);
}
