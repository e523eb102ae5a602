/*
 * A side-menu entry inflated from a layout into this LinearLayout, holding an icon and a title;
 * setActive switches between the normal and the highlighted icon, text colour and text size.
 */
package com.fenvetix.ui.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;

public class ResideMenuItem extends LinearLayout {

    private ImageView icon;
    private TextView title;
    /**
     * Drawable resource ids; 0 means none, and setActive treats a 0 selectedIcon as having no
     * highlighted icon and keeps the normal one.
     */
    private int unselectedIcon = 0;
    private int selectedIcon = 0;

    public ResideMenuItem(Context context, int icon, int selectedIcon, String title) {
        super(context);
        // Must run first: the icon and title views exist only after inflation, so the setters
        // below would hit null otherwise.
        initViews(context);

        this.icon.setImageResource(icon);
        this.title.setText(title);
        unselectedIcon = icon;
        this.selectedIcon = selectedIcon;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.slide_menu_item, this);
        icon = (ImageView) findViewById(R.id.iv_icon);
        title = (TextView) findViewById(R.id.tv_title);
    }

    public final void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    public final String getTitle() {
        return title.getText().toString();
    }

    public final void setActive(boolean active) {
        if (active) {
            if (selectedIcon == 0) {
                icon.setImageResource(unselectedIcon);
            } else {
                icon.setImageResource(selectedIcon);
            }
            // -1 is the ARGB int 0xFFFFFFFF, opaque white; the sizes here are in sp, the TextView
            // default unit.
            title.setTextColor(-1);
            title.setTextSize(17);
        } else {
            icon.setImageResource(unselectedIcon);
            title.setTextColor(getResources().getColor(R.color.color_white_d6d6d7));
            title.setTextSize(16);
        }
    }
}
