package com.fenvetix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A shown AlertDialog hands a button tap to its delegate with the button's index, and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertDialogTest {

    @Test
    public void delegateReceivesButtonClick() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final int[] clicked = {-2};
        final AlertDialog[] from = new AlertDialog[1];
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage("title");
        dialog.setMiddleMessage("message");
        dialog.setButtonTexts("cancel", "ok");
        dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog d, View view, int index) {
                clicked[0] = index;
                from[0] = d;
            }
        });
        dialog.showDialog(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        findButton(dialog.getView(), "ok").performClick();

        assertEquals(1, clicked[0]);
        assertSame(dialog, from[0]);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void buttonStyleLayoutAppliesToItsButtonOnly() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlertDialog dialog = new AlertDialog();
        dialog.setMiddleMessage("message");
        dialog.setButtonTexts("cancel", "ok");
        dialog.setButtonStyle(com.fenvetix.ui.R.layout.layout_dialog_app, 0);
        dialog.showDialog(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();

        int styled = activity.getResources().getColor(com.fenvetix.ui.R.color.black_3b4255);
        assertEquals(styled, findButton(dialog.getView(), "cancel").getCurrentTextColor());
        assertFalse(styled == findButton(dialog.getView(), "ok").getCurrentTextColor());
    }

    @Test
    public void topTextColorTakesAColorResourceAlsoOnceShown() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        AlertDialog dialog = new AlertDialog();
        dialog.setTopMessage("title");
        dialog.setMiddleMessage("message");
        dialog.showDialog(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();

        dialog.setTopTextColor(com.fenvetix.ui.R.color.white);
        TextView top = (TextView) dialog.getView().findViewById(com.fenvetix.ui.R.id.dialog_top_text);
        assertEquals(activity.getResources().getColor(com.fenvetix.ui.R.color.white), top.getCurrentTextColor());
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
