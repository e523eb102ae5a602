package com.fenvetix.platform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.ui.module.lockpattern.LockPatternView.Cell;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting a gesture: a pattern under 4 cells is refused; the same pattern drawn twice is stored
 * (as the digest of its row-column cells) on the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SetGestureLockActivityTest {

    @Test
    public void samePatternTwiceIsStored() throws Exception {
        User user = new User(new JSONObject("{\"Mobile\":\"13800001234\",\"UserId\":\"u1\"}"));
        user.save();
        ApplicationEx.getInstance().getSession().setUser(user);
        ApplicationEx.getInstance().getSession().setLoggedIn(true);

        SetGestureLockActivity set = Robolectric.buildActivity(SetGestureLockActivity.class).setup().get();
        set.onPatternDetected(Arrays.asList(Cell.of(0, 0), Cell.of(1, 1)));
        List<Cell> pattern = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 2));
        set.onPatternDetected(pattern);
        assertFalse(set.isFinishing());
        set.onPatternDetected(pattern);

        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(Digest.digest("00011122"), UserDao.getInstance().getGesturePwd("13800001234"));
    }
}
