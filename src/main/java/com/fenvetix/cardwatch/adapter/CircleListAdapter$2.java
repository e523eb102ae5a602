package com.fenvetix.cardwatch.adapter;

import android.view.View;

import com.fenvetix.cardwatch.activity.myhome.myhomeutils.ButtonUtil;
import com.fenvetix.cardwatch.activity.sportcircle.common.CircleRequestFactory;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.platform.http.BusinessRequest;

/**
 * Click handler for the join button; it sends the join request for the captured row.
 */
class CircleListAdapter$2
  implements View.OnClickListener
{
  final CircleListAdapter adapter;
  final int position;

  CircleListAdapter$2(CircleListAdapter paramCircleListAdapter, int paramInt)
  {
    this.adapter = paramCircleListAdapter;
    this.position = paramInt;
  }

  public void onClick(View paramView)
  {
    if (!ButtonUtil.isRapidDoubleClick())
    {
      CircleListBean localCircleListBean = (CircleListBean)this.adapter.items.get(this.position);
      // The empty statement ends this if, so joinCircle runs whatever the auditState is.
      if ("0".equals(localCircleListBean.auditState));
      joinCircle(this.position, localCircleListBean.getCircleId());
    }
  }

  private void joinCircle(int paramInt, String paramString)
  {
    BusinessRequest localBusinessRequest = CircleRequestFactory.joinSportCircle(this.adapter.context, paramString);
    // The request shows its own toast and progress indicator, so no extra feedback is added here.
    localBusinessRequest.setShowToast(true);
    localBusinessRequest.setShowProgress(true);
    localBusinessRequest.setRequestEvents(new CircleListAdapter$2$1(this, paramInt));
    localBusinessRequest.execute();
  }
}
