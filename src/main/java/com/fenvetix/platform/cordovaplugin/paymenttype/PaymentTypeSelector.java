/*
 * Shows a dialog that lists payment types and reports the user's choice to a
 * PaymentTypeSelectListener. show() inflates a list, binds the shared items list through
 * PaymentTypeAdapter and places it under the title of an AlertDialog; the selector itself handles
 * row clicks. Clicking an enabled row closes the dialog and passes that row's position, while the
 * dialog's button delegate passes -1. The adapter reads iconVisible and addButtonEnabled from the
 * selector each time a row is bound, so the setters affect rows bound after they are called.
 */
package com.fenvetix.platform.cordovaplugin.paymenttype;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.common.BaseListAdapter;
import com.fenvetix.ui.common.ListUtil;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.List;

public class PaymentTypeSelector
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Shared with the adapter, and click positions index straight into this list. Every element
     * must be a PaymentType, because both the adapter and onItemClick cast to it.
     */
    private List items;
    private PaymentTypeSelectListener listener;
    /**
     * Package-private so the adapter can reach resources through it; its support fragment manager
     * hosts the dialog.
     */
    FragmentActivity activity;
    private String title;
    boolean iconVisible = true;
    /**
     * When true, the last row of the list is drawn as a centred green add row instead of a normal
     * item.
     */
    boolean addButtonEnabled = false;
    /**
     * Only changes placement: when true, show() anchors the dialog to the bottom of the screen.
     */
    private boolean cancelable = false;

    /**
     * Holds the open dialog between show() and an item click. It is set to null after dismissal,
     * which the null check in onItemClick relies on.
     */
    private AlertDialog dialog;
    private View addCardView;

    public PaymentTypeSelector(FragmentActivity activity, String title, List items,
                               PaymentTypeSelectListener listener) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Takes a View visibility constant. Only 0 (View.VISIBLE) shows icons, so INVISIBLE and GONE
     * both hide them.
     */
    public final void setIconVisibility(int visibility) {
        this.iconVisible = (visibility == 0);
    }

    public final void setAddButtonEnabled(boolean enabled) {
        this.addButtonEnabled = enabled;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Builds new views and a new dialog on every call. The adapter must be set before
     * limitVisibleItems, which returns early when the list has no adapter.
     */
    public final void show() {
        View content = View.inflate(this.activity, com.fenvetix.platform.R.layout.plat_layout_pay_switch, null);
        ListView listView = (ListView) content.findViewById(com.fenvetix.platform.R.id.payment_type_list);
        listView.setAdapter(new PaymentTypeAdapter(this, this.activity, this.items));
        listView.setOnItemClickListener(this);
        limitVisibleItems(listView);

        this.dialog = AlertDialog.create(this.title);
        this.dialog.setUnderMessageView(content);
        this.dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            public void onButtonClick(AlertDialog dialog, View alertView, int buttonIndex) {
                // the right image reports -1, which tells the listener that no item was picked.
                PaymentTypeSelector.this.listener
                        .onPaymentTypeSelected(-1);
            }
        });
        this.dialog.setFullWidth();
        if (this.cancelable) {
            this.dialog.setGravityBottom();
        }

        this.dialog.setRightImage(com.fenvetix.platform.R.drawable.ui_clear_green);
        this.dialog.setTopTextColor(com.fenvetix.platform.R.color.color_gray_96959a);
        this.dialog.showDialog(this.activity
                .getSupportFragmentManager());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Clicks on disabled items, or on a null or empty list, do nothing: the dialog stays open
        // and the listener is not called.
        if ((this.items != null) && (this.items.size() > 0) &&
                (((PaymentType) this.items.get(position)).getEnabled())) {
            // The dialog is dismissed and cleared before the listener runs. The listener receives
            // the row index, e.g. 2 for the third item, and never -1 from this path.
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
            this.listener.onPaymentTypeSelected(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the view held in addCardView; any other view passed here is ignored.
        if (v.equals(this.addCardView))
            ToastUtil.show(this.activity, "add card");
    }

    /**
     * The height is set through ListUtil with a count of 5 only when the adapter holds more than 5
     * items. For example, 8 items get that call, while 5 items keep the layout's own height.
     */
    private static void limitVisibleItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        if (listAdapter.getCount() > 5)
            ListUtil.setListViewHeight(listView, 5);
    }

    /**
     * Data for one row: a display name and an enabled flag that defaults to true. Disabled rows
     * are greyed and ignore clicks.
     */
    public static class PaymentType
    {
        private boolean enabled = true;
        String name;

        public final boolean getEnabled()
        {
            return this.enabled;
        }

        public final void setEnabled(boolean enable)
        {
            this.enabled = enable;
        }

        public final void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Keeps a reference to the selector, so its flags and activity are read each time a row is
     * bound rather than when the adapter is built.
     */
    static class PaymentTypeAdapter extends BaseListAdapter
    {
        final PaymentTypeSelector selector;

        public PaymentTypeAdapter(PaymentTypeSelector selector, Context context, List items)
        {
            this.selector = selector;
            this.context = context;
            this.items = items;
            // The string equals Context.LAYOUT_INFLATER_SERVICE, giving the inflater used for new
            // rows in bindView.
            this.inflater = ((LayoutInflater)this.context
              .getSystemService("layout_inflater"));
        }

        @Override
        protected final View getItemView(Object anItem, int pos, View convertView)
        {
            // Casts each item to PaymentType, so a list holding any other type fails here with a
            // ClassCastException.
            return bindView((PaymentType)anItem, pos, convertView);
        }

        private View bindView(PaymentType item, int pos, View convertView)
        {
            Holder holder;
            // New rows are inflated once, and their views are cached in a Holder stored as the
            // row's tag. Recycled rows reuse that holder, so every setting below must be reapplied
            // on each bind.
            if (convertView == null) {
                convertView = this.inflater.inflate(com.fenvetix.platform.R.layout.plat_layout_pay_select_item, null);
                holder = new Holder(this, (byte) 0);
                holder.layout = ((LinearLayout)convertView.findViewById(com.fenvetix.platform.R.id.id_item));
                holder.text = ((TextView)convertView.findViewById(com.fenvetix.platform.R.id.pay_type_text));
                holder.icon = ((ImageView)convertView.findViewById(com.fenvetix.platform.R.id.imageView));
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView
                        .getTag();
            }
            // Stores the position on the text view so the row index can be read back from it.
            holder.text.setTag(Integer.valueOf(pos));
            if (item.getEnabled()) {
                holder.text.setTextColor(selector.activity.getResources()
                        .getColor(com.fenvetix.platform.R.color.color_gray_646464));
            } else {
                holder.text.setTextColor(selector.activity.getResources()
                        .getColor(com.fenvetix.platform.R.color.color_white_d2d2d2));
            }

            if (selector.iconVisible)
                holder.icon.setVisibility(View.VISIBLE);
            else
                holder.icon.setVisibility(View.GONE);
            holder.text.setText(item.name);
            RelativeLayout.LayoutParams param;
            // With addButtonEnabled set, the row whose position equals the list size minus one
            // becomes the add row. For example, 4 items make position 3 the add row, whatever its
            // own enabled state.
            if ((selector.addButtonEnabled) && (this.items.size() - 1 == pos)) {
                // -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT, so the add row's content is
                // centred.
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
                // Disabled items keep the light colour set above.
                if (item.getEnabled())
                    holder.text.setTextColor(selector.activity
                            .getResources().getColor(com.fenvetix.platform.R.color.color_black_3b4255));
                holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.layout.setLayoutParams(param);
            }
            return convertView;
        }

        /**
         * Caches the three child views of one row; the byte constructor only forwards to the
         * private one.
         */
        static class Holder
        {
            public LinearLayout layout;
            public TextView text;
            public ImageView icon;

            final PaymentTypeAdapter adapter;

            private Holder(PaymentTypeAdapter adapter)
            {
                this.adapter = adapter;
            }

            Holder(PaymentTypeAdapter adapter, byte ignored)
            {
                this(adapter);
            }
        }
    }
}
