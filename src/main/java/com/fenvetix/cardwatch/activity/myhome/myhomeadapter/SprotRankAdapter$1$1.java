package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;

/**
 * The praise callback does nothing, so the local count is never reconciled with the server result.
 */
class SprotRankAdapter$1$1 implements SportRankingManager.AddPraiseCallBack {
	final SprotRankAdapter$1 listener;

	@Override
	public final void onPraiseAdded() {
	}
	
	SprotRankAdapter$1$1(SprotRankAdapter$1 listener)
    {
		this.listener = listener;
    }
}
