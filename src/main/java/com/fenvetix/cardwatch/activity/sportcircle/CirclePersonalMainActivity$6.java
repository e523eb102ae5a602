package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;
import android.view.View;

import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.launcher.BusinessLauncher;

/**
 * Opens the tapped circle's main page, passing its id and apply state.
 */
class CirclePersonalMainActivity$6 implements View.OnClickListener {
    final CirclePersonalMainActivity outer;
    final CircleListBean bean;

    CirclePersonalMainActivity$6(final CirclePersonalMainActivity outer, final CircleListBean bean) {
        this.outer = outer;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Circles without an id do nothing when tapped.
        if (bean != null && !StringUtil.isEmpty(bean.getCircleId())){
            Intent intent = new Intent();
            intent.putExtra("circleId", bean.getCircleId());
            intent.putExtra("isIncircle", bean.getApplyState());
            BusinessLauncher.getInstance().launchForResult("circleMain", intent, 0);
        }
    }
}
