package com.fenvetix.cardwatch.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class ProbeInitTest {
    void open(Class<? extends Activity> cls, Intent intent) {
        try {
            ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u9\"}")));
            ApplicationEx.getInstance().getSession().setLoggedIn(true);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            Method m = null;
            for (Class<?> c = cls; c != null && m == null; c = c.getSuperclass()) {
                try { m = c.getDeclaredMethod("initContent", Bundle.class); } catch (NoSuchMethodException e) { }
            }
            if (m == null) { System.out.println("PROBE NOINIT " + cls.getSimpleName()); return; }
            m.setAccessible(true);
            m.invoke(a, (Bundle) null);
            System.out.println("PROBE OK " + cls.getSimpleName());
        } catch (Throwable t) {
            Throwable c = t.getCause() != null ? t.getCause() : t;
            System.out.println("PROBE FAIL " + cls.getSimpleName() + " " + c);
            for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.fenvetix")) System.out.println("   at " + e);
        }
    }
    @Test public void all() throws Exception {
        open(SportWeekActivity.class, new Intent());

        open(SleepWeekActivity.class, new Intent());
        open(StatisticActivity.class, new Intent());
        open(StatisticSportActivity.class, new Intent());
        open(HealthDetailActivity.class, new Intent());
        open(HealthDetailSetpActivity.class, new Intent());
        open(AddSportDataSourceActivity.class, new Intent());
        open(DeviceCommonUseSettingActivity.class, new Intent());
        open(DeviceNotifySettingActivity.class, new Intent());
        open(MessageDetailActivity.class, new Intent().putExtra("title", "t").putExtra("content", "c"));
        open(MyWalletActivity.class, new Intent());
        open(com.fenvetix.cardwatch.activity.home.main.HeartRateActivity.class, new Intent());
        open(com.fenvetix.cardwatch.activity.home.main.HeartRateSeriesActivity.class, new Intent());
    }
}
