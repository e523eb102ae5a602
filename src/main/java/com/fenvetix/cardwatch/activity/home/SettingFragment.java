/*
 * Builds the personal settings screen inside HomeActivity: it shows the current session user's
 * photo, display name and mobile number, and a list of entries that open other features.
 * onCreateView inflates the layout, binds each view, registers this fragment as the single click
 * listener, fills in the user info and checks for a newer app version. onClick drops rapid repeat
 * taps on the same view through isRepeatClick, then routes by view id. Most entries open a feature
 * by string key through BusinessLauncher. The user entry switches HomeActivity to UserFragment,
 * and exit asks for confirmation before logging out.
 */
package com.fenvetix.cardwatch.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.AppUtil;
import com.fenvetix.library.util.LogUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.AppUpgradeController;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.http.CommonRequestParams;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;

/**
 * 个人设置
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Length of the window, in milliseconds, during which a second tap on the same view is
     * ignored; it is static, so every instance of this fragment shares it.
     */
    private static long clickInterval = 800;
    /** 上次点击时间 */
    private long lastClickTime = 0;
    /** 上次点击Id */
    private long lastClickId = 0;
    /**
     * Set by casting getActivity() in onCreateView, so this fragment only works when hosted by
     * HomeActivity; any other host makes the cast throw ClassCastException.
     */
    private HomeActivity homeActivity;
    /** 当前用户 **/
    private User user;

    private RelativeLayout userInfoLayout;
    private CircleImageView userPhoto;
    private TextView userName;
    private TextView userMobile;
    private com.fenvetix.ui.component.LabelItemView passwordManage;
    private com.fenvetix.ui.component.LabelItemView loginDeviceManage;
    private com.fenvetix.ui.component.LabelItemView welcomePage;
    private com.fenvetix.ui.component.LabelItemView userGuide;
    private com.fenvetix.ui.component.LabelItemView feedback;
    private com.fenvetix.ui.component.LabelItemView newVersion;
    private com.fenvetix.ui.component.LabelItemView about;
    private TextView exitLogin; // 退出登录

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        homeActivity = (HomeActivity) this.getActivity();
        // Inflating with a null parent means the layout params declared on the layout's root
        // element are not applied.
        View root = (ViewGroup) inflater.inflate(R.layout.fragment_setting, null);

        userInfoLayout = (RelativeLayout) root.findViewById(R.id.rl_user_info);
        userPhoto = (CircleImageView) root.findViewById(R.id.user_photo);
        userName = (TextView) root.findViewById(R.id.user_name);
        userMobile = (TextView) root.findViewById(R.id.user_mobile);
        passwordManage = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.password_manage);
        loginDeviceManage = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.login_device_manage);
        welcomePage = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.welcome_page);
        userGuide = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.user_guide);
        feedback = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.feedback);
        newVersion = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.new_version);
        about = (com.fenvetix.ui.component.LabelItemView) root.findViewById(R.id.about);
        exitLogin = (TextView) root.findViewById(R.id.exit_login);

        // All nine clickable views share this one listener; onClick tells them apart by view id.
        userInfoLayout.setOnClickListener(this);
        passwordManage.setOnClickListener(this);
        loginDeviceManage.setOnClickListener(this);
        welcomePage.setOnClickListener(this);
        userGuide.setOnClickListener(this);
        feedback.setOnClickListener(this);
        newVersion.setOnClickListener(this);
        about.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        // These run each time the view is created, so the user info and the version tip reflect
        // the state at that moment.
        loadUserInfo();
        checkNewVersion();
        return root;
    }

    private void checkNewVersion() {
        // Compares the latest version code stored in ApplicationEx with the installed one. For
        // example, a latest code of 12 and an installed code of "10" give 12 > 10, so the tip on
        // the new version entry is set. When the codes are equal, the tip is left as the layout
        // defines it.
        int versionCode = ApplicationEx.getInstance().getLatestVersionCode();
        String newCode = AppUtil.getAppVersionCode(getActivity());
        if (StringUtil.isNotEmpty(newCode)) {
            try {
                // If the installed code is not numeric, parseInt throws NumberFormatException,
                // which is caught, and the tip is left unchanged.
                if (versionCode > Integer.parseInt(newCode)) {
                    newVersion.setTipVisibility(0);
                }
            } catch (Exception e) {
                e.getMessage();
                LogUtil.log();
            }
        }

    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // The session must already hold a user. Its mobile number is both the key used to load the
        // photo and the text shown under the name.
        user = ApplicationEx.getInstance().getSession().getUser();
        String phoneNumber = user.getMobile();
        // 加载头像
        UserPhotoManager.getInstance().showPhoto(homeActivity, phoneNumber, UserPhotoManager.getInstance().new UserPhotoInfo(userPhoto));
        // The name is chosen in order: nickname first, then real name, but only when the real name
        // differs from the phone number, else the default new user string. A user with no nickname
        // whose real name equals their mobile therefore shows the default.
        if (StringUtil.isNotEmpty(user.getNickName())) {
            userName.setText(user.getNickName());
        } else if (StringUtil.isNotEmpty(user.getRealName()) && !phoneNumber.equals(user.getRealName())) {
            userName.setText(user.getRealName());
        } else {

            userName.setText(R.string.kaola_new_user);
        }
        userMobile.setText(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        // Suppressed taps return before any Intent is built, so nothing is launched for them.
        if (this.isRepeatClick(v)) {
            return;
        }
        Intent intent = new Intent();
        // Only the about case passes this intent on, so the SINGLE_TOP flag and the extras reach
        // that launch alone; the other keys are launched without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        switch (v.getId()) {
            case R.id.rl_user_info: { // 用户信息
                // The HomeActivity counter is increased before it switches to UserFragment with an
                // empty Bundle.
                homeActivity.fragmentCount++;
                Bundle b = new Bundle();
                homeActivity.switchFragment(8, this.getString(R.string.user_information), UserFragment.class.getName(), b);
                break;
            }
            case R.id.password_manage: // 密码管理
                BusinessLauncher.getInstance().launch("pswManager");
                break;
            case R.id.login_device_manage: // 登录设备管理
                BusinessLauncher.getInstance().launch("loginDevice");
                break;
            case R.id.welcome_page: // 欢迎页
                BusinessLauncher.getInstance().launch("guide");
                break;
            case R.id.user_guide:
                BusinessLauncher.getInstance().launch("userguide");
                break;
            case R.id.feedback: // 意见反馈
                BusinessLauncher.getInstance().launch("feedback");
                break;
            case R.id.new_version: // 检查新版本
                AppUpgradeController upgrade = new AppUpgradeController(homeActivity);
                upgrade.checkUpgrade(true);
                break;
            case R.id.about: // 关于
                // The about page receives the app version name and the bundle version from
                // CommonRequestParams as extras.
                intent.putExtra("version", AppUtil.getVersionName(homeActivity));
                intent.putExtra("bundleVersion", CommonRequestParams.getBundleVersion());
                BusinessLauncher.getInstance().launch("about", intent);
                break;
            case R.id.exit_login: { // 退出登录
                this.showExitDialog();
                break;
            }
        }

    }

    /**
     * 防止重复点击
     */
    private boolean isRepeatClick(View v) {
        boolean flag = false;
        // A tap counts as a repeat only when it hits the same view id within clickInterval of the
        // last recorded tap. For example, taps on view A at 1000 ms and 1500 ms: the gap is 500 <
        // 800, so the second is suppressed. A suppressed tap still resets lastClickTime, so steady
        // tapping at under 800 ms stays suppressed. A tap on another view always passes and
        // becomes the new id.
        if (System.currentTimeMillis() - lastClickTime < clickInterval && lastClickId == v.getId()) {
            flag = true;
            lastClickTime = System.currentTimeMillis();
        } else {
            lastClickTime = System.currentTimeMillis();
            lastClickId = v.getId();
        }
        return flag;
    }

    private void showExitDialog() {
        com.fenvetix.ui.dialog.AlertDialog dialog = new com.fenvetix.ui.dialog.AlertDialog();
        // The button order set here fixes the indexes checked in onButtonClick.
        dialog.setMiddleMessage(this.getString(R.string.plat_quit_prompt));
        dialog.setButtonTexts(new String[]{this.getString(R.string.button_cancel),
                this.getString(R.string.button_ok)});
        dialog.setDelegate(new com.fenvetix.ui.dialog.AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(
                    com.fenvetix.ui.dialog.AlertDialog dialog,
                    View button, int index) {
                super.onButtonClick(dialog, button, index);
                // Index 0 is the first button, cancel, and index 1 is the second, ok, following
                // the order passed to setButtonTexts.
                switch (index) {
                    case 0: // 取消退出
                        dialog.dismiss();
                        break;
                    // The dialog is dismissed before LoginUtil.logout runs with the hosting
                    // activity.
                    case 1: // 确定退出
                        dialog.dismiss();
                        LoginUtil.logout(getActivity());
                        break;
                    default:
                        break;
                }

            }
        });
        // Needs the fragment to be attached, since it uses the activity's support fragment
        // manager.
        dialog.showDialog(this.getActivity().getSupportFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticManager.getInstance();
        // Reports this page under the fixed name "SettingFragment" each time the fragment resumes.
        StatisticManager.onPageResume("SettingFragment");
    }

}
