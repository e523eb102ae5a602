package com.fenvetix.cardwatch.common;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

class SelectPopupWindow$1 implements PopupWindow.OnDismissListener {
    final com.fenvetix.cardwatch.common.SelectPopupWindow owner;

    SelectPopupWindow$1(com.fenvetix.cardwatch.common.SelectPopupWindow popupwindow) {
        owner = popupwindow;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams layoutparams = ((Activity) owner.context).getWindow().getAttributes();
        layoutparams.alpha = 1.0F;
        ((Activity) owner.context).getWindow().addFlags(2);
        ((Activity) owner.context).getWindow().setAttributes(layoutparams);
    }
}
