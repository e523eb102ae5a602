package com.fenvetix.cardwatch.activity.sportcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A circle made on the create screen (cover, name, intro, the notice confirmed) lists under my circles. */
@RunWith(RobolectricTestRunner.class)
public class CreateCircleActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void createdCircleListsUnderMyCircles() throws Exception {
        CircleScreens.signIn(server, "13800000011");

        final CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
        create.coverPath = CircleScreens.cover();
        ((EditText) create.findViewById(R.id.circleName)).setText("Morning runners");
        ((EditText) create.findViewById(R.id.circleIntro)).setText("5 km before work");
        create.findViewById(R.id.submitCircle).performClick();
        CircleScreens.tapDialog(create, "知道了");
        StubServerRule.waitFor(() -> shadowOf(create).getResultCode() == Activity.RESULT_OK);

        final MyCircleActivity mine = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
        StubServerRule.waitFor(() -> mine.adapter.getCount() == 1);
        View row = mine.adapter.getView(0, null, mine.listView);
        assertEquals("Morning runners", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1人", ((TextView) row.findViewById(R.id.tvMemberCount)).getText().toString());
    }
}
