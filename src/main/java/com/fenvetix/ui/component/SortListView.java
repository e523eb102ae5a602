/*
 * A searchable list with an alphabet index bar and a floating letter overlay. The layout is
 * inflated into this view, the index bar and search box get listeners, and an untouchable overlay
 * TextView is added to the window. updateList keeps the full data and binds a SortListAdapter,
 * which maps each first-seen sortLetter to its row. Typing, or tapping the search icon, filters
 * the pinned entries and binds a new adapter; clearing the text binds the full list again.
 * Touching a letter scrolls to that letter's first row and shows it in the overlay, which hides
 * 200 ms after the last touch.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 带字母索引和搜索的列表 view
 */
public class SortListView extends RelativeLayout {
    ListView listView;
    private TextView emptyText;
    private ImageView searchIcon;
    EditText searchBox;

    Context context;
    TextView overlayText;
    private IndexLayout indexLayout;

    /**
     * Full list from the last non-search updateList call, restored when the search text is
     * cleared.
     */
    private ArrayList allData = new ArrayList();
    /**
     * Entries whose type is "1". It is filled by a non-search update only while still empty, so
     * later full lists do not change it. search looks only here.
     */
    private ArrayList pinnedData = new ArrayList();
    /**
     * Cleared and reused by every search, so each search returns this same list object.
     */
    private ArrayList searchResults = new ArrayList();
    /**
     * Maps a sortLetter to the position of its first row; each new adapter rebuilds it.
     */
    HashMap alphaIndexer;
    String sections[];
    /**
     * True while the list shows search results. It hides index titles and stops index touches from
     * scrolling.
     */
    boolean searching = false;
    /**
     * In these style fields, 0 means unset, and the adapter then keeps or applies its own
     * defaults.
     */
    int indexBackground = 0;
    float indexTextSize = 0;
    int indexTextColor = 0;
    float itemTextSize = 0;
    int itemTextColor = 0;
    private WindowManager windowManager;
    Handler handler;
    OverlayThread overlayThread;
    SortListAdapter adapter;
    /**
     * A row whose name equals this text is drawn in blue; an empty value matches nothing.
     */
    String highlightText = "";


    public SortListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Views must exist before readAttributes, whose setters write to the search box and the
        // overlay.
        initViews(this);
        readAttributes(attributeSet);
    }


    public void updateList(ArrayList arrayList, boolean flag) {
        searching = flag;

        if (listView != null) {
            // Only non-search lists replace allData, so clearing the search brings back the last
            // full list.
            if (!flag) {
                allData = arrayList;
                if (pinnedData.size() == 0) {
                    for (int i = 0; i < allData.size(); i++) {
                        if (((SortListView$SortListData) allData.get(i)).type.equals("1")) {
                            pinnedData.add(allData.get(i));
                        }
                    }
                }
            }
            // applyFilter sets the adapter to null first, so every filter change builds a new
            // adapter and index map. An existing adapter keeps its own list and is only told to
            // refresh.
            if (adapter == null) {
                adapter = new SortListAdapter(this, arrayList);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.SortListView);
            indexBackground = typedArray.getColor(R.styleable.SortListView_indexTextBackground, 0);
            indexTextColor = typedArray.getColor(R.styleable.SortListView_indexTxtColor, 0);
            indexTextSize = typedArray.getDimension(R.styleable.SortListView_indexTxtSize, 0);
            itemTextSize = typedArray.getDimension(R.styleable.SortListView_listItemTextSize, 0);
            itemTextColor = typedArray.getColor(R.styleable.SortListView_listItemTextColor, 0);

            // A colour of 0 falls back to the attribute's resource id, stored in the same field.
            if (indexBackground == 0) {
                indexBackground = typedArray.getResourceId(R.styleable.SortListView_indexTextBackground, 0);
            }

            String s1 = typedArray.getString(R.styleable.SortListView_searchHintText);
            if (s1 != null) {
                setSearchHint(s1);
            }
            float f = typedArray.getDimension(R.styleable.SortListView_searchTextSize, 0.0F);
            if (f != 0.0F) {
                setSearchTextSize(f);
            }
            float f2 = typedArray.getDimension(R.styleable.SortListView_overlayTextSize, 0.0F);
            if (f2 != 0.0F) {
                setOverlayTextSize(f2);
            }
            int i = typedArray.getColor(R.styleable.SortListView_overlayTextColor, 0);
            if (i != 0) {
                setOverlayTextColor(i);
            }
            typedArray.recycle();
        }
    }

    /**
     * 设置搜索框 hint
     *
     * @param charSequence charSequence
     */
    private void setSearchHint(CharSequence charSequence) {
        searchBox.setHint(charSequence);
    }

    /**
     * 设置搜索框hint字段字体大小
     *
     * @param f f
     */
    private void setSearchTextSize(float f) {
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
    }

    /**
     * 设置搜索指示框字体大小
     *
     * @param f f
     */
    private void setOverlayTextSize(float f) {
        // Pixel unit, matching the value that getDimension returns.
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
    }

    /**
     * 设置指示框字体颜色
     *
     * @param color color
     */
    private void setOverlayTextColor(int color) {
        overlayText.setTextColor(color);
    }


    private void initViews(ViewGroup viewGroup) {
        LayoutInflater.from(context).inflate(R.layout.ui_sort_list, viewGroup);
        emptyText = (TextView) findViewById(R.id.null_text);
        searchIcon = (ImageView) findViewById(R.id.id_search);
        listView = (ListView) findViewById(R.id.list_view);
        indexLayout = (IndexLayout) findViewById(R.id.index_layout);
        // The index bar is initialised before its listener is attached.
        indexLayout.init();
        indexLayout.setOnTouchIndexChangedListener(new LetterListViewListener());
        searchBox = (EditText) findViewById(R.id.search_box);
        // Every edit refilters through afterTextChanged.
        searchBox.addTextChangedListener(textWatcher);

        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(searchBox.getText().toString());
            }
        });

        // Created here so index touches have a map before the first adapter replaces it.
        alphaIndexer = new HashMap();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                adapter.dataList.get(position);
            }
        });
    }

    private void applyFilter(String str) {
        // Non-empty text hides the index bar and shows search results; empty text restores the
        // full list and the index bar.
        if (str.length() > 0) {
            adapter = null;
            indexLayout.setVisibility(View.GONE);
            ArrayList arrayList = search(str);
            // The empty message appears only when there are no results and the list has no header
            // views.
            if (!(listView.getHeaderViewsCount() == 0 && arrayList.size() == 0)) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            updateList(arrayList, true);
        } else {
            adapter = null;
            indexLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            updateList(allData, false);
        }
    }

    /**
     * Each pinned entry is tested for a sortLetter prefix, then a searchKey prefix, then a
     * case-sensitive substring of name. Because of the else-if chain, an entry is added at most
     * once.
     */
    private ArrayList search(String str) {
        searchResults.clear();
        for (Iterator iterator = pinnedData.iterator(); iterator.hasNext(); ) {
            SortListView$SortListData data = (SortListView$SortListData) iterator.next();
            if (startsWithIgnoreCase(data.sortLetter, str)) {
                searchResults.add(data);
            } else if (startsWithIgnoreCase(data.searchKey, str)) {
                searchResults.add(data);
            } else if (data.name.contains(str)) {
                searchResults.add(data);
            }
        }
        return searchResults;
    }

    /**
     * Only the first argument is lowercased; the prefix is compared exactly as given.
     */
    private static boolean startsWithIgnoreCase(String str, String prefix) {
        return str.toLowerCase().startsWith(prefix);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            applyFilter(editable.toString());
        }
    };

    private void initOverlay() {
        // Inflated without a parent, because it is added straight to the window.
        overlayText = (TextView) LayoutInflater.from(context).inflate(
                R.layout.l_list_item_overlay, null);
        overlayText.setBackgroundColor(Color.TRANSPARENT);
        overlayText.setVisibility(View.INVISIBLE);
        // The overlay wraps its text and ignores touch and focus, so the views below keep
        // receiving input; it uses a translucent pixel format.
        int i = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams(
                i,
                i,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // "window" is the window service name. The overlay stays added for the life of this view
        // and is only shown or hidden.
        windowManager = (WindowManager) context.getSystemService("window");
        windowManager.addView(overlayText, layoutParams);
    }


    private class LetterListViewListener implements IndexLayout.OnTouchIndexChangedListener {
        public void onTouchIndexChanged(String string) {
            if (searching) {
                // Removing the pending hide before posting a new one means the overlay disappears
                // 200 ms after the last index change, not the first.
                handler.removeCallbacks(overlayThread);
                handler.postDelayed(overlayThread, 200);
                overlayText.setText(string);
                overlayText.setVisibility(View.VISIBLE);
            } else {
                // Letters that have no row in the current list are ignored.
                if (alphaIndexer.get(string) != null) {
                    int position = (Integer) alphaIndexer.get(string);
                    // Scrolls so the letter's first row sits at the top of the list.
                    listView.setSelectionFromTop(position, 0);
                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 200);
                    overlayText.setText(string);
                    overlayText.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private class OverlayThread implements Runnable {
        public void run() {
            overlayText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds SortListData rows and, in its constructor, rebuilds the owner's alphaIndexer and
     * sections.
     */
    static class SortListAdapter extends BaseAdapter {
        ArrayList dataList = new ArrayList();
        private LayoutInflater inflater;
        final SortListView sortListView;

        public SortListAdapter(SortListView sortListView, ArrayList data) {
            this.sortListView = sortListView;
            this.dataList = data;
            this.inflater = LayoutInflater.from(this.sortListView.context);
            this.sortListView.alphaIndexer = new HashMap();
            this.sortListView.sections = new String[data.size()];
            // A letter is recorded when it differs from the previous row's letter, so rows should
            // be grouped by sortLetter. Letters A, A, B give A→0 and B→2, with sections holding A,
            // null, B. A letter that reappears later overwrites its earlier position.
            for (int i = 0; i < data.size(); i++) {
                String cheak;
                String str = ((SortListView$SortListData) data.get(i)).sortLetter;
                if (i - 1 >= 0) {
                    cheak = ((SortListView$SortListData) data.get(i - 1)).sortLetter;
                } else {
                    cheak = " ";
                }
                if (!cheak.equals(str)) {
                    String key = ((SortListView$SortListData) data.get(i)).sortLetter;
                    sortListView.alphaIndexer.put(key, Integer.valueOf(i));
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
            // A new row view is inflated and its holder cached in the tag; recycled views reuse
            // the cached holder.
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
            // A first row with sortLetter "定位" shows a refresh icon, or a progress bar instead
            // while its name is "正在定位". Every other row hides both.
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
            // The text colour is set again here, so a name that exactly matches highlightText
            // overrides the earlier colour with blue.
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
            // A section title shows only on the first row of each letter, comparing the trimmed
            // letter with the previous row's.
            if (char_str.trim().equals(pre_char.trim())) {
                viewHolder.indexTitle.setVisibility(View.GONE);
            } else {
                viewHolder.indexTitle.setVisibility(View.VISIBLE);
                viewHolder.indexTitle.setText(char_str);
            }
            // Titles are always hidden in search mode and on the "定位" row.
            if (this.sortListView.searching || char_str.equals("定位")) {
                viewHolder.indexTitle.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
