package com.fenvetix.ui.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in pixels, title and title size.
 */
public class SwipeMenuItem
{
    private final Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context)
    {
        this.context = context;
    }

    public void setBackground(Drawable background)
    {
        this.background = background;
    }

    public Drawable getBackground()
    {
        return background;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getWidth()
    {
        return width;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitleSize(int titleSize)
    {
        this.titleSize = titleSize;
    }

    public int getTitleSize()
    {
        return titleSize;
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    /** White title, and a width of 90 dp when none was set. */
    public void applyDefaultStyle()
    {
        titleColor = 0xffffffff;
        if (width <= 0)
        {
            width = (int) (90 * context.getResources().getDisplayMetrics().density);
        }
    }
}
