package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A member joins one of the owner's two circles: its management page shows the news badge, its
 * news tell who joined, and once read the badge goes; the other circle has no news.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleMessageActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private static Intent intent(Class<?> screen, String circleId) {
        return new Intent(ApplicationEx.getInstance(), screen).putExtra("circleId", circleId);
    }

    @Test
    public void aJoinShowsInTheOwnersNewsAndIsMarkedRead() throws Exception {
        User owner = CircleScreens.signIn(server, "13800000041");
        String cyclists = CircleScreens.createCircle(server, "Cyclists", "1", "8000");
        String swimmers = CircleScreens.createCircle(server, "Swimmers", "1", "8000");
        CircleScreens.signIn(server, "13800000042");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), cyclists));
        server.call(CircleRequestFactory.addSportCircleComment(ApplicationEx.getInstance(), cyclists, "ride on Sunday?"));
        StubServerRule.as(owner);
        // the home lists the circle messages; the news stay unread
        server.call(CommonRequestFactory.listMySportCircleMessage(ApplicationEx.getInstance(), "10", "0"));

        final ManagerCircleActivity manage = Robolectric.buildActivity(ManagerCircleActivity.class,
                intent(ManagerCircleActivity.class, cyclists)).setup().get();
        StubServerRule.waitFor(() -> manage.circleInfo != null);
        assertEquals(View.VISIBLE, manage.tvBadge.getVisibility());

        final CircleMessageActivity news = Robolectric.buildActivity(CircleMessageActivity.class,
                intent(CircleMessageActivity.class, cyclists)).setup().get();
        StubServerRule.waitFor(() -> shadowOf(news).getResultCode() == Activity.RESULT_OK);
        assertEquals(1, news.adapter.getCount());
        View row = news.adapter.getView(0, null, news.refreshListView);
        assertEquals("user42", ((TextView) row.findViewById(R.id.circle_message_title_item_tv)).getText().toString());
        assertEquals("加入了圈子", ((TextView) row.findViewById(R.id.circle_message_status_item_tv)).getText().toString());

        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), cyclists));
        assertEquals("0", server.data().getString("HasCircleMsg"));
        server.call(CircleRequestFactory.listSportCircleMessage(ApplicationEx.getInstance(), swimmers, "0", "20"));
        assertEquals(0, server.data().getJSONArray("SportCircleMessageList").length());
    }

    @Test
    public void aLoadMoreThatFailedLoadsTheSamePageAgain() throws Exception {
        User owner = CircleScreens.signIn(server, "13800000043");
        String runners = CircleScreens.createCircle(server, "Runners", "1", "8000");
        CircleScreens.signIn(server, "13800000044");
        // 21 joins, one more than the first page holds
        for (int i = 0; i < 21; i++) {
            server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), runners));
            server.call(CircleRequestFactory.quitSportCircle(ApplicationEx.getInstance(), runners));
        }
        StubServerRule.as(owner);
        final CircleMessageActivity news = Robolectric.buildActivity(CircleMessageActivity.class,
                intent(CircleMessageActivity.class, runners)).setup().get();
        StubServerRule.waitFor(() -> shadowOf(news).getResultCode() == Activity.RESULT_OK);
        assertEquals(20, news.adapter.getCount());

        // the network is down at the first load-more, back at the second
        server.getServer().stop();
        news.refreshListView.getFooterView().performClick();
        StubServerRule.waitFor(() -> !news.refreshListView.isLoadingMore());
        server.getServer().start();
        news.refreshListView.getFooterView().performClick();
        StubServerRule.waitFor(() -> news.adapter.getCount() == 21);
    }
}
