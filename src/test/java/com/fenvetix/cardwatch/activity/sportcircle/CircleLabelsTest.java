package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.LabelledScreensTest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The circle manager names its rows and switches; a report can be sent only once a reason is chosen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleLabelsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void managerNamesItsSwitchesAndAReportWaitsForAReason() throws Exception {
        CircleScreens.signIn(server, "13800000611");
        String circleId = CircleScreens.createCircle(server, "Runners", "0", "8000");
        final ManagerCircleActivity manage = Robolectric.buildActivity(ManagerCircleActivity.class,
                new Intent(ApplicationEx.getInstance(), ManagerCircleActivity.class).putExtra("circleId", circleId))
                .setup().get();
        StubServerRule.waitFor(() -> manage.circleInfo != null);
        LabelledScreensTest.shows(manage, "circle-manager", R.string.manager_circle_verify,
                R.string.manager_circle_public, R.string.manager_circle_notify, R.string.manager_circle_introduce,
                R.string.circle_step_target, R.string.manager_circle_apply, R.string.manager_circle_message);

        ReportCircleActivity report = Robolectric.buildActivity(ReportCircleActivity.class,
                new Intent(ApplicationEx.getInstance(), ReportCircleActivity.class).putExtra("id", circleId)
                        .putExtra("name", "Runners")).setup().get();
        LabelledScreensTest.shows(report, "report-circle", R.string.report_reason_1, R.string.report_reason_5);
        assertFalse(report.buttonReport.isEnabled());
        report.checkThree.setChecked(true);
        assertTrue(report.buttonReport.isEnabled());
    }
}
