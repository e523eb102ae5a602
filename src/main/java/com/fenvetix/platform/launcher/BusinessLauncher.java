package com.fenvetix.platform.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.core.base.LKLActivityDelegate;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.platform.common.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the app's screens by the names the callers use: a route name ("home", "circleMain"), a
 * class path below the app package (".activity.home.SportDay" for SportDayActivity), a full class
 * name, or a web address (shown in "webView" with the "url" extra). It also keeps the stack of the
 * app's screens, told by each screen through LKLActivityDelegate.
 */
public class BusinessLauncher implements LKLActivityDelegate {

    private static final String APP_PACKAGE = "com.fenvetix.cardwatch";
    private static final String PLATFORM = "com.fenvetix.platform.activity.";
    private static final String APP = "com.fenvetix.cardwatch.activity.";

    /** Route name (as written, else compared without case) and the activity class it opens. */
    private static final String[][] ROUTES = {
            {"guide", APP + "GuideActivity"},
            {"pre", APP + "PreActivity"},
            {"home", APP + "home.HomeActivity"},
            {"webView", PLATFORM + "common.ThirdPartyWebActivity"},
            {"loginDevice", PLATFORM + "login.DeviceAuthActivity"},
            {"setpwd", PLATFORM + "ZYTSetPasswordActivity"},
            {"cardandtoken", APP + "CardAndTokenInitActivity"},
            {"cardShop", APP + "business.cardshop.ShopActivity"},
            {"transRecord", APP + "business.jiaoyijilu.JiaoYiRecordActivity"},
            {"recordQuery", APP + "business.jiaoyijilu.JiaoYiRecordActivity"},
            {"transationDetail", APP + "business.jiaoyijilu.JiaoYiDetailActivity"},
            {"wallet", APP + "cardpackage.NewWalletActivity"},
            {"device", APP + "home.main.DeviceActivity"},
            {".activity.WatchDeviceSelect", PLATFORM + "BlueToothScanActivity"},
            {"sportStatistic", APP + "home.StatisticActivity"},
            {"statisticSport", APP + "home.StatisticSportActivity"},
            {"about", APP + "myhome.AboutAppActivity"},
            {"appAbout", APP + "myhome.AboutAppActivity"},
            {"AccountAndSecurity", APP + "myhome.AccountAndSecurityActivity"},
            {"accountandsecurity", APP + "myhome.IDCardAuthActivity"},
            {"tokenhelp", APP + "myhome.InstallTokenInstructionsActivity"},
            {"integral", APP + "myhome.IntegralActivity"},
            {"integralrecord", APP + "myhome.IntegralRecordActivity"},
            {"userinfo", APP + "myhome.UserInfoActivity"},
            {"setaddress", APP + "myhome.CityListActivity"},
            {"myhomemessage", APP + "myhome.MyHomeMessageActivity"},
            {"sportRanking", APP + "myhome.SportRankingActivity"},
            {"chatDetail", APP + "sportcircle.ChatDetailActivity"},
            {"chatList", APP + "sportcircle.ChatListActivity"},
            {"circleApply", APP + "sportcircle.CircleApplyMessageActivity"},
            {"circleList", APP + "sportcircle.CircleListActivity"},
            {"circleMain", APP + "sportcircle.CircleMainActivity"},
            {"circleMessage", APP + "sportcircle.CircleMessageActivity"},
            {"circlePersonalMain", APP + "sportcircle.CirclePersonalMainActivity"},
            {"circleRequest", APP + "sportcircle.CircleRequestMessageActivity"},
            {"createCircle", APP + "sportcircle.CreateCircleActivity"},
            {"deletePerson", APP + "sportcircle.DeletePersonActivity"},
            {"inCircleMember", APP + "sportcircle.InCircleMemberActivity"},
            {"inCircleRank", APP + "sportcircle.InCircleRankActivity"},
            {"managerCircle", APP + "sportcircle.ManagerCircleActivity"},
            {"modifyCircleCover", APP + "sportcircle.ModifyCircleCoverActivity"},
            {"modifyCircleIntroduce", APP + "sportcircle.ModifyCircleIntroduceActivity"},
            {"modifyCircleName", APP + "sportcircle.ModifyCircleNameActivity"},
            {"myCircle", APP + "sportcircle.MyCircleActivity"},
            {"reportCircle", APP + "sportcircle.ReportCircleActivity"},
            {"reportContent", APP + "sportcircle.ReportContentActivity"},
            {"reportUser", APP + "sportcircle.ReportUserActivity"},
            {"sportStep", APP + "sportcircle.SportStepActivity"},
    };

    private static BusinessLauncher instance;

    private Map<String, String> routes;
    private final List<Activity> stack = new ArrayList<Activity>();

    public static synchronized BusinessLauncher getInstance() {
        if (instance == null) {
            instance = new BusinessLauncher();
        }
        return instance;
    }

    private BusinessLauncher() {
    }

    /**
     * Builds the route table; done once the start checks have passed, and on first use.
     */
    public final synchronized void initialize() {
        Map<String, String> table = new HashMap<String, String>();
        for (String[] route : ROUTES) {
            table.put(route[0], route[1]);
            if (!table.containsKey(route[0].toLowerCase())) {
                table.put(route[0].toLowerCase(), route[1]);
            }
        }
        routes = table;
    }

    /**
     * Builds the route table again (after the business config changed).
     */
    public final void refresh() {
        initialize();
    }

    /**
     * The activity class a name stands for, or null when no screen of the app has that name.
     */
    public final Class<?> resolve(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        if (routes == null) {
            initialize();
        }
        String className = routes.containsKey(name) ? routes.get(name) : routes.get(name.toLowerCase());
        if (className == null) {
            className = name.startsWith(".") ? APP_PACKAGE + name : name;
        }
        Class<?> cls = load(className);
        if (cls == null && !className.endsWith("Activity")) {
            cls = load(className + "Activity");
        }
        return cls;
    }

    private static Class<?> load(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return Activity.class.isAssignableFrom(cls) ? cls : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public final boolean launch(String name) {
        return launch(name, null);
    }

    public final boolean launch(String name, Intent intent) {
        return open(null, name, intent, -1);
    }

    public final boolean launch(String name, Intent intent, int requestCode) {
        return open(null, name, intent, requestCode);
    }

    public final boolean launch(Activity activity, String name, Intent intent, int requestCode) {
        return open(activity, name, intent, requestCode);
    }

    public final boolean launchForResult(String name, Intent intent, int requestCode) {
        return open(null, name, intent, requestCode);
    }

    public final boolean launchForResult(Activity activity, String name, Intent intent, int requestCode) {
        return open(activity, name, intent, requestCode);
    }

    public final boolean launchActivity(String path) {
        return open(null, path, null, -1);
    }

    public final boolean launchActivity(String path, Intent intent) {
        return open(null, path, intent, -1);
    }

    public final boolean launchActivity(Activity activity, String path, Intent intent, int requestCode) {
        return open(activity, path, intent, requestCode);
    }

    /**
     * Starts the screen from the given activity, else from the screen on top, else from the
     * application as a new task. A request code of 0 or more asks for a result (from an activity).
     */
    private boolean open(Activity from, String name, Intent intent, int requestCode) {
        Intent target = intent == null ? new Intent() : new Intent(intent);
        if (name != null && (name.startsWith("http://") || name.startsWith("https://"))) {
            target.putExtra("url", name);
            name = "webView";
        }
        Class<?> cls = resolve(name);
        if (cls == null) {
            LogUtil.logMessage("BusinessLauncher: no screen for " + name);
            return false;
        }
        Activity activity = from != null ? from : getCurrentActivity();
        Context context = activity != null ? activity : ApplicationEx.getInstance();
        target.setClass(context, cls);
        if (activity == null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(target);
        } else if (requestCode >= 0) {
            activity.startActivityForResult(target, requestCode);
        } else {
            activity.startActivity(target);
        }
        return true;
    }

    /**
     * Opens the home screen on the given tab.
     */
    public final void openTab(int index) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab", index);
        launch("home", intent);
    }

    /**
     * Closes the given number of screens from the top of the stack.
     */
    public final void goBack(int count) {
        for (int i = 0; i < count; i++) {
            Activity top = getCurrentActivity();
            if (top == null) {
                return;
            }
            synchronized (stack) {
                stack.remove(top);
            }
            top.finish();
        }
    }

    /**
     * Closes every screen below the one on top, so that the next flow starts from it alone.
     */
    public final void reset() {
        Activity top = getCurrentActivity();
        List<Activity> others = new ArrayList<Activity>();
        synchronized (stack) {
            for (Activity activity : stack) {
                if (activity != top) {
                    others.add(activity);
                }
            }
            stack.removeAll(others);
        }
        for (Activity activity : others) {
            activity.finish();
        }
    }

    /**
     * Hands the result code to the screen on top (the one opened through the launcher).
     */
    public final void notifyResult(int resultCode) {
        Activity top = getCurrentActivity();
        if (top != null) {
            top.setResult(resultCode);
        }
    }

    public final Activity getCurrentActivity() {
        synchronized (stack) {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        synchronized (stack) {
            stack.remove(activity);
            stack.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivityCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (stack) {
            stack.remove(activity);
        }
    }
}
