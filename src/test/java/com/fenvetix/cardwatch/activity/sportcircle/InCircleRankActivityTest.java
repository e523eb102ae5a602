package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The circle ranking's first page starts with the user's own row, then orders the members by their
 * synced steps, puts the target divider before the first member under the circle's step target, and
 * heads the screen with the user's own steps.
 */
@RunWith(RobolectricTestRunner.class)
public class InCircleRankActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void membersRankBySteps() throws Exception {
        User owner = CircleScreens.signIn(server, "13800000051");
        String circleId = CircleScreens.createCircle(server, "Step hunters", "1", "5000");
        server.walk(owner, "2026-12-12", 6000);
        User member = CircleScreens.signIn(server, "13800000052");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));
        server.walk(member, "2026-12-12", 3000);
        StubServerRule.as(owner);
        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), circleId));

        Intent intent = new Intent(ApplicationEx.getInstance(), InCircleRankActivity.class)
                .putExtra("circle", CircleListBean.parse(server.data()));
        final InCircleRankActivity rank = Robolectric.buildActivity(InCircleRankActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> rank.adapter != null);
        assertEquals(4, rank.adapter.getCount());
        assertEquals(owner.getUserId(), rank.adapter.getRankinfo(0).getUserId());
        assertEquals(owner.getUserId(), rank.adapter.getRankinfo(1).getUserId());
        assertEquals("target", rank.adapter.getRankinfo(2).getUserId());
        assertEquals(member.getUserId(), rank.adapter.getRankinfo(3).getUserId());
        assertEquals("6000", ((TextView) rank.findViewById(R.id.allrfull_step_count)).getText().toString());
    }
}
