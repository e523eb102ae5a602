package com.fenvetix.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.DBHelper;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.platform.R;
import com.fenvetix.platform.bean.Sport;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.platform.request.health.SportRequestFactory;
import com.fenvetix.platform.request.login.LoginRequestFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in (stubs/com/fenvetix/stubserver) at the address of the setting the app
 * ships (res/raw/server_config.properties, read by Config) before a test and stops it after:
 * {@code @Rule public StubServerRule server = new StubServerRule();}. Runs a request to its end, and
 * registers and logs in users through the app's sign-in requests.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;
    private Properties settings;

    /** Starts the stand-in from the app's setting; also for the start (LauncherTour). */
    public static StubServer startServer(Context context) throws Exception {
        StubServer server = new StubServer(readSettings(context));
        server.start();
        return server;
    }

    private static Properties readSettings(Context context) throws Exception {
        return StubServer.loadSettings(context.getResources().openRawResource(R.raw.server_config));
    }

    /** What a test waits for while the main looper runs. */
    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper, 5 ms of its clock a turn, until the condition holds (about 7.5 s at most). */
    public static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5));
            Thread.sleep(5);
        }
        org.junit.Assert.assertTrue(condition.holds());
    }

    @Override
    protected void before() throws Throwable {
        // ButterKnife drops a click until a runnable it posted re-arms it; a test that ended before
        // the looper ran it (Robolectric drops it) would leave every later click dropped
        Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        // The app's database outlives a test (DBHelper and the DAOs keep it open), while each test's
        // server issues user ids from 1 again: an earlier test's records go, or its user's would
        // show as this test's user's.
        net.sqlcipher.database.SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).openWritableDatabase();
        android.database.Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite%' and name <> 'android_metadata'", null);
        while (tables.moveToNext()) {
            db.execSQL("delete from " + tables.getString(0));
        }
        tables.close();
        settings = readSettings(RuntimeEnvironment.getApplication());
        server = new StubServer(settings);
        server.start();
    }

    @Override
    protected void after() {
        awaitRequests();
        server.stop();
    }

    /**
     * Waits (10 s at most) until no request of the app is running. A request left running ends in
     * a later test: refused by a stopped stand-in, loopj retries it after SystemClock.sleep, which
     * moves Robolectric's clock on and fires that test's timeouts early.
     */
    public static void awaitRequests() {
        for (int i = 0; i < 2000 && requestRunning(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(5000000);
        }
    }

    private static boolean requestRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    public StubServer getServer() {
        return server;
    }

    /** The address of a path on a server of the setting (server_url, tsm_url, credit_url...). */
    public String url(String key, String path) {
        return settings.getProperty(key) + path;
    }

    /** What a request ended with. */
    public static class Outcome extends IHttpRequestEvents {
        public boolean success;
        public BaseException failure;
        volatile boolean finished;

        @Override
        public void onSuccess(HttpRequest request) {
            success = true;
        }

        @Override
        public void onFailure(HttpRequest request, BaseException exception) {
            failure = exception;
        }

        @Override
        public void onFinish(HttpRequest request) {
            finished = true;
        }
    }

    /** Executes the request and runs the main looper until it has finished. */
    public static Outcome run(HttpRequest request) throws InterruptedException {
        Outcome outcome = new Outcome();
        request.setRequestEvents(outcome);
        request.execute();
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (!outcome.finished) {
            throw new AssertionError("request did not finish: " + request.getUrl());
        }
        return outcome;
    }

    private HttpRequest last;

    /** Runs the request; its answer is then {@link #data()}. */
    public Outcome call(HttpRequest request) throws InterruptedException {
        last = request;
        return run(request);
    }

    /** Uploads, as the signed-in app, the user's steps of that day at 8 o'clock from a B1 watch. */
    public Outcome walk(User user, String date, int steps) throws InterruptedException {
        Sport sport = new Sport();
        sport.setUserId(user.getUserId());
        sport.setTerminalId("B1-0001");
        sport.setDate(date);
        sport.setTime(8);
        sport.setWalkCount(steps);
        return call(SportRequestFactory.uploadSports(ApplicationEx.getInstance(), new ArrayList<Sport>(Arrays.asList(sport))));
    }

    public JSONObject data() {
        return (JSONObject) last.getResponse().getData();
    }

    /** What the server holds of the user, as the app's uploads left it. */
    public JSONObject user(String userId) {
        return server.getState().userById(userId);
    }

    /** What the server keeps of an upload it only stores, under the user's id and the path. */
    public JSONObject record(String userId, String path) {
        return server.getState().records.get(userId + "/" + path);
    }

    public static String code(Outcome outcome) {
        return ((TradeException) outcome.failure).getCode();
    }

    /** Makes the user the session's, whose requests then carry its session. */
    public static void as(User user) {
        ApplicationEx.getInstance().getSession().setUser(user);
    }

    /** Asks for an SMS code and reads it from the stand-in's SMS channel. */
    public String smsCode(String mobile) throws Exception {
        call(CommonRequestFactory.getSmsCode(ApplicationEx.getInstance(), mobile, "0", "228101"));
        return server.getState().lastSmsCode(mobile);
    }

    /** Logs in as LoginActivity does (password under CommonEncrypt); the user is then the session's. */
    public User login(String mobile, String password, String deviceId) throws Exception {
        Outcome outcome = call(LoginRequestFactory.createLoginRequest(ApplicationEx.getInstance(), mobile,
                CommonEncrypt.encrypt(password), deviceId, "inst"));
        User user = outcome.success ? new User(data()) : null;
        as(user);
        return user;
    }

    /** Registers the mobile with the SMS code the server handed out, then logs in. */
    public User register(String mobile) throws Exception {
        as(null);
        BusinessRequest verify = CommonRequestFactory.verifySmsCode(ApplicationEx.getInstance(), mobile, smsCode(mobile), "0", "228101");
        if (!call(verify).success) {
            throw new AssertionError("SMS code not accepted");
        }
        return login(mobile, "pw", "device-1");
    }
}
