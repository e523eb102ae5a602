package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A circle owner's, a member's and an outsider's jobs (rename, apply and approve, quit, dissolve, report, step target). */
@RunWith(RobolectricTestRunner.class)
public class CircleOwnerJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private String createCircle(String mobile, String name, String auditState) throws Exception {
        CircleScreens.signIn(server, mobile);
        return CircleScreens.createCircle(server, name, auditState, "8000");
    }

    private static Intent intent(Class<?> screen, String circleId) {
        return new Intent(ApplicationEx.getInstance(), screen).putExtra("circleId", circleId);
    }

    @Test
    public void ownerRenamesTheCircle() throws Exception {
        String circleId = createCircle("13800000511", "Rowers", "1");
        final ModifyCircleNameActivity modify = Robolectric.buildActivity(ModifyCircleNameActivity.class,
                intent(ModifyCircleNameActivity.class, circleId).putExtra("name", "Rowers")).setup().get();
        modify.<android.widget.EditText>findViewById(R.id.circle_name_edit).setText("River rowers");
        modify.findViewById(R.id.confirm_button).performClick();
        StubServerRule.waitFor(modify::isFinishing);

        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), circleId));
        assertEquals("River rowers", server.data().getString("CircleName"));
    }

    @Test
    public void ownerApprovesAnOutsidersApplication() throws Exception {
        String circleId = createCircle("13800000521", "Hikers", "0");
        CircleScreens.signIn(server, "13800000522");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));
        CircleScreens.signIn(server, "13800000521");

        final CircleApplyMessageActivity apply = Robolectric.buildActivity(CircleApplyMessageActivity.class,
                intent(CircleApplyMessageActivity.class, circleId)).setup().get();
        StubServerRule.waitFor(() -> apply.applyList.size() == 1);
        ListView list = apply.findViewById(R.id.listView);
        apply.adapter.getView(0, null, list).findViewById(R.id.delete_del).performClick();
        StubServerRule.waitFor(() -> "4".equals(apply.applyList.get(0).getStatus()));
        // a redraw keeps the row agreed
        assertEquals("已同意", ((android.widget.TextView) apply.adapter.getView(0, null, list).findViewById(R.id.delete_del)).getText().toString());

        server.call(CircleRequestFactory.queryCircleMembers(ApplicationEx.getInstance(), circleId, "0", "20"));
        assertEquals(2, server.data().getJSONArray("MemberList").length());
    }

    /** Waits until the signed-in user's circles list none. */
    private void waitForNoCircles() throws Exception {
        StubServerRule.waitFor(() -> {
            try {
                server.call(CircleRequestFactory.listMySportCircle(ApplicationEx.getInstance(), "1", "20"));
                return server.data().getJSONArray("SportCircleInfoList").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Opens the circle's management page and taps its bottom button (dissolve, or quit) and confirms. */
    private void leave(String circleId, String button) throws Exception {
        final ManagerCircleActivity manage = Robolectric.buildActivity(ManagerCircleActivity.class,
                intent(ManagerCircleActivity.class, circleId)).setup().get();
        StubServerRule.waitFor(() -> manage.circleInfo != null);
        assertEquals(button, manage.btnDissolve.getText().toString());
        Thread.sleep(600); // past ButtonUtil's double-tap window of an earlier test's tap
        manage.btnDissolve.performClick();
        CircleScreens.tapDialog(manage, "确认");
    }

    @Test
    public void aMemberQuitsAndTheOwnerDissolvesTheCircle() throws Exception {
        String circleId = createCircle("13800000531", "Skaters", "1");
        CircleScreens.signIn(server, "13800000532");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));
        leave(circleId, "删除并退出");
        waitForNoCircles();

        CircleScreens.signIn(server, "13800000531");
        server.call(CircleRequestFactory.queryCircleMembers(ApplicationEx.getInstance(), circleId, "0", "20"));
        assertEquals(1, server.data().getJSONArray("MemberList").length());
        leave(circleId, "解散该圈");
        waitForNoCircles();
    }

    @Test
    public void reportIsSent() throws Exception {
        String circleId = createCircle("13800000541", "Runners", "1");
        final ReportCircleActivity report = Robolectric.buildActivity(ReportCircleActivity.class,
                new Intent(ApplicationEx.getInstance(), ReportCircleActivity.class).putExtra("id", circleId)
                        .putExtra("name", "Runners")).setup().get();
        report.checkTwo.setChecked(true);
        report.buttonReport.performClick();
        StubServerRule.waitFor(() -> report.reported);
        assertEquals("Runners", report.tvTitle.getText().toString());
    }

    @Test
    public void ownerSetsTheStepTarget() throws Exception {
        String circleId = createCircle("13800000551", "Walkers", "1");
        final ManagerCircleActivity manage = Robolectric.buildActivity(ManagerCircleActivity.class,
                intent(ManagerCircleActivity.class, circleId)).setup().get();
        StubServerRule.waitFor(() -> manage.circleInfo != null);
        manage.findViewById(R.id.layout_step_target).performClick();
        Intent started = shadowOf(manage).getNextStartedActivityForResult().intent;
        SportStepActivity step = Robolectric.buildActivity(SportStepActivity.class, started).setup().get();
        step.wheelView.setCurrentItem(11);
        step.onBackPressed();
        shadowOf(manage).receiveResult(started, Activity.RESULT_OK, shadowOf(step).getResultIntent());
        StubServerRule.waitFor(() -> "12000".equals(manage.tvStepTarget.getText().toString()));

        server.call(CircleRequestFactory.getSportCircleInfo(ApplicationEx.getInstance(), circleId));
        assertEquals(12000, server.data().getInt("TargetStepNum"));
    }
}
