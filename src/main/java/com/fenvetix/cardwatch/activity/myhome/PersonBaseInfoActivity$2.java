package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import com.fenvetix.ui.common.CommmonSelectData;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.dialog.SelectDialog;

/**
 * Handles the select dialog buttons: 0 only dismisses, and 1 applies the choice and uploads.
 */
class PersonBaseInfoActivity$2 extends AlertDialog.AlertDialogDelegate
{
    final PersonBaseInfoActivity activity;
    final SelectDialog dialog;
    final int itemType;

    @Override
    public final void onButtonClick(AlertDialog alertdialog, View view, int i)
    {
        switch (i)
        {
        case 0:
            alertdialog.dismiss();
            break;

        case 1:
            alertdialog.dismiss();
            // Takes the first selected index. This assumes single selection and at least one
            // selected item.
            int j = ((Integer)dialog.getSelectedItems().get(0)).intValue();
            switch (itemType)
            {
            // These constants must equal the title resource ids passed in as itemType (sex,
            // height, weight).
            case 2131166247:
                activity.sex = ((CommmonSelectData)activity.sexList.get(j)).getText();
                activity.sexItem.setContentText(activity.sex);
                // The literal is 男, and it maps to code "0".
                activity.user.setSex(activity.sex.equals("\u7537") ? "0" : "1");
                ((CommmonSelectData)activity.sexList.get(activity.sexIndex)).setSelected(false);
                activity.sexIndex = j;
                ((CommmonSelectData)activity.sexList.get(activity.sexIndex)).setSelected(true);
                break;

            case 2131166238:
                activity.height = ((CommmonSelectData)activity.heightList.get(j)).getText();
                activity.heightItem.setContentText(activity.height);
                activity.user.setHeight(activity.height.replace("cm", ""));
                ((CommmonSelectData)activity.heightList.get(activity.heightIndex)).setSelected(false);
                activity.heightIndex = j;
                ((CommmonSelectData)activity.heightList.get(activity.heightIndex)).setSelected(true);
                break;

            case 2131166249:
                activity.weight = ((CommmonSelectData)activity.weightList.get(j)).getText();
                activity.weightItem.setContentText(activity.weight);
                activity.user.setWeight(activity.weight.replace("kg", ""));
                ((CommmonSelectData)activity.weightList.get(activity.weightIndex)).setSelected(false);
                activity.weightIndex = j;
                ((CommmonSelectData)activity.weightList.get(activity.weightIndex)).setSelected(true);
                break;

            default:
                break;
            }
            // Runs for every confirm. If the birthday is empty, nothing is sent.
            activity.submitInfo();
            break;

        default:
            break;
        }
    }

    PersonBaseInfoActivity$2(PersonBaseInfoActivity activity, SelectDialog selectdialog, int i)
    {
        super();
        this.activity = activity;
        dialog = selectdialog;
        itemType = i;
    }
}
