package com.fenvetix.cardwatch.activity.sportcircle;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * Runs on the thread that created the activity, so views can be touched here.
 */
class CirclePersonalMainActivity$1 extends Handler {
    final CirclePersonalMainActivity outer;

    CirclePersonalMainActivity$1(final CirclePersonalMainActivity outer) {
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // Sent only by the profile response handler after all fields are set.
            case 18:
                outer.contentLayout.setVisibility(View.VISIBLE);
                outer.loadingLayout.setVisibility(View.GONE);
                Picasso.with(outer.context).load(outer.avatar).placeholder(R.drawable.circle_default_avatar)
                        .error(R.drawable.circle_default_avatar).into(outer.avatarView);
                Picasso.with(outer.context).load(outer.coverUrl).placeholder(R.drawable.btn_default_banner)
                        .error(R.drawable.btn_default_banner).into(outer.coverView);
                outer.nicknameView.setText(outer.nickname);
                if (StringUtil.isNotEmpty(outer.signature)) {
                    outer.signatureView.setText(outer.signature);
                }
                if (StringUtil.isNotEmpty(outer.district)) {
                    outer.districtView.setText(outer.district);
                } else {
                    outer.districtView.setText("未设置");
                }
                // Only 1 counts as male; 0 or anything else shows the female style.
                if (outer.sex == 1) {
                    outer.sexIcon.setImageResource(R.drawable.myhome_sex_man);
                    outer.sexLayout.setBackgroundResource(R.drawable.shape_blue);
                } else {
                    outer.sexIcon.setImageResource(R.drawable.myhome_sex_woman);
                    outer.sexLayout.setBackgroundResource(R.drawable.shape_red);
                }
                // An empty or "0" rank means no rank; commas are stripped, so "1,234" shows as
                // 1234.
                if (StringUtil.isNotEmpty(outer.yesterdayRank) && (!"0".equals(outer.yesterdayRank))) {
                    if (outer.yesterdayRank.contains(",")) {
                        outer.yesterdayRank = outer.yesterdayRank.replace(",", "");
                    }
                    outer.rankView.setText("昨日运动排名 " + outer.yesterdayRank);
                } else {
                    outer.rankView.setText("昨日运动无排名");
                }
                outer.ageView.setText(outer.age + "岁");
                // 0 allows praise, 1 means already praised, other values disable the button
                // without marking it praised.
                if (outer.praiseState == 0) {
                    outer.praiseView.setText("点赞");
                    outer.praiseLayout.setEnabled(true);
                    outer.praiseLayout.setBackgroundResource(R.drawable.btn_medal_selector);
                } else if (outer.praiseState == 1) {
                    outer.praiseView.setText("已赞");
                    outer.praiseLayout.setEnabled(false);
                    outer.praiseLayout.setBackgroundResource(R.drawable.shape_gray);
                } else {
                    outer.praiseView.setText("点赞");
                    outer.praiseLayout.setEnabled(false);
                    outer.praiseLayout.setBackgroundResource(R.drawable.shape_gray);
                }
                // showCircles clears and refills rows, so repeated messages do not duplicate them.
                if (outer.circleList != null && outer.circleList.size() > 0){
                    outer.emptyLayout.setVisibility(View.GONE);
                    outer.showCircles(outer.circleList);
                } else {
                    outer.emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
