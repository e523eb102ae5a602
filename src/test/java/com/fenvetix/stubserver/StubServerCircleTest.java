package com.fenvetix.stubserver;

import static com.fenvetix.stubserver.StubServerRule.as;
import static com.fenvetix.stubserver.StubServerRule.code;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvetix.cardwatch.activity.myhome.myhomerequest.IntegralFactory;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The circle paths of the server stand-in, driven through CircleRequestFactory, and the points
 * that the activities of circles exchange (IntegralFactory).
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerCircleTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = ApplicationEx.getInstance();

    @Test
    public void createdCircleListsTakesMembersAndComments() throws Exception {
        User bob = server.register("13800000005");
        User ann = server.register("13800000004");
        assertTrue(server.call(CircleRequestFactory.saveSportCircleInfo(context, null, "Runners", "mornings", "1", "1", "8000", "1")).success);
        String circleId = server.data().getString("CircleId");
        server.call(CircleRequestFactory.listMySportCircle(context, "0", "10"));
        JSONObject circle = server.data().getJSONArray("SportCircleInfoList").getJSONObject(0);
        assertEquals("Runners", circle.getString("CircleName"));
        assertEquals("1", circle.getString("IsAdmin"));

        as(bob);
        server.call(CircleRequestFactory.listSportCircle(context, "0", "Run", "0", "10"));
        assertEquals(circleId, server.data().getJSONArray("SportCircleInfoList").getJSONObject(0).getString("CircleId"));
        assertTrue(server.call(CircleRequestFactory.joinSportCircle(context, circleId)).success);
        assertEquals(0, server.data().getInt("State"));
        assertTrue(server.call(CircleRequestFactory.addSportCircleComment(context, circleId, "see you at 7")).success);
        server.call(CircleRequestFactory.queryCircleMembers(context, circleId, "0", "20"));
        assertEquals(2, server.data().getJSONArray("MemberList").length());

        as(ann);
        server.call(CircleRequestFactory.listCommentAndReply(context, circleId, null, "20"));
        assertEquals("see you at 7", server.data().getJSONArray("CommentList").getJSONObject(0).getString("CommentCotent"));
        server.call(CommonRequestFactory.listMySportCircleMessage(context, "20", "1"));
        assertEquals(bob.getUserId(), server.data().getJSONArray("SportCircleMessageList").getJSONObject(0).getString("UserId"));
        // the owner can not quit; a member can, and the list shrinks
        assertEquals("CIR002", code(server.call(CircleRequestFactory.quitSportCircle(context, circleId))));
        as(bob);
        assertTrue(server.call(CircleRequestFactory.quitSportCircle(context, circleId)).success);
        server.call(CircleRequestFactory.listMySportCircle(context, "0", "10"));
        assertEquals(0, server.data().getJSONArray("SportCircleInfoList").length());
    }

    @Test
    public void signInEarnsPointsThatAnExchangeSpends() throws Exception {
        server.register("13800000006");
        // the exchange rules are the activities of the user's circles
        server.call(CircleRequestFactory.saveSportCircleInfo(context, null, "Walkers", "", "0", "1", "8000", "1"));
        assertTrue(server.call(CommonRequestFactory.sign(context)).success);
        assertEquals("SGN001", code(server.call(CommonRequestFactory.sign(context))));

        server.call(IntegralFactory.buildPointsActivityListRequest(context, "1", "20"));
        assertEquals("10", server.data().getString("usePointsValue"));
        String ruleId = server.data().getJSONArray("list").getJSONObject(0).getString("ruleid");
        server.call(IntegralFactory.buildPointsChangeRequest(context, ruleId));
        assertTrue(server.data().getBoolean("ChangeFlag"));
        // the next exchange costs more than is left
        server.call(IntegralFactory.buildPointsChangeRequest(context, ruleId));
        assertFalse(server.data().getBoolean("ChangeFlag"));

        server.call(IntegralFactory.buildPointsLogRequest(context, "", "1", "20"));
        JSONArray log = server.data().getJSONArray("list");
        assertEquals(2, log.length());
        assertEquals("-10", log.getJSONObject(0).getString("pointsvalue"));
    }
}
