package com.fenvetix.ui.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Groups a mobile number as it is typed, 3-4-4 with spaces: "13812345678" shows as
 * "138 1234 5678". Readers take the spaces out again.
 */
public class PhoneNumberInputWatcher implements TextWatcher
{
    private boolean formatting;

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
        if (formatting)
        {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++)
        {
            if (i == 3 || i == 7)
            {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        if (!grouped.toString().equals(s.toString()))
        {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}
