package com.fenvetix.cardwatch.activity.myhome;

import android.os.Handler;
import android.os.Message;

import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.SprotRankAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.library.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

class SportRankingActivity$1 extends Handler {
    final SportRankingActivity activity;

     SportRankingActivity$1(SportRankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 7:
                this.activity.rankData = (SportRank)msg.obj;
                // The pull-to-refresh or load-more animation is ended before the rows are updated.
                if(this.activity.isRefreshing) {
                    this.activity.rankListView.stopRefresh();
                } else {
                    this.activity.rankListView.stopLoadMore();
                }

                // A rank state of "0" hides the list and shows the server's prompt text instead.
                if("0".equals(this.activity.rankData.getRankState())) {
                    this.activity.emptyRankLayout.setVisibility(0);
                    this.activity.rankListView.setVisibility(8);
                    this.activity.emptyRankText.setText(this.activity.rankData.getPromptMesg());
                } else {
                    this.activity.emptyRankLayout.setVisibility(8);
                    this.activity.rankListView.setVisibility(0);
                    // Page 1 replaces the adapter with a new one for the current rankType. Later
                    // pages only notify the existing adapter.
                    if(this.activity.pageIndex == 1) {
                        this.activity.rankAdapter = new SprotRankAdapter(this.activity.context, this.activity.rankData.getRankList(), this.activity.rankType);
                        this.activity.rankListView.setAdapter(this.activity.rankAdapter);
                        List list = this.activity.rankData.getRankList();
                        // The cover caption and avatar are taken from list index 1, so they need
                        // at least two rows. With fewer rows the default cover is shown and the
                        // avatar is hidden.
                        if(list != null && list.size() > 1) {
                            Picasso.with(this.activity).load(this.activity.rankData.getCoverUrl()).placeholder(2130838023).error(2130838023).into(this.activity.coverImage);
                            this.activity.coverText.setText(((SportRankinfo)list.get(1)).getUserName() + " 占领了封面！");
                            // If the row has no avatar URL, the placeholder resource is set
                            // directly. The avatar stays visible either way.
                            if(StringUtil.isNotEmpty(((SportRankinfo)list.get(1)).getAvatar())) {
                                Picasso.with(this.activity).load(((SportRankinfo)list.get(1)).getAvatar()).placeholder(2130837698).error(2130837698).into(this.activity.avatarImage);
                                this.activity.avatarImage.setVisibility(0);
                            } else {
                                this.activity.avatarImage.setImageResource(2130837698);
                                this.activity.avatarImage.setVisibility(0);
                            }
                        } else {
                            this.activity.coverImage.setImageResource(2130838023);
                            this.activity.avatarImage.setVisibility(8);
                            this.activity.coverText.setText("暂无排名信息");
                        }
                    } else {
                        this.activity.rankAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 8:
                // The join has finished. The loading layout is hidden and the current page and
                // type are loaded, which leads back to message 7.
                this.activity.loadingLayout.setVisibility(8);
                SportRankingManager.getInstance().loadRanking(this.activity.context, String.valueOf(this.activity.pageIndex), "20", String.valueOf(this.activity.rankType), this.activity.handler, "", "0");
        }

    }
}
