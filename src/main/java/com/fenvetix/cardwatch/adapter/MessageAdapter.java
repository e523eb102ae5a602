/*
 * Binds a list of HomeMessage items to list rows, each showing a title, an optional amount, a
 * shortened date and an icon chosen by the message type. Callers replace the whole list through
 * setMessages, which copies it and triggers a redraw. getView then reuses or inflates a row and
 * fills it from the item at that position.
 */
package com.fenvetix.cardwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.bean.HomeMessage;
import com.fenvetix.ui.common.ViewHolder;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    private ArrayList messages;

    private Context context;

    public MessageAdapter(Context context) {
        this.messages = new ArrayList<HomeMessage>();
        this.context = context;
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter until setMessages is called again.
     */
    public final void setMessages(ArrayList transactions) {
        this.messages = new ArrayList<HomeMessage>(transactions);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int index) {
        return messages.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across calls to setMessages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is refilled on each call and no earlier row's
        // values remain.
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.home_tips_item, null);
        }

        TextView tvItemContent = ViewHolder.get(convertView, R.id.item_content);
        TextView tvItemAmount = ViewHolder.get(convertView, R.id.item_amount);
        TextView tvItemDate = ViewHolder.get(convertView, R.id.item_date);
        ImageView ivImg = ViewHolder.get(convertView, R.id.item_img);
        // The position tag is reset on each bind because a recycled row may carry the tag of
        // another position.
        tvItemAmount.setTag(String.valueOf(position));

        HomeMessage homeTip = (HomeMessage) messages.get(position);
        tvItemContent.setText(homeTip.getTitle());

        // The amount view is hidden with GONE rather than left empty, so rows without an amount
        // take no space for it.
        if (StringUtil.isNotEmpty(homeTip.getAmount())) {
            tvItemAmount.setText(homeTip.getAmount());
            tvItemAmount.setVisibility(View.VISIBLE);
        } else {
            tvItemAmount.setVisibility(View.GONE);
        }
        String date = homeTip.getDate();
        // For a 19-character value laid out as yyyy-MM-dd HH:mm:ss, substring(5, 16) keeps MM-dd
        // HH:mm. Any other length is shown as it is.
        if (StringUtil.isNotEmpty(date) && date.length() == 19) {
            tvItemDate.setText(date.substring(5, 16));
        } else {
            tvItemDate.setText(date);
        }


        // The type may come as a numeric code or as a text label. "2" gives icon 1, "3" gives icon
        // 2 and "1" gives icon 3, each with its label. Any other type falls back to icon 2.
        if (homeTip.getType().equals("2") || homeTip.getType().equals("便民")) {//便民
            ivImg.setImageResource(R.drawable.home_list_ico1);
        } else if (homeTip.getType().equals("3") || homeTip.getType().equals("健康")) {//健康
            ivImg.setImageResource(R.drawable.home_list_ico2);
        } else if (homeTip.getType().equals("1") || homeTip.getType().equals("通知")) {//通知
            ivImg.setImageResource(R.drawable.home_list_ico3);
        } else {
            ivImg.setImageResource(R.drawable.home_list_ico2);
        }
        return convertView;
    }
}
