/*
 * Shows one transaction's details from a JiaoYiDetailBean taken from the launching intent. When
 * the bean's business id is "sht" or "shtTrip" and it has an invoice number, the screen first asks
 * SHCardManager for the order's invoice status and only then renders. initContent inflates the
 * layout and binds the views. loadData then shows either a progress view (code "U16") or a status
 * line with an icon, and either fills detailView at once or leaves that to showInvoiceStatus. The
 * card query answers through an ExecutingHandler callback that posts to the activity's Handler,
 * which dismisses the dialog and calls showInvoiceStatus; the shared bean is changed along that
 * path before detailView.showDetail reads it.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.DimenUtil;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.device.DeviceManger;
import com.fenvetix.platform.device.ExecutingHandler;
import com.fenvetix.platform.device.SHCardManager;
import com.fenvetix.ui.component.NavigationBar;
import com.fenvetix.ui.dialog.ProgressDialog;

import org.json.JSONObject;

public class JiaoYiDetailActivity extends BaseActionBarActivity {

    private JiaoYiProgresssView progressView;
    private JiaoYiDetailView detailView;
    private TextView statusText;
    /**
     * Set once by loadData from the intent, then changed (trans type suffix, invoice info) before
     * being passed to detailView.
     */
    private JiaoYiDetailBean bean;

    /**
     * Created only when the invoice query starts, so it stays null when the device check fails;
     * the handler checks for null before dismissing it.
     */
    ProgressDialog progressDialog;
    /**
     * Message codes for the invoice query result: successMsg carries the invoice status as an
     * Integer in msg.obj, and failMsg carries nothing.
     */
    private final int successMsg = 0x87;
    private final int failMsg = 0x88;
    /**
     * Created together with the activity, so this Handler is bound to the UI thread's looper, and
     * query results posted to it are handled where dialog and view changes can be made.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case successMsg:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Unboxes the Integer that onSuccess put in msg.obj.
                    int invoiceStatus = (int) msg.obj;
                    showInvoiceStatus(invoiceStatus);
                    break;
                case failMsg:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A failed query is shown the same way as invoice status 3.
                    showInvoiceStatus(3);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected final boolean needLogin() {
        return true;
    }


    @Override
    protected final void initContent(final Bundle savedInstanceState) {
        // setContentView must come before initViews, because its findViewById calls need the
        // inflated layout; loadData runs last because it writes into those views.
        setContentView(R.layout.jiaoyi_detail_activity);
        initViews();
        loadData();
    }


    private void initViews() {

        progressView = (JiaoYiProgresssView) findViewById(R.id.jiaoyi_progress);
        detailView = (JiaoYiDetailView) findViewById(R.id.jiaoyi_detail);
        statusText = (TextView) findViewById(R.id.transaction_result_info);
    }


    private void loadData() {

        navigationBar.setTitle(getString(R.string.jiaoyi_detail_title));

        // With no extra, or a null bean, the method returns early and detailView stays empty.
        if (getIntent() == null || !getIntent().hasExtra("INTENT_DATA_OBJECT_TYPE")) {
            return;
        }

        bean = getIntent().getParcelableExtra("INTENT_DATA_OBJECT_TYPE");
        if (null == bean) {
            return;
        }

        // Code "U16" binds the progress view. Any other code hides it and shows the status text
        // instead: state "03" gets the fail icon, and every other state, "00" included, gets the
        // success icon.
        if (bean.getTransCode().equals("U16")) { // 交易进度

            progressView.bind(bean);

        } else { // 交易状态

            if (bean.getTransState().equals("00")) {
                setStatusIcon(R.drawable.com_img_list_status_success);

            } else if (bean.getTransState().equals("03")) {
                setStatusIcon(R.drawable.com_img_list_status_fail_freeze);

            } else {
                setStatusIcon(R.drawable.com_img_list_status_success);
            }

            statusText.setText(bean.getStatusText());
            progressView.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }

        // On the invoice path, "充值" is appended to the trans type before anything is rendered.
        // detailView is filled later by showInvoiceStatus, either at once when no device is usable
        // or from the handler after the query.
        if ((bean.getBusinessId().equals("sht") || bean.getBusinessId().equals("shtTrip"))
                && StringUtil.isNotEmpty(bean.getInvoiceNo())) {

            bean.setTransType(bean.getTransType() + "充值");
            // 查询发票信息
            startLoginFlow();

        } else {
            detailView.showDetail(bean);
        }

    }

    /**
     * Sets the bean's invoice info from the status code, then renders the detail view. The info is
     * only written in the same sht/shtTrip-with-invoice-number case, and a status outside 0 to 3
     * stores an empty string. For 0 and 3 the order number is cut to its last six characters, e.g.
     * "ABCD123456" gives "123456"; an empty order number, or one of six characters or fewer, gives
     * an empty string instead.
     */
    private void showInvoiceStatus(int invoiceStatus) {
        if (bean != null) {
            if ((bean.getBusinessId().equals("sht") || bean.getBusinessId().equals("shtTrip"))
                    && StringUtil.isNotEmpty(bean.getInvoiceNo())) {
                String invoiceInfo = "";
                if (invoiceStatus == 0) {
                    String str = bean.getShtOrderNo();
                    if (StringUtil.isNotEmpty(str) && str.length() > 6) {
                        str = str.substring(str.length() - 6);
                    } else {
                        str = "";
                    }
                    invoiceInfo = String.format(getResources().getString(R.string.shtjiaoyi_invoice_no_generate), str, bean.getInvoiceNo());
                } else if (invoiceStatus == 1) {
                    invoiceInfo = getResources().getString(R.string.shtjiaoyi_invoice_no_allocated);
                } else if (invoiceStatus == 2) {
                    invoiceInfo = getResources().getString(R.string.shtjiaoyi_invoice_no_printed);
                } else if (invoiceStatus == 3) {
                    String str = bean.getShtOrderNo();
                    if (StringUtil.isNotEmpty(str) && str.length() > 6) {
                        str = str.substring(str.length() - 6);
                    } else {
                        str = "";
                    }
                    invoiceInfo = String.format(getResources().getString(R.string.shtjiaoyi_invoice_generated), str, bean.getInvoiceNo());
                }
                bean.setInvoiceInfo(invoiceInfo);

            }
            detailView.showDetail(bean);
        }
    }

    private void startLoginFlow() {

        //获取当前连接设备
        Device device = DeviceManger.getInstance().getDevice();
        // Needs a connected device with a non-empty seid; otherwise invoice status 3 is shown
        // straight away, with no dialog.
        if (!DeviceManger.getInstance().isConnected()
                || !StringUtil.isNotEmpty(device.getSeid())) {
            showInvoiceStatus(3);
            return;
        }

        progressDialog = new ProgressDialog();
        progressDialog.setMessage("正在获取发票信息");
        progressDialog.showDialog(getSupportFragmentManager());

        // On success the response is read as a JSONObject, and its "invoiceStatus" (0 when absent)
        // is posted as successMsg; on failure failMsg is posted.
        SHCardManager.getInstance().queryOrderDetail(device.getSeid(), "A00000000386980701", bean.getShtOrderNo(), new ExecutingHandler() {
            @Override
            public final void onSuccess(Device device, Object response) {
                super.onSuccess(device, response);

                JSONObject jsonObject = (JSONObject) response;
                int invoiceStatus = jsonObject.optInt("invoiceStatus", 0);

                Message msg = new Message();
                msg.what = successMsg;
                msg.obj = invoiceStatus;
                handler.sendMessage(msg);
            }

            @Override
            public final void onFailure(Exception e) {
                super.onFailure(e);
                handler.sendEmptyMessage(failMsg);
            }
        });
    }


    @Override
    public final void onNavItemClick(NavigationBar.NavigationBarItem btn) {
        super.onNavItemClick(btn);

        // Only the back item closes the activity; other items get the base handling only.
        if (btn == NavigationBar.NavigationBarItem.back) {
            finish();
        }
    }


    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set first: the icon's
     * minimum width and height, each reduced by 7dp converted to pixels, placed to the left of the
     * status text.
     */
    private void setStatusIcon(int res) {
        Drawable succIcon = getResources().getDrawable(res);
        succIcon.setBounds(0, 0, succIcon.getMinimumWidth() - DimenUtil.dip2px(this, 7),
                succIcon.getMinimumHeight() - DimenUtil.dip2px(this, 7));
        statusText.setCompoundDrawables(succIcon, null, null, null);
    }

}
