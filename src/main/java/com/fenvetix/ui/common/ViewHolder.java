/*
 * Caches a row's child views in a SparseArray kept as the row's tag, so each id goes through
 * findViewById only once per row.
 */
package com.fenvetix.ui.common;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder
{

    public ViewHolder()
    {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id)
    {
        // Any tag other than a SparseArray or null makes this cast throw.
        Object views = (SparseArray)view.getTag();
        if(views == null)
        {
            views = new SparseArray();
            view.setTag(views);
        }
        Object child = (View)((SparseArray) (views)).get(id);
        if(child == null)
        {
            child = view.findViewById(id);
            ((SparseArray) (views)).put(id, ((View) (child)));
        }
        return ((T) (child));
    }
}
