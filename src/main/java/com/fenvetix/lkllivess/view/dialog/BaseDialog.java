/*
 * Base for the dialogs here: a support DialogFragment that, when built with a FragmentManager,
 * drops the title bar and keeps the manager so show() can add it later. show() adds the fragment
 * under an empty tag and commits allowing state loss, dropping any exception. onResume hands the
 * stored cancel listener to the dialog, which exists only once the fragment has created it.
 */
package com.fenvetix.lkllivess.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseDialog extends DialogFragment {
    FragmentManager fragmentManager;
    DialogInterface.OnCancelListener cancelListener;
    private boolean cancelable = true;

    public BaseDialog() {
    }

    public BaseDialog(FragmentManager fragmentManager, int paramInt) {
        this.fragmentManager = fragmentManager;
        setStyle(STYLE_NO_TITLE, paramInt);
    }

    public final void show() {
        try {
            FragmentTransaction localFragmentTransaction = this.fragmentManager.beginTransaction();
            localFragmentTransaction.add(this, "");
            localFragmentTransaction.commitAllowingStateLoss();
        } catch (Exception localException) {
        }
    }

    @Override
    public void setCancelable(boolean paramBoolean) {
        super.setCancelable(paramBoolean);
    }

    private void setCancelListener(DialogInterface.OnCancelListener paramOnCancelListener) {
        // Applied only when the dialog exists, but stored either way so onResume can apply it
        // again.
        if (getDialog() != null) {
            getDialog().setOnCancelListener(paramOnCancelListener);
        }
        this.cancelListener = paramOnCancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        // Exceptions from the superclass are caught and dropped.
        try {
            super.onActivityCreated(paramBundle);
        } catch (Exception localException) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setCancelListener(this.cancelListener);
    }

    /**
     * Treats null, an empty string and the literal text "null" as empty.
     */
    protected static boolean isEmptyText(String paramString) {
        return (paramString == null) || (paramString.equals("")) || (paramString.equals("null"));
    }
}
