package com.fenvetix.platform.cordovaplugin.paymenttype;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.ui.common.ListUtil;
import com.fenvetix.ui.dialog.AlertDialog;

import java.util.List;

/**
 * Shows a list of payment types in a dialog and reports the chosen position to the listener, or -1
 * when the dialog's right image is tapped.
 */
public class PaymentTypeSelector
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private List items;
    private PaymentTypeSelectListener listener;
    FragmentActivity activity;
    private String title;
    boolean iconVisible = true;
    boolean addButtonEnabled = false;
    private boolean cancelable = false;

    private AlertDialog dialog;
    private View addCardView;

    public PaymentTypeSelector(FragmentActivity activity, String title, List items,
                               PaymentTypeSelectListener listener) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    public final void setIconVisibility(int visibility) {
        // Only a value of 0 (View.VISIBLE) shows the row icons; INVISIBLE and GONE both hide them.
        this.iconVisible = (visibility == 0);
    }

    public final void setAddButtonEnabled(boolean enabled) {
        this.addButtonEnabled = enabled;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final void show() {
        View content = View.inflate(this.activity, com.fenvetix.platform.R.layout.plat_layout_pay_switch, null);
        ListView listView = (ListView) content.findViewById(com.fenvetix.platform.R.id.payment_type_list);
        listView.setAdapter(new PaymentTypeSelector$PaymentTypeAdapter(this, this.activity, this.items));
        listView.setOnItemClickListener(this);
        // Must run after setAdapter, since the limit reads the adapter's count.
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
        // Only a cancelable selector is anchored to the bottom of the screen.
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
        // Rows whose item is disabled are ignored, so the dialog stays open and the listener is
        // not called.
        if ((this.items != null) && (this.items.size() > 0) &&
                (((PaymentTypeSelector$PaymentType) this.items.get(position)).getEnabled())) {
            if (this.dialog != null) {
                // Clearing the reference makes a second tap before teardown skip the dismiss.
                this.dialog.dismiss();
                this.dialog = null;
            }
            this.listener.onPaymentTypeSelected(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.addCardView))
            ToastUtil.show(this.activity, "add card");
    }

    /**
     * With more than 5 items the list is capped at 5 visible rows; shorter lists keep their
     * natural height.
     */
    private static void limitVisibleItems(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        if (listAdapter.getCount() > 5)
            ListUtil.setListViewHeight(listView, 5);
    }
}
