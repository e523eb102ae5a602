package com.fenvetix.cardwatch.activity.sportcircle;

import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;

/**
 * Praise callback with an empty body; the UI is updated by the click handler instead.
 */
class CirclePersonalMainActivity$4$1 implements SportRankingManager.AddPraiseCallBack {
    final CirclePersonalMainActivity$4 outer;

    CirclePersonalMainActivity$4$1(final CirclePersonalMainActivity$4 outer) {
        this.outer = outer;
    }

    @Override
    public final void onPraiseAdded() {
    }
}
