package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;

/**
 * ViewHolder for detail view
 */
class JiaoYiQueryAdapter$ItemViewHolder {
	
    /**
     * Held but not read by the shown code.
     */
    final JiaoYiQueryAdapter adapter;

    TextView amountView;

    /**
     * Bound here, but bindDetailView never sets it, so it keeps whatever the layout gives.
     */
    Button actionButton;

    View divider;

    ImageView iconView;

    LinearLayout rootLayout;

    RelativeLayout statusLayout;

    TextView subtitleView;

    TextView titleView;

    TextView timeView;
    
    /**
     * Every view is looked up once per inflated row and reused on recycle; the IDs must exist in
     * item_jiaoyijilu or the fields stay null.
     */
    public JiaoYiQueryAdapter$ItemViewHolder(final JiaoYiQueryAdapter popwindow, View view) {
        adapter = popwindow;
        titleView = (TextView) view.findViewById(R.id.jiaoyijilu_tiem_title);
        subtitleView = (TextView) view.findViewById(R.id.jiaoyijilu_item_subtitle);
        amountView = (TextView) view.findViewById(R.id.jiaoyijilu_item_amount);

        timeView = (TextView) view.findViewById(R.id.jiaoyijilu_item_time);

        rootLayout = (LinearLayout) view.findViewById(R.id.jiaoyijilu_item_root_layout);

        divider = view.findViewById(R.id.jiaoyijilu_item_divider);
        statusLayout = (RelativeLayout) view.findViewById(R.id.jiaoyijilu_item_status_layout);
        actionButton = (Button) view.findViewById(R.id.jaoyijilu_item_action_btn);
        iconView = (ImageView) view.findViewById(R.id.jiaoyijilu_item_icon);
    }
}
