/*
 * Feeds a single-choice list: each row shows a CommmonSelectData item's text, summary, hint and
 * right icon in a TwoLineSingleLineTextView, and one position at a time is marked as selected. The
 * constructor takes the starting selection from the items' isSelected flags. setSelectedIndex
 * changes the selection and asks the list to redraw, and getView reads it to pick each row's
 * right-hand icon.
 */
package com.fenvetix.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.fenvetix.ui.R;
import com.fenvetix.ui.component.TwoLineSingleLineTextView;

import java.util.ArrayList;

public class CommonSelectListAdapter extends BaseAdapter
{

    /**
     * -1 means no row is selected, since getView compares it with each position and no position
     * matches.
     */
    private int selectedIndex = -1;
    private Context context;
    private ArrayList items = new ArrayList();
    private ArrayList iconIds = new ArrayList();
    private boolean showDetail;

    private CommonSelectListAdapter(Context ctx, ArrayList list, byte flag)
    {
        context = ctx;
        items = list;
        // With iconIds null, as left here, getView sets no left icon.
        iconIds = null;
        selectedIconRes = 0;
        showSelector = true;
        hideUnselectedIcon = false;
        showDetail = false;
        if(items != null)
        {
            // When several items report isSelected, each one overwrites the previous choice, so
            // the last such position wins. With none, selectedIndex stays -1.
            for(int i = 0; i < items.size(); i++)
                if(((CommmonSelectData)items.get(i)).isSelected())
                {
                    setSelectedIndex(i);
                }

        }
    }

    public CommonSelectListAdapter(Context ctx, ArrayList list)
    {
        this(ctx, list, (byte)0);
    }

    public final void setSelectedIndex(int i)
    {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public int getCount()
    {
        return items.size();
    }

    /**
     * Returns the position itself, boxed, not the CommmonSelectData at that position.
     */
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
        Holder holder;
        // Rows are recycled: a new row is inflated only when the list has none to reuse, and its
        // Holder rides on the tag so later calls skip findViewById.
        if(view == null)
        {
            view = LinearLayout.inflate(context, R.layout.ui_common_select_list_item, null);
            holder = new Holder();
            holder.textView = (TwoLineSingleLineTextView)view.findViewById(R.id.id_item);
            view.setTag(holder);
        } else
        {
            holder = (Holder)view.getTag();
        }
        if(iconIds != null && iconIds.size() > 0)
            holder.textView.setLeftIcon(context.getResources().getDrawable(((Integer)iconIds.get(i)).intValue()));
        holder.textView.setId(i);
        holder.textView.setFirstLineText(((CommmonSelectData)items.get(i)).getText());
        // An empty summary hides the second line, but the summary is still set afterwards.
        if(((CommmonSelectData)items.get(i)).getSummary().equals(""))
            holder.textView.hideSecondLine();
        holder.textView.setSecondLineText(((CommmonSelectData)items.get(i)).getSummary());
        holder.textView.setRightTextColor(context.getResources().getColor(R.color.l_gray));
        holder.textView.setRightIconResource(((CommmonSelectData)items.get(i)).getRightIconResource());
        holder.textView.setFirstLineHint(((CommmonSelectData)items.get(i)).getFirstLineHint());
        // Visibility 0 and 8 are View.VISIBLE and View.GONE. The selected row shows
        // selectedIconRes, or the default done icon when that is 0. Other rows show no icon when
        // hideUnselectedIcon is set or a custom selected icon is in use, and the default cancel
        // icon otherwise.
        if(showSelector)
        {
            holder.textView.setRightIconVisibility(0);
            if(i == selectedIndex)
            {
                if(selectedIconRes != 0)
                    holder.textView.setRightIcon(context.getResources().getDrawable(selectedIconRes));
                else
                    holder.textView.setRightIcon(context.getResources().getDrawable(R.drawable.ui_choose_done));
            } else
            if(hideUnselectedIcon)
                holder.textView.setRightIcon((Drawable)null);
            else
            if(selectedIconRes != 0)
                holder.textView.setRightIcon((Drawable)null);
            else
                holder.textView.setRightIcon(context.getResources().getDrawable(R.drawable.ui_choose_cancel));
        } else
        {
            holder.textView.setRightIconVisibility(8);
        }
        if(showDetail)
            holder.textView.setRightArrowVisibility(0);
        else
            holder.textView.setRightArrowVisibility(8);
        return view;
    }

    private int selectedIconRes;
    private boolean hideUnselectedIcon;
    private boolean showSelector;

    /** The row's views, kept as the row's tag. */
    static final class Holder
    {
        TwoLineSingleLineTextView textView;
    }
}
