package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user's circle lists on the circle list; its join button joins an open circle and offers
 * to enter it, and the row opens the circle's main page, which shows it with its new member.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleListActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listedCircleJoinsAndOpensItsMainPage() throws Exception {
        CircleScreens.signIn(server, "13800000021");
        String circleId = CircleScreens.createCircle(server, "Lake walkers", "1", "8000");
        CircleScreens.signIn(server, "13800000022");

        final CircleListActivity list = Robolectric.buildActivity(CircleListActivity.class).setup().get();
        StubServerRule.waitFor(() -> list.listAdapter.getCount() == 1);
        final View row = list.listAdapter.getView(0, null, list.listView);
        assertEquals("Lake walkers", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.action_button).performClick();
        StubServerRule.waitFor(() -> "2".equals(((CircleListBean) list.listAdapter.getItem(0)).getApplyState()));
        Button joined = (Button) list.listAdapter.getView(0, row, list.listView).findViewById(R.id.action_button);
        assertFalse(joined.isEnabled());
        CircleScreens.tapDialog(list, "进入");
        Intent rank = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InCircleRankActivity.class.getName(), rank.getComponent().getClassName());

        Thread.sleep(600); // taps within 500 ms of the last count as a double tap
        row.findViewById(R.id.container).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CircleMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(circleId, main.getStringExtra("circleId"));
        final CircleMainActivity page = Robolectric.buildActivity(CircleMainActivity.class, main).setup().get();
        StubServerRule.waitFor(() -> "Lake walkers".equals(page.nameText.getText().toString()));
        assertEquals("2人", page.memberCountText.getText().toString());
    }
}
