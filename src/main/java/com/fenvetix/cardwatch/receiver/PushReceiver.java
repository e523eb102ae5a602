/*
 * Handles incoming push payloads. For the action com.fenvetix.cardwatch.action.avospush, the JSON
 * string in the data extra is parsed and saved through PushDao. It is then handed to
 * PushMessageManager, and its id is reported as statistics event "PUSH-1".
 */
package com.fenvetix.cardwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.cardwatch.common.PushMessageManager;
import com.fenvetix.cardwatch.dao.PushDao;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.statistic.StatisticManager;

import java.util.HashMap;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String channel = intent.getStringExtra("com.avos.avoscloud.Channel");
		String datas = intent.getStringExtra("com.avos.avoscloud.Data");
		// Intents with no action or no data are dropped before any parsing.
		if (StringUtil.isEmpty(action) || StringUtil.isEmpty(datas)) {
			return;
		}
		if ("com.fenvetix.cardwatch.action.avospush".equals(action)) {
			// Any exception, including malformed JSON, is swallowed. Whichever of the save,
			// dispatch and tracking steps have not yet run are skipped.
			try {
				JSONObject joPush = new JSONObject(datas);

				PushDao.getInstance().save(joPush);

				PushMessageManager.getInstance().onPushReceived(context, joPush);

				// optString yields an empty string when the payload has no id.
				trackPushReceived(joPush.optString("id"));
			} catch (Exception e) {
			}
		}
	}

    private static void trackPushReceived(String pushMsgId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("id", pushMsgId);

        StatisticManager.init();
        StatisticManager.onEvent("PUSH-1", param);
    }
}
