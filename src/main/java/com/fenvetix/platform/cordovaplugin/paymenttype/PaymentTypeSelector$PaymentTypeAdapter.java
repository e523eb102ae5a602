package com.fenvetix.platform.cordovaplugin.paymenttype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.platform.common.BaseListAdapter;

import java.util.List;

/**
 * Binds PaymentType items to rows, reading iconVisible and addButtonEnabled from the owning
 * selector on every bind.
 */
class PaymentTypeSelector$PaymentTypeAdapter extends BaseListAdapter
{
    final PaymentTypeSelector selector;

    public PaymentTypeSelector$PaymentTypeAdapter(PaymentTypeSelector selector, Context context, List items)
    {
        this.selector = selector;
        this.context = context;
        this.items = items;
        this.inflater = ((LayoutInflater)this.context
          .getSystemService("layout_inflater"));
    }

    @Override
    protected final View getItemView(Object anItem, int pos, View convertView)
    {
        return bindView((PaymentTypeSelector$PaymentType)anItem, pos, convertView);
    }

    private View bindView(PaymentTypeSelector$PaymentType item, int pos, View convertView)
    {
        PaymentTypeSelector$PaymentTypeAdapter$Holder holder;
        // A recycled view already carries its Holder in its tag; only fresh views are inflated and
        // tagged.
        if (convertView == null) {
            convertView = this.inflater.inflate(com.fenvetix.platform.R.layout.plat_layout_pay_select_item, null);
            holder = new PaymentTypeSelector$PaymentTypeAdapter$Holder(this, (byte) 0);
            holder.layout = ((LinearLayout)convertView.findViewById(com.fenvetix.platform.R.id.id_item));
            holder.text = ((TextView)convertView.findViewById(com.fenvetix.platform.R.id.pay_type_text));
            holder.icon = ((ImageView)convertView.findViewById(com.fenvetix.platform.R.id.imageView));
            convertView.setTag(holder);
        } else {
            holder = (PaymentTypeSelector$PaymentTypeAdapter$Holder)convertView
                    .getTag();
        }
        // The row position is kept on the text view for later lookup.
        holder.text.setTag(Integer.valueOf(pos));
        if (item.getEnabled()) {
            holder.text.setTextColor(selector.activity.getResources()
                    .getColor(com.fenvetix.platform.R.color.color_gray_646464));
        } else {
            holder.text.setTextColor(selector.activity.getResources()
                    .getColor(com.fenvetix.platform.R.color.color_white_d2d2d2));
        }

        // 0 is VISIBLE and 8 is GONE, so a hidden icon also gives up its space.
        if (selector.iconVisible)
            holder.icon.setVisibility(0);
        else
            holder.icon.setVisibility(8);
        holder.text.setText(item.name);
        RelativeLayout.LayoutParams param;
        // When the add button is on, the last item is drawn as a centred add row; e.g. with 4
        // items, position 3. Its green colour overrides the enabled or disabled colour set above.
        if ((selector.addButtonEnabled) && (this.items.size() - 1 == pos)) {
            param = new RelativeLayout.LayoutParams(-2, -2);
            param.addRule(13);
            holder.text.setCompoundDrawablesWithIntrinsicBounds(selector.activity
                    .getResources().getDrawable(com.fenvetix.platform.R.drawable.ui_add_green), null, null, null);
            holder.text.setTextColor(selector.activity
                    .getResources().getColor(com.fenvetix.platform.R.color.color_green_3dc187));
            holder.layout.setLayoutParams(param);
        } else {
            // Every other row is reset to full width, left aligned, with no drawable, because a
            // recycled view may have been the add row before; for enabled items this colour also
            // replaces the enabled colour.
            param = new RelativeLayout.LayoutParams(-1, -2);
            param.addRule(9);
            if (item.getEnabled())
                holder.text.setTextColor(selector.activity
                        .getResources().getColor(com.fenvetix.platform.R.color.color_black_3b4255));
            holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.layout.setLayoutParams(param);
        }
        return convertView;
    }
}
