package com.fenvetix.cardwatch.adapter;

import android.content.Intent;
import android.view.View;

import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.platform.launcher.BusinessLauncher;

/**
 * Opens the circle's main page for the clicked row, passing its id and applyState as "isIncircle".
 */
class CircleListAdapter$1
  implements View.OnClickListener
{
  final CircleListAdapter adapter;
  final int position;

  CircleListAdapter$1(CircleListAdapter paramCircleListAdapter, int paramInt)
  {
    this.adapter = paramCircleListAdapter;
    this.position = paramInt;
  }

  public void onClick(View paramView)
  {
    // Rapid repeated taps are ignored, so only one page is launched.
    if (!ButtonUtil.isRapidDoubleClick())
    {
      Intent localIntent = new Intent();
      localIntent.putExtra("circleId", ((CircleListBean)this.adapter.items.get(this.position)).getCircleId());
      localIntent.putExtra("isIncircle", ((CircleListBean)this.adapter.items.get(this.position)).applyState);
      BusinessLauncher.getInstance().launchForResult("circleMain", localIntent, 0);
    }
  }
}
