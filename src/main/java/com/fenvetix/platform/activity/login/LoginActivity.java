/*
 * Runs the phone-and-password login screen. Input checks decide when the login button is enabled
 * and whether a typed number is valid enough to load that user's photo; a click validates both
 * fields and passes the number and the encrypted password to UserLoginManager. The screen also
 * reacts to the soft keyboard: a global layout listener and the SoftKeyBoardSatusView callbacks
 * hide the forget-password link and the register button while it is up, and a Handler restores
 * them after it closes. Results from other screens go first to UserLoginManager and may refill the
 * login name.
 */
package com.fenvetix.platform.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvetix.core.http.CookieManager;
import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.library.util.RuleUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.activity.common.UserPhotoManager;
import com.fenvetix.platform.common.AppDoubleBackExit;
import com.fenvetix.platform.common.CommonEncrypt;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.common.SoftKeyBoardSatusView;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.common.NextStepTextWatcherControl;
import com.fenvetix.ui.component.CircleImageView;
import com.fenvetix.ui.component.ClearEditTextLogin;
import com.fenvetix.ui.component.PhoneNumberInputWatcher;

import java.util.HashMap;

public class LoginActivity extends BaseActionBarActivity implements
        SoftKeyBoardSatusView.SoftkeyBoardListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared CookieManager every time this screen is created.
        CookieManager.getInstance().clear();
    }

    @Override
    protected final boolean needLogin() {
        return false;
    }

    @Override
    protected final void initContent(Bundle savedInstanceState) {

        // ADJUST_RESIZE makes the window shrink when the keyboard opens, which produces the height
        // gap the global layout listener measures.
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.plat_activity_login);
        // Order matters: startLoginFlow looks up the views that isLoginOut then wires, and
        // initRects creates the Rect objects that onPause fills.
        startLoginFlow();
        isLoginOut();
        initRects();
    }

    private void initRects() {
        phoneRect = new Rect();
        passwordRect = new Rect();
        forgetPasswordRect = new Rect();
        loginButtonRect = new Rect();
        registerButtonRect = new Rect();
    }

    /**
     * The phone field's text, trimmed and with spaces removed; refreshed by unregisterFileReceiver
     * and reportPageStatistic and used for the photo lookup and the login call.
     */
    String phoneNumber;
    /**
     * Set only by reportPageStatistic, just before onClick encrypts it.
     */
    private String password;
    private final String loginPassKey = "loginPass";
    private final int firstCode = 1;
    private final int secondCode = 2;
    private final int thirdCode = 3;
    private final int loginNameRequestCode = 4;
    private final int fifthCode = 5;
    CircleImageView userPhotoView;
    private final String sakPluginPackage = "com.sa.isecurity.plugin.sakbd";
    ClearEditTextLogin phoneEdit;
    ClearEditTextLogin passwordEdit;
    Button loginButton;
    Button registerButton;
    TextView forgetPasswordView;
    ScrollView scrollView;
    RelativeLayout rootLayout;
    private SoftKeyBoardSatusView softKeyboardStatusView;
    /**
     * Message codes for handler: statusHidden, sent when the keyboard is shown, carries a scroll
     * amount; statusShown brings the hidden views back.
     */
    final int statusHidden = 0;
    final int statusShown = 1;
    /**
     * Created with the activity, so messages are handled on the main thread, where touching the
     * views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                case statusHidden:
                    // obj is the keyboard height boxed by onKeyboardShown, used directly as the
                    // vertical scroll distance in pixels.
                    int scrollValue = (int) msg.obj;
                    forgetPasswordView.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    scrollView.smoothScrollBy(0, scrollValue);
                    break;
                case statusShown:
                     forgetPasswordView.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private Rect phoneRect;
    private Rect passwordRect;
    private Rect forgetPasswordRect;
    private Rect loginButtonRect;
    private Rect registerButtonRect;

    private void startLoginFlow() {
        hideNavigationBar();

        scrollView = (ScrollView) findViewById(R.id.login_scroller);
        userPhotoView = ((CircleImageView) findViewById(R.id.user_photo));
        phoneEdit = ((ClearEditTextLogin) findViewById(R.id.plat_activity_login_phone_edit));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // The 13-character cap matches the length paired with phoneEdit in editTextHashMap below.
        phoneEdit.setFilters(RuleUtil.lengthFilters(13));
        passwordEdit = ((ClearEditTextLogin) findViewById(R.id.plat_activity_login_password_edit));
        passwordEdit.setFilters(RuleUtil.lengthFilters(20));
        loginButton = ((Button) findViewById(R.id.plat_login_button));
        registerButton = ((Button) findViewById(R.id.plat_regsiter_button));
        forgetPasswordView = ((TextView) findViewById(R.id.plat_activity_login_forget_password_textview));
        forgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        // Each field is paired with a length (phone 13, password 6) and handed, with loginButton,
        // to NextStepTextWatcherControl, whose callbacks below recolour the button and refresh the
        // photo.
        HashMap<ClearEditTextLogin, Integer> editTextHashMap = new HashMap<ClearEditTextLogin, Integer>();
        editTextHashMap.put(phoneEdit, 13);
        editTextHashMap.put(passwordEdit, 6);

        new NextStepTextWatcherControl(editTextHashMap, loginButton,
                new NextStepTextWatcherControl.CallBackPhotoInterface() {
                    @Override
                    public void onInputChanged() {
                        // The photo is refreshed only for a non-empty mobile number; any pending
                        // request for the previous UserPhotoInfo is removed before a new one is
                        // made for the same view.
                        if (unregisterFileReceiver()) {
                            userPhotoManager = UserPhotoManager.getInstance();
                            if (userPhotoInfo != null) {
                                userPhotoManager.removePending(userPhotoInfo);
                            }
                            userPhotoInfo = userPhotoManager.new UserPhotoInfo(
                                    userPhotoView);
                            userPhotoManager.showPhoto(LoginActivity.this, phoneNumber,
                                    userPhotoInfo);
                        }
                    }

                    @Override
                    public void onEnabled() {
                          loginButton.setTextColor(getResources().getColor(
                                    R.color.white));

                    }

                    @Override
                    public void onDisabled() {
                        loginButton.setTextColor(getResources().getColor(
                                R.color.green_95eaa4));
                    }
                });
        // Starts disabled with the same dim colour that onDisabled applies.
        loginButton.setTextColor(getResources().getColor(R.color.green_95eaa4));
        loginButton.setEnabled(false);

        phoneEdit.addTextChangedListener(new PhoneNumberInputWatcher());

        Intent intent = getIntent();
        String loginName = intent.getStringExtra("loginName");

        // A "loginName" extra prefills the phone field and moves focus to the password field.
        if (StringUtil.isNotEmpty(loginName)) {
            phoneEdit.setText(loginName);
            passwordEdit.requestFocus();
        }


        rootLayout = (RelativeLayout) findViewById(R.id.login_root_layout);
        findViewById(R.id.login_root_layout).getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Root height minus layout height is the space taken by the
                                // keyboard, e.g. root 1920 and layout 1500 give 420, and 420 /
                                // 1920 ≈ 0.22 > 0.13, so the two views are hidden; with no
                                // keyboard the ratio stays near zero.
                                double softHeight = rootLayout.getRootView()
                                        .getHeight() - rootLayout.getHeight();
                                double heightPercent = softHeight
                                        / rootLayout.getRootView().getHeight();

                                // a large height gap means the soft keyboard is shown
                                if (heightPercent > 0.13) {
                                    forgetPasswordView.setVisibility(View.GONE);
                                    registerButton.setVisibility(View.GONE);
                                }
                            }
                        });

        LinearLayout loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        // Making the container focusable in touch mode lets it hold focus in place of an edit
        // field.
        loginLayout.setFocusable(true);
        loginLayout.setFocusableInTouchMode(true);
        loginLayout.requestFocus();

        softKeyboardStatusView = (SoftKeyBoardSatusView) findViewById(R.id.login_soft_status_view);
        softKeyboardStatusView.setListener(this);

        // The saved "login_name" preference picks the cached photo; when none loads, the default
        // head image is used.
        String loginname = LklPreferences.getInstance().getString("login_name");
        UserPhotoManager.getInstance();
        Bitmap photo = UserPhotoManager
                .loadBitmap(loginname);

        if (photo != null) {
            userPhotoView.setImageBitmap(photo);
        } else {
            userPhotoView.setImageResource(R.drawable.default_head);
        }
    }

    private void isLoginOut() {
        // All three views send their clicks to onClick, which tells them apart by id.
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        // setCompoundDrawables draws with the bounds already set on each drawable, so every icon
        // gets its minimum size here, once, and is reused on each focus change.
        final Drawable blackName = getResources().getDrawable(
                R.drawable.log_black_name);
        blackName.setBounds(
                0,
                0,
                blackName.getMinimumWidth(),
                blackName.getMinimumHeight());
        final Drawable blackPw = getResources().getDrawable(
                R.drawable.log_black_pw);
        blackPw.setBounds(0, 0, blackPw.getMinimumWidth(),
                blackPw.getMinimumHeight());
        final Drawable whiteName = getResources().getDrawable(
                R.drawable.log_white_name);
        whiteName.setBounds(0, 0, whiteName.getMinimumWidth(),
                whiteName.getMinimumHeight());
        final Drawable whitePw = getResources().getDrawable(
                R.drawable.log_white_pw);
        whitePw.setBounds(0, 0, whitePw.getMinimumWidth(),
                whitePw.getMinimumHeight());

        phoneEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean hasFocus) {

                        // When focused, the field gets the light background and white icon, and
                        // shows the clear icon only if it has text. When focus leaves, the clear
                        // icon is hidden, but the dark style comes back only if the field is
                        // empty, so a filled field keeps the light look.
                        phoneEdit.setFocusState(hasFocus);
                        if (hasFocus) {
                            phoneEdit
                                    .setBackgroundResource(R.drawable.bg_login_gray_selector_light);
                            phoneEdit.setCompoundDrawables(whiteName, null,
                                    null, null);
                            phoneEdit
                                    .setClearIconVisible(phoneEdit.getText().length() > 0);
                        } else {
                            phoneEdit.setClearIconVisible(false);
                            if (StringUtil.isEmpty(phoneEdit.getText()
                                            .toString())) {
                                phoneEdit
                                        .setBackgroundResource(R.drawable.bg_login_gray_selector);
                                phoneEdit.setCompoundDrawables(blackName, null,
                                        null, null);
                            }
                        }
                    }
                });

        passwordEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View arg0, boolean hasFocus) {

                        passwordEdit.setFocusState(hasFocus);
                        if (hasFocus) {
                            passwordEdit
                                    .setBackgroundResource(R.drawable.bg_login_gray_selector_light);
                            passwordEdit.setCompoundDrawables(whitePw, null,
                                    null, null);
                            passwordEdit.setClearIconVisible(passwordEdit
                                    .getText().length() > 0);
                        } else {
                            passwordEdit.setClearIconVisible(false);
                            // The text is trimmed here, so a password field holding only spaces
                            // counts as empty.
                            if (StringUtil.isEmpty(passwordEdit
                                    .getText().toString().trim())) {
                                passwordEdit
                                        .setBackgroundResource(R.drawable.bg_login_gray_selector);
                                passwordEdit.setCompoundDrawables(blackPw, null,
                                        null, null);
                            }
                        }
                    }
                });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records each view's on-screen rectangle in the Rect objects from initRects on every
        // pause.
        registerFileReceiver();
    }

    private void registerFileReceiver() {

        phoneEdit.getGlobalVisibleRect(phoneRect);
        passwordEdit.getGlobalVisibleRect(passwordRect);
        forgetPasswordView.getGlobalVisibleRect(forgetPasswordRect);
        loginButton.getGlobalVisibleRect(loginButtonRect);
        registerButton.getGlobalVisibleRect(registerButtonRect);
    }

    UserPhotoManager userPhotoManager;
    UserPhotoManager.UserPhotoInfo userPhotoInfo;

    @Override
    protected void onDestroy() {

        // userPhotoManager is set only after the first valid number is typed, hence the null check
        // before removing the pending photo request.
        if (userPhotoManager != null) {
            userPhotoManager.removePending(userPhotoInfo);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back presses go to AppDoubleBackExit instead of the default finish.
        AppDoubleBackExit.handleBackPress(this, null);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.plat_regsiter_button) {
            goRegister();

        } else if (i == R.id.plat_activity_login_forget_password_textview) {
            goForgetPassword();

        } else if (i == R.id.plat_login_button) {
            // Login is attempted only when every check passes; the password reaches
            // UserLoginManager only after CommonEncrypt has encrypted it.
            if (reportPageStatistic()) {
                UserLoginManager loginManager = UserLoginManager.getInstance();
                String cipherPassword = CommonEncrypt.encrypt(password);
                loginManager.login(this, true, phoneNumber,
                        cipherPassword, null);
            }
        }
    }

    /**
     * Returns true only when the trimmed, space-free phone text is non-empty and PhoneNumberUtil
     * accepts it as a mobile number; phoneNumber is updated as a side effect either way.
     */
    final boolean unregisterFileReceiver() {

        boolean register = false;
        phoneNumber = StringUtil.removeSpaces(phoneEdit.getText()
                .toString().trim());
        if (!StringUtil.isEmpty(phoneNumber)
                && PhoneNumberUtil.isMobileNumber(phoneNumber)) {
            register = true;
        }
        return register;
    }

    /**
     * Checks run in order (phone empty, phone format, password empty, password length 6 to 20),
     * and the first failure shows its toast and returns false. For example, "abc12" has length 5,
     * so it gets the password-error toast.
     */
    private boolean reportPageStatistic() {
        boolean verify = false;

        phoneNumber = StringUtil.removeSpaces(phoneEdit.getText()
                .toString().trim());
        password = passwordEdit.getText().toString().trim();

        if (StringUtil.isEmpty(phoneNumber)) {
            ToastUtil.show(this,
                    R.string.plat_plese_input_your_phonenumber);
        } else if (!PhoneNumberUtil.isMobileNumber(phoneNumber)) {
            ToastUtil.show(
                    this,
                    R.string.plat_plese_input_your_phonenumber_error);
        } else if (StringUtil.isEmpty(password)) {
            ToastUtil.show(this,
                    R.string.plat_plese_input_your_password);

        } else {
            int passlength = password.length();
            if (passlength < 6 || passlength > 20) {
                ToastUtil.show(this,
                        R.string.plat_plese_input_your_password_error);
            } else {
                verify = true;
            }
        }
        return verify;
    }

    private void goRegister() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // The launcher is reset before the register flow is launched; the forget-password path
        // does not reset it.
        BusinessLauncher.getInstance().reset();


        BusinessLauncher.getInstance().launch(this, "register",
                intent, 0);
    }

    private void goForgetPassword() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        BusinessLauncher.getInstance().launch(this, "backpassword",
                intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UserLoginManager first; only loginNameRequestCode with
        // RESULT_OK goes on to fill the login name.
        UserLoginManager loginManager = UserLoginManager.getInstance();
        loginManager.onActivityResult(this, requestCode,
                resultCode);
        switch (requestCode) {
            case loginNameRequestCode:

                if (resultCode != RESULT_OK) {
                    return;
                }

                fillLoginName(data);
            default:

                break;
        }
    }

    private void fillLoginName(Intent data) {
        if (data != null) {
            String loginName = data.getStringExtra("loginName");
            if (StringUtil.isNotEmpty(loginName)) {
                phoneEdit.setText(loginName);
            }

            // Whenever data is returned, the password is cleared, even when no loginName came
            // back.
            passwordEdit.setText("");
        }
    }

    @Override
    public final void onKeyboardShown(int mHeight) {
        loginButton.getScrollY();
        Message message = new Message();
        message.what = statusHidden;
        // The keyboard height is boxed into obj and later read by handler as the scroll distance.
        message.obj = mHeight;
        handler.sendMessage(message);
    }

    @Override
    public final void onKeyboardHidden() {
        // The hidden views are restored 200 ms after the keyboard closes.
        handler.sendEmptyMessageDelayed(statusShown, 200);
    }

}
