/*
 * Shows the account and security screen: password, login-device and account-security items plus a
 * logout button. Views are bound and the verification label refreshed both in initContent and in
 * every onResume, so a changed auth flag shows up after returning from another screen. Item clicks
 * open BusinessLauncher routes by id. Logout goes through a confirm dialog that clears the lock
 * state and starts a login request.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;

public class AccountAndSecurityActivity extends AppBaseActivity {
    private LabelItemView passwordItem;
    private LabelItemView loginDeviceItem;
    private LabelItemView accountSecurityItem;
    private TextView logoutButton;
    /**
     * Set in initContent and used later inside the dialog delegate, where this refers to the
     * delegate.
     */
    Context context;
    @Override
    protected final void initContent(Bundle savedInstanceState) {
        context = this;
        setContentView(R.layout.activity_account_and_security);
        refreshViews();
    }

    /**
     * Runs each time the screen returns to the foreground. Rebinding sets the same listeners
     * again, which only replaces them.
     */
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    private void refreshViews() {
        // Any exception, such as a missing session or user, is printed and swallowed, which can
        // leave the label not updated.
        try {
            bindViews();
            updateAuthStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        passwordItem = (LabelItemView) findViewById(R.id.item_pay_and_login_password);
        loginDeviceItem = (LabelItemView) findViewById(R.id.item_login_device);
        accountSecurityItem = (LabelItemView) findViewById(R.id.item_account_security);
        logoutButton = (TextView) findViewById(R.id.btn_logout);

        // Null checks let a layout leave out any of these views. setAuthStatus has no such check,
        // so there a missing item throws and is caught in refreshViews.
        if (passwordItem != null) {
            // Passing this compiles only because AppBaseActivity is a View.OnClickListener, and
            // onClick below overrides it.
            passwordItem.setOnClickListener(this);
        }

        if (loginDeviceItem != null) {
            loginDeviceItem.setOnClickListener(this);
        }

        if (logoutButton != null) {
            logoutButton.setOnClickListener(this);
        }

        if (accountSecurityItem != null) {
            accountSecurityItem.setOnClickListener(this);
        }
    }

    private void updateAuthStatus() {
        // Reads the auth flag through the session's current user. A null anywhere in the chain
        // throws and is caught by refreshViews.
        if (ApplicationEx.getInstance()
                         .getSession().getUser()
                         .isAuthFlag()) {
            setAuthStatus("已认证");
        } else {
            setAuthStatus("未认证");
        }
    }

    private void setAuthStatus(String status) {
        accountSecurityItem.setContentText(status);
        accountSecurityItem.setRightTextVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.item_pay_and_login_password:
                BusinessLauncher.getInstance().launch("pswManager");
                break;
            case R.id.item_account_security:
                BusinessLauncher.getInstance().launch("accountandsecurity");
                break;
            case R.id.item_login_device:
                BusinessLauncher.getInstance().launch("loginDevice");
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {
        AlertDialog dialog = new AlertDialog();
        dialog.setMiddleMessage(getString(R.string.logout_system));
        dialog.setButtonTexts(new String[]{getString(R.string.text_cancel),
                getString(R.string.text_confirm)});
        dialog.setButtonColors(R.color.color_white_8c8fa3, 0);
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public final void onButtonClick(AlertDialog alertDialog, View v, int which) {
                // The index follows the button text order: 0 is cancel and 1 is confirm.
                switch (which) {
                    case 0:
                        alertDialog.dismiss();
                        break;
                    case 1:
                        // The dialog is dismissed first. Then the lock state is cleared and a
                        // login request is started with the activity context.
                        alertDialog.dismiss();
                        ApplicationEx.getInstance().setLockState(false);
                        LoginUtil.loginWithRequest(context);
                        break;
                }
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }
}
