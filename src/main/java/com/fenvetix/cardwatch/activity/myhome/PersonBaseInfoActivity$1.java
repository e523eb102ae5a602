package com.fenvetix.cardwatch.activity.myhome;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Copies the picked date into the activity and saves it. The month arrives 0-based.
 */
class PersonBaseInfoActivity$1
    implements DatePickerDialog.OnDateSetListener
{
    final PersonBaseInfoActivity activity;

    @Override
    public void onDateSet(DatePicker datepicker, int i, int j, int k)
    {
        activity.selectedYear = i;
        activity.selectedMonth = j;
        activity.selectedDay = k;
        activity.saveBirthday();
    }

    PersonBaseInfoActivity$1(PersonBaseInfoActivity activity)
    {
        this.activity = activity;
    }
}
