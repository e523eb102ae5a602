/*
 * Builds the personal home tab. It inflates the layout and hides the host activity's navigation
 * bar. Every entry view is wired to one click handler, and a title mask fades in as the scroll
 * view moves past the header. At view creation it reads a per-user preference to learn whether the
 * user has joined sport ranking, and from that it joins at once, sets the static flag, or asks
 * SportRankingManager for the state. Replies arrive on messageHandler, which writes the flag and
 * the preference back. onResume refreshes the photos, name and signature from the session user,
 * and onDestroy cancels the two pending photo loads.
 */
package com.fenvetix.cardwatch.activity.home.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.home.HomeActivity;
import com.fenvetix.cardwatch.activity.myhome.SettingActivity;
import com.fenvetix.cardwatch.activity.myhome.myhomebean.IsJoinSportRank;
import com.fenvetix.cardwatch.activity.myhome.myhomecomment.SportRankingManager;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.listscrollview.MyScrollView;

public class MyHomeFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * 是否参加了运动排行
     */
    public static Boolean sportRankJoined = false;
    private View rootView;
    HomeActivity homeActivity;
    private NavigationBar navigationBar;
    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView accountView;
    private LinearLayout integralLayout;
    private LinearLayout circleLayout;
    private TextView signatureView;
    private LabelItemView walletItem;
    private LabelItemView couponItem;
    private LabelItemView accountSecurityItem;
    private LabelItemView aboutItem;
    private LabelItemView sportRankingItem;
    private LabelItemView recordQueryItem;
    private LabelItemView userGuideItem;
    private LabelItemView deviceItem;
    LinearLayout headerLayout;
    View titleMask;
    private LinearLayout integralEntry;
    private LinearLayout sportRankingEntry;
    private ImageView photoImage;
    private ImageView settingsImage;
    private ImageView messageImage;
    private TextView nameText;
    private ImageView vipImage;

    /**
     * Null until onCreateView has run, which is why onDestroy checks it before cancelling the
     * photo loads.
     */
    private UserPhotoManager photoManager;
    /**
     * These wrappers tie the avatar and background image views to the photo manager. onResume
     * passes them to showPhoto, and onDestroy passes the same objects to removePending.
     */
    private UserPhotoManager.UserPhotoInfo avatarPhotoInfo;
    private UserPhotoManager.UserPhotoInfo backgroundPhotoInfo;

    private User currentUser;
    /**
     * Raw preference value. Empty means the join state is unknown, "0" means the fragment still
     * tries to join, and any other value counts as joined.
     */
    private String joinStatus;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_my_home, container, false);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        homeActivity = (HomeActivity) getActivity();
        navigationBar = homeActivity.getNavigationBar();
        navigationBar.setVisibility(View.GONE);

        initViews();

        photoManager = UserPhotoManager.getInstance();
        // These are created after initViews, so avatarView and photoImage are already found when
        // they are bound here.
        avatarPhotoInfo = photoManager.new UserPhotoInfo(avatarView);
        backgroundPhotoInfo = photoManager.new UserPhotoInfo(photoImage);
        return rootView;
    }

    private void initViews() {
        avatarView = (CircleImageView) rootView.findViewById(R.id.self_photo_imageView);
        nickNameView = (TextView) rootView.findViewById(R.id.self_nickName_textView);
        accountView = (TextView) rootView.findViewById(R.id.self_account_textView);
        signatureView = (TextView) rootView.findViewById(R.id.self_signature_textView);
        walletItem = (LabelItemView) rootView.findViewById(R.id.wallet_itemview);
        deviceItem = (LabelItemView) rootView.findViewById(R.id.device_itemview);
        couponItem = (LabelItemView) rootView.findViewById(R.id.coupon_itemview);
        accountSecurityItem = (LabelItemView) rootView.findViewById(R.id.account_security_itemview);
        sportRankingItem = (LabelItemView) rootView.findViewById(R.id.sports_ranking_itemview);
        aboutItem = (LabelItemView) rootView.findViewById(R.id.about_itemview);
        userGuideItem = (LabelItemView) rootView.findViewById(R.id.user_guide_itemview);
        recordQueryItem = (LabelItemView) rootView.findViewById(R.id.record_query_itemview);
        integralEntry = (LinearLayout) rootView.findViewById(R.id.self_integral_entry);
        sportRankingEntry = (LinearLayout) rootView.findViewById(R.id.self_sprts_ranking_entry);
        photoImage = (ImageView) rootView.findViewById(R.id.self_photo);
        settingsImage = (ImageView) rootView.findViewById(R.id.self_info_settings);
        messageImage = (ImageView) rootView.findViewById(R.id.self_message);
        nameText = (TextView) rootView.findViewById(R.id.self_info_name);
        vipImage = (ImageView) rootView.findViewById(R.id.title_icon);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        integralLayout = (LinearLayout) rootView.findViewById(R.id.integral_layout);
        circleLayout = (LinearLayout) rootView.findViewById(R.id.circle_layout);
        titleMask = rootView.findViewById(R.id.title_mask);

        walletItem.setOnClickListener(this);
        deviceItem.setOnClickListener(this);
        couponItem.setOnClickListener(this);
        accountSecurityItem.setOnClickListener(this);
        sportRankingItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        integralEntry.setOnClickListener(this);
        sportRankingEntry.setOnClickListener(this);
        userGuideItem.setOnClickListener(this);
        recordQueryItem.setOnClickListener(this);
        messageImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);

        //获取是否第一次参加运动排行
        joinStatus = LklPreferences.getInstance().getString(ApplicationEx.getInstance().getSession().getUser().getMobile() + ApplicationEx.getInstance().getSession().getUser().getUserId());
        //判断显示对应的状态
        if (!TextUtils.isEmpty(joinStatus)) {
            // The preference key is the user's mobile joined to the user id, so each account on
            // the device keeps its own value. A stored "0" sends a join request, but only while
            // the application does not report a lock state.
            if ("0".equals(joinStatus) && !ApplicationEx.getInstance().getLockState()) {
                SportRankingManager.getInstance().joinRanking(homeActivity, messageHandler);
            }
            // The flag is static, so it outlives this fragment instance and is shared with
            // anything reading it.
            sportRankJoined = !"0".equals(joinStatus);
        } else {
            // With no stored value, the server is asked for the state, and the reply is handled by
            // messageHandler.
            SportRankingManager.getInstance().queryJoinState(homeActivity, messageHandler);
        }

        ((MyScrollView) rootView.findViewById(R.id.scrollView)).setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public final void onScrolled(int i) {
                // The header height is read on every scroll because it is only known after layout.
                // Example: header 200, scroll 50 gives alpha 0.25, while scroll 200 or more gives
                // 1.0. A negative offset also gives 1.0. A height of 0 never divides, because the
                // first branch then cannot match.
                int headHeight = headerLayout.getHeight();
                if (i < headHeight && i >= 0) {
                    titleMask.setAlpha((float) i * 1.0F / headHeight);
                } else {
                    titleMask.setAlpha(1.0F);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is re-read from the session on each resume, so edits made on other screens show
        // when the tab returns.
        currentUser = ApplicationEx.getInstance().getSession().getUser();
        photoManager.showPhoto(homeActivity, currentUser.getMobile(), avatarPhotoInfo);
        photoManager.showRoundPhoto(homeActivity, currentUser.getMobile(), backgroundPhotoInfo);
        // An empty alias falls back to the default user name string.
        if (StringUtil.isNotEmpty(currentUser.getUserAlias())) {
            nameText.setText(ApplicationEx.getInstance().getSession().getUser().getUserAlias());
        } else {
            nameText.setText(R.string.default_user_name);
        }
        if (!TextUtils.isEmpty(currentUser.getSignature())) {
            // The signature is shown wrapped in double quotes. It is cleared to empty when absent,
            // so earlier text does not linger.
            signatureView.setText("\"" + currentUser.getSignature() + "\"");
        } else {
            signatureView.setText("");
        }
    }

    @Override
    public void onDestroy() {
        // This cancels outstanding photo loads so they do not target views of a destroyed
        // fragment.
        if (photoManager != null) {
            photoManager.removePending(avatarPhotoInfo);
            photoManager.removePending(backgroundPhotoInfo);
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Most entries go through BusinessLauncher with a string key. The three sport ranking
        // entries (list item, integral layout, ranking entry) all launch "sportRanking" with
        // isJoinSportRank set to the current static flag. Settings opens SettingActivity directly.
        switch (v.getId()) {
            case R.id.wallet_itemview:
                BusinessLauncher.getInstance().launch("wallet");
                break;
            case R.id.device_itemview:
                BusinessLauncher.getInstance().launch("device");
                break;
            case R.id.coupon_itemview:
                BusinessLauncher.getInstance().launch("coupon");
                break;
            case R.id.account_security_itemview:
                BusinessLauncher.getInstance().launch("AccountAndSecurity");
                break;
            case R.id.sports_ranking_itemview:
                Intent intentRank = new Intent();
                intentRank.putExtra("isJoinSportRank", sportRankJoined);
                BusinessLauncher.getInstance().launch("sportRanking", intentRank);
                break;
            case R.id.integral_layout:
                BusinessLauncher.getInstance().launch("sportRanking", new Intent().putExtra("isJoinSportRank", sportRankJoined));
                break;
            case R.id.self_integral_entry:
                BusinessLauncher.getInstance().launch("integral");
                break;
            case R.id.self_sprts_ranking_entry:
                Intent intent = new Intent();
                intent.putExtra("isJoinSportRank", sportRankJoined);
                BusinessLauncher.getInstance().launch("sportRanking", intent);
                break;
            case R.id.self_message:
                // This clears the new-message state both on this icon and on the activity's tab
                // before the message screen opens.
                setMessageIcon(false);
                homeActivity.updateMyTabIcon(false);
                BusinessLauncher.getInstance().launch("myhomemessage");
                break;
            case R.id.circle_layout:
                BusinessLauncher.getInstance().launch("myCircle");
                break;
            case R.id.about_itemview:
                BusinessLauncher.getInstance().launch("appAbout");
                break;
            case R.id.user_guide_itemview:
                BusinessLauncher.getInstance().launch("userguide");
                break;
            case R.id.record_query_itemview:
                BusinessLauncher.getInstance().launch("recordQuery");
                break;
            case R.id.self_info_settings:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 更新消息图标
     */
    public final void setMessageIcon(boolean redDot) {
        // true shows the new-message drawable, and false restores the plain icon.
        if (redDot) {
            messageImage.setImageResource(R.drawable.icon_home_new_message);
        } else {
            messageImage.setImageResource(R.drawable.icon_home_message);
        }
    }

    /**
     * Handler 处理运动排行加入信息
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 加入状态加载成功
                case 6:
                    // msg.obj must be an IsJoinSportRank, otherwise the cast throws. State "0"
                    // leads to a join attempt, subject to the lock state. Any other state marks
                    // the user joined and stores "1" under the per-user key, so later views skip
                    // the query.
                    IsJoinSportRank isJoinSportRank = (IsJoinSportRank) msg.obj;
                    if ("0".equals(isJoinSportRank.getState())) {
                        if (!ApplicationEx.getInstance().getLockState()) {
                            SportRankingManager.getInstance().joinRanking(homeActivity, messageHandler);
                        }
                    } else {
                        sportRankJoined = true;
                        LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile()
                                + ApplicationEx.getInstance().getSession().getUser().getUserId(), "1");
                    }
                    break;
                // 加入运动排行成功
                case 8:
                    // On a successful join, a global "is_have_join_sport_ranking" key is written
                    // as well as the per-user key.
                    sportRankJoined = true;
                    LklPreferences.getInstance().setString("is_have_join_sport_ranking", "1");
                    LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile()
                            + ApplicationEx.getInstance().getSession().getUser().getUserId(), "1");
                    break;
                case 19:
                    // This stores "1" under the per-user key and appends the empty view to the
                    // root, but leaves sportRankJoined unchanged.
                    LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile() + ApplicationEx.getInstance().getSession().getUser().getUserId(), "1");
                    ((ViewGroup) rootView).addView(MyHomeFragment.createEmptyView(homeActivity));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 创建未绑定设备时的空数据页面
     */
    public static View createEmptyView(Context context) {
        // The layout is inflated with a null parent, so layout attributes on the XML root are not
        // applied. The caller adds the view to its own parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_bind_device_empty, null);
        ImageView emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);

        emptyIcon.setImageResource(R.drawable.ic_bindevice_guide);
        emptyText.setText(context.getResources().getText(R.string.reset_password));
        return view;
    }


}
