/*
 * Feeds a grid with one cell per Business in a list that the caller passes in; the list is kept by
 * reference, not copied. getView reuses a recycled cell when one is given and otherwise inflates
 * grid_view_item. It then fills the cell with the business name, an icon decoded from the icon's
 * file path, and an optional attribute label.
 */
package com.fenvetix.cardwatch.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.bean.Business;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.ui.common.ViewHolder;

import java.util.ArrayList;

public class BusinessGridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The constructor replaces this empty list with the caller's list, so changes the caller makes
     * show up the next time the grid refreshes.
     */
    private ArrayList businesses = new ArrayList();

    public BusinessGridAdapter(Activity activity, ArrayList businesses) {
        this.businesses = businesses;
        this.activity = activity;
    }

    public int getCount() {
        return this.businesses.size();
    }

    public Object getItem(int position) {
        return getBusiness(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Business business = getBusiness(position);
        View contentView = convertView;
        // A non-null convertView still holds an earlier item's values, so every view below is set
        // again.
        if (convertView == null) {
            contentView = this.activity.getLayoutInflater().inflate(R.layout.grid_view_item, parent, false);
        }
        TextView textView = (TextView) ViewHolder.get(contentView, R.id.grid_text);
        textView.setText(business.getName());
        ((ImageView) ViewHolder.get(contentView, R.id.grid_icon)).setImageBitmap(BitmapFactory.decodeFile(business.getIconPath()));
        String attr = business.getAttr();
        // The attribute label is shown only for a non-empty attr and hidden otherwise.
        TextView attrText = (TextView) ViewHolder.get(contentView, R.id.grid_text_attr);
        if (StringUtil.isNotEmpty(attr)) {
            attrText.setVisibility(View.VISIBLE);
            attrText.setText(attr);
        } else {
            // Clearing the text as well as hiding the label keeps a recycled cell from holding a
            // stale attribute.
            attrText.setText("");
            attrText.setVisibility(View.GONE);
        }
        return contentView;
    }

    private Business getBusiness(int position) {
        // The list is raw, so each element is cast; a non-Business element throws
        // ClassCastException.
        return (Business) this.businesses.get(position);
    }
}
