package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;

/**
 * Closes the profile page.
 */
class CirclePersonalMainActivity$3 implements View.OnClickListener {
    final CirclePersonalMainActivity outer;

    CirclePersonalMainActivity$3(final CirclePersonalMainActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.finish();
    }
}
