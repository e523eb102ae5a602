/*
 * Lets an AlertDialog show a caller's view in place of the message row; without one, the default
 * message row is built.
 */
package com.fenvetix.ui.dialog;

import android.view.View;

public class ImageDialog extends AlertDialog
{
    private View customMiddleView;

    public ImageDialog()
    {
    }

    @Override
    final View createMiddleView()
    {
        if (customMiddleView == null)
        {
            return super.createMiddleView();
        }
        return customMiddleView;

    }

    public final void setCustomMiddleView(View customView)
    {
        this.customMiddleView = customView;
        createMiddleView();
    }
}
