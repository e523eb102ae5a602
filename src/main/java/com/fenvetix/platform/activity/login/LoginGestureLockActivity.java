/*
 * Unlocks the app for a stored user by checking a drawn gesture instead of a password. On start it
 * loads the stored user and that user's digested gesture, shows the user's avatar and formatted
 * mobile number, and listens to the LockPatternView. Each finished pattern is encoded as
 * row-column digits, digested and compared with the stored value. A match saves login info through
 * SaveUserLoginInfo, puts the user on the session and finishes with RESULT_OK. A miss raises a
 * failure count kept in LklPreferences, and at five failures only a gesture reset and fresh login
 * remain. The bottom buttons lead to that same reset or to a plain logout.
 */
package com.fenvetix.platform.activity.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.library.encryption.Digest;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.DimenUtil.EScreenDensity;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.activity.common.UserPhotoManager.UserPhotoInfo;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.AppDoubleBackExit;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.common.ScreenAdapter;
import com.fenvetix.platform.dao.UserDao;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog.AlertDialogDelegate;
import com.fenvetix.ui.module.lockpattern.LockPatternView;
import com.fenvetix.ui.module.lockpattern.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码登录页面
 */
public class LoginGestureLockActivity extends BaseActionBarActivity implements
        LockPatternView.OnPatternListener {

    private TextView topText;
    private TextView promptText;
    private Button leftButton;
    private Button rightButton;
    LockPatternView lockPatternView;
    /**
     * Copy of the last wrong pattern, reused on every attempt and handed to the view to draw in
     * Wrong mode.
     */
    private List wrongCells;

    /**
     * Reused encoding buffer: each cell appends its row and then its column, so the cells
     * (0,0),(0,1),(1,1) become "000111" before digesting.
     */
    private StringBuilder patternBuffer;

    /**
     * Digest of the stored gesture, read once in initContent; when it is empty no drawn pattern
     * can match.
     */
    private String gesturePassword;

    private UserPhotoInfo photoInfo;
    private User user;
    private UserPhotoManager photoManager;

    /**
     * Returns false because this screen is itself the step that creates the logged-in session.
     */
    @Override
    protected final boolean needLogin() {
        return false;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_register_lockpattern);
        patternBuffer = new StringBuilder();
        wrongCells = new ArrayList();

        // The stored account whose gesture is checked; it is dereferenced at once, so a stored
        // user must exist before this screen opens.
        user = UserDao.getInstance().getUser();
        gesturePassword = user.getGesturePwd();

        initViews();
        ScreenAdapter.adapt(this, lockPatternView);

        // This local shadows the field and is the session user, used only to tag the statistic
        // event; with no session user the phone sent is "".
        User user = ApplicationEx.getInstance().getSession().getUser();
        String mCurrentPhone = "";
        if (user != null) {
            mCurrentPhone = user.getMobile();
        }

        StatisticManager.getInstance();
        StatisticManager.onEvent(StatisticManager.EVENT_CATEGORY, "Login-9", "", mCurrentPhone);
    }

    private void initViews() {
        navigationBar.setVisibility(View.GONE);
        findViewById(R.id.id_gesture_navigation_bar).setVisibility(View.GONE);
        ImageView iconImage = (ImageView) this.findViewById(R.id.id_avatar_img);
        iconImage.setVisibility(View.VISIBLE);

        photoManager = UserPhotoManager.getInstance();
        // Binds the avatar view to the photo load; it is kept in a field so onDestroy can remove
        // the pending request.
        photoInfo = photoManager.new UserPhotoInfo(iconImage);
        photoManager.showPhoto(this, user.getMobile(), photoInfo);

        topText = (TextView) this.findViewById(R.id.lock_pattern_top_text);
        promptText = (TextView) this.findViewById(R.id.lock_pattern_top_prompt_text);
        if (user != null && StringUtil.isNotEmpty(user.getMobile()) && user.getMobile().length() == 1) {
            String buffer = user.getMobile().substring(0, 3) + "****" + user.getMobile().substring(7, 11);
            topText.setText(buffer);
        } else {
            topText.setText("");
        }
        // This replaces whatever the branch above set, so the text shown is always the
        // formatMobile result.
        topText.setText(StringUtil.formatMobile(user.getMobile()));
        topText.setVisibility(View.VISIBLE);
        RelativeLayout bottomLayout = (RelativeLayout) this
                .findViewById(R.id.lock_pattern_bottom_layout);
        EScreenDensity density = DimenUtil.getScreenDensity(context);
        RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lytp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin grows with density: 30dp for MDPI and HDPI, 40dp for XHDPI, 50dp for
        // XXHDPI; any other density keeps no bottom margin.
        if (EScreenDensity.MDPI == density || EScreenDensity.HDPI == density) {
            lytp.setMargins(0, 0, 0, DimenUtil.dip2px(this, 30));
        } else if (EScreenDensity.XHDPI == density) {
            lytp.setMargins(0, 0, 0, DimenUtil.dip2px(this, 40));
        } else if (EScreenDensity.XXHDPI == density) {
            lytp.setMargins(0, 0, 0, DimenUtil.dip2px(this, 50));
        }
        bottomLayout.setLayoutParams(lytp);
        bottomLayout.setVisibility(View.VISIBLE);
        leftButton = (Button) this.findViewById(R.id.lock_pattern_bottom_left_btn);
        rightButton = (Button) this.findViewById(R.id.lock_pattern_bottom_right_btn);

        // Both buttons report to onViewClick through the base activity's click handling.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // 手势对象
        lockPatternView = (LockPatternView) this.findViewById(R.id.lock_pattern_view);
        // Finished patterns arrive in onPatternDetected.
        lockPatternView.setOnPatternListener(this);
        promptText.setText("");
    }

    @Override
    protected void onDestroy() {
        // Removes the pending avatar request for this screen's photoInfo before the activity goes
        // away.
        if (photoManager != null) {
            photoManager.removePending(photoInfo);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the unlock screen; it is handed to AppDoubleBackExit.
        AppDoubleBackExit.handleBackPress(this, null);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Left button: a confirm dialog where index 0 resets the gesture and logs out and index 1
        // only dismisses.
        if (v.getId() == R.id.lock_pattern_bottom_left_btn) {
            AlertDialog dialog = new AlertDialog();
            dialog.setMiddleMessage(getString(R.string.plat_forget_gestrue_pwd_login_prompt));
            dialog.setButtonTexts(new String[]{getString(R.string.plat_aging_login),
                    getString(R.string.button_cancel)});
            dialog.setButtonColors(0, R.color.color_white_8c8fa3);
            dialog.setDelegate(new AlertDialogDelegate() {
                @Override
                public void onButtonClick(AlertDialog alertDialog, View view, int btnIndex) {
                    switch (btnIndex) {
                        case 0:
                            alertDialog.dismiss();
                            resetGestureAndLogout();
                            break;
                        case 1:
                            alertDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.showDialog(getSupportFragmentManager());
        } else if (v.getId() == R.id.lock_pattern_bottom_right_btn) {
            // Right button: logs out but keeps the stored gesture, unlike resetGestureAndLogout.
            logout();
        }
    }

    @Override
    public final void onPatternDetected(List pattern) {
        if (pattern != null) {
            patternBuffer.setLength(0);
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = (Cell) pattern.get(i);
                patternBuffer.append(cell.getRow()).append(cell.getColumn());
            }
            // A match needs fewer than five recorded failures, a stored digest and an equal
            // digest; once the count reaches 5 even the right pattern is refused until the count
            // is cleared.
            if (getErrorCount() < 5 && StringUtil.isNotEmpty(gesturePassword) && gesturePassword.equals(Digest.digest(patternBuffer.toString()))) {
                lockPatternView.clearPattern();

                // The count is cleared before saving, so the next unlock starts again from five
                // attempts.
                clearErrorCount();
                SaveUserLoginInfo.saveLoginInfo(user);

                ApplicationEx.getInstance().getSession().setUser(user);
                setResult(RESULT_OK);
                finish();
            } else {
                // The count is raised first so the prompt shows what is left: after the second
                // miss it shows 5 - 2 = 3.
                increaseErrorCount();
                promptText.setTextColor(Color.parseColor("#ff3e3e"));
                promptText.setText(String.format(getString(R.string.plat_gesture_pwd_what_error), 5 - getErrorCount()));

                // 连续输错5次后只能重新登录
                if (getErrorCount() >= 5) {
                    // Only button index 0 is handled, and it resets the gesture and logs out.
                    AlertDialog dialog1 = AlertDialog.create(getString(R.string.plat_paypwd_004), getString(R.string.plat_gesture_input_five_error));
                    dialog1.setDelegate(new AlertDialogDelegate() {
                        @Override
                        public void onButtonClick(AlertDialog dialog, View view, int btnIndex) {
                            switch (btnIndex) {
                                case 0:
                                    dialog.dismiss();
                                    resetGestureAndLogout();
                                    break;
                            }
                        }
                    });
                    dialog1.showDialog(getSupportFragmentManager());
                }
                // The view gets its own copy of the cells to draw as wrong; 500 ms later the
                // drawing is cleared for the next try.
                wrongCells.clear();
                wrongCells.addAll(pattern);
                lockPatternView.setPattern(LockPatternView.DisplayMode.Wrong, wrongCells);
                lockPatternView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lockPatternView.clearPattern();
                    }
                }, 500);
            }
        }
    }

    /**
     * The count lives in preferences under one fixed key with no user part, so it outlasts the
     * activity and is shared by every account.
     */
    private static int getErrorCount() {
        return LklPreferences.getInstance().getInt("key_gesture_error_count");
    }

    private static void increaseErrorCount() {
        LklPreferences.getInstance().setInt("key_gesture_error_count", getErrorCount() + 1);
    }

    private static void clearErrorCount() {
        LklPreferences.getInstance().remove("key_gesture_error_count");
    }

    /**
     * Drops the stored gesture for the current user, then logs out. The next login therefore
     * cannot use a gesture.
     */
    final void resetGestureAndLogout() {
        clearErrorCount();
        User user = this.user;
        // An empty gesture fails the isNotEmpty check in onPatternDetected, so no pattern can
        // unlock until a new gesture is set.
        user.setGesturePwd("");
        user.save();
        LoginUtil.quietLogout(this);

        this.user = null;
    }

    /**
     * Clears the failure count and logs out, leaving the stored gesture in place.
     */
    private void logout() {
        clearErrorCount();
        LoginUtil.quietLogout(this);
        this.user = null;
    }
}
