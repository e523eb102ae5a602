package com.fenvetix.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;

import com.fenvetix.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Getting a code clears the field and locks the button for 60 s; a second click ends it early. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownInputBoxWhiteViewTest {

    @Test
    public void countdownLocksButtonUntilItEnds() {
        CountdownInputBoxWhiteView view = new CountdownInputBoxWhiteView(RuntimeEnvironment.getApplication(), null);
        Button button = (Button) view.findViewById(R.id.plat_activity_input_get_verifycode_button);
        view.getEditText().setText("123");

        view.onGetCodeClicked();
        assertEquals("", view.getInputCode());
        assertFalse(button.isEnabled());

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());

        view.onGetCodeClicked();
        assertFalse(button.isEnabled());
        view.onGetCodeClicked();
        assertTrue(button.isEnabled());
    }
}
