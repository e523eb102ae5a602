package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.library.util.AppUtil;

/**
 * Sends praise, then marks it done at once when the network is up, before any reply.
 */
class CirclePersonalMainActivity$4 implements View.OnClickListener {
    final CirclePersonalMainActivity outer;

    CirclePersonalMainActivity$4(final CirclePersonalMainActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        SportRankingManager.getInstance().addPraise(outer.context,
                outer.userId, outer.date, String.valueOf(outer.type), new CirclePersonalMainActivity$4$1(this));
        // Without a network the request is still made, but the button stays enabled.
        if (AppUtil.isReady(outer.context)) {
            outer.praiseLayout.setEnabled(false);
            outer.praiseLayout.setBackgroundResource(R.drawable.shape_gray);
            outer.praiseView.setText("已赞");
            if (outer.fromRankList) {
                try {
                    // Bumps the count and flag in the shared rank list so the opener can redraw
                    // without reloading.
                    SportRankinfo rankinfo = (SportRankinfo) outer.rankList.getRankList().get(outer.rankIndex);
                    rankinfo.setPraiseCount(rankinfo.getPraiseCount() + 1);
                    rankinfo.setPraiseFlag("1");
                    outer.rankList.getRankList().set(outer.rankIndex, rankinfo);
                    Intent intent = new Intent();
                    intent.putExtra("list", outer.rankList);
                    outer.setResult(Activity.RESULT_OK, intent);
                    outer.praiseLayout.setBackgroundResource(R.drawable.shape_gray);
                } catch (Exception e) {
                    e.printStackTrace();
                    outer.finish();
                }
            }
        }
    }
}
