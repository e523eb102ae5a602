package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Intent;

import com.fenvetix.ui.component.NavigationBar;

/**
 * Handles the title bar back item. It builds the same result as onBackPressed, because calling
 * finish directly skips onBackPressed.
 */
class SportStepActivity$1 implements NavigationBar.OnNavBarClickListener {
    final SportStepActivity activity;

    SportStepActivity$1(SportStepActivity sportStepActivity) {
        this.activity = sportStepActivity;
    }

    @Override
    public final void onNavItemClick(NavigationBar.NavigationBarItem item) {

        if (NavigationBar.NavigationBarItem.back == item) {
            // 将目标步数状态返回给上一页
            int num = Integer.parseInt(((String)activity.stepOptions.get(activity.wheelView.getCurrentItem()))
                    .replace(" ", "")
                    .replace("步", ""));
            Intent intent = new Intent();
            intent.putExtra("state", activity.targetStepState);
            intent.putExtra("step", num);
            activity.setResult(-1, intent);
            // Only the back item returns a result. Other items are ignored.
            activity.finish();
        }
    }
}
