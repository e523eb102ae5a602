package com.fenvetix.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.exception.HttpException;
import com.fenvetix.library.exception.TradeException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A request through HttpRequest against a local server: success, a server error code, no server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {

    private HttpServer server;
    private String base;
    private volatile String lastBody;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the posted "Name" back in retData; a name of "bad" gets a failing return code.
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            lastBody = buf.toString("UTF-8");
            String answer;
            try {
                String name = new JSONObject(lastBody).getString("Name");
                answer = "bad".equals(name)
                        ? "{\"retCode\":\"A00045\",\"retMsg\":\"session expired\"}"
                        : "{\"retCode\":\"SUCCESS\",\"retMsg\":\"ok\",\"retData\":{\"Hello\":\"" + name + "\"}}";
            } catch (Exception e) {
                answer = "not json";
            }
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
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

    private Recorder post(String url, String name) throws Exception {
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl(url);
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.getRequestParams().put("Name", name);
        Recorder recorder = new Recorder();
        request.setRequestEvents(recorder);
        request.execute();
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(recorder.finished);
        lastRequest = request;
        return recorder;
    }

    private HttpRequest lastRequest;

    @Test
    public void successParsesCodeMessageAndData() throws Exception {
        Recorder r = post(base + "/echo", "watch");
        assertTrue(r.success);
        assertNull(r.failure);
        assertEquals("watch", new JSONObject(lastBody).getString("Name"));
        HttpResponseHandler response = lastRequest.getResponse();
        assertEquals("SUCCESS", response.getResultCode());
        assertEquals("ok", response.getResultMessage());
        assertEquals("watch", ((JSONObject) response.getData()).getString("Hello"));
    }

    @Test
    public void failingReturnCodeIsATradeException() throws Exception {
        Recorder r = post(base + "/echo", "bad");
        TradeException e = (TradeException) r.failure;
        assertEquals("A00045", e.getCode());
        assertEquals("session expired", e.getMessage());
    }

    @Test
    public void noServerIsANetworkHttpException() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Recorder r = post("http://127.0.0.1:" + port + "/echo", "x");
        HttpException e = (HttpException) r.failure;
        assertTrue(e.getCode() >= 1000);
    }
}
