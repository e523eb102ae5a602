package com.fenvetix.platform.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetix.platform.bean.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login answer becomes the stored login user (with its gesture digest); the last saved user is
 * the login user, and deleting all leaves none.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    @Test
    public void lastSavedUserIsTheLoginUser() throws Exception {
        User first = new User(new JSONObject("{\"Mobile\":\"13800000001\",\"UserId\":\"u1\",\"DeviceFlag\":\"1\"}"));
        first.setGesturePwd("digest1");
        first.save();
        new User(new JSONObject("{\"Mobile\":\"13800000002\",\"UserId\":\"u2\",\"WalletFlag\":\"0\"}")).save();

        User login = UserDao.getInstance().getUser();
        assertEquals("u2", login.getUserId());
        assertFalse(login.isWalletFlag());
        assertEquals("digest1", UserDao.getInstance().getGesturePwd("13800000001"));
        assertTrue(UserDao.getInstance().hasLoginUser());

        UserDao.getInstance().deleteAll();
        assertFalse(UserDao.getInstance().hasLoginUser());
    }
}
