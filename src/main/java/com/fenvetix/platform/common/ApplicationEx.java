package com.fenvetix.platform.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvetix.core.LibApplicationEx;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.fenvetix.platform.bean.Session;
import com.veltedor.lib.service.NativeRuntime;

/**
 * The application (the manifest's android:name): holds the login session (its user is
 * getSession().getUser(), since Context already has a getUser()), a main-thread handler,
 * a link that waits for login (pending Uri), the lock state of the sport ranking and the count of
 * the app's live activities.
 */
public class ApplicationEx extends LibApplicationEx {

    private static ApplicationEx instance;
    private static int liveActivities = 0;

    private final Session session = new Session();
    private Handler handler;
    private Uri pendingUri;
    private boolean lockState = false;

    public static ApplicationEx getInstance() {
        return instance;
    }

    private static boolean picassoSet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        // Cordova's framework brings its own older OkHttp, which Picasso would pick up and fail on.
        // Picasso's singleton lives as long as the process, which may see several applications.
        if (!picassoSet) {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this)).build());
            picassoSet = true;
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle b) { liveActivities++; }
            @Override public void onActivityDestroyed(Activity activity) { liveActivities--; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle b) { }
        });
    }

    /**
     * True while no activity of the app is alive, e.g. when a push is opened with the app closed.
     */
    public static boolean isBusinessStackEmpty() {
        return liveActivities <= 0;
    }

    public final Session getSession() {
        return session;
    }

    /** The B1 link's keep-alive runtime, stopped before the watch goes into its upgrade mode. */
    public final NativeRuntime getServiceController() {
        return NativeRuntime.getInstance();
    }

    public final Handler getHandler() {
        return handler;
    }

    public final Uri getPendingUri() {
        return pendingUri;
    }

    public final void setPendingUri(Uri uri) {
        this.pendingUri = uri;
    }

    public final boolean getLockState() {
        return lockState;
    }

    public final void setLockState(boolean lockState) {
        this.lockState = lockState;
    }

    /**
     * The newest version code the server announced (kept under "LatestVersionCode"), 0 if none.
     */
    public final int getLatestVersionCode() {
        return LklPreferences.getInstance().getInt("LatestVersionCode", 0);
    }

    /**
     * Whether this build differs from the one that last moved the bundles; the build's version
     * code is stored, so the answer is true once per new build.
     */
    public final boolean isBuildChanged() {
        String build = "";
        try {
            build = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        boolean changed = !build.equals(LklPreferences.getInstance().getString("bundle_build"));
        if (changed) {
            LklPreferences.getInstance().setString("bundle_build", build);
        }
        return changed;
    }
}
