/*
 * Shows the outcome of a file upgrade and finishes it, chosen by the "action_key" intent extra.
 * Action 3 runs handleUpgradeAction at once and closes. Action 1 shows the result message in a
 * dialog that cannot be cancelled. Its button opens a progress dialog and starts ClearStateTask on
 * a new thread. That task clears each FileEntity's state and posts message 1, which the handler
 * runs on the main thread: it calls handleUpgradeAction, dismisses the progress dialog and
 * finishes. The progressDialog field is the state shared along this path.
 */
package com.fenvetix.platform.fileupgrade;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.fenvetix.core.fileupgrade.FileEntity;
import com.fenvetix.platform.R;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ProgressDialog;

import java.util.Vector;

public class HandleResultActivity extends ActionBarActivity {

    /**
     * The handler is created while the activity is built on the main thread, so handleMessage runs
     * there and may touch dialogs and finish the activity.
     */
    private Handler handler = new Handler(new ResultHandlerCallback(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        // A missing extra reads as 0. Any value other than 1 or 3 leaves the activity open with no
        // dialog.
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
        alertDialog.setDelegate(new ResultDialogDelegate(this));
        // With the dialog not cancelable, the button is the only way on, so the clear-and-finish
        // path runs.
        alertDialog.setCancelable(false);

        alertDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * 提供给其他线程调用，发送Message更新UI
     */
    final void postMessage(int what)
    {
        // Called from the worker thread. The handler delivers the message on the thread it was
        // created on.
        Message msg = handler.obtainMessage(what);
        handler.sendMessage(msg);
    }

    ProgressDialog progressDialog;
    FragmentActivity activity;

    /**
     * What 1: the failed entries were cleared; the bundles are restored and the screen closes.
     */
    private static final class ResultHandlerCallback implements Handler.Callback {
        final HandleResultActivity activity;

        ResultHandlerCallback(HandleResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                FileUpgradeManager.getInstance().handleUpgradeAction();
                if (activity.progressDialog != null) {
                    // Allowing state loss lets the dismissal go through even if the activity saved
                    // its state while the worker ran.
                    activity.progressDialog.dismissAllowingStateLoss();
                }
                activity.finish();
                return true;
            }
            return false;
        }
    }

    /**
     * The result dialog's button: shows progress and clears the failed entries on a worker thread.
     */
    private static final class ResultDialogDelegate extends AlertDialog.AlertDialogDelegate {
        final HandleResultActivity activity;

        ResultDialogDelegate(HandleResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {
            dialog.dismiss();
            activity.progressDialog = new ProgressDialog();
            activity.progressDialog.showDialog(activity.getSupportFragmentManager());
            // Clearing runs on its own thread so the progress dialog can show meanwhile.
            new Thread(new ClearStateTask(this)).start();
        }
    }

    private static final class ClearStateTask implements Runnable {
        final ResultDialogDelegate listener;

        ClearStateTask(ResultDialogDelegate listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            for (FileEntity entity : (Vector<FileEntity>) FileUpgradeManager.getInstance().getFileEntities()) {
                entity.clearState();
            }
            // Message 1 hands control back to the main thread once every entity is cleared.
            this.listener.activity.postMessage(1);
        }
    }
}
