package com.fenvetix.platform.fileupgrade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetix.stubserver.StubServerRule;
import com.fenvetix.ui.dialog.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Invalid local bundles (ValidateFileHandler opens this screen with action 1): the result is shown
 * in a dialog; its button restores the bundles and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleResultActivityTest {

    /** The restore also asks the app's server for newer bundles. */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void resultDialogButtonRestoresAndCloses() throws Exception {
        HandleResultActivity activity = Robolectric.buildActivity(HandleResultActivity.class,
                new Intent().putExtra("action_key", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("base_dialog");
        assertNotNull(dialog);

        clickFirstButton(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    private static boolean clickFirstButton(View view) {
        if (view instanceof TextView && view.isClickable() && view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickFirstButton(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
