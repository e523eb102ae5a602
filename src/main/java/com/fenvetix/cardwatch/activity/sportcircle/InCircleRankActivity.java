/*
 * Shows the step ranking of one circle under a collapsible cover header, with the user's own
 * standing pinned above the list of members. initContent takes the circle from the "circle" extra
 * and asks SportRankingManager for page 1 of 20 entries; results come back to the handler as
 * message 7 carrying a SportRank. The handler fills the header from the first entry, binds the
 * user's own figures and builds or updates the adapter. page and isRefresh, set by the load-more
 * callback, decide which footer is closed and whether a page is rolled back. Tapping another
 * member opens their page and reads back a changed rank list, and a rename from the manage screen
 * reloads from page 1.
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.SprotRankAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.cardwatch.activity.sportcircle.adapter.CircleSprotRankAdapter;
import com.fenvetix.cardwatch.activity.sportcircle.view.MyStickyLayout;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InCircleRankActivity extends AppBaseActivity  implements RefreshListView.OnRefreshListViewListener{
    /**
     * One-based page index: reset to 1 by refresh and by a successful rename, raised by load-more
     * and lowered again when that page comes back empty.
     */
    int page = 1;
    /**
     * Sent as the ranking type on every load and forwarded to the adapter and to the member page.
     */
    int rankType = 2;
    String circleId;
    Boolean isRefresh = true;
    Context context;
    RefreshListView listView;
    ImageView coverView,topAvatarView,headerBackground;
    TextView titleView;
    CircleSprotRankAdapter adapter;
    SportRank rank;
    SportRankinfo topRankInfo;
    String emptyText = "";
    private LinearLayout chatLayout;
    private CircleListBean circle;
    private TextView circleNameView;
    private UserPhotoManager photoManager;
    private UserPhotoManager.UserPhotoInfo photoInfo;
    private User user;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_circle_rank);
        context = this;
        user = ApplicationEx.getInstance().getSession().getUser();
        // The rest of setup reads the circle name from this object, so the screen expects the
        // "circle" extra to be set.
        circle = (CircleListBean) getIntent().getSerializableExtra("circle");
        if (circle != null) {
            circleId = circle.getCircleId();
        }
        initViews();
        navigationBar.setVisibility(View.GONE);
        // The first load uses page 1 and size "20"; every later reload repeats these arguments
        // with only the page changed.
        SportRankingManager.getInstance().loadRanking(context,String.valueOf(page), "20", String.valueOf(rankType), handler, circleId, "1");
        // The result is set here and again in onDestroy, so the caller sees RESULT_OK however the
        // screen is closed.
        setResult(RESULT_OK);
    }
    private void initViews() {

        chatLayout = (LinearLayout) findViewById(R.id.chat_layout);
        titleView = (TextView) findViewById(R.id.header_cal_name);
        coverView = (ImageView) findViewById(R.id.circle_cover_view);
        topAvatarView = (ImageView) findViewById(R.id.top_avatar_view);
        headerBackground = (ImageView) findViewById(R.id.header_background);
        listView = (RefreshListView) findViewById(R.id.listView);
        MyStickyLayout stickyLayout = (MyStickyLayout) findViewById(R.id.sticky_layout);
        // The sticky layout is told which scrollable view to work with, so scrolling the list can
        // collapse or expand the header.
        stickyLayout.setScrollableView(listView);
        circleNameView = (TextView) findViewById(R.id.message_title);
        ImageView backButton = (ImageView) findViewById(R.id.left_button);
        ImageView manageButton = (ImageView) findViewById(R.id.right_button);
        backButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        circleNameView.setText(CircleSprotRankAdapter.truncateName(circle.getCircleName()));

        setupRefresh();
        stickyLayout.setOnHeadMoveEventListener(new MyStickyLayout.OnHeadMoveEventListener() {
            @Override
            public final void onStickyChanged(boolean isOpen) {
                if (isOpen){
                    headerBackground.setBackgroundColor(Color.parseColor("#3b4255"));
                } else {
                    headerBackground.setBackgroundColor(getResources().getColor(R.color.sport_title_bg_color));
                }
            }

            @Override
            public final void onHeadMove(int scrollHeight) {
                // Fades in the header colour once the scroll passes 300: the excess becomes the
                // alpha byte in front of the fixed RGB. For scrollHeight 400 the alpha is 100, hex
                // "64", giving "#643b4255". An excess under 16 gives a one-digit hex string and is
                // skipped, and 255 or more is skipped as well, so the last colour applied stays.
                if (scrollHeight > 300){
                    int alpha = scrollHeight - 300;
                    if (alpha < Integer.parseInt("FF", 16)){
                        String alphaString = Integer.toHexString(alpha);
                        if (alphaString.length() == 2){
                            String color = "#" + alphaString + "3b4255";
                            headerBackground.setBackgroundColor(Color.parseColor(color));
                        }
                    }
                } else if (scrollHeight <= 300){
                    headerBackground.setBackgroundColor(getResources().getColor(R.color.sport_title_bg_color));
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position minus one is used as the adapter index, and tapping the user's
                // own row does nothing. Any other row opens the personal page with the entry, the
                // whole rank, its index and the type; request code 20 brings the possibly changed
                // rank back.
                if (!adapter.getRankinfo(position - 1).getUserId().equals(ApplicationEx.getInstance().getSession().getUser().getUserId())) {
                    Intent intent = new Intent();
                    intent.putExtra("info", adapter.getRankinfo(position - 1));
                    intent.putExtra("list", rank);
                    intent.putExtra("index", position - 1);
                    intent.putExtra("type", rankType);
                    intent.putExtra("orig","InCircle");
                    BusinessLauncher.getInstance().launchForResult(InCircleRankActivity.this, "circlePersonalMain", intent, 20);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag defaults to true and is cleared before the mask screen starts, so the mask
        // shows only until the flag has been cleared once.
        if(LklPreferences.getInstance().getBoolean("MASK_CIRCLE_RANK",true)) {
            LklPreferences.getInstance().setBoolean("MASK_CIRCLE_RANK",false);
            startActivity(new Intent(this, CircleMaskActivity.class).putExtra("orig",0));
        }
    }

    /**
     * Fills the pinned own-ranking row from rank and does nothing until a rank has arrived. The
     * name falls back to a fixed label when the alias is empty, and a negative walk count shows a
     * not-synced label. A missing rank message falls back to a fixed label, and all commas are
     * stripped, e.g. "1,024" becomes "1024".
     */
    final void bindHeader() {
        if(rank!=null) {
            CircleImageView avatarView = (CircleImageView) findViewById(R.id.allrfull_avatar_view);
            TextView nameView = (TextView) findViewById(R.id.allrfull_name_label);
            TextView rankMsgView = (TextView) findViewById(R.id.allrfull_rank_label);
            TextView walkCountView = (TextView) findViewById(R.id.allrfull_step_count);
            TextView praiseCountView = (TextView) findViewById(R.id.agree_count_view);
            ImageView praiseIconView = (ImageView) findViewById(R.id.agree_icon);
            String userName =SprotRankAdapter.truncateName(ApplicationEx.getInstance().getSession().getUser().getUserAlias());
            nameView.setText(StringUtil.isEmpty(userName) ? "我是新用户" : userName);
            int walkCount = rank.getOwnWalkCount();
            walkCountView.setText(walkCount < 0 ? "未同步" : String.valueOf(walkCount));
            String rankStr = rank.getOwnRankMsg();
            rankMsgView.setText(
                    (StringUtil.isEmpty(rankStr) ? "暂无排名" : rankStr)
                            .replace(",", ""));
            praiseCountView.setText(String.valueOf(rank.getOwnPraiseCount()));
            // photoManager and photoInfo are kept in fields so onDestroy can cancel the pending
            // avatar load for this view.
            photoManager = UserPhotoManager.getInstance();
            photoInfo = photoManager.new UserPhotoInfo(avatarView);
            UserPhotoManager.getInstance().showPhoto(ApplicationEx.getInstance(), ApplicationEx.getInstance().getSession().getUser().getMobile(), photoInfo);

            // A positive praise count switches the icon and count to the highlighted drawable and
            // orange; zero or less uses the grey pair.
            if (rank.ownPraiseCount > 0) {
                praiseIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.zan_sport_icon));
                praiseCountView.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                praiseIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.zan_sport_click));
                praiseCountView.setTextColor(context.getResources().getColor(R.color.text_gray_color));
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    rank = (SportRank) msg.obj;
                    // An empty rank list leaves the screen untouched; a load-more only ends its
                    // footer and steps the page back.
                    if (rank.getRankList() != null && rank.getRankList().size() > 0) {
                        // The first entry is treated as the leader: its name goes into the title
                        // and its avatar into the top image.
                        topRankInfo = (SportRankinfo) rank.getRankList().get(0);
                        titleView.setText(topRankInfo.getUserName() + "占领了封面!");
                        bindHeader();
                        if(StringUtil.isNotEmpty(topRankInfo.getAvatar())) {
                            Picasso.with(context).load(topRankInfo.getAvatar()).placeholder(R.drawable.ic_default_avatar).error(R.drawable.ic_default_avatar).into(topAvatarView);
                        }
                        if(StringUtil.isNotEmpty(rank.getCoverUrl())) {
                            // The cover is resized to 700 by 700 and shows the brand background
                            // while loading or on error.
                            Picasso.with(context).load(rank.getCoverUrl()).resize(700,700).placeholder(R.drawable.circle_brand_layout_bg).error(R.drawable.circle_brand_layout_bg).into(coverView);
                        }
                        if (isRefresh) {
                            listView.stopRefresh();
                        } else {
                            listView.stopLoadMore();
                        }
                        // A rank state of "0" hides the whole list while the header stays filled.
                        if("0".equals(rank.getRankState())){
                            listView.setVisibility(View.GONE);
                        }else{
                            listView.setVisibility(View.VISIBLE);
                            int targetState = rank.getTargetStepState();
                            int targetStep = rank.getTargetStepNum();
                            List<SportRankinfo> list = rank.getRankList();

                            // 在第一个步数未达到目标的人之前插入一个target分隔项
                            if (targetState == 1) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Example: with targetStep 5000 and walk counts 8000, 6000,
                                    // 3000, the marker goes in at index 2; if everyone reaches the
                                    // target no marker is added. The break keeps it to one marker,
                                    // told apart only by the user id "target", and every later
                                    // entry shifts down by one position.
                                    if (list.get(i).getWalkCount() < targetStep){
                                        SportRankinfo targetInfo = new SportRankinfo();
                                        targetInfo.setUserId("target");
                                        list.add(i, targetInfo);
                                        break;
                                    }
                                }
                            }

                            // Page 1 builds a new adapter with the target settings; later pages
                            // hand the received list to the existing adapter, so a page-1 load
                            // must have created it first.
                            if(page == 1) {
                                adapter = new CircleSprotRankAdapter(context, list, circleId, rankType, targetState, targetStep);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.setRankings(list);
                            }
                        }
                    } else if (!isRefresh) {
                        page--;
                        listView.stopLoadMore();
                    }
                    break;
            }
        }
    };

    @Override
    public final void onRefresh() {
        // Restarts from page 1 and marks the response as a refresh, so the handler calls
        // stopRefresh rather than stopLoadMore.
        page = 1;
        isRefresh = true;
        SportRankingManager.getInstance().loadRanking(context,String.valueOf(page), "20", String.valueOf(rankType), handler, circleId, "1");
    }

    @Override
    public final void onLoadMore() {
        // Advanced before the request; if that page comes back empty the handler steps it back, so
        // the next load-more asks for the same page again.
        page++;
        isRefresh = false;
        SportRankingManager.getInstance().loadRanking(context,String.valueOf(page), "20", String.valueOf(rankType), handler, circleId, "1");
    }
    @Override
    public void onClick(View view) {
        // Back leaves through the launcher; manage sets the result and opens circle management
        // with request code 21; chat opens the circle's chat list. The base handler still runs
        // after each case.
        switch(view.getId()) {
            case R.id.left_button:
                BusinessLauncher.getInstance().goBack(1);
                break;
            case R.id.right_button:
                setResult(RESULT_OK);
                Intent manageIntent = new Intent();
                manageIntent.putExtra("circleId",circleId);
                BusinessLauncher.getInstance().launchForResult("managerCircle",manageIntent,21);
                break;
            case R.id.chat_layout:
                Intent chatIntent = new Intent();
                chatIntent.putExtra("circleId",circleId);
                BusinessLauncher.getInstance().launch("chatList", chatIntent);
                break;
        }
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        // photoManager is only set once bindHeader has run with a rank, so the check covers
        // leaving before any ranking arrived.
        if(photoManager != null) {
            photoManager.removePending(photoInfo);
        }
        super.onDestroy();
    }

    private void setupRefresh() {

            // Only load-more is enabled and pull-to-refresh stays off; this activity receives the
            // list's callbacks.
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(false);
            listView.setOnRefreshListViewListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled. Code 20 replaces rank with the list sent back by the
        // member page and rebinds the adapter with it. Code 21 acts only when the returned circle
        // has a non-empty name, updating the title and reloading.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    rank = (SportRank) data.getSerializableExtra("list");
                    adapter.setRankings(rank.getRankList());
                    break;
                case 21:
                    if(data != null) {
                        circle = (CircleListBean) data.getSerializableExtra("circle");
                        if(circle != null && StringUtil.isNotEmpty(circle.getCircleName())) {
                            circleNameView.setText(CircleSprotRankAdapter.truncateName(circle.getCircleName()));
                            // Resetting page to 1 makes the handler build a fresh adapter for the
                            // reloaded ranking.
                            page = 1;
                            SportRankingManager.getInstance().loadRanking(context, String.valueOf(page), "20", String.valueOf(rankType), handler, circleId, "1");
                        }
                    }
                    break;
            }
        }
    }
}
