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

/** The member grid shows who is in the circle: its owner and the user who joined. */
@RunWith(RobolectricTestRunner.class)
public class InCircleMemberActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void gridShowsTheCirclesMembers() throws Exception {
        CircleScreens.signIn(server, "13800000031");
        String circleId = CircleScreens.createCircle(server, "Stair club", "1", "8000");
        CircleScreens.signIn(server, "13800000032");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));

        Intent intent = new Intent(ApplicationEx.getInstance(), InCircleMemberActivity.class).putExtra("circleId", circleId);
        final InCircleMemberActivity members = Robolectric.buildActivity(InCircleMemberActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> members.adapter != null && members.adapter.getCount() == 2);
        assertEquals(View.VISIBLE, members.refreshLayout.getVisibility());
        assertEquals(View.INVISIBLE, members.emptyLayout.getVisibility());
    }
}
