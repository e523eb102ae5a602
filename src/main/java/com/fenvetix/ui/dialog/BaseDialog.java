/*
 * Wraps DialogFragment so that subclasses only supply content: onCreate applies the style and
 * theme from getDialogStyle and getDialogTheme, and onCreateView places the view from
 * createContentView inside the shared ui_base_dialog root. The back key is swallowed. Showing
 * commits with state loss allowed and swallows exceptions, and dismiss goes through
 * dismissAllowingStateLoss. The delegate set by setDelegate is told when the fragment is
 * destroyed.
 */
package com.fenvetix.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetix.ui.R;

public class BaseDialog extends DialogFragment
{
    BaseDialogDelegate delegate;
    private View rootView;
    /**
     * -1 marks no background; it is set by removeBackground, which must be called before the view
     * is created.
     */
    private int backgroundRes = R.drawable.ui_base_dialog_bg;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(getDialogStyle(), getDialogTheme());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the key-down is consumed, which is enough to stop the back key from closing
                // the dialog; other keys pass through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    return true;
                }
                return false;
            }
        });
        dialog.setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {

            }
        });
        return dialog;
    }

    public final void removeBackground() {
        backgroundRes = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root is kept across view recreation and, on reuse, detached from its old parent,
        // since a view that has a parent cannot be added again. createContentView is called twice
        // and must return the same view each time, as the subclasses here do by caching.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.ui_base_dialog, container, false);
            if (backgroundRes != -1) rootView.setBackgroundResource(backgroundRes);
            if (createContentView() != null)
            {
                if (((ViewGroup) rootView).getChildCount() != 0)
                {
                    ((ViewGroup) rootView).removeAllViews();
                }
                ((ViewGroup) rootView).addView(createContentView());
            }
        }
        else
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // The delegate hears of the destruction before the fragment itself is torn down.
        if (delegate != null)
        {
            delegate.onDialogDestroy();
        }
        super.onDestroy();
    }

    int getDialogStyle()
    {
        return DialogFragment.STYLE_NO_TITLE;
    }

    int getDialogTheme()
    {
        return 0;
    }

    View createContentView()
    {
        return null;
    }

    public final BaseDialog showDialog(FragmentManager fragmentManager)
    {
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        try
        {
            // Any exception from showing is dropped, and the dialog is still returned for
            // chaining.
            show(fragmentTransaction, "base_dialog");
        }
        catch (Exception e)
        {
        }
        return this;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag)
    {
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        try
        {
            show(fragmentTransaction, tag);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        transaction.add(this, tag);
        // Allowing state loss lets the transaction commit even after the host has saved its state.
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss()
    {
        // Any exception from dismissing is printed, not thrown.
        try
        {
            dismissAllowingStateLoss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** support-v4 r7's DialogFragment lacks this; its own dismiss is the nearest it has. */
    public void dismissAllowingStateLoss()
    {
        // Calls DialogFragment.dismiss through super, because this class's own dismiss calls back
        // into this method.
        super.dismiss();
    }

    public final BaseDialog setDelegate(BaseDialogDelegate dialogCallback)
    {
        delegate = dialogCallback;
        return this;
    }

    public static interface BaseDialogDelegate
    {
        void onDialogDestroy();
    }

}
