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
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's comment reaches the owner's circle news, which is then marked read. */
@RunWith(RobolectricTestRunner.class)
public class CircleMessageActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void commentShowsInTheOwnersNewsAndIsMarkedRead() throws Exception {
        User owner = CircleScreens.signIn(server, "13800000041");
        String circleId = CircleScreens.createCircle(server, "Cyclists", "1", "8000");
        CircleScreens.signIn(server, "13800000042");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));
        server.call(CircleRequestFactory.addSportCircleComment(ApplicationEx.getInstance(), circleId, "ride on Sunday?"));
        StubServerRule.as(owner);

        Intent intent = new Intent(ApplicationEx.getInstance(), CircleMessageActivity.class).putExtra("circleId", circleId);
        final CircleMessageActivity news = Robolectric.buildActivity(CircleMessageActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> shadowOf(news).getResultCode() == Activity.RESULT_OK);
        View row = news.adapter.getView(0, null, news.refreshListView);
        assertEquals("Cyclists", ((TextView) row.findViewById(R.id.circle_message_title_item_tv)).getText().toString());

        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), circleId));
        assertEquals("0", server.data().getString("HasCircleMsg"));
    }
}
