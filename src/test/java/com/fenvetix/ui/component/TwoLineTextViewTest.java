package com.fenvetix.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;

import com.fenvetix.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An item row takes its texts from its layout attributes, its own and IconItemView's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoLineTextViewTest {

    @Test
    public void readsStyleableAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.firstLineText, "Steps")
                .addAttribute(R.attr.rightText, "1234")
                .build();
        TwoLineTextView view = new TwoLineTextView(RuntimeEnvironment.getApplication(), attrs);

        assertEquals("Steps", view.getFirstLineText());
        assertEquals("1234", view.getRightText().getText().toString());
        // rightTextVisibility is absent, so the right text stays gone.
        assertEquals(View.GONE, view.getRightText().getVisibility());
    }
}
