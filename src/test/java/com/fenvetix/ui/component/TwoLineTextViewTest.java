package com.fenvetix.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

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

    /** The first line keeps its default 10 dp bottom margin when its gravity is set. */
    @Test
    public void keepsTheFirstLineMargin() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.firstLineText, "Steps").build();
        TwoLineTextView view = new TwoLineTextView(RuntimeEnvironment.getApplication(), attrs);

        View first = view.findViewById(R.id.first_line_text);
        assertEquals(Dimension.dipToPx(10.0f, RuntimeEnvironment.getApplication()),
                ((LinearLayout.LayoutParams) first.getLayoutParams()).bottomMargin);
    }
}
