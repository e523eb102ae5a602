package com.fenvetix.cardwatch.activity.sportcircle;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fenvetix.platform.launcher.BusinessLauncher;

/**
 * Passes the shown profile to the report page, then closes the sheet.
 */
class CirclePersonalMainActivity$7 implements View.OnClickListener {
    final CirclePersonalMainActivity outer;
    final Dialog dialog;

    CirclePersonalMainActivity$7(final CirclePersonalMainActivity outer, final Dialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("head", outer.avatar);
        intent.putExtra("name", outer.nickname);
        intent.putExtra("signature", outer.signature);
        intent.putExtra("id", outer.userId);
        // Fields are whatever was last loaded; null if the profile never arrived.
        BusinessLauncher.getInstance().launch("reportUser", intent);
        dialog.dismiss();
    }
}
