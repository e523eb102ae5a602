package com.fenvetix.lkllivess.view.dialog;

/**
 * The default click listener does nothing. Subclasses override onButtonClick.
 */
public class AlertDialog$Builder$AlertDialogClickListener {
    public void onButtonClick() {
    }
}
