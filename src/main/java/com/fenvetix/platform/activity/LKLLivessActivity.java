/*
 * Liveness-check screen that forwards its page-trace events to StatisticManager, tagged with the
 * session user's mobile number.
 */
package com.fenvetix.platform.activity;

import android.util.Log;

import com.fenvetix.lkllivess.LivenessActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.statistic.StatisticManager;

/**
 * <p>app定义的活体认证</p>
 */
public class LKLLivessActivity extends LivenessActivity {

    /**
     * Sends an empty string as the third event field and assumes a session user is present.
     */
    @Override protected final void tracePage(String tag, String page) {
        Log.e(LKLLivessActivity.class.getSimpleName(), "onEvent------");
        StatisticManager.getInstance();
        StatisticManager.onEvent(tag, page, "", ApplicationEx.getInstance().getSession().getUser().getMobile());
    }
}
