package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Session, CachePlugin and SaveInfoPlugin: the page reads the session's user and keeps values per
 * user through the plugins config.xml registers.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionPluginsTest {

    private WebBridge page;

    @Before
    public void setUp() throws Exception {
        User user = new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\",\"CustomerName\":\"Li\"}"));
        ApplicationEx.getInstance().getSession().setUser(user);
        page = new WebBridge();
    }

    @Test
    public void sessionAnswersTheLoggedInUser() throws Exception {
        WebBridge.Result result = page.result(page.exec("Session", "getSession"));
        assertTrue(result.ok);
        JSONObject session = new JSONObject(result.payload);
        assertEquals("13800000001", session.getString("mobile"));
        assertEquals("u1", session.getString("userId"));
    }

    @Test
    public void cacheKeepsValuesUnderTheUsersPrefix() {
        page.result(page.exec("CachePlugin", "put", "city", "Shanghai"));
        assertEquals("Shanghai", page.result(page.exec("CachePlugin", "get", "city", "none")).text());
        // without the prefix the key is another one
        assertEquals("none", page.result(page.exec("CachePlugin", "get", "city", "none", false)).text());
    }

    @Test
    public void saveInfoStoresTypedValuesPerUser() {
        page.result(page.exec("SaveInfoPlugin", "setValue", "limit", "FLOAT", 2.5));
        assertEquals(2.5f, LklPreferences.getInstance().getFloat("13800000001_limit"), 0.001f);
        assertEquals("n2.5", page.result(page.exec("SaveInfoPlugin", "getValue", "limit", "float")).payload);

        WebBridge.Result missing = page.result(page.exec("SaveInfoPlugin", "setValue", "limit"));
        assertFalse(missing.ok);
    }
}
