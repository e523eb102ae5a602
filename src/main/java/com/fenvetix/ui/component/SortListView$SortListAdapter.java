package com.fenvetix.ui.component;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.ui.R;

import java.util.ArrayList;
import java.util.HashMap;

class SortListView$SortListAdapter extends BaseAdapter {
    ArrayList dataList = new ArrayList();
    private LayoutInflater inflater;
    final SortListView sortListView;

    public SortListView$SortListAdapter(SortListView sortListView, ArrayList data) {
        this.sortListView = sortListView;
        this.dataList = data;
        this.inflater = LayoutInflater.from(this.sortListView.context);
        // Each new adapter replaces alphaIndexer and sections on the owning list.
        this.sortListView.alphaIndexer = new HashMap();
        this.sortListView.sections = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            String cheak;
            String str = ((SortListView$SortListData) data.get(i)).sortLetter;
            // The first item is compared with " ", so it starts a section unless its letter is "
            // ".
            if (i - 1 >= 0) {
                cheak = ((SortListView$SortListData) data.get(i - 1)).sortLetter;
            } else {
                cheak = " ";
            }
            // This expects data sorted by sortLetter. An unsorted list maps a letter to its last
            // run's start.
            if (!cheak.equals(str)) {
                String key = ((SortListView$SortListData) data.get(i)).sortLetter;
                sortListView.alphaIndexer.put(key, Integer.valueOf(i));
                // sections is indexed by position and is null wherever no section starts.
                sortListView.sections[i] = key;
            }
        }
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortListView$SortListAdapter$ViewHolder viewHolder;
        String pre_char;
        String char_str;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.l_list_item, null);
            viewHolder = new SortListView$SortListAdapter$ViewHolder(this, (byte) 0);
            viewHolder.indexTitle = (TextView) convertView.findViewById(R.id.id_index_title);
            viewHolder.itemText = (TextView) convertView.findViewById(R.id.id_item);
            viewHolder.refreshIcon = (ImageView) convertView.findViewById(R.id.id_refresh);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.id_progressBar);
            viewHolder.refreshIcon.setOnClickListener(new SortListView$SortListAdapter$1(this));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SortListView$SortListAdapter$ViewHolder) convertView.getTag();
        }
        // A first row with letter "定位" is the location row. The name "正在定位" shows the spinner
        // instead of the refresh icon.
        if (position == 0 && ((SortListView$SortListData) this.dataList.get(0)).sortLetter.equals("定位")) {
            if ("正在定位".equals(((SortListView$SortListData) this.dataList.get(0)).name)) {
                viewHolder.refreshIcon.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.refreshIcon.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.refreshIcon.setVisibility(View.GONE);
        }
        if (this.sortListView.indexTextColor != 0) {
            viewHolder.indexTitle.setTextColor(this.sortListView.indexTextColor);
        }
        if (this.sortListView.indexTextSize != 0.0f) {
            viewHolder.indexTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sortListView.indexTextSize);
        }
        if (this.sortListView.itemTextColor != 0) {
            viewHolder.itemText.setTextColor(this.sortListView.itemTextColor);
        } else {
            // -16777216 is 0xFF000000, opaque black.
            viewHolder.itemText.setTextColor(-16777216);
        }
        if (this.sortListView.itemTextSize != 0.0f) {
            viewHolder.itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sortListView.itemTextSize);
        }
        if (this.sortListView.indexBackground != 0) {
            viewHolder.indexTitle.setBackgroundColor(this.sortListView.indexBackground);
        } else {
            viewHolder.indexTitle.setBackgroundColor(this.sortListView.context.getResources().getColor(R.color.l_light_gray));
        }
        // Highlighting needs the whole name to equal highlightText. Otherwise the normal colour is
        // reapplied, which also resets recycled rows.
        if (this.sortListView.highlightText == null || this.sortListView.highlightText.equals("") || !this.sortListView.highlightText.equals(((SortListView$SortListData) this.dataList.get(position)).name)) {
            if (this.sortListView.itemTextColor != 0) {
                viewHolder.itemText.setTextColor(this.sortListView.itemTextColor);
            } else {
                viewHolder.itemText.setTextColor(-16777216);
            }
        } else {
            viewHolder.itemText.setTextColor(Color.BLUE);
        }
        viewHolder.itemText.setText(((SortListView$SortListData) this.dataList.get(position)).name);
        char_str = ((SortListView$SortListData) this.dataList.get(position)).sortLetter;
        if (position - 1 >= 0) {
            pre_char = ((SortListView$SortListData) this.dataList.get(position - 1)).sortLetter;
        } else {
            pre_char = " ";
        }
        // The title is hidden when the trimmed letter matches the previous row's, so it shows once
        // per group.
        if (char_str.trim().equals(pre_char.trim())) {
            viewHolder.indexTitle.setVisibility(View.GONE);
        } else {
            viewHolder.indexTitle.setVisibility(View.VISIBLE);
            viewHolder.indexTitle.setText(char_str);
        }
        // Titles never show in search mode or on the location row.
        if (this.sortListView.searching || char_str.equals("定位")) {
            viewHolder.indexTitle.setVisibility(View.GONE);
        }
        return convertView;
    }
}
