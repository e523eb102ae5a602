package com.fenvetix.platform.cordovaplugin;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.dialog.BaseDialog;
import com.fenvetix.ui.dialog.ProgressBarDialog;

import org.json.JSONException;

/**
 * A progress-bar dialog over the web page. "show" (message, title, subtitle) answers its callback
 * once the dialog is gone; "dismiss", "setPercent" (0..1), "setTitle" and "setCount" (count, total)
 * act on the shown dialog and answer at once. Each runs on the UI thread.
 */
public class ProgressBarDlgPlugin extends CordovaPlugin {

    ProgressBarDialog progressBarDialog;

    FragmentManager fragmentManager;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        fragmentManager = ((FragmentActivity) cordova.getActivity()).getSupportFragmentManager();
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        Runnable task;
        switch (action) {
            case "show":
                task = new ShowTask(this, args.optString(0), args.optString(1), args.optString(2),
                        callbackContext);
                break;
            case "dismiss":
                task = new DismissTask(this);
                break;
            case "setPercent":
                task = new SetPercentTask(this, args.optDouble(0));
                break;
            case "setTitle":
                task = new SetTitleTask(this, args.optString(0));
                break;
            case "setCount":
                task = new SetCountTask(this, args.optDouble(0), args.optDouble(1));
                break;
            default:
                return super.execute(action, args, callbackContext);
        }
        cordova.getActivity().runOnUiThread(task);
        if (!"show".equals(action)) {
            callbackContext.success();
        }
        return true;
    }

    /**
     * Posted to run on the UI thread, it builds or rebuilds the shared progress dialog, applies the
     * non-empty texts and shows it.
     */
    private static final class ShowTask implements Runnable {

        final ProgressBarDlgPlugin plugin;

        final String message;

        final String title;

        final String subtitle;

        final CallbackContext callbackContext;

        ShowTask(ProgressBarDlgPlugin plugin, String message, String title, String subtitle,
            CallbackContext callbackContext) {
            this.plugin = plugin;
            this.message = message;
            this.title = title;
            this.subtitle = subtitle;
            this.callbackContext = callbackContext;

        }

        @Override
        public void run() {
            if (this.plugin.progressBarDialog == null) {
                this.plugin.progressBarDialog = new ProgressBarDialog();
            }
            // A dialog that is already visible is dismissed and replaced, so a repeated call never
            // stacks two dialogs and never reuses a shown fragment.
            if (this.plugin.progressBarDialog != null && this.plugin.progressBarDialog.isVisible()) {
                this.plugin.progressBarDialog.dismiss();
                this.plugin.progressBarDialog = new ProgressBarDialog();
            }
            // Empty or null texts are skipped, so the dialog keeps its own defaults for them.
            if (!StringUtil.isEmpty(this.message)) {
                this.plugin.progressBarDialog.setMessage(this.message);
            }
            if (!StringUtil.isEmpty(this.title)) {
                this.plugin.progressBarDialog.setTitle(this.title);
            }
            if (!StringUtil.isEmpty(this.subtitle)) {
                this.plugin.progressBarDialog.setSubtitle(this.subtitle);
            }
            // The listener keeps a reference to this runnable and through it to the callback context.
            this.plugin.progressBarDialog.setDelegate(new DestroyDelegate(this));
            this.plugin.progressBarDialog.showDialog(this.plugin.fragmentManager);
        }
    }

    /**
     * Answers the show call when its dialog is destroyed (dismissed, or replaced by a new show).
     */
    private static final class DestroyDelegate implements BaseDialog.BaseDialogDelegate {

        final ShowTask showTask;

        DestroyDelegate(ShowTask showTask) {
            this.showTask = showTask;
        }

        @Override
        public void onDialogDestroy() {
            this.showTask.callbackContext.success();
        }
    }

    /**
     * Closes the dialog; the dialog's destroy then answers the show call.
     */
    private static final class DismissTask implements Runnable {

        final ProgressBarDlgPlugin plugin;

        DismissTask(ProgressBarDlgPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void run() {
            if (this.plugin.progressBarDialog != null) {
                this.plugin.progressBarDialog.dismiss();
                this.plugin.progressBarDialog = null;
            }
        }
    }

    /**
     * Pushes a new percent into the dialog; it does nothing if no dialog has been created yet.
     */
    private static final class SetPercentTask implements Runnable {

        final ProgressBarDlgPlugin plugin;

        final double percent;

        SetPercentTask(ProgressBarDlgPlugin plugin, double percent) {
            this.plugin = plugin;
            this.percent = percent;
        }

        @Override
        public void run() {
            if (this.plugin.progressBarDialog != null) {
                this.plugin.progressBarDialog.setProgress(this.percent);
            }

        }
    }

    /**
     * Replaces the dialog title; it is ignored when no dialog exists, and unlike the show path it also
     * passes empty text through.
     */
    private static final class SetTitleTask implements Runnable {

        final ProgressBarDlgPlugin plugin;

        final String text;

        SetTitleTask(ProgressBarDlgPlugin plugin, String text) {
            this.plugin = plugin;
            this.text = text;

        }

        @Override
        public void run() {
            if (this.plugin.progressBarDialog != null) {
                this.plugin.progressBarDialog.setTitle(this.text);
            }

        }
    }

    /**
     * Passes both counts to the dialog in the order given; the update is dropped when no dialog has
     * been created yet.
     */
    private static final class SetCountTask implements Runnable {

        final ProgressBarDlgPlugin plugin;

        final double count;

        final double total;

        SetCountTask(ProgressBarDlgPlugin plugin, double count, double total) {
            this.plugin = plugin;
            this.count = count;
            this.total = total;

        }

        @Override
        public void run() {
            if (this.plugin.progressBarDialog != null) {
                this.plugin.progressBarDialog.setCount(this.count, this.total);
            }
        }
    }
}
