package com.fenvetix.core.http;

import static org.junit.Assert.assertTrue;

import com.fenvetix.library.exception.HttpException;
import com.fenvetix.stubserver.StubServerRule;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A request to an address where no server listens fails as a network HttpException (codes from
 * 1000 up); answers of the server are parsed in the screens' tests, which run the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {

    @Test
    public void noServerIsANetworkHttpException() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication());
        request.setUrl("http://127.0.0.1:" + port + "/echo");
        request.setRequestMethod(HttpRequest.RequestMethod.POST);
        request.getRequestParams().put("Name", "x");
        HttpException e = (HttpException) StubServerRule.run(request).failure;
        assertTrue(e.getCode() >= 1000);
    }
}
