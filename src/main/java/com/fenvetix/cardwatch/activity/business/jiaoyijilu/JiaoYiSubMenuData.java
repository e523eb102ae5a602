/*
 * Reads the jiaoyi_submenu_options string array, where each entry is a label, optionally followed
 * by a pipe and a value. getMenuOptions builds one Option per entry from the label, and
 * getTransTypeValue returns the value at a given position.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.content.Context;

import com.fenvetix.cardwatch.R;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.ui.component.NavSubMenu.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * 子菜单.
 */
public class JiaoYiSubMenuData {
    public static List<Option> getMenuOptions() {
        Context context = ApplicationEx.getInstance()
                .getApplicationContext();
        String menu_options_array[] = context.getResources()
                .getStringArray(R.array.jiaoyi_submenu_options);
        List<Option> menuOptions = new ArrayList<Option>();
        for (String tempItem : menu_options_array) {
            // The text before the first pipe is the label; an entry with no pipe is used whole.
            Option option = new Option(tempItem.split("\\|")[0]);
            menuOptions.add(option);
        }
        return menuOptions;
    }

    public static String getTransTypeValue(int position) {
        Context context = ApplicationEx.getInstance()
                .getApplicationContext();
        String menuValues[] = context.getResources()
                .getStringArray(R.array.jiaoyi_submenu_options);
        String menuValue = "";
        // position must be a valid array index. The entry "A|B" gives "B", and "A" gives "".
        if (menuValues[position].split("\\|").length > 1) {
            menuValue = menuValues[position].split("\\|")[1];
        }

        return menuValue;
    }
}
