/*
 * Builds the home-screen health message for one watch from today's step total and saves it through
 * HomeMessageDao. A single instance is created lazily by the nested holder class. isHighValue is a
 * standalone threshold test.
 */
package com.fenvetix.cardwatch.common;

import android.content.Context;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.bean.HomeMessage;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.HomeMessageDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 健康信息管理类
 */
public class HomeHealthManager {
    private final String logPrefix = "Home Health Msg *********  ";

    // 供单例持有类创建实例
    HomeHealthManager(byte unused) {
        this();
    }

    private HomeHealthManager() {
    }

    public static HomeHealthManager getInstance() {
        // InstanceHolder is initialised on the first call, and JVM class initialisation creates
        // exactly one instance, even with concurrent callers.
        return InstanceHolder.instance;
    }

    public static boolean isHighValue(int value) {
        // The bound is inclusive: 119 is not high and 120 is.
        if (value >= 120) {
            return true;
        }
        return false;
    }

    /**
     * Puts today's health message of the watch (its steps against the step goal) on the user's
     * home message list as a type "3" message, one a day and watch, updated on each sync.
     */
    public final void createHealthMessages(Context context, String terminalId, int stepGoal) {
        String userId = ApplicationEx.getInstance().getSession().getUser().getUserId();
        Date now = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
        Sport sport = HealthDataManager.getSportDay(userId, today);
        // Walking and running counts are added into one step total.
        int steps = sport.getWalkCount() + sport.getRunCount();
        HomeMessage message = new HomeMessage();
        // The ID is built from the watch and the date, so every call on the same day for the same
        // watch produces the same ID.
        message.setMsgId("health_" + terminalId + "_" + today);
        message.setUserName(userId);
        message.setType("3");
        message.setTitle(context.getString(R.string.health_message_title));
        // The percentage uses integer division: 4500 steps against a goal of 6000 gives 75.
        // stepGoal must be nonzero, or this throws ArithmeticException.
        message.setContent(context.getString(R.string.health_message_steps, steps, steps * 100 / stepGoal));
        message.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        message.setOriginalDate(today);
        // The date field has the full time of day, while originalDate keeps only the day.
        HomeMessageDao.getInstance().saveMessage(message);
    }

    static class InstanceHolder {
        public static final HomeHealthManager instance = new HomeHealthManager((byte) 0);
    }
}
