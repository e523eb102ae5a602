package com.fenvetix.cardwatch.activity.myhome;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.launcher.BusinessLauncher;

class SportRankingActivity$2 implements AdapterView.OnItemClickListener {
    final SportRankingActivity activity;

     SportRankingActivity$2(SportRankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the adapter index, so position 1 maps to row 0.
        // Clicking the current user's own row does nothing.
        if(!this.activity.rankAdapter.getRankinfo(position - 1).getUserId().equals(ApplicationEx.getInstance().getSession().getUser().getUserId())) {
            Intent intent = new Intent();
            intent.putExtra("info", this.activity.rankAdapter.getRankinfo(position - 1));
            intent.putExtra("list", this.activity.rankData);
            intent.putExtra("index", position - 1);
            intent.putExtra("type", this.activity.rankType);
            // Request code 20 must match the case in onActivityResult, which reads the "list"
            // extra back.
            BusinessLauncher.getInstance().launchForResult(this.activity, "circlePersonalMain", intent, 20);
        }

    }
}
