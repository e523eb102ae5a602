/*
 * Shows the signed-in user's sport ranking in two tabs, lets them share their rank or change the
 * cover, and pages more entries in as the list scrolls. On start it joins the ranking or loads it
 * at once, depending on a stored flag. Every network call goes through SportRankingManager with
 * this activity's handler, and results come back as messages that fill or refresh the list, the
 * cover image and the empty-state panel. pageIndex, rankType and isRefreshing are set before each
 * request and read again when the reply arrives, so the reply is handled for the request that was
 * made last. Scrolling of the sticky header fades the title bar in and out.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomeadapter.SprotRankAdapter;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.cardwatch.activity.sportcircle.view.MyStickyLayout;
import com.fenvetix.cardwatch.common.BottomSelectWindow;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.wxapi.ShareManager;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.module.refreshlistview.RefreshListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import android.os.Message;
import com.squareup.picasso.Picasso;
import java.util.List;
import android.widget.AdapterView;
import android.graphics.Color;

public class SportRankingActivity extends AppBaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BottomSelectWindow.OnSelectClickListener,
        NavigationBar.OnNavBarClickListener, RefreshListView.OnRefreshListViewListener {
    Context context;
    private RelativeLayout headerLayout;

    ImageView coverImage;
    TextView coverText;
    CircleImageView avatarImage;

    private RadioGroup rankTypeGroup;
    private RadioButton friendRadio;
    private RadioButton globalRadio;

    /**
     * Latest ranking reply from the handler, or the updated copy returned by the personal page;
     * shareRank and the item click read it, so they depend on a reply having arrived first.
     */
    SportRank rankData;
    SprotRankAdapter rankAdapter;
    RefreshListView rankListView;

    RelativeLayout emptyRankLayout;
    TextView emptyRankText;

    //加入排行榜的加载loading
    RelativeLayout loadingLayout;
    private Button refreshButton;


    private User currentUser;

    /**
     * 1-based page number sent with every request; the handler rebuilds the adapter only when it
     * is 1 and otherwise just notifies it.
     */
    int pageIndex = 1;
    /**
     * 2 for the friend tab and 1 for the global tab, as set in onCheckedChanged; the default of 2
     * makes the first load a friend ranking.
     */
    int rankType = 2;
    /**
     * Tells the handler whether to end a pull refresh (true) or a load-more (false) once a reply
     * arrives.
     */
    Boolean isRefreshing = true;

    String userName = "";

    private LinearLayout headLayout;

    private MyStickyLayout stickyLayout;

    private BottomSelectWindow shareWindow;

    ImageView titleBar;


    /**
     * All manager calls report back through this handler, so their replies run on the main thread
     * and can touch views.
     */
    Handler handler = new RankingHandler(this);


    /**
     * The layout must be set and initViews run before any request, because replies write straight
     * into the views.
     */
    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sport_ranking);
        context = this;
        currentUser = ApplicationEx.getInstance().getSession().getUser();

        navigationBar.setVisibility(View.GONE);

        initViews();

        //判断是否已经加入排行榜
        String joinSportRank = LklPreferences.getInstance().
                getString("is_have_join_sport_ranking");
        // An empty flag is treated like "0": both send a join request, and the handler loads page
        // 1 after the join reply; any other value loads page 1 at once with 20 rows.
        if (TextUtils.isEmpty(joinSportRank)) {
            SportRankingManager.getInstance().joinRanking(context, handler);
        } else if ("0".equals(joinSportRank)) {
            SportRankingManager.getInstance().joinRanking(context, handler);
        } else {
            SportRankingManager.getInstance().loadRanking(context,
                    String.valueOf(pageIndex), "20", String.valueOf(rankType), handler, "", "0");
        }

    }

    private void initViews() {
        headerLayout = (RelativeLayout)findViewById(R.id.ranking_header_container);

        coverImage = (ImageView)findViewById(R.id.cover_image);
        coverText = (TextView)findViewById(R.id.cover_text);
        avatarImage = (CircleImageView)findViewById(R.id.avatar_image);

        rankTypeGroup = (RadioGroup)findViewById(R.id.type_rg);
        rankListView = (RefreshListView)findViewById(R.id.ranking_listview);
        friendRadio = (RadioButton)findViewById(R.id.friend_rb);
        globalRadio = (RadioButton)findViewById(R.id.global_rb);

        //第一次进入排行榜的加入排行榜loading
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_rl);
        refreshButton = (Button)findViewById(R.id.rank_join_btn);

        emptyRankLayout = (RelativeLayout)findViewById(R.id.empty_ranks_rl);
        emptyRankText = (TextView)findViewById(R.id.empty_ranks_text);

        headLayout = (LinearLayout) findViewById(R.id.head_layout);
        stickyLayout = (MyStickyLayout) findViewById(R.id.stickeyLinearlayout);

        rankTypeGroup.setOnCheckedChangeListener(this);
        rankListView.setOnRefreshListViewListener(this);

        refreshButton.setOnClickListener(this);

        // Gives the sticky layout the list it coordinates its header scrolling with.
        stickyLayout.setScrollableView(rankListView);

        // Pull-to-refresh is turned on and load-more turned off, so onLoadMore is reached only if
        // the list view itself calls it.
        configureRefresh();


        titleBar = (ImageView)findViewById(R.id.title_bar);
        TextView title = (TextView)findViewById(R.id.title_tv);
        ImageView leftButton = (ImageView)findViewById(R.id.left_iv);
        ImageView rightButton = (ImageView)findViewById(R.id.right_iv);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        title.setText(R.string.sport_ranking_title);

        rankListView.setOnItemClickListener(new RankItemClickListener(this));

        // The index order here must match the cases in onItemClick: 0 is WeChat friend, 1 is
        // moments, 2 is setting the cover.
        String[] rankMoreArray = {"分享给微信好友", "分享到朋友圈    ", "设置排行榜封面"};
        // The three labels map by index to onItemClick cases 0, 1 and 2; two icons are passed with
        // them.
        shareWindow = new BottomSelectWindow(this, rankMoreArray, new int[]{R.drawable.icon_sports_share_seleted
                ,R.drawable.icon_sport_change_rank_cover_pressed});
        shareWindow.setOnSelectClickListener(this);

        // Header scroll distance and sticky state drive the title bar colour through
        // HeadMoveListener.
        stickyLayout.setOnHeadMoveEventListener(new HeadMoveListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Switching tabs resets to page 1 and clears the shared static row list before reloading,
        // so rows from the old tab are not shown while the new one loads.
        switch (i) {
            case R.id.friend_rb:
                rankType = 2;
                pageIndex = 1;
                // SportRankinfo.rankinfoList is static and shared with the adapter; notifying
                // right after clearing empties the visible list at once.
                SportRankinfo.rankinfoList.clear();

                if (rankAdapter != null) {
                    rankAdapter.notifyDataSetChanged();
                }

                SportRankingManager.getInstance().loadRanking(context,
                        String.valueOf(pageIndex), "20", String.valueOf(rankType), handler, "", "0");

                break;
            case R.id.global_rb:
                rankType = 1;
                pageIndex = 1;
                SportRankinfo.rankinfoList.clear();
                if (rankAdapter != null) {
                    rankAdapter.notifyDataSetChanged();
                }
                SportRankingManager.getInstance().loadRanking(context,
                        String.valueOf(pageIndex), "20", String.valueOf(rankType), handler, "", "0");
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRefresh() {
        // A refresh always restarts at page 1, so the handler builds a new adapter from the reply.
        pageIndex = 1;
        isRefreshing = true;

        SportRankingManager.getInstance().loadRanking(context,
                String.valueOf(pageIndex), "20", String.valueOf(rankType), handler, "", "0");

    }

    @Override
    public final void onLoadMore() {
        // Moves to the next page; the handler then only notifies the existing adapter instead of
        // rebuilding it.
        pageIndex += 1;
        isRefreshing = false;

        SportRankingManager.getInstance().loadRanking(context,
                String.valueOf(pageIndex), "20", String.valueOf(rankType), handler, "", "0");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_iv:
                finish();
                break;
            case R.id.right_iv:
                shareWindow.show();
                break;
            // Retry button on the join panel: sends the join request again, and the handler loads
            // the ranking after it.
            case R.id.rank_join_btn:
                //重新加入排行榜，刷新排行榜
                SportRankingManager.getInstance().joinRanking(context, handler);
                break;
            default:
                break;
        }
    }


    /**
     * Builds a share link and caption from rankData and the user, then hands a JSON share request
     * to ShareManager; shareType 0 and 1 choose between the two share layouts and are also sent as
     * the Type parameter.
     */
    private void shareRank(int shareType) {
        // Local image path given as snsImagePath for both share types.
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kaolaLogo.png";

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String time = formatter.format(new Date());

        // Falls back to a fixed display name when the user has no alias, so the UserAlisName
        // parameter is never empty.
        userName = currentUser.getUserAlias();

        if (StringUtil.isEmpty(userName)) {
            userName = "考拉koala";
        }

        // Any failure here, such as an encoding or JSON error, is caught and only logged, so the
        // share request is not sent.
        try {
            String shareUrl;
            String shareName;
            // A rank holding a comma is split in two and rejoined with a percent sign; for example
            // "x,12%" becomes "x12%" in the caption and "x12" in the Rank parameter, since every %
            // is stripped there.
            if (rankData.getOwnRank().contains(",")) {
                String[] rankings = rankData.getOwnRank().split(",");
                // Only the first two parts are used, so a rank with one comma and text on both
                // sides is expected.
                String ranking = rankings[0] + rankings[1].replace("%", "") + "%";

                shareUrl = "https://ips.example:9080/advertise/static/share/sportRankShare.html?"
                        + "PlatType=Android"
                        + "&Mobile=" + currentUser.getMobile()
                        + "&UserAlisName=" + URLEncoder.encode(userName, "UTF-8")
                        + "&Rank=" + URLEncoder.encode(ranking.replaceAll("%", ""), "UTF-8")
                        + "&Date=" + URLEncoder.encode(rankData.getDate(), "UTF-8")
                        + "&Time=" + URLEncoder.encode(time, "UTF-8")
                        + "&WalkCount=" + URLEncoder.encode(rankData.getOwnWalkCount() + "", "UTF-8")
                        + "&Type=" + URLEncoder.encode(String.valueOf(shareType), "UTF-8")
                        + "&from=singlemessage&isappinstaalled=1";
                String shareTitle = "示例运动榜高手云集,";
                shareName = shareTitle + "我排名" + ranking + ",不服来战!";

            } else {
                String myRank = rankData.getOwnRank();

                // A rank of "0" gets placeholder text in the caption only; the Rank parameter
                // still carries the raw value.
                if ("0".equals(myRank)) {
                    myRank = "暂无排名";
                } else {
                    myRank = rankData.getOwnRank();
                }


                shareUrl = "https://ips.example:9080/advertise/static/share/sportRankShare.html?"
                        + "PlatType=Android"
                        + "&Mobile=" + currentUser.getMobile()
                        + "&UserAlisName=" + URLEncoder.encode(userName, "UTF-8")
                        + "&Rank=" + URLEncoder.encode(rankData.getOwnRank(), "UTF-8")
                        + "&Date=" + URLEncoder.encode(rankData.getDate(), "UTF-8")
                        + "&Time=" + URLEncoder.encode(time, "UTF-8")
                        + "&WalkCount=" + URLEncoder.encode(rankData.getOwnWalkCount() + "", "UTF-8")
                        + "&Type=" + URLEncoder.encode(String.valueOf(shareType), "UTF-8")
                        + "&from=singlemessage&isappinstaalled=1";

                String shareTitle = "示例运动榜高手云集,";
                shareName = shareTitle + "我排名" + myRank + ",不服来战!";


            }
            // Type 0 puts a fixed title and the caption as text with snsType 1; type 1 makes the
            // caption the title with snsType 0 and no text; any other type sends an empty object.
            JSONObject jsonO = new JSONObject();

            if (shareType == 0) {//微信好友
                jsonO.put("snsTitle", "示例手环 运动 支付 信用");
                jsonO.put("snsType", 1);
                jsonO.put("snsURL", shareUrl);
                jsonO.put("snsText", shareName);
                jsonO.put("snsImageType", 0);
                jsonO.put("snsImagePath", absolutePath);
            } else if (shareType == 1) {//朋友圈
                jsonO.put("snsTitle", shareName);
                jsonO.put("snsType", 0);
                jsonO.put("snsURL", shareUrl);
                jsonO.put("snsImageType", 0);
                jsonO.put("snsImagePath", absolutePath);
            }

            // ShareManager is initialised with this activity before every share call.
            ShareManager.getInstance().init(this);
            ShareManager.getInstance().share(jsonO, null);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.log();
        }
    }

    private void configureRefresh() {
        rankListView.setPullRefreshEnable(true);
        rankListView.setPullLoadEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 20, the one used by RankItemClickListener, is handled: the returned
        // ranking replaces rankData and its rows are pushed into the adapter.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    if (data != null) {
                        rankData = (SportRank)data.getSerializableExtra("list");
                        rankAdapter.setRankList(rankData.getRankList());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onItemClick(int paramInt) {
        // Cases follow the label order built in initViews; the window is dismissed after any
        // choice, including an unknown index.
        switch (paramInt) {
            case 0:
                shareRank(0);
                break;
            case 1:
                shareRank(1);
                break;
            case 2:
                // Opens the cover-setting screen with request code 396.
                BusinessLauncher.getInstance().launch(".activity.myhome.setRankBackground", null, 396);
                break;
            default:
                break;
        }

        shareWindow.dismiss();
    }

    /**
     * Static class holding the activity in a plain field. Message 7 carries a SportRank in obj and
     * updates the list; message 8 hides the join loading panel and loads the current page and tab.
     */
    private static final class RankingHandler extends Handler {
        final SportRankingActivity activity;

         RankingHandler(SportRankingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 7:
                    this.activity.rankData = (SportRank)msg.obj;
                    // Ends whichever list animation the request started, based on the flag set in
                    // onRefresh or onLoadMore.
                    if(this.activity.isRefreshing) {
                        this.activity.rankListView.stopRefresh();
                    } else {
                        this.activity.rankListView.stopLoadMore();
                    }

                    // Rank state "0" swaps the list for the empty panel and shows the server's
                    // prompt text in it.
                    if("0".equals(this.activity.rankData.getRankState())) {
                        this.activity.emptyRankLayout.setVisibility(View.VISIBLE);
                        this.activity.rankListView.setVisibility(View.GONE);
                        this.activity.emptyRankText.setText(this.activity.rankData.getPromptMesg());
                    } else {
                        this.activity.emptyRankLayout.setVisibility(View.GONE);
                        this.activity.rankListView.setVisibility(View.VISIBLE);
                        // On page 1 a new adapter is built from the reply's rows for the current
                        // rank type; later pages reuse the adapter and only notify it.
                        if(this.activity.pageIndex == 1) {
                            this.activity.rankAdapter = new SprotRankAdapter(this.activity.context, this.activity.rankData.getRankList(), this.activity.rankType);
                            this.activity.rankListView.setAdapter(this.activity.rankAdapter);
                            List list = this.activity.rankData.getRankList();
                            // The cover is filled from the entry at index 1, so at least two rows
                            // are needed; with fewer, the default image and no-rank text are shown
                            // and the avatar is hidden.
                            if(list != null && list.size() > 1) {
                                Picasso.with(this.activity).load(this.activity.rankData.getCoverUrl()).placeholder(R.drawable.sport_ranking_activity_image_1).error(R.drawable.sport_ranking_activity_image_1).into(this.activity.coverImage);
                                this.activity.coverText.setText(((SportRankinfo)list.get(1)).getUserName() + " 占领了封面！");
                                // A blank avatar URL falls back to the default head image, and the
                                // avatar stays visible either way.
                                if(StringUtil.isNotEmpty(((SportRankinfo)list.get(1)).getAvatar())) {
                                    Picasso.with(this.activity).load(((SportRankinfo)list.get(1)).getAvatar()).placeholder(R.drawable.default_head).error(R.drawable.default_head).into(this.activity.avatarImage);
                                    this.activity.avatarImage.setVisibility(View.VISIBLE);
                                } else {
                                    this.activity.avatarImage.setImageResource(R.drawable.default_head);
                                    this.activity.avatarImage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                this.activity.coverImage.setImageResource(R.drawable.sport_ranking_activity_image_1);
                                this.activity.avatarImage.setVisibility(View.GONE);
                                this.activity.coverText.setText("暂无排名信息");
                            }
                        } else {
                            this.activity.rankAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 8:
                    // Message 8 loads with the current page and tab, which on first entry is page
                    // 1 of the friend ranking.
                    this.activity.loadingLayout.setVisibility(View.GONE);
                    SportRankingManager.getInstance().loadRanking(this.activity.context, String.valueOf(this.activity.pageIndex), "20", String.valueOf(this.activity.rankType), this.activity.handler, "", "0");
            }

        }
    }

    /**
     * Opens another user's personal page for a tapped row and passes the full ranking so that page
     * can return an updated copy.
     */
    private static final class RankItemClickListener implements AdapterView.OnItemClickListener {
        final SportRankingActivity activity;

         RankItemClickListener(SportRankingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is one above the adapter index, so position 1 maps to entry 0;
            // tapping the signed-in user's own row does nothing.
            if(!this.activity.rankAdapter.getRankinfo(position - 1).getUserId().equals(ApplicationEx.getInstance().getSession().getUser().getUserId())) {
                Intent intent = new Intent();
                intent.putExtra("info", this.activity.rankAdapter.getRankinfo(position - 1));
                intent.putExtra("list", this.activity.rankData);
                intent.putExtra("index", position - 1);
                intent.putExtra("type", this.activity.rankType);
                // Request code 20 ties this launch to the case in onActivityResult.
                BusinessLauncher.getInstance().launchForResult(this.activity, "circlePersonalMain", intent, 20);
            }

        }
    }

    /**
     * Fades the title bar between transparent and a solid colour as the header moves.
     */
    private static final class HeadMoveListener implements MyStickyLayout.OnHeadMoveEventListener {
        final SportRankingActivity activity;

         HeadMoveListener(SportRankingActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onHeadMove(int moveHeight) {
            // Past 300 px of movement, the extra distance is used as the alpha of an #AARRGGBB
            // colour; for example a move of 400 gives 100, hex "64", and the colour #643b4255.
            if(moveHeight > 300) {
                int display = moveHeight - 300;
                int n = Integer.parseInt("FF", 16);
                if(display < n) {
                    String originalHeight = Integer.toHexString(display);
                    // Only two-digit hex values are applied, so distances of 16 to 254 past the
                    // threshold change the colour and others leave it as it was.
                    if(originalHeight.length() == 2) {
                        originalHeight = '#' + originalHeight + "3b4255";
                        this.activity.titleBar.setBackgroundColor(Color.parseColor(originalHeight));
                    }
                }
            } else if(moveHeight <= 300) {
                // At 300 px or less the bar is reset to transparent.
                this.activity.titleBar.setBackgroundColor(this.activity.getResources().getColor(R.color.transparent));
            }

        }

        @Override
        public final void onStickyChanged(boolean isStickyShow) {
            // When the sticky header shows, the bar gets the same colour at full opacity, with no
            // alpha digits given.
            if(isStickyShow) {
                this.activity.titleBar.setBackgroundColor(Color.parseColor("#3b4255"));
            } else {
                this.activity.titleBar.setBackgroundColor(this.activity.getResources().getColor(R.color.transparent));
            }

        }
    }
}
