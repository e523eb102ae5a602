package com.fenvetix.cardwatch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.common.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sample screen's alert dialog: its second button retitles the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationEx.class)
public class SampleMainActivityTest {

    @Test
    public void theAlertDialogsSecondButtonRetitlesIt() {
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        SampleMainActivity activity = Robolectric.buildActivity(SampleMainActivity.class).setup().get();

        activity.findViewById(R.id.btnShowAlertDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView title = (TextView) root.findViewById(R.id.dialog_top_text);
        assertEquals("title", title.getText().toString());

        java.util.ArrayList<View> buttons = new java.util.ArrayList<View>();
        root.findViewsWithText(buttons, "button1", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        assertEquals("2", title.getText().toString());
    }
}
