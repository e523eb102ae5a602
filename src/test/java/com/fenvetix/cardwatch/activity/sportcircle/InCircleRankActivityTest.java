package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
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
 * The circle ranking orders the members by their synced steps, puts the target divider before the
 * first member under the circle's step target, gives the leader the cover and heads the screen with
 * the user's own steps.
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
        // the member looks
        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), circleId));

        Intent intent = new Intent(ApplicationEx.getInstance(), InCircleRankActivity.class)
                .putExtra("circle", CircleListBean.parse(server.data()));
        final InCircleRankActivity rank = Robolectric.buildActivity(InCircleRankActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> rank.adapter != null);
        assertEquals(3, rank.adapter.getCount());
        assertEquals(owner.getUserId(), rank.adapter.getRankinfo(0).getUserId());
        assertEquals("target", rank.adapter.getRankinfo(1).getUserId());
        assertEquals(member.getUserId(), rank.adapter.getRankinfo(2).getUserId());
        // the leader takes the cover, whoever looks
        assertEquals("user51占领了封面!", ((TextView) rank.findViewById(R.id.header_cal_name)).getText().toString());
        assertEquals("3000", ((TextView) rank.findViewById(R.id.allrfull_step_count)).getText().toString());

        // the member praises the leader: the circle ranking sends Type 2, which the server keeps
        View row = rank.adapter.getView(0, null, rank.listView);
        row.findViewById(R.id.circle_sportrank_praise_icon_imageview).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.circle_sportrank_praise_count_text)).getText().toString());
        StubServerRule.waitFor(() -> {
            try {
                server.call(SportRankingFactory.buildSportRankListRequest(ApplicationEx.getInstance(), "1", "20", "2", circleId, "1"));
                return server.data().getJSONArray("SportRankList").getJSONObject(0).getInt("PraiseCount") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        final Object praised = rank.adapter;
        rank.onRefresh();
        StubServerRule.waitFor(() -> rank.adapter != praised);
        assertEquals(1, rank.adapter.getRankinfo(0).getPraiseCount());
        assertEquals("1", rank.adapter.getRankinfo(0).getPraiseFlag());
    }
}
