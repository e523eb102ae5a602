package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.MenuMessage;

import java.util.List;

/**
 * Builds one row per MenuMessage. It shares the activity's list and reads the edit mode and
 * density from the activity.
 */
class MessageActivity$MenuMessageAdapter extends BaseAdapter {
    List items;
    final MessageActivity activity;

    private Context context;

    /**
     * The activity passes homeActivity as the context, so it must be set before the first row is
     * inflated.
     */
    public MessageActivity$MenuMessageAdapter(final MessageActivity aActivity, Context paramContext, List paramListMenuList) {
        this.activity = aActivity;
        this.context = paramContext;
        this.items = paramListMenuList;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored. The holder is only
        // attached as a tag.
        final MessageActivity$MenuMessageAdapter$Holder holder = new MessageActivity$MenuMessageAdapter$Holder(this, (byte) 0);
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_messages_item, null);
        holder.checkIcon = (ImageView) view.findViewById(R.id.messages_check_icon);
        holder.titleText = (TextView) view.findViewById(R.id.messages_text_title);
        holder.contentText = (TextView) view.findViewById(R.id.messages_text_content);
        holder.timeText = (TextView) view.findViewById(R.id.messages_text_time);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.message_main_layout);
        view.setTag(holder);

        if (activity.homeActivity.isStarted) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            // In edit mode there is right padding of 10dp. In normal mode the padding is 25dp on
            // both sides, scaled by density; for example, density 2.0 gives 50px.
            layout.setPadding(0, 0, (int) (10.0F * activity.density), 0);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            layout.setPadding((int) (25.0F * activity.density), 0, (int) (25.0F * activity.density), 0);
        }

        // Any icon value other than minus_select_button is drawn as selected.
        if (((MenuMessage) this.items.get(position)).icon == R.drawable.minus_select_button) {
            holder.checkIcon.setImageResource(R.drawable.minus_select_button);
        } else {
            holder.checkIcon.setImageResource(R.drawable.minus_selected_button);
        }

        // The click listener captures position, so it changes the item that was at that index when
        // the row was built.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MenuMessage) MessageActivity$MenuMessageAdapter.this.items.get(position)).icon == R.drawable.minus_select_button) {
                    ((MenuMessage) MessageActivity$MenuMessageAdapter.this.items.get(position)).icon = R.drawable.minus_selected_button;
                    holder.checkIcon.setImageResource(R.drawable.minus_selected_button);
                } else {
                    ((MenuMessage) MessageActivity$MenuMessageAdapter.this.items.get(position)).icon = R.drawable.minus_select_button;
                    holder.checkIcon.setImageResource(R.drawable.minus_select_button);
                }
            }
        });

        holder.titleText.setText(((MenuMessage) this.items.get(position)).title);
        // Only read rows change color. Since views are never reused, unread rows keep the layout's
        // default color.
        if (((MenuMessage) this.items.get(position)).readFlag == 1) {
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.cwc_color_dicription_dark));
        }

        holder.contentText.setText(((MenuMessage) this.items.get(position)).content);
        String time = ((MenuMessage) this.items.get(position)).createTime;
        // Assumes the format "yyyy-MM-dd HH:mm:ss", which is 19 characters. substring(5, 16) keeps
        // "MM-dd HH:mm". Any other length leaves the time blank.
        if ((StringUtil.isNotEmpty(time)) && (time.length() == 19)) {
            holder.timeText.setText(time.substring(5, 16));
        }
        return view;
    }
}
