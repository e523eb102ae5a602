package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetix.platform.common.ApplicationEx;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * A page logs the user in through LoginPlugin: the login request goes to the server the app's
 * setting names, and the page's callback answers how it went.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/login.do", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String form = URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            String answer = form.contains("right")
                    ? "{\"retCode\":\"SUCCESS\",\"retMsg\":\"\",\"retData\":{\"Mobile\":\"13800000002\",\"UserId\":\"u2\",\"DeviceFlag\":\"1\",\"WalletFlag\":\"1\"}}"
                    : "{\"retCode\":\"E001\",\"retMsg\":\"wrong password\",\"retData\":{}}";
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void loginAnswersThePageAndKeepsTheUser() {
        WebBridge page = new WebBridge();
        WebBridge.Result result = page.result(page.exec("LoginPlugin", "login", "13800000002", "right"));
        assertTrue(result.ok);
        assertEquals("u2", ApplicationEx.getInstance().getSession().getUser().getUserId());
    }

    @Test
    public void aRefusedLoginFailsThePagesCallback() {
        WebBridge page = new WebBridge();
        assertFalse(page.result(page.exec("LoginPlugin", "login", "13800000002", "wrong")).ok);
    }
}
