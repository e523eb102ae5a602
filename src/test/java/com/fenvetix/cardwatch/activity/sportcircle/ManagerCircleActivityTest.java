package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The circle's owner gets the managing controls; a member sees the same circle read-only. */
@RunWith(RobolectricTestRunner.class)
public class ManagerCircleActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private ManagerCircleActivity open(String circleId) throws Exception {
        Intent intent = new Intent(ApplicationEx.getInstance(), ManagerCircleActivity.class).putExtra("circleId", circleId);
        final ManagerCircleActivity manage = Robolectric.buildActivity(ManagerCircleActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> manage.circleInfo != null && manage.headAdapter != null);
        return manage;
    }

    @Test
    public void ownerManagesAndMemberOnlyReads() throws Exception {
        CircleScreens.signIn(server, "13800000061");
        String circleId = CircleScreens.createCircle(server, "Swimmers", "0", "8000");

        ManagerCircleActivity owner = open(circleId);
        assertEquals("Swimmers", owner.tvName.getText().toString());
        assertEquals("解散该圈", owner.btnDissolve.getText().toString());
        assertEquals(View.VISIBLE, owner.switchVerify.getVisibility());

        CircleScreens.signIn(server, "13800000062");
        ManagerCircleActivity member = open(circleId);
        assertEquals("删除并退出", member.btnDissolve.getText().toString());
        assertEquals(View.GONE, member.switchVerify.getVisibility());
        assertEquals("已开启", member.tvPublicState.getText().toString());
    }
}
