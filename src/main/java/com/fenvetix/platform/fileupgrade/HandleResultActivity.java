package com.fenvetix.platform.fileupgrade;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;

import com.fenvetix.platform.R;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ProgressDialog;

public class HandleResultActivity extends ActionBarActivity {

    private Handler handler = new Handler(new HandleResultActivity$1(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        int action = getIntent().getIntExtra("action_key",0);
        switch (action){
            case 1:
                showResultDialog();
                break;
            case 3:
            FileUpgradeManager.getInstance().handleUpgradeAction();
            finish();
            break;
        }
    }
    /**
     * 弹出处理结果对话框
     */
    private void showResultDialog() {
        String result = FileUpgradeManager.getInstance().getResultMessage();
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setMiddleMessage(result);
        String[] items = new String[1];
        items[0] = getString(R.string.button_ok);
        alertDialog.setButtonTexts(items);
        alertDialog.setDelegate(new HandleResultActivity$2(this));
        alertDialog.setCancelable(false);

        alertDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * 提供给其他线程调用，发送Message更新UI
     */
    final void postMessage(int what)
    {
        Message msg = handler.obtainMessage(what);
        handler.sendMessage(msg);
    }

    ProgressDialog progressDialog;
    FragmentActivity activity;
}
