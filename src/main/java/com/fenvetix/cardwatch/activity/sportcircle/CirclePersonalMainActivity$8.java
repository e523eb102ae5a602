package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the report sheet without action.
 */
class CirclePersonalMainActivity$8 implements View.OnClickListener {
    final CirclePersonalMainActivity outer;
    final Dialog dialog;

    CirclePersonalMainActivity$8(final CirclePersonalMainActivity outer, final Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
