/*
 * Shows the user's wallet balance, bank card count and gift count, fetched from the server for the
 * session user's mobile number, and opens wallet features by key when a row is tapped.
 * onCreateView binds the views and resets the shared query time. onResume then calls loadBalance
 * on the first resume, and afterwards only when at least 10 seconds have passed since the last
 * query. loadBalance replaces the progress bar with the balance block on success, or with the
 * failure text and a toast on failure.
 */
package com.fenvetix.cardwatch.activity.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.menu.WalletRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.LabelItemView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class WalletFragment extends Fragment implements View.OnClickListener {
    ProgressBar progressBar;
    LinearLayout balanceLayout;
    TextView queryFailText;

    TextView balanceText;
    private LabelItemView rechargeItem, transferItem, paymentDetailsItem;
    LabelItemView bankCardItem, redPacketItem;

    HomeActivity activity;

    /**
     * Holds the last response body and the wallet parsed from it; both are replaced on each
     * successful load.
     */
    JSONObject walletJson;
    User.Wallet wallet;
    /**
     * This field is static, so the throttle is shared by every instance in the process. It is
     * cleared whenever a new view is created, so fresh views always load on their first resume.
     */
    private static long lastQueryTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activity = (HomeActivity) getActivity();
        // Resetting the time here makes the next onResume fetch immediately, since zero means no
        // query has been made yet.
        lastQueryTime = 0;
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_wallet, null);

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        balanceLayout = (LinearLayout) root.findViewById(R.id.ll_balance);
        queryFailText = (TextView) root.findViewById(R.id.query_fail);

        balanceText = (TextView) root.findViewById(R.id.balance);
        rechargeItem = (LabelItemView) root.findViewById(R.id.recharge);
        transferItem = (LabelItemView) root.findViewById(R.id.transfer);
        paymentDetailsItem = (LabelItemView) root.findViewById(R.id.payment_details);
        bankCardItem = (LabelItemView) root.findViewById(R.id.my_bank_card);
        redPacketItem = (LabelItemView) root.findViewById(R.id.my_red_packet);

        // The font is read from assets each time the view is created and is applied, with faked
        // bold, to the balance text only.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/AvenirNextLTPro-Regular.ttf");
        balanceText.setTypeface(typeFace);
        balanceText.getPaint().setFakeBoldText(true);

        rechargeItem.setOnClickListener(this);
        transferItem.setOnClickListener(this);
        paymentDetailsItem.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        redPacketItem.setOnClickListener(this);

        return root;
    }

    private void loadBalance() {
        // While a request runs only the progress bar is visible; the balance block and the failure
        // text stay hidden until a callback shows one of them.
        progressBar.setVisibility(View.VISIBLE);
        balanceLayout.setVisibility(View.GONE);
        queryFailText.setVisibility(View.GONE);
        String mobile = ApplicationEx.getInstance().getSession().getUser().getMobile();
        BusinessRequest request = WalletRequestFactory.createWalletRequest(activity, mobile);
        request.setShowProgress(false);
        request.setShowToast(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public final void onSuccess(HttpRequest httpRequest) {
                super.onSuccess(httpRequest);
                // The response body is cast directly to JSONObject and then parsed by the wallet's
                // parseJson().
                walletJson = (JSONObject) httpRequest.getResponse().getData();
                // The wallet comes from a new User object, so this parse does not update the
                // session user's wallet.
                wallet = new User().getWallet();
                wallet.parseJson(walletJson);
                // "#0.00" always prints two decimals and at least one integer digit, so 12.5
                // becomes "12.50" and 0.5 becomes "0.50".
                DecimalFormat balanceFormat = new DecimalFormat("#0.00");
                balanceText.setText(balanceFormat.format(wallet.getWalletBalance()));
                // Counts get the characters 张 and 个 appended; for example 3 cards become "3张".
                bankCardItem.setContentText(wallet.getBankCardCount() + "张");
                redPacketItem.setContentText(wallet.getGiftNum() + "个");

                balanceLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public final void onFailure(HttpRequest httpRequest, BaseException exception) {
                super.onFailure(httpRequest, exception);

                // On failure the balance block stays hidden, leaving only the failure text and a
                // toast.
                queryFailText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ToastUtil.show(activity, R.string.wallet_query_fail);
            }
        });
        request.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Zero means no query has been made yet for the current view, so the first resume always loads.
        if (lastQueryTime == 0) {
            // The time is recorded before the request finishes, so a failed load also starts the
            // 10-second wait.
            lastQueryTime = System.currentTimeMillis();
            loadBalance();
        } else {
            // For example, a resume 4000 ms after the last query gives delta 4000 and skips
            // loading, while one at 12000 ms loads and resets the time.
            long interval = System.currentTimeMillis();
            long delta = interval - lastQueryTime;
            // query again at most every 10 seconds
            if (delta >= 10000L) {
                lastQueryTime = interval;
                loadBalance();
            }
        }
        StatisticManager.getInstance();
        // Reports the page to StatisticManager on every resume, whether or not a load ran.
        StatisticManager.onPageResume("WalletFragment");
    }

    @Override
    public void onClick(View v) {
        // Each row launches a feature by its key string with no extras, and unmatched ids do
        // nothing.
        switch (v.getId()) {
            case R.id.recharge:
                BusinessLauncher.getInstance().launch("walletCharge");
                break;
            case R.id.transfer:
                BusinessLauncher.getInstance().launch("walletTransfer");
                break;
            case R.id.payment_details:
                BusinessLauncher.getInstance().launch("transRecord");
                break;
            case R.id.my_bank_card:
                BusinessLauncher.getInstance().launch("myBankCard");
                break;
            case R.id.my_red_packet:
                BusinessLauncher.getInstance().launch("gift");
                break;
        }
    }
}
