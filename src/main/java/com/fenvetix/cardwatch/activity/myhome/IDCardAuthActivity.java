package com.fenvetix.cardwatch.activity.myhome;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LoginUtil;
import com.fenvetix.platform.request.zhengxin.CreditHelper;

/**
 * Real-name check for the credit service, started by the wallet's credit dialog: an SMS code is sent
 * to the user's mobile, then name, ID card number and code go to the credit server. A success answers
 * RESULT_CODE, on which the wallet checks the credit again.
 */
public class IDCardAuthActivity extends AppBaseActivity implements View.OnClickListener {
    public static final int RESULT_CODE = 100;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText smsCodeEdit;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_idcard_auth);
        navigationBar.setTitle(getString(R.string.idcard_auth_title));
        nameEdit = (EditText) findViewById(R.id.idcard_auth_name);
        idCardEdit = (EditText) findViewById(R.id.idcard_auth_number);
        smsCodeEdit = (EditText) findViewById(R.id.idcard_auth_sms_code);
        findViewById(R.id.idcard_auth_send_sms).setOnClickListener(this);
        findViewById(R.id.idcard_auth_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
        if (v.getId() == R.id.idcard_auth_send_sms) {
            CreditHelper.sendUpdateSms(this, mobile, new AuthListener(false));
        } else if (v.getId() == R.id.idcard_auth_submit) {
            CreditHelper.updateUserInfo(this, mobile, idCardEdit.getText().toString().trim(),
                    nameEdit.getText().toString().trim(), smsCodeEdit.getText().toString().trim(), new AuthListener(true));
        }
    }

    private class AuthListener implements CreditHelper.CreditBaseListener {
        private final boolean submit;

        AuthListener(boolean submit) {
            this.submit = submit;
        }

        @Override
        public void onSuccess() {
            if (submit) {
                // the user is real-name verified now: the account screens read this flag
                ApplicationEx.getInstance().getSession().getUser().setAuthFlag(true);
                setResult(RESULT_CODE);
                finish();
            }
        }

        @Override
        public void onFailure(String message) {
            ToastUtil.show(IDCardAuthActivity.this, message);
        }

        @Override
        public void onSessionExpired() {
            LoginUtil.loginWithRequest(IDCardAuthActivity.this);
        }
    }
}
