package com.fenvetix.cardwatch.activity.sportcircle;

import android.view.View;

/**
 * Opens the report sheet.
 */
class CirclePersonalMainActivity$2 implements View.OnClickListener {
    final CirclePersonalMainActivity outer;

    CirclePersonalMainActivity$2(final CirclePersonalMainActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.showReportDialog();
    }
}
