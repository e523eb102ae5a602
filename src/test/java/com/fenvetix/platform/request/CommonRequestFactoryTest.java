package com.fenvetix.platform.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.TradeException;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.EventTraceManager;
import com.fenvetix.platform.config.Config;
import com.fenvetix.platform.http.BusinessRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests built by the factories reach a local server with the parameters the code sets and the
 * session's, and its {"retCode","retMsg","retData"} answer is parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRequestFactoryTest {

    private HttpServer server;
    private volatile String lastPath;
    private volatile JSONObject lastBody;
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            lastPath = exchange.getRequestURI().getPath();
            try {
                lastBody = new JSONObject(buf.toString("UTF-8"));
            } catch (Exception e) {
                lastBody = null;
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        Properties settings = new Properties();
        settings.setProperty("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Field field = Config.class.getDeclaredField("settings");
        field.setAccessible(true);
        field.set(null, settings);
        ApplicationEx.getInstance().getSession().setUser(new User(new JSONObject(
                "{\"UserId\":\"u1\",\"Mobile\":\"13800000001\",\"Token\":\"t1\"}")));
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        Field field = Config.class.getDeclaredField("settings");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static class Recorder extends IHttpRequestEvents {
        boolean success;
        BaseException failure;
        boolean finished;

        @Override
        public void onSuccess(HttpRequest httpRequest) {
            success = true;
        }

        @Override
        public void onFailure(HttpRequest httpRequest, BaseException exception) {
            failure = exception;
        }

        @Override
        public void onFinish(HttpRequest httpRequest) {
            finished = true;
        }
    }

    private Recorder run(BusinessRequest request) throws Exception {
        Recorder recorder = new Recorder();
        request.setShowProgress(false);
        request.setRequestEvents(recorder);
        request.execute();
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(recorder.finished);
        return recorder;
    }

    @Test
    public void upTokenRequestCarriesTheWatchAndTheSession() throws Exception {
        answer = "{\"retCode\":\"SUCCESS\",\"retMsg\":\"ok\",\"retData\":{\"ProfileVer\":\"2\",\"FileContent\":\"AB\"}}";
        BusinessRequest request = CommonRequestFactory.createUpTokenRequest("01", "SN1", "SE1", "T1", "B1", "M1", "1.0");
        Recorder recorder = run(request);

        assertTrue(recorder.success);
        assertEquals("/queryUpToken.do", lastPath);
        assertEquals("SN1", lastBody.getString("Sn"));
        assertEquals("SE1", lastBody.getString("Seid"));
        assertEquals("1.0", lastBody.getString("DeviceVer"));
        assertEquals("u1", lastBody.getString("_SessionId"));
        assertEquals("t1", lastBody.getString("_SessionToken"));
        assertEquals("2", ((JSONObject) request.getResponse().getData()).getString("ProfileVer"));
    }

    @Test
    public void anExpiredSessionStopsTheFlow() throws Exception {
        answer = "{\"retCode\":\"A00045\",\"retMsg\":\"session expired\"}";
        BusinessRequest request = CommonRequestFactory.querySignInfo(null);
        Recorder recorder = run(request);

        assertTrue(recorder.failure instanceof TradeException);
        assertFalse(request.getCanContinue());
    }

    @Test
    public void traceEventsAreUploaded() throws Exception {
        answer = "{\"retCode\":\"SUCCESS\",\"retMsg\":\"ok\",\"retData\":{}}";
        JSONArray events = new JSONArray();
        events.put(EventTraceManager.createEvent(null, "apduTransmit", "ANDROID-6A82", "B1", 5L, "EventTrace"));
        EventTraceManager.getInstance().reportEvents(ApplicationEx.getInstance(), events);
        long end = System.currentTimeMillis() + 10000;
        while (lastBody == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("/uploadEventList.do", lastPath);
        JSONObject event = lastBody.getJSONArray("EventList").getJSONObject(0);
        assertEquals("ANDROID-6A82", event.getString("Description"));
        assertEquals("EventTrace", event.getString("EventName"));
    }
}
