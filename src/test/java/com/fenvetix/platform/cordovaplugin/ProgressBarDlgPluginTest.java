package com.fenvetix.platform.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.ui.R;
import com.fenvetix.ui.dialog.ProgressBarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's progress dialog: show puts it up with its texts, setCount moves the bar, dismiss
 * takes it down and only then is the show call answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressBarDlgPluginTest {

    @Test
    public void showCountAndDismiss() throws Exception {
        WebBridge page = new WebBridge();
        String show = page.exec("ProgressBarDlgPlugin", "show", "Writing the card", "Card", "Step 1 of 4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.result(page.exec("ProgressBarDlgPlugin", "setCount", 1, 4)).ok);
        View view = ((ProgressBarDialog) page.activity.getSupportFragmentManager()
                .findFragmentByTag("base_dialog")).getView();
        assertEquals("Step 1 of 4", ((TextView) view.findViewById(R.id.progressbar_dialog_layout_subtitle)).getText().toString());
        assertEquals("Writing the card", ((TextView) view.findViewById(R.id.dialog_middle_text)).getText().toString());
        assertEquals(250, ((ProgressBar) view.findViewById(R.id.progressBar)).getProgress());
        assertTrue(page.results(show).isEmpty());

        assertTrue(page.result(page.exec("ProgressBarDlgPlugin", "dismiss")).ok);
        assertTrue(page.result(show).ok);
        assertNull(page.activity.getSupportFragmentManager().findFragmentByTag("base_dialog"));
    }
}
