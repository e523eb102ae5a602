package com.fenvetix.cardwatch.activity.myhome.myhomeadapter;

import android.view.View;

import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.platform.common.ApplicationEx;

/**
 * Click handler for a row's praise icon, bound to that row's data, holder and position.
 */
class SprotRankAdapter$1
  implements View.OnClickListener
{
  final SprotRankAdapter adapter;
  final SportRankinfo rankinfo;
  final SprotRankAdapter$ViewHolder holder;
  final int position;

  SprotRankAdapter$1(SprotRankAdapter adapter, SportRankinfo rankinfo, SprotRankAdapter$ViewHolder holder, int position)
  {
      this.adapter = adapter;
      this.rankinfo = rankinfo;
      this.holder = holder;
      this.position = position;
  }

  @Override
  public void onClick(View view)
  {
      // Users cannot praise themselves, and a row already marked "1" cannot be praised again.
      if ((this.rankinfo.getUserId().equals(ApplicationEx.getInstance().getSession().getUser().getUserId())) || ("1".equals(this.rankinfo.getPraiseFlag())))
          return;

      SportRankingManager.getInstance().addPraise(this.adapter.context, this.rankinfo.getUserId(), this.rankinfo.getDate(), String.valueOf(this.adapter.rankType), new SprotRankAdapter$1$1(this));
      // The request is sent first; the local update runs only when a network is available.
      boolean b = AppUtil.isReady(adapter.context);
      if (b)
      {
    	  adapter.praiseItem(holder,position);
      }

  }
}
