package com.fenvetix.cardwatch.activity.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.SportRankingFactory;
import com.fenvetix.cardwatch.activity.sportcircle.CirclePersonalMainActivity;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.stubserver.StubServerRule;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sport ranking joins the user on first opening, then lists the joined users by their steps;
 * a row opens that user's page, the share window's third item the cover setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SportRankingActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private User walker(String mobile, int steps) throws Exception {
        User user = server.register(mobile);
        assertTrue(server.walk(user, "2026-12-12", steps).success);
        return user;
    }

    private SportRankingActivity open() throws Exception {
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        LklPreferences.getInstance().setString("is_have_join_sport_ranking", "");
        // as MyHomeFragment opens it
        Intent intent = new Intent(ApplicationEx.getInstance(), SportRankingActivity.class).putExtra("isJoinSportRank", false);
        final SportRankingActivity ranking = Robolectric.buildActivity(SportRankingActivity.class, intent).setup().get();
        StubServerRule.waitFor(() -> ranking.rankAdapter != null);
        return ranking;
    }

    @Test
    public void joinsOnFirstOpeningAndRanksBySteps() throws Exception {
        User bob = walker("13800013002", 6000);
        server.call(SportRankingFactory.buildJoinSportRankRequest(ApplicationEx.getInstance()));
        User ann = walker("13800013001", 3000);

        final SportRankingActivity ranking = open();
        assertEquals("1", LklPreferences.getInstance().getString("is_have_join_sport_ranking"));
        // the user's own row heads the list, then the ranks; the leader takes the cover
        assertEquals(3, ranking.rankAdapter.getCount());
        assertEquals(ann.getUserId(), ranking.rankAdapter.getRankinfo(0).getUserId());
        assertEquals(bob.getUserId(), ranking.rankAdapter.getRankinfo(1).getUserId());
        assertEquals(ann.getUserId(), ranking.rankAdapter.getRankinfo(2).getUserId());
        assertEquals(ranking.rankAdapter.getRankinfo(1).getUserName() + " 占领了封面！",
                ((TextView) ranking.findViewById(R.id.cover_text)).getText().toString());

        final Object friends = ranking.rankAdapter;
        ranking.findViewById(R.id.global_rb).performClick();
        StubServerRule.waitFor(() -> ranking.rankAdapter != friends);
        assertEquals(1, ranking.rankType);
        assertEquals(3, ranking.rankAdapter.getCount());
    }

    @Test
    public void aRowOpensThatUsersPageAndTheMenuTheCoverSetting() throws Exception {
        User bob = walker("13800013012", 6000);
        server.call(SportRankingFactory.buildJoinSportRankRequest(ApplicationEx.getInstance()));
        walker("13800013011", 3000);
        SportRankingActivity ranking = open();
        ShadowActivity shadow = shadowOf(ranking);

        // the list's first position is its header, the next the user's own row
        ranking.rankListView.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult row = shadow.getNextStartedActivityForResult();
        assertEquals(CirclePersonalMainActivity.class.getName(), row.intent.getComponent().getClassName());
        assertEquals(20, row.requestCode);
        assertEquals(bob.getUserId(), ((SportRankinfo) row.intent.getSerializableExtra("info")).getUserId());

        ranking.findViewById(R.id.right_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        assertEquals(setRankBackgroundActivity.class.getName(),
                shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());

        ranking.findViewById(R.id.left_iv).performClick();
        assertTrue(ranking.isFinishing());
    }
}
