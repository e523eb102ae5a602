/*
 * Shows a wallet summary screen whose balance, income, earnings prompt, bank card count and gift
 * count are fetched again on every onResume. initContent inflates the layout, and initViews binds
 * the views and sends their clicks to onClick. onResume reads the session user's authenticated
 * flag before calling loadWalletInfo, because the success callback uses that flag to choose how
 * the income row looks. The eye button toggles two views and stores its choice as a string in
 * LklPreferences, keyed by the user's mobile number, so the next successful load restores the same
 * state. The rows launch business screens by key; the income row opens MyWalletActivity or an
 * authentication prompt, depending on the flag.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.activity.home.MyWalletActivity;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.menu.WalletRequestFactory;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class WalletActivity extends AppBaseActivity {

    Context context;
    ProgressBar progressBar;
    RelativeLayout contentLayout;
    TextView refreshText;
    TextView balanceText;
    LabelItemView incomeItem;
    LabelItemView earnMoneyItem;
    LabelItemView bankCardItem;
    LabelItemView giftItem;
    Resources resources;
    ImageButton eyeButton;
    LinearLayout hiddenLayout;
    ImageView hiddenIcon;
    /**
     * Only onClick reads and flips this flag. It starts true on each new instance, and a load
     * never sets it from the stored preference.
     */
    private Boolean balanceVisible = true;
    /**
     * Refreshed from the session in each onResume before the request is sent, so the income row
     * and its click both follow the latest value.
     */
    boolean authenticated;
    /**
     * Both hold the latest successful response and are replaced on each success.
     */
    JSONObject walletJson;
    User.Wallet wallet;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        this.context = this;
        // Resources come from the application instance, not the activity; the callbacks and the
        // dialog use them for colors and strings.
        this.resources = ApplicationEx.getInstance().getResources();

        setContentView(R.layout.activity_wallet);

        this.initViews();
    }


    private void initViews() {
        this.progressBar = (ProgressBar) this.findViewById(R.id.circleProgressBar);
        this.contentLayout = (RelativeLayout) this.findViewById(R.id.rl_content_layout);
        this.refreshText = (TextView) this.findViewById(R.id.tv_refresh);
        this.balanceText = (TextView) this.findViewById(R.id.tv_balance);
        this.bankCardItem = (LabelItemView) this.findViewById(R.id.item_bank_card);
        this.giftItem = (LabelItemView) this.findViewById(R.id.item_gift);
        this.incomeItem = (LabelItemView) this.findViewById(R.id.item_count_income);
        this.earnMoneyItem = (LabelItemView) this.findViewById(R.id.item_earn_money);
        this.eyeButton = (ImageButton) this.findViewById(R.id.btn_eye);
        this.hiddenLayout = (LinearLayout) this.findViewById(R.id.shade);
        this.hiddenIcon = (ImageView) this.findViewById(R.id.iv_hidden_icon);

        // The asset font is loaded on each initViews, and fake bold is drawn on top of the regular
        // face.
        Typeface typeFace = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        this.balanceText.setTypeface(typeFace);
        this.balanceText.getPaint().setFakeBoldText(true);

        // All six clickable views share this activity as their listener, and onClick tells them
        // apart by view id. A new clickable view needs both a listener here and a case there.
        this.incomeItem.setOnClickListener(this);
        this.earnMoneyItem.setOnClickListener(this);
        this.bankCardItem.setOnClickListener(this);
        this.giftItem.setOnClickListener(this);
        this.refreshText.setOnClickListener(this);
        this.eyeButton.setOnClickListener(this);

    }


    /**
     * Only the spinner is visible while the request runs. Success reveals the content, and failure
     * reveals the refresh text, whose click calls this method again. Built-in toast and progress
     * are turned off because the screen shows its own spinner and error toast.
     */
    private void loadWalletInfo() {

        this.progressBar.setVisibility(View.VISIBLE);
        this.contentLayout.setVisibility(View.GONE);
        this.refreshText.setVisibility(View.GONE);

        // The mobile number serves both as the request's member number and as the preference key
        // for the eye state.
        String memberNo = ApplicationEx.getInstance().getSession().getUser().getMobile();

        BusinessRequest request = WalletRequestFactory.createWalletRequest(context, memberNo);

        request.setShowToast(false);
        request.setShowProgress(false);

        request.setRequestEvents(new IHttpRequestEvents() {

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(com.fenvetix.core.http.HttpRequest r) {

                super.onSuccess(r);
                // The response data is cast straight to a JSONObject and parsed into the wallet of
                // a new User, so the session user's wallet is not changed here.
                walletJson = (JSONObject) r.getResponse().getData();
                wallet = new User().getWallet();
                wallet.parseJson(walletJson);


                // "#0.00" keeps at least one integer digit and exactly two decimals, so 3.5
                // becomes "3.50" and 0.456 becomes "0.46". The total line below falls back to
                // "0.00" when the value is empty or the literal text "null".
                DecimalFormat df = new DecimalFormat("#0.00");

                // 总资产
                WalletActivity.this.balanceText.setText(TextUtils.isEmpty(wallet.getAllTotal()) || "null".equals(wallet.getAllTotal()) ? "0.00" : wallet.getAllTotal());

                // 隐藏总资产
                if (LklPreferences.getInstance().getString(ApplicationEx.getInstance().getSession().getUser().getMobile()).equals("false")) {
                    // A stored "false" gives the same view state that onClick sets when it stores
                    // "false".
                    WalletActivity.this.hiddenLayout.setVisibility(View.GONE);
                    WalletActivity.this.hiddenIcon.setVisibility(View.VISIBLE);
                    WalletActivity.this.eyeButton.setImageResource(R.drawable.app_balance_hide_icon);
                } else {
                    // Any other stored value, including "true", takes this branch.
                    WalletActivity.this.hiddenLayout.setVisibility(View.VISIBLE);
                    WalletActivity.this.hiddenIcon.setVisibility(View.GONE);
                    WalletActivity.this.eyeButton.setImageResource(R.drawable.app_balance_open_icon);
                }

                if (authenticated){
                    WalletActivity.this.incomeItem.setValueTextColor(WalletActivity.this.resources.getColor(R.color.app_popwindow_text_red));
                    // For example, a balance of 12.5 shows "12.50元"; unauthenticated users see a
                    // grey hint string instead of any amount.
                    WalletActivity.this.incomeItem.setContentText(df.format(wallet.getWalletBalance())+"元");
                }else {
                    WalletActivity.this.incomeItem.setValueTextColor(WalletActivity.this.resources.getColor(R.color.app_horizontal_uncheck_color));
                    WalletActivity.this.incomeItem.setContentText(WalletActivity.this.resources.getString(R.string.fenvetix_balance_not_authenticated));
                }


                // 昨日收益
                if ("0".equals(wallet.getFoundFlag())) {
                    // A found flag of exactly "0" shows a fixed prompt. Any other value, null
                    // included, shows yesterday's income.
                    WalletActivity.this.earnMoneyItem.setContentText("轻松赚点钱");
                } else {
                    WalletActivity.this.earnMoneyItem.setContentText("昨日收益 " + wallet.getDayIncome()+"元");
                }

                WalletActivity.this.bankCardItem.setContentText(wallet.getBankCardCount() + "张");
                WalletActivity.this.giftItem.setContentText(wallet.getGiftNum() + "个");

                // The content becomes visible only here, and the refresh text stays hidden from
                // the start of the load.
                WalletActivity.this.contentLayout.setVisibility(View.VISIBLE);
                WalletActivity.this.progressBar.setVisibility(View.GONE);


            }

            @Override
            public void onFailure(com.fenvetix.core.http.HttpRequest r, BaseException exception) {

                super.onFailure(r, exception);
                // On failure the content stays hidden, so the refresh text is the only way to
                // retry apart from resuming the screen.
                WalletActivity.this.refreshText.setVisibility(View.VISIBLE);
                WalletActivity.this.progressBar.setVisibility(View.GONE);
                ToastUtil.show(context, R.string.error);


            }
        });

        request.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before loadWalletInfo so the success callback sees the current value.
        this.authenticated = ApplicationEx.getInstance().getSession().getUser().isAuthFlag();
        navigationBar.setTitle("钱包");
        this.loadWalletInfo();
        StatisticManager.getInstance().onPageResume("WalletFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eye:
                if (balanceVisible) {
                    WalletActivity.this.hiddenLayout.setVisibility(View.GONE);
                    WalletActivity.this.hiddenIcon.setVisibility(View.VISIBLE);
                    balanceVisible = false;
                    WalletActivity.this.eyeButton.setImageResource(R.drawable.app_balance_hide_icon);
                    // The value is saved per mobile number, so each account on the device keeps
                    // its own choice. loadWalletInfo tests only for "false".
                    LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile(), "false");
                } else {
                    WalletActivity.this.hiddenLayout.setVisibility(View.VISIBLE);
                    WalletActivity.this.hiddenIcon.setVisibility(View.GONE);
                    balanceVisible = true;
                    WalletActivity.this.eyeButton.setImageResource(R.drawable.app_balance_open_icon);
                    LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile(), "true");
                }
                break;
            case R.id.tv_refresh:
                this.loadWalletInfo();
                break;

            case R.id.item_bank_card:
                BusinessLauncher.getInstance().launch("myBankCard");
                break;
            case R.id.item_gift:
                BusinessLauncher.getInstance().launch("gift");
                break;
            case R.id.item_count_income:
                // Uses the same flag that decided the income row's text at load time.
                if (authenticated){
                    startActivity(new Intent(context, MyWalletActivity.class));
                }else {
                    this.showAccountDialog();
                }
                break;
            case R.id.item_earn_money:
                BusinessLauncher.getInstance().launch("walletearnmoney");
                break;
        }

    }

    /**
     * Builds a two-button prompt, with cancel at index 0 and authenticate at index 1. Every press
     * dismisses it, and only index 1 launches the account and security screen.
     */
    private void showAccountDialog() {

        AlertDialog alert = new AlertDialog();
        alert.setTopMessage("提示");
        alert.setMiddleMessage(this.resources.getString(R.string.fenvetix_balance_not_authenticated_hint));
        alert.setButtonTexts(new String[]{getString(R.string.cancel), getString(R.string.fenvetix_immediate_authenticated)}); // 设置按钮
        alert.setButtonColors(R.color.app_lable_text_color, 0); // 设置按钮颜色
        alert.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog alertDialog, View view, int index) {
                alertDialog.dismiss();
                switch (index) {
                    case 1:
                        BusinessLauncher.getInstance().launch("accountandsecurity");
                        break;
                }
            }
        });

        alert.showDialog(getSupportFragmentManager());
    }
}
