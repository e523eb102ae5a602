package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleApplyAndRequestBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An invited user's circle invitations: one agreed to (the user joins), one deleted (refused). */
@RunWith(RobolectricTestRunner.class)
public class CircleRequestMessageActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private String circle(String name) throws Exception {
        return CircleScreens.createCircle(server, name, "1", "8000");
    }

    private String applyState(String circleId) throws Exception {
        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), circleId));
        return server.data().getString("ApplyState");
    }

    @Test
    public void inviteeAgreesToOneAndDeletesTheOther() throws Exception {
        User guest = CircleScreens.signIn(server, "13800013202");
        User host = CircleScreens.signIn(server, "13800013201");
        String rowers = circle("Rowers");
        String divers = circle("Divers");
        server.call(CircleRequestFactory.inviteCircleMember(ApplicationEx.getInstance(), rowers, guest.getUserId()));
        server.call(CircleRequestFactory.inviteCircleMember(ApplicationEx.getInstance(), divers, guest.getUserId()));
        guest = CircleScreens.signIn(server, "13800013202");

        // as MyCircleActivity's action opens it: no extras
        final CircleRequestMessageActivity invites = Robolectric.buildActivity(CircleRequestMessageActivity.class,
                new Intent(ApplicationEx.getInstance(), CircleRequestMessageActivity.class)).setup().get();
        StubServerRule.waitFor(() -> invites.requestList.size() == 2);
        ListView list = invites.findViewById(R.id.sport_listview);
        View first = invites.adapter.getView(0, null, list);
        assertEquals("user01", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Rowers", ((TextView) first.findViewById(R.id.text_content)).getText().toString());

        first.findViewById(R.id.tv_action).performClick();
        StubServerRule.waitFor(() -> "6".equals(((CircleApplyAndRequestBean) invites.requestList.get(0)).getStatus()));
        assertEquals("2", applyState(rowers));
        // the host's circle news: the guest accepted the invitation
        StubServerRule.as(host);
        server.call(CircleRequestFactory.listSportCircleMessage(ApplicationEx.getInstance(), rowers, "0", "20"));
        assertEquals("6", server.data().getJSONArray("SportCircleMessageList").getJSONObject(0).getString("State"));
        StubServerRule.as(guest);

        // the row's swipe menu: its one button deletes the invitation
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        StubServerRule.waitFor(() -> invites.requestList.size() == 1);
        assertEquals("0", applyState(divers));
        server.call(CircleRequestFactory.querySportInviteList(ApplicationEx.getInstance()));
        assertEquals(0, server.data().getJSONArray("InviteList").length());
    }
}
