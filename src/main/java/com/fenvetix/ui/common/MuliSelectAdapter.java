/*
 * Feeds a multi-choice list: each row shows an item's text and summary with a check box. The box's
 * state comes from checkedStates, a map from row position to Boolean built in the constructor.
 */
package com.fenvetix.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvetix.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MuliSelectAdapter extends BaseAdapter
{

    /**
     * Hands out the adapter's own map, not a copy, so writes to it change what getView shows on
     * the next redraw.
     */
    public final Map getCheckedStates()
    {
        return checkedStates;
    }

    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    public Object getItem(int i)
    {
        return Integer.valueOf(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        // Views are looked up on every call, with no holder. The Boolean is unboxed, so each
        // position must have an entry.
        if(view == null)
            view = inflater.inflate(R.layout.ui_muti_select_item, null);
        ((TextView)view.findViewById(R.id.multiple_title)).setText(((CommmonSelectData)items.get(i)).getText());
        ((TextView)view.findViewById(R.id.multiple_summary)).setText(((CommmonSelectData)items.get(i)).getSummary());
        ((CheckBox)view.findViewById(R.id.multiple_checkbox)).setChecked(((Boolean)checkedStates.get(Integer.valueOf(i))).booleanValue());
        return view;
    }

    private ArrayList items;
    LayoutInflater inflater;
    Map checkedStates;

    public MuliSelectAdapter(Context context, ArrayList list)
    {
        items = new ArrayList();
        checkedStates = new HashMap();
        inflater = LayoutInflater.from(context);
        // Every position first gets false, then positions whose item reports isSelected get true.
        // A null or empty list leaves items empty, so getCount is 0.
        if(list != null && list.size() > 0)
        {
            items = list;
            for(int i = 0; i < items.size(); i++)
                checkedStates.put(Integer.valueOf(i), Boolean.valueOf(false));

            for(int j = 0; j < items.size(); j++)
                if(((CommmonSelectData)items.get(j)).isSelected())
                    checkedStates.put(Integer.valueOf(j), Boolean.valueOf(true));

        }
    }
}
