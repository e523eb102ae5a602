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

/**
 * Shows a user's profile, yesterday's rank, praise button and circles, opened from a rank list or
 * with a userId.
 */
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
    Context context;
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
     * Date sent with praise: the rank entry's date, or today as yyyyMMdd.
     */
    String date;
    /**
     * Rank type sent with requests, 2 if the intent has none.
     */
    int type = 2;

    /**
     * True when opened without a userId extra; then praise updates are written back into rankList.
     */
    boolean fromRankList = true; //是否从排行榜入口进入
    SportRank rankList; //排行榜 列表
    /**
     * Position of this user in rankList; -1 when the extra is absent.
     */
    int rankIndex; //排行榜index
    /**
     * Fills the views once the profile has been parsed, on message 18.
     */
    Handler handler = new CirclePersonalMainActivity$1(this);

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.sports_circle_personal_detail_main);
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
        // The presence of userId picks the path; without it, info must be present or getUserId
        // throws.
        Object extra = getIntent().getSerializableExtra("userId");
        if (extra == null){
            fromRankList = true;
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
        alertBtn.setOnClickListener(new CirclePersonalMainActivity$2(this));
        //返回
        backBtn.setOnClickListener(new CirclePersonalMainActivity$3(this));
        //点赞
        praiseLayout.setOnClickListener(new CirclePersonalMainActivity$4(this));
        //加载详情
        loadPersonalInfo();
    }

    private void loadPersonalInfo() {
        BusinessRequest request = MyHomeMessageFactory.buildCircleUserHomeInfoRequest(context, userId,
                type + "", "0", 1000 + "");
        request.setRequestEvents(new CirclePersonalMainActivity$5(this));
        request.execute();
    }

    /**
     * 加载圈子
     */
    public final void showCircles(ArrayList list){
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
                // Ids count up from 0 per rebuild, so they are unique only within this container.
                view.setId(id++);
                Picasso.with(context).load(bean.getCoverImgPath())
                        .centerCrop().resize(230, 230)
                        .error(R.drawable.btn_default_circle).into(iconView);
                // Member count plus the unit, e.g. 12 becomes "12人".
                countView.setText(bean.getMemberCount() + "人");
                nameView.setText(bean.getCircleName());
                view.setOnClickListener(new CirclePersonalMainActivity$6(this, bean));
                circleListLayout.addView(view);
            }
        }
    }

    private static String getTodayDate() {
        // Today in the device time zone, e.g. "20240105" style digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        java.util.Date date = new java.util.Date();
        return sdf.format(date);
    }

    /**
     * Bottom sheet with a report action and cancel; the second button is hidden.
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
        reportBtn.setOnClickListener(new CirclePersonalMainActivity$7(this, dialog));
        cancelButton.setOnClickListener(new CirclePersonalMainActivity$8(this, dialog));
        dialog.setCancelable(true);
        dialog.setContentView(wrapper_rl);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(d);
        // Full screen width so the sheet spans the bottom edge.
        lp.width = d.widthPixels;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.sports_MyDialogStyle);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
}
