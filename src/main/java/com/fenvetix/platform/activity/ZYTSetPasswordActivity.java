/*
 * Collects a password entry on up to three secure-keyboard fields (old, new, confirm) and hands
 * the result back through ActivityResult. The intent extras set the mode and title, and the layout
 * and field setup depend on that mode, so they are applied after the extras are read. A broadcast
 * receiver is registered while the views are built and unregistered in onDestroy; it scrolls the
 * password layout back to the top. On the confirm button the fields are checked in order, and only
 * then are their values produced from one shared time string and returned as a JSON string, while
 * Back returns an empty string.
 */
package com.fenvetix.platform.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.csii.powerenter.PEEditText;
import com.csii.powerenter.PEEditTextAttrSet;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.R;
import com.fenvetix.platform.common.ActivityResult;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZYTSetPasswordActivity extends BaseActionBarActivity {

    private PEEditText oldPswEdit;
    private PEEditText newPswEdit;
    private PEEditText confirmPswEdit;
    RelativeLayout pswLayout;

    private LinearLayout oldPswLayout;
    private Button confirmButton;

    /**
     * Action that the receiver is registered for; each matching broadcast carries a PEKbdInfo
     * command in its extras.
     */
    private String sendMsgAction = "com.csii.powerenter.action.Send_msg";
    private MyReceiver receiver;

    private TextView promptText;
    /**
     * Mode from the type extra: 1 shows the old-password row, 3 swaps the prompt text and the
     * new-password hint, and any other value (0 when the extra is absent) leaves the inflated
     * layout unchanged.
     */
    private int type;
    /**
     * Only the value 1 sets flag h to true in the attribute set of all three fields.
     */
    private int kbdRandom;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.plat_activity_zyt_setpassword);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Read before initViews because initViews passes kbdRandom to every field and checks
            // type for the hint.
            type = bundle.getInt("type");
            String title = bundle.getString("title");
            navigationBar.setTitle(title);
            kbdRandom = bundle.getInt("kbdRandom");
        }
        initViews();

        if (type == 1) {
            oldPswLayout.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            promptText.setText(R.string.plat_zyt_pw_prompt01);
        }
    }

    /**
     * Binds the views, configures all three fields the same way except for their id string, and
     * registers the receiver that onDestroy later unregisters.
     */
    private void initViews() {
        pswLayout = (RelativeLayout) findViewById(R.id.psw_layout);
        oldPswLayout = (LinearLayout) findViewById(R.id.old_psw_layout);
        oldPswEdit = (PEEditText) findViewById(R.id.old_psw_edit);
        newPswEdit = (PEEditText) findViewById(R.id.new_psw_edit);
        confirmPswEdit = (PEEditText) findViewById(R.id.confirm_psw_edit);
        confirmButton = (Button) findViewById(R.id.plat_confirm_button);

        promptText = (TextView) findViewById(R.id.id_prompt_text);

        setEditTextAttrs(oldPswEdit, "oldpsw", kbdRandom);
        setEditTextAttrs(newPswEdit, "newpsw", kbdRandom);
        setEditTextAttrs(confirmPswEdit, "confirmpsw", kbdRandom);

        receiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(sendMsgAction);
        registerReceiver(receiver, filter);

        if (type == 3) {
            newPswEdit.setHint(R.string.plat_zyt_pw_prompt04);
        }
        confirmButton.setOnClickListener(this);
    }

    /**
     * Builds a fresh attribute set for each call, so each field keeps its own id ("oldpsw",
     * "newpsw", "confirmpsw") while the remaining values are identical across fields.
     */
    private static void setEditTextAttrs(PEEditText editText, String id, int kbdRandom) {
        PEEditTextAttrSet attrSet = new PEEditTextAttrSet();
        attrSet.a = id;
        attrSet.l = 1;
        attrSet.m = 0;
        attrSet.h = kbdRandom == 1;
        attrSet.i = true;
        attrSet.k = true;
        attrSet.f = 6;
        attrSet.e = 6;
        editText.a(attrSet);
    }

    /**
     * All three fields receive the same string r, the current epoch milliseconds in decimal (a
     * time of 1234 ms gives "1234"). The array order old, new, confirm is the order onViewClick
     * reads by index.
     */
    private String[] encryptPasswords() {
        long currentTime = new Date().getTime();
        long randomNumber = Long.valueOf(currentTime);
        String r = Long.toString(randomNumber);
        oldPswEdit.d();
        newPswEdit.d();
        confirmPswEdit.d();

        String oldPasswordEnc = oldPswEdit.a(r);
        String newPasswordEnc = newPswEdit.a(r);
        String confirmPasswordEnc = confirmPswEdit.a(r);
        return new String[]{oldPasswordEnc, newPasswordEnc, confirmPasswordEnc};
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        oldPswEdit.a();
        newPswEdit.a();
        confirmPswEdit.a();
        super.onDestroy();
    }

    /**
     * Checks the fields in order: old (only while its row is visible), then new, then confirm,
     * stopping at the first failure so only one toast appears. It then compares the c() strings of
     * new and confirm, and returns true only when every check passes and the two strings are
     * equal.
     */
    private boolean startLoginFlow() {
        boolean isOk = false;
        int oldErrorCode = oldPswEdit.d();
        int newErrorCode = newPswEdit.d();
        int confirmErrorCode = confirmPswEdit.d();
        // An empty branch is the failure path: checkError has already shown its toast, so isOk
        // stays false; a hidden old row makes the condition false and moves straight on to the new
        // field.
        if (oldPswLayout.getVisibility() == View.VISIBLE && !checkError(oldErrorCode, "交易密码为空", "密码长度小于6")) {
        } else {
            if (!checkError(newErrorCode, "交易密码为空", "密码长度小于6")) {
            } else {
                if (!checkError(confirmErrorCode, "确认交易密码为空", "密码长度小于6")) {
                } else {
                    isOk = true;// 输入无误，继续验证

                    String newPsw = newPswEdit.c();
                    String confirmPsw = confirmPswEdit.c();
                    if (!newPsw.equals(confirmPsw)) {
                        isOk = false;
                        ToastUtil.show(this, "密码不一致");
                    }
                }
            }
        }
        return isOk;
    }

    /**
     * Maps -1 to the empty message, -2 to the shorter-than-six message, and -3 to the
     * invalid-content message, returning false after the toast. Any other code, such as 0, passes
     * silently and returns true.
     */
    private boolean checkError(int error, String empty, String less) {
        if (error == -1) {// 为空
            ToastUtil.show(this, empty);
        } else if (error == -2) {// 小于6位
            ToastUtil.show(this, less);
        } else if (error == -3) {// 内容不合法
            ToastUtil.show(this, "密码内容不合法");
        } else {
            return true;
        }

        return false;
    }

    /**
     * Static nested receiver that holds an explicit activity reference instead of an implicit
     * outer one.
     */
    static class MyReceiver extends BroadcastReceiver {

        final ZYTSetPasswordActivity activity;

        public MyReceiver(ZYTSetPasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String cmd = bundle.getString("PEKbdInfo");
            // StartInfo and CloseInfo both reset the layout scroll to the origin; any other
            // command is ignored.
            if (cmd.equals("StartInfo")) {
                activity.pswLayout.scrollTo(0, 0);
            }
            if (cmd.equals("CloseInfo")) {
                activity.pswLayout.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityResult.returnResult(this, "");
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        // Validation runs before any values are produced; on a JSONException nothing is returned
        // and the screen stays open.
        if (view.getId() == R.id.plat_confirm_button) {
            if (!this.startLoginFlow()) {
                return;
            }

            String[] passwords = encryptPasswords();
            JSONObject json = new JSONObject();
            try {
                json.put("oldpw", passwords[0]);
                json.put("newpw", passwords[1]);
                json.put("confirmpw", passwords[2]);
                ActivityResult.returnResult(this, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
