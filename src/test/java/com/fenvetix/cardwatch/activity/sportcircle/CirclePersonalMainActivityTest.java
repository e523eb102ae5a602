package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.request.CommonRequestFactory;
import com.fenvetix.stubserver.StubServerRule;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The owner opens a member's page (as a tap on a member does, by userId): it shows the member's
 * name, age and circles, and offers a praise.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePersonalMainActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void memberPageShowsTheMemberAndTheirCircles() throws Exception {
        Context context = ApplicationEx.getInstance();
        User owner = CircleScreens.signIn(server, "13800000091");
        String circleId = CircleScreens.createCircle(server, "Trail club", "1", "8000");
        User member = CircleScreens.signIn(server, "13800000092");
        server.call(CircleRequestFactory.joinSportCircle(context, circleId));
        assertTrue(server.call(CommonRequestFactory.uploadUserBase(context, "0", "175", "70",
                LocalDate.now().minusYears(30).toString(), "13800000092", member.getUserId())).success);
        StubServerRule.as(owner);

        Intent intent = new Intent(context, CirclePersonalMainActivity.class).putExtra("userId", member.getUserId()).putExtra("type", 2);
        final CirclePersonalMainActivity page = Robolectric.buildActivity(CirclePersonalMainActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> "user92".equals(page.nicknameView.getText().toString()));
        assertEquals("30岁", page.ageView.getText().toString());
        assertEquals(1, page.sex);
        assertEquals("点赞", page.praiseView.getText().toString());
        assertTrue(page.praiseLayout.isEnabled());
        assertEquals("Trail club", ((TextView) page.findViewById(R.id.circle_name_tv)).getText().toString());
        assertEquals("2人", ((TextView) page.findViewById(R.id.circle_member_count_tv)).getText().toString());
    }
}
