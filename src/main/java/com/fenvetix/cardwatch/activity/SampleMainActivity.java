/*
 * Demo screen for the shared dialog classes and a web page. Its four package-private methods are
 * the click targets that SampleMainActivity$$ViewInjector attaches to the layout's buttons. Each
 * click builds a fresh dialog or intent.
 */
package com.fenvetix.cardwatch.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.dialog.AlertDialog.AlertDialogDelegate;
import com.fenvetix.ui.dialog.BaseDialog;
import com.fenvetix.ui.dialog.BaseDialog.BaseDialogDelegate;

public class SampleMainActivity extends AppBaseActivity {

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.sample_main_activity);
    }

    final void openWebPage() {
        // Opens SampleWebActivity, which loads its bundled page whatever URL it is given.
        final Intent intent = new Intent(this, SampleWebActivity.class);
        startActivity(intent);
    }

    /**
     * Demo of BaseDialog; the delegate handles no key event and does nothing on dismiss.
     */
    final void showBaseDialog() {
        final BaseDialog dialog = new BaseDialog();
        dialog.setDelegate(new BaseDialogDelegate() {
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public final void onDialogDestroy() {

            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    final void showAlertDialog() {
        final com.fenvetix.ui.dialog.AlertDialog dialog = new com.fenvetix.ui.dialog.AlertDialog();
        dialog.setMiddleMessage("message");
        dialog.setTopMessage("title");
        // Sets three buttons, so onButtonClick receives an index from 0 to 2.
        dialog.setButtonTexts(new String[] { "button0", "button1", "button2" });
        dialog.setDelegate(new AlertDialogDelegate() {
            @Override
            public final void onDialogDestroy() {

            }

            @Override
            public final void onButtonClick(com.fenvetix.ui.dialog.AlertDialog dialog2, View sender, int index) {
                switch (index) {
                // Button 0 closes the dialog through the captured outer reference; dialog2 is the
                // same dialog as passed back to the callback.
                case 0: dialog.dismiss();
                    break;

                // Button 1 replaces the title with "2".
                case 1: dialog2.setTopMessage("2");
                    break;

                // Button 2 renames itself, because index is passed as the button position.
                case 2: dialog2.setButtonText("BTN2", index);
                    break;

                default: break;
                }
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    final void showProgressDialog() {
        // A new dialog is made on every click with the fixed message "test".
        final com.fenvetix.ui.dialog.ProgressDialog dialog = new com.fenvetix.ui.dialog.ProgressDialog();
        dialog.setMessage("test");
        dialog.showDialog(getSupportFragmentManager());
    }
}
