package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An outsider opens the main page of a circle whose joining needs the owner's approval: the page
 * offers to join, and a tap applies and shows the application waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleMainActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void outsiderAppliesAndWaitsForTheOwner() throws Exception {
        CircleScreens.signIn(server, "13800000071");
        String circleId = CircleScreens.createCircle(server, "Hill runners", "0", "8000");
        CircleScreens.signIn(server, "13800000072");

        Intent intent = new Intent(ApplicationEx.getInstance(), CircleMainActivity.class).putExtra("circleId", circleId);
        final CircleMainActivity page = Robolectric.buildActivity(CircleMainActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> "加入".equals(page.joinStatusText.getText().toString()));
        assertEquals("1人", page.memberCountText.getText().toString());

        page.joinLayout.performClick();
        StubServerRule.waitFor(() -> "等待审批".equals(page.joinStatusText.getText().toString()));
        // the answer's State 1: the application was sent
        CircleScreens.tapDialog(page, "知道了");
    }
}
