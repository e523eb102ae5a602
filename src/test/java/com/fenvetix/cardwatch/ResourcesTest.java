package com.fenvetix.cardwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources keep the numbers that the given R classes and the code's bare ids use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void pinnedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // com.fenvetix.platform.R$string.button_ok and R$layout.ui_picker_selector_layout
        assertEquals(2131165375, res.getIdentifier("button_ok", "string", context.getPackageName()));
        assertEquals("button ok", res.getString(2131165375));
        assertEquals(2130903342, com.fenvetix.platform.R.layout.ui_picker_selector_layout);
        assertNotNull(LayoutInflater.from(context).inflate(2130903342, null));
        // GuideActivity's bare drawable number
        assertEquals("drawable", res.getResourceTypeName(2130837748));
    }
}
