package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The owner opens member removal from the managing screen's last head cell and removes a member. */
@RunWith(RobolectricTestRunner.class)
public class DeletePersonActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void ownerRemovesACheckedMember() throws Exception {
        User owner = CircleScreens.signIn(server, "13800013101");
        String circleId = CircleScreens.createCircle(server, "Cyclists", "1", "8000");
        User member = CircleScreens.signIn(server, "13800013102");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));
        CircleScreens.signIn(server, "13800013101");

        final ManagerCircleActivity manage = Robolectric.buildActivity(ManagerCircleActivity.class,
                new Intent(ApplicationEx.getInstance(), ManagerCircleActivity.class).putExtra("circleId", circleId)).setup().get();
        StubServerRule.waitFor(() -> manage.circleInfo != null && manage.headAdapter != null);
        GridView grid = new GridView(manage);
        manage.headAdapter.getView(manage.headAdapter.getCount() - 1, null, grid).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(14, started.requestCode);

        final DeletePersonActivity delete = Robolectric.buildActivity(DeletePersonActivity.class, started.intent).setup().get();
        RefreshListView list = delete.findViewById(R.id.delete_member_listview);
        StubServerRule.waitFor(() -> delete.allMembers.size() == 2 && delete.checkedStates.size() == 2);
        int row = member.getUserId().equals(delete.allMembers.get(0).getId()) ? 0 : 1;
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
        delete.findViewById(com.fenvetix.ui.R.id.nav_right_btn).performClick();

        StubServerRule.waitFor(() -> delete.allMembers.size() == 1);
        assertEquals(owner.getUserId(), delete.allMembers.get(0).getId());
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        server.call(CircleRequestFactory.queryCircleMembers(ApplicationEx.getInstance(), circleId, "0", "20"));
        assertEquals(1, server.data().getJSONArray("MemberList").length());
    }

    @Test
    public void aCheckedRowShowsCheckedWhenBoundAgain() throws Exception {
        CircleScreens.signIn(server, "13800013111");
        String circleId = CircleScreens.createCircle(server, "Climbers", "1", "8000");
        CircleScreens.signIn(server, "13800013112");
        server.call(CircleRequestFactory.joinSportCircle(ApplicationEx.getInstance(), circleId));
        CircleScreens.signIn(server, "13800013111");

        final DeletePersonActivity delete = Robolectric.buildActivity(DeletePersonActivity.class,
                new Intent(ApplicationEx.getInstance(), DeletePersonActivity.class).putExtra("circleId", circleId)).setup().get();
        RefreshListView list = delete.findViewById(R.id.delete_member_listview);
        StubServerRule.waitFor(() -> delete.checkedStates.size() == 2);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();
        // scrolled off and back, the row is bound again and shows the member still checked
        row = list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        ImageView check = (ImageView) row.findViewById(R.id.delete_state);
        assertEquals(R.drawable.ng_switch_on, shadowOf(check.getDrawable()).getCreatedFromResId());
    }
}
