/*
 * Shows a user's sport profile: avatar, cover, nickname, signature, district, sex, age,
 * yesterday's rank, praise state and the circles the user belongs to. initViews picks one of two
 * modes from the intent. With a "userId" extra it uses today's date. Otherwise it reads a
 * SportRankinfo plus the rank list and index it came from. loadPersonalInfo requests the profile,
 * and ProfileRequestEvents copies the JSON into the activity's fields and then sends message 18 to
 * ProfileHandler, which renders them. Praising goes through SportRankingManager and, in rank-list
 * mode, updates the list entry and returns the list as the result. The report button opens a
 * bottom dialog that launches "reportUser".
 */
package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.SportRankinfo;
import com.fenvetix.cardwatch.activity.myhome.myhomerequest.MyHomeMessageFactory;
import com.fenvetix.cardwatch.bean.CircleListBean;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.ui.component.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import android.os.Message;
import com.fenvetix.library.util.StringUtil;
import android.content.Intent;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.LogUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fenvetix.platform.launcher.BusinessLauncher;

public class CirclePersonalMainActivity extends AppBaseActivity {

    CircleImageView avatarView;
    TextView nicknameView;
    TextView signatureView;
    TextView districtView;
    TextView ageView;
    TextView rankView;
    ImageView coverView;
    LinearLayout contentLayout;
    LinearLayout loadingLayout;
    LinearLayout praiseLayout;
    TextView praiseView;
    LinearLayout sexLayout;
    ImageView sexIcon;
    /**
     * Set to this in initContent and used for inflation, requests and Picasso.
     */
    Context context;
    /**
     * Fields from here down are filled by ProfileRequestEvents before message 18, and
     * ProfileHandler reads them when it renders.
     */
    public ArrayList circleList;
    private LinearLayout circleListLayout;
    LinearLayout emptyLayout;
    public String coverUrl;
    public String avatar;
    public String nickname;
    public String signature;
    public int sex = 0;
    public int age = 0;
    public String district;
    public String yesterdayRank;
    String userId;
    public int praiseState;
    private SportRankinfo info;
    /**
     * An eight-digit year-month-day string, taken from info in rank-list mode or from getTodayDate
     * otherwise. It is sent with the praise request.
     */
    String date;
    /**
     * Overwritten in both branches of initViews by the "type" extra, which uses the same default
     * of 2.
     */
    int type = 2;

    /**
     * The initializer value is always overwritten in initViews, where it records which intent mode
     * was used.
     */
    boolean fromRankList = true; //是否从排行榜入口进入
    SportRank rankList; //排行榜 列表
    /**
     * Set to -1 when the "index" extra is absent.
     */
    int rankIndex; //排行榜index
    /**
     * Created during activity construction, so it handles messages on that thread's looper.
     */
    Handler handler = new ProfileHandler(this);

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.sports_circle_personal_detail_main);
        // The layout's own back button takes the place of the navigation bar.
        navigationBar.setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.personal_detail_avatar_aciv);
        nicknameView = (TextView) findViewById(R.id.personal_detail_nickname_tv);
        signatureView = (TextView) findViewById(R.id.personal_detail_signature_tv);
        districtView = (TextView) findViewById(R.id.myhome_district_tv);
        ageView = (TextView) findViewById(R.id.myhome_age_tv);
        rankView = (TextView) findViewById(R.id.personal_detail_rank_tv);
        praiseView = (TextView) findViewById(R.id.personal_detail_praise_tv);
        coverView = (ImageView) findViewById(R.id.cover_iv);
        ImageView backBtn = (ImageView) findViewById(R.id.personal_detail_back_btn);
        ImageView alertBtn = (ImageView) findViewById(R.id.personal_detail_warn_btn);
        sexIcon = (ImageView) findViewById(R.id.myhome_sex_icon);
        praiseLayout = (LinearLayout) findViewById(R.id.personal_detail_praise_ll);
        sexLayout = (LinearLayout) findViewById(R.id.myhome_sex_ll);
        circleListLayout = (LinearLayout) findViewById(R.id.user_circle_list_ll);
        emptyLayout = (LinearLayout) findViewById(R.id.user_circle_empty_ll);
        contentLayout = (LinearLayout) findViewById(R.id.personal_detail_main_ll);
        loadingLayout = (LinearLayout) findViewById(R.id.sports_loading_layout);
        Object extra = getIntent().getSerializableExtra("userId");
        // The presence of a serializable "userId" extra picks the mode. In that branch the id is
        // read again as a String.
        if (extra == null){
            fromRankList = true;
            // Rank-list mode needs the "info" extra, because userId and date both come from it.
            info = (SportRankinfo) getIntent().getSerializableExtra("info");
            rankList = (SportRank) getIntent().getSerializableExtra("list");
            rankIndex = getIntent().getIntExtra("index", -1);
            type = getIntent().getIntExtra("type", 2);
            userId = info.getUserId();
            date = info.getDate();
        } else {
            fromRankList = false;
            userId = getIntent().getStringExtra("userId");
            type = getIntent().getIntExtra("type", 2);
            date = getTodayDate();
        }
        //举报
        alertBtn.setOnClickListener(new ShowReportClickListener(this));
        //返回
        backBtn.setOnClickListener(new BackClickListener(this));
        //点赞
        praiseLayout.setOnClickListener(new PraiseClickListener(this));
        //加载详情
        loadPersonalInfo();
    }

    private void loadPersonalInfo() {
        // Failure only runs the base handling, so contentLayout stays hidden behind the loading
        // layout.
        BusinessRequest request = MyHomeMessageFactory.buildCircleUserHomeInfoRequest(context, userId,
                type + "", "0", 1000 + "");
        request.setRequestEvents(new ProfileRequestEvents(this));
        request.execute();
    }

    /**
     * 加载圈子
     */
    public final void showCircles(ArrayList list){
        // Does nothing for a null list or before initViews sets the layout. removeAllViews lets a
        // second call replace the rows instead of adding to them.
        if (list != null && circleListLayout != null){
            circleListLayout.removeAllViews();
            int id = 0;
            for (Object object : list) {
                CircleListBean bean = (CircleListBean) object;
                LinearLayout view = (LinearLayout) LinearLayout.inflate(context,
                        R.layout.sports_ui_circle_personal_collection_item, null);
                ImageView iconView = (ImageView) view.findViewById(R.id.circle_collection_item_icon_iv);
                TextView countView = (TextView) view.findViewById(R.id.circle_member_count_tv);
                TextView nameView = (TextView) view.findViewById(R.id.circle_name_tv);
                // Row ids run 0, 1, 2 and so on in list order.
                view.setId(id++);
                // Each cover is center-cropped to 230 by 230 pixels, with a default image if the
                // load fails.
                Picasso.with(context).load(bean.getCoverImgPath())
                        .centerCrop().resize(230, 230)
                        .error(R.drawable.btn_default_circle).into(iconView);
                countView.setText(bean.getMemberCount() + "人");
                nameView.setText(bean.getCircleName());
                // Each row gets its own listener bound to its bean.
                view.setOnClickListener(new CircleClickListener(this, bean));
                circleListLayout.addView(view);
            }
        }
    }

    private static String getTodayDate() {
        // Formats the current time with the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        java.util.Date date = new java.util.Date();
        return sdf.format(date);
    }

    /**
     * Reuses a three-button layout: the second button is hidden, the first is relabeled for
     * reporting and the third cancels.
     */
    public final void showReportDialog() {
        final Dialog dialog = new Dialog(this, R.style.sports_TransparentDialogStyle);
        RelativeLayout wrapper_rl = (RelativeLayout) RelativeLayout.inflate(this,
                R.layout.sports_circle_dialog_select_layout, null);
        TextView reportBtn = (TextView) wrapper_rl.findViewById(R.id.circle_dialog_button_1);
        TextView coverButton = (TextView) wrapper_rl.findViewById(R.id.circle_dialog_button_2);
        TextView cancelButton = (TextView) wrapper_rl.findViewById(R.id.circle_dialog_button_3);
        coverButton.setVisibility(View.GONE);
        reportBtn.setText("举报");
        reportBtn.setOnClickListener(new ReportClickListener(this, dialog));
        cancelButton.setOnClickListener(new CancelClickListener(this, dialog));
        dialog.setCancelable(true);
        dialog.setContentView(wrapper_rl);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(d);
        // The dialog spans the full screen width, read from the display metrics, and sits at the
        // bottom.
        lp.width = d.widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.sports_MyDialogStyle);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private static final class ProfileHandler extends Handler {
        final CirclePersonalMainActivity outer;

        ProfileHandler(final CirclePersonalMainActivity outer) {
            this.outer = outer;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 18, sent by ProfileRequestEvents once parsing succeeds, is handled; other
            // codes are ignored.
            switch (msg.what){
                case 18:
                    outer.contentLayout.setVisibility(View.VISIBLE);
                    outer.loadingLayout.setVisibility(View.GONE);
                    Picasso.with(outer.context).load(outer.avatar).placeholder(R.drawable.circle_default_avatar)
                            .error(R.drawable.circle_default_avatar).into(outer.avatarView);
                    Picasso.with(outer.context).load(outer.coverUrl).placeholder(R.drawable.btn_default_banner)
                            .error(R.drawable.btn_default_banner).into(outer.coverView);
                    outer.nicknameView.setText(outer.nickname);
                    // An empty signature leaves the layout's default text in place.
                    if (StringUtil.isNotEmpty(outer.signature)) {
                        outer.signatureView.setText(outer.signature);
                    }
                    if (StringUtil.isNotEmpty(outer.district)) {
                        outer.districtView.setText(outer.district);
                    } else {
                        outer.districtView.setText("未设置");
                    }
                    // Only sex 1 gets the first icon and background. Every other value, including
                    // the default 0, gets the second.
                    if (outer.sex == 1) {
                        outer.sexIcon.setImageResource(R.drawable.myhome_sex_man);
                        outer.sexLayout.setBackgroundResource(R.drawable.shape_blue);
                    } else {
                        outer.sexIcon.setImageResource(R.drawable.myhome_sex_woman);
                        outer.sexLayout.setBackgroundResource(R.drawable.shape_red);
                    }
                    // An empty rank or "0" shows the no-rank text. Otherwise commas are stripped
                    // and stored back, so "1,234" shows as 1234.
                    if (StringUtil.isNotEmpty(outer.yesterdayRank) && (!"0".equals(outer.yesterdayRank))) {
                        if (outer.yesterdayRank.contains(",")) {
                            outer.yesterdayRank = outer.yesterdayRank.replace(",", "");
                        }
                        outer.rankView.setText("昨日运动排名 " + outer.yesterdayRank);
                    } else {
                        outer.rankView.setText("昨日运动无排名");
                    }
                    outer.ageView.setText(outer.age + "岁");
                    // State 0 leaves praising enabled. State 1 disables it with the praised text.
                    // Any other value disables it but keeps the first text.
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
                    // A null or empty circle list shows the empty layout and skips showCircles.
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

    private static final class ShowReportClickListener implements View.OnClickListener {
        final CirclePersonalMainActivity outer;

        ShowReportClickListener(final CirclePersonalMainActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View v) {
            outer.showReportDialog();
        }
    }

    private static final class BackClickListener implements View.OnClickListener {
        final CirclePersonalMainActivity outer;

        BackClickListener(final CirclePersonalMainActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View v) {
            outer.finish();
        }
    }

    private static final class PraiseClickListener implements View.OnClickListener {
        final CirclePersonalMainActivity outer;

        PraiseClickListener(final CirclePersonalMainActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onClick(View v) {
            // The request is sent before the readiness check. Its callback is empty, so the UI
            // changes below do not wait for the reply.
            SportRankingManager.getInstance().addPraise(outer.context,
                    outer.userId, outer.date, String.valueOf(outer.type), new PraiseAddedCallBack(this));
            // The button is locked and relabeled only when AppUtil.isReady returns true.
            if (AppUtil.isReady(outer.context)) {
                outer.praiseLayout.setEnabled(false);
                outer.praiseLayout.setBackgroundResource(R.drawable.shape_gray);
                outer.praiseView.setText("已赞");
                if (outer.fromRankList) {
                    try {
                        // In rank-list mode the entry at rankIndex gets its count raised by one (7
                        // becomes 8) and its flag set to "1". It is written back, and the whole
                        // list is returned as the "list" extra with RESULT_OK.
                        SportRankinfo rankinfo = (SportRankinfo) outer.rankList.getRankList().get(outer.rankIndex);
                        rankinfo.setPraiseCount(rankinfo.getPraiseCount() + 1);
                        rankinfo.setPraiseFlag("1");
                        outer.rankList.getRankList().set(outer.rankIndex, rankinfo);
                        Intent intent = new Intent();
                        intent.putExtra("list", outer.rankList);
                        outer.setResult(Activity.RESULT_OK, intent);
                        outer.praiseLayout.setBackgroundResource(R.drawable.shape_gray);
                    } catch (Exception e) {
                        e.printStackTrace();
                        outer.finish();
                    }
                }
            }
        }
    }

    private static final class PraiseAddedCallBack implements SportRankingManager.AddPraiseCallBack {
        final PraiseClickListener outer;

        PraiseAddedCallBack(final PraiseClickListener outer) {
            this.outer = outer;
        }

        /**
         * Does nothing when the praise is added.
         */
        @Override
        public final void onPraiseAdded() {
        }
    }

    private static final class ProfileRequestEvents extends IHttpRequestEvents {
        final CirclePersonalMainActivity outer;

        ProfileRequestEvents(final CirclePersonalMainActivity outer) {
            this.outer = outer;
        }

        @Override
        public final void onSuccess(HttpRequest httpRequest) {
            super.onSuccess(httpRequest);
            try {
                // Any parsing exception is caught, so message 18 is not sent and the loading
                // layout stays.
                JSONObject obj = (JSONObject) httpRequest.getResponse().getData();
                outer.coverUrl = obj.optString("CoverImgUrl");
                outer.avatar = obj.optString("Avatar");
                outer.nickname = obj.optString("UserAlisName");
                // Missing Sex, Age and PraiseState all become 0, which renders as the second sex
                // icon, age 0 and praising enabled.
                outer.sex = obj.optInt("Sex", 0);
                outer.age = obj.optInt("Age");
                outer.district = obj.optString("DistrictName");
                outer.signature = obj.optString("Signature");
                outer.yesterdayRank = obj.optString("YesterdayRank");
                outer.praiseState = obj.optInt("PraiseState", 0);
                JSONArray array = obj.optJSONArray("SportCircleInfoList");
                outer.circleList = CircleListBean.parseList(array);
                // Rendering is left to ProfileHandler, which reads the fields set above.
                outer.handler.sendEmptyMessage(18);
            } catch (Exception e) {
                new StringBuilder("信息解析异常：").append(e.getMessage());
                LogUtil.log();
            }
        }

        @Override
        public final void onFailure(HttpRequest httpRequest, BaseException error) {
            super.onFailure(httpRequest, error);
        }
    }

    private static final class CircleClickListener implements View.OnClickListener {
        final CirclePersonalMainActivity outer;
        final CircleListBean bean;

        CircleClickListener(final CirclePersonalMainActivity outer, final CircleListBean bean) {
            this.outer = outer;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // A null bean or an empty circle id ignores the click. Otherwise "circleMain" is
            // launched for a result with request code 0, passing the circle id and the apply state
            // as "isIncircle".
            if (bean != null && !StringUtil.isEmpty(bean.getCircleId())){
                Intent intent = new Intent();
                intent.putExtra("circleId", bean.getCircleId());
                intent.putExtra("isIncircle", bean.getApplyState());
                BusinessLauncher.getInstance().launchForResult("circleMain", intent, 0);
            }
        }
    }

    private static final class ReportClickListener implements View.OnClickListener {
        final CirclePersonalMainActivity outer;
        final Dialog dialog;

        ReportClickListener(final CirclePersonalMainActivity outer, final Dialog dialog) {
            this.outer = outer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Passes the avatar, nickname, signature and user id from the loaded profile; values
            // are null if the profile has not loaded.
            Intent intent = new Intent();
            intent.putExtra("head", outer.avatar);
            intent.putExtra("name", outer.nickname);
            intent.putExtra("signature", outer.signature);
            intent.putExtra("id", outer.userId);
            BusinessLauncher.getInstance().launch("reportUser", intent);
            // The dialog is dismissed after the launch call.
            dialog.dismiss();
        }
    }

    private static final class CancelClickListener implements View.OnClickListener {
        final CirclePersonalMainActivity outer;
        final Dialog dialog;

        CancelClickListener(final CirclePersonalMainActivity outer, final Dialog dialog) {
            this.outer = outer;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog without any other action.
            dialog.dismiss();
        }
    }
}
