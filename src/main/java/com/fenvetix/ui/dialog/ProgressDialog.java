/*
 * Shows a frameless, non-cancelable progress view with an optional message inside the shared
 * BaseDialog root. The message is read only when the content view is first built.
 */
package com.fenvetix.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.ui.R;

public class ProgressDialog extends BaseDialog
{
    private View contentView;
    private String message;

    public ProgressDialog()
    {
        super();
    }

    @Override
    final int getDialogStyle()
    {
        // STYLE_NO_FRAME draws no window frame, so the inflated layout alone draws the dialog.
        return DialogFragment.STYLE_NO_FRAME;
    }

    @Override
    final View createContentView()
    {
        if (contentView != null)
        {
            return contentView;
        }
        contentView = View.inflate(getActivity(), R.layout.ui_progress_dialog_layout, null);
        // A null or empty message leaves the message view at its layout visibility.
        if (message != null && !message.equals(""))
        {
            TextView messageWindow = (TextView) contentView.findViewById(R.id.progress_dialog_layout_message);
            messageWindow.setVisibility(View.VISIBLE);
            messageWindow.setText(message);
        }

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    /**
     * Has no effect on a view that is already built, since only createContentView reads the field.
     */
    public final ProgressDialog setMessage(String message)
    {
        this.message = message;
        return this;
    }
}
