/*
 * Builds an ImageDialog that shows only a middle message and one button wired to the given
 * delegate, with the top message cleared and the top image hidden.
 */
package com.fenvetix.ui.common;

import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.ImageDialog;

public class DialogUtil
{

    public static ImageDialog createImageDialog(String message, String buttonText, AlertDialog.AlertDialogDelegate alertdialogdelegate)
    {
        ImageDialog imagedialog = new ImageDialog();
        imagedialog.setTopMessage((String)null);
        imagedialog.setMiddleMessage(message);
        imagedialog.hideTopImage();
        // Only the third slot gets a label.
        imagedialog.setButtonTexts((new String[] {
            null, null, buttonText
        }));
        imagedialog.setDelegate(alertdialogdelegate);
        return imagedialog;
    }
}
