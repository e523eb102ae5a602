package com.fenvetix.stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.R;

import java.util.Properties;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in (stubs/com/fenvetix/stubserver) at the address of the setting the app
 * ships (res/raw/server_config.properties, read by Config) before a test and stops it after:
 * {@code @Rule public StubServerRule server = new StubServerRule();}. Runs a request to its end.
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

    @Override
    protected void before() throws Throwable {
        settings = readSettings(RuntimeEnvironment.getApplication());
        server = new StubServer(settings);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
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
}
