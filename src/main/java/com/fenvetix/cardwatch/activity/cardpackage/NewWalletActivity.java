/*
 * Wallet screen showing the balance, earnings, bank card, gift, coupon and credit entries, a
 * toggle that hides amounts, and an ad banner. initContent inflates the layout and binds the
 * views. onResume either shows the session's cached wallet or starts a network load, and both
 * paths end in showWallet, which fills the texts and then sets the three progress bars through
 * updateProgress. Clicks toggle amount visibility and store it per mobile number, launch named
 * business modules, or retry the load. The credit entry chains showCreditDialog, the ID-card
 * screen result in onActivityResult and checkCredit.
 */
package com.fenvetix.cardwatch.activity.cardpackage;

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
import com.fenvetix.cardwatch.activity.myhome.IDCardAuthActivity;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.platform.bean.CreditUser;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.menu.WalletRequestFactory;
import com.fenvetix.platform.request.zhengxin.CreditHelper;
import com.fenvetix.platform.statistic.StatisticManager;
import com.fenvetix.ui.banner.ConvenientBanner;
import com.fenvetix.ui.component.LabelItemView;
import com.fenvetix.ui.dialog.AlertDialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class NewWalletActivity extends AppBaseActivity implements View.OnClickListener {
    LinearLayout contentLayout;
    ProgressBar loadingBar;
    TextView retryText;
    private RelativeLayout bannerContainer;
    private ConvenientBanner banner;
    private LinearLayout adContainer;
    private Context context;
    private Resources resources;
    private LabelItemView balanceItem, profitItem, bankCardItem, giftItem, couponItem, creditItem;
    private TextView balanceText;
    private ImageButton toggleButton;
    private ProgressBar balanceProgress, profitProgress, cardProgress;
    private LinearLayout amountLayout;
    private ImageView hiddenImage;
    private WalletAdvertisingController advertisingController;
    /**
     * Set from the stored preference each time showWallet runs and flipped by the toggle button,
     * so the toggle always starts from the state last shown.
     */
    private Boolean amountVisible = true;
    /**
     * Raw response data from the last successful network load. It is not written on the cached
     * path in onResume.
     */
    JSONObject walletJson;
    /**
     * Null until a network load succeeds or onResume takes the cached wallet. The credit click
     * checks for null before using it.
     */
    User.Wallet wallet;
    /**
     * Refreshed from the user's auth flag on every resume. It decides whether the balance item
     * shows a figure and whether tapping it opens the wallet or the security dialog.
     */
    private boolean showIncome;
    /**
     * Request code used when showCreditDialog starts the ID-card screen; onActivityResult reacts
     * only to this code.
     */
    int idCardRequestCode = 222;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        context = this;
        // resources must be set before initViews, which reads the screen width from it.
        resources = ApplicationEx.getInstance().getResources();
        setContentView(R.layout.lkl_frag_wallet_new);
        // Must follow setContentView, because every lookup in initViews searches this layout.
        initViews();
    }

    /**
     * Requests the wallet for the session user's mobile number with the request's own toast and
     * progress turned off, so loadingBar and retryText are this screen's only feedback. On success
     * the data is parsed, the content is revealed and showWallet runs; on failure the retry text
     * appears, and tapping it calls this method again.
     */
    private void loadWalletData() {
        String phone = ApplicationEx.getInstance().getSession().getUser().getMobile();
        BusinessRequest request = WalletRequestFactory.createWalletRequest(context, phone);
        request.setShowToast(false);
        request.setShowProgress(false);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);
                // Expects the response data to be a JSONObject, since it is cast directly.
                walletJson = (JSONObject) request.getResponse().getData();
                // The parsed wallet comes from a freshly created User and is stored in the wallet
                // field, which the credit click and credit dialog read later.
                wallet = new User().getWallet();
                wallet.parseJson(walletJson);
                // The views are checked for null because the callback can arrive at any time after
                // the request is sent.
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
                showWallet(wallet);
            }

            @Override
            public void onFailure(HttpRequest request, BaseException exception) {
                super.onFailure(request, exception);
                if (retryText != null) {
                    retryText.setVisibility(View.VISIBLE);
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }

        });

        request.execute();
    }

    private void initViews() {
        int width = resources.getDisplayMetrics().widthPixels;
        bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        // Keeps the banner at a 210:750 height-to-width ratio of the screen. For example, a
        // 1080-pixel wide screen gives 1080*210/750 = 302 pixels after integer division.
        bannerContainer.getLayoutParams().height = width * 210 / 750;

        banner = (ConvenientBanner) findViewById(R.id.banner);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

        balanceText = (TextView) findViewById(R.id.balance_text);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/AvenirNextLTPro-Regular.ttf");
        balanceText.setTypeface(font);
        // The asset font is drawn with fake bold because only the regular weight is loaded.
        balanceText.getPaint().setFakeBoldText(true);

        retryText = (TextView) findViewById(R.id.retry_text);
        amountLayout = (LinearLayout) findViewById(R.id.amount_layout);
        hiddenImage = (ImageView) findViewById(R.id.hidden_image);
        toggleButton = (ImageButton) findViewById(R.id.toggle_button);

        balanceProgress = (ProgressBar) findViewById(R.id.balance_progress);
        profitProgress = (ProgressBar) findViewById(R.id.profit_progress);
        cardProgress = (ProgressBar) findViewById(R.id.card_progress);

        balanceItem = (LabelItemView) findViewById(R.id.balance_item_view);
        profitItem = (LabelItemView) findViewById(R.id.profit_item_view);
        bankCardItem = (LabelItemView) findViewById(R.id.bank_item_view);
        giftItem = (LabelItemView) findViewById(R.id.gift_item_view);
        couponItem = (LabelItemView) findViewById(R.id.coupon_item_view);
        creditItem = (LabelItemView) findViewById(R.id.credit_item_view);

        // The ad controller gets the key "J" and the stored preference for "J", or "0" when that
        // preference is empty.
        advertisingController = new WalletAdvertisingController(this, banner, adContainer, "J", TextUtils.isEmpty(LklPreferences.getInstance().getString("J")) ? "0" : LklPreferences.getInstance().getString("J"));

        balanceItem.setOnClickListener(this);
        profitItem.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        giftItem.setOnClickListener(this);
        couponItem.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        creditItem.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a change to the auth flag takes effect when the user
        // returns to this screen.
        showIncome = ApplicationEx.getInstance().getSession().getUser().isAuthFlag();
        // The navigation bar may be null, so the title is set only when it exists.
        if (navigationBar != null) {
            navigationBar.setTitle("钱包");
        }
        // A cached wallet with a total is shown directly; only when the total is null is the
        // network load started. In the cached path the wallet field takes the cached wallet.
        if (ApplicationEx.getInstance().getSession().getUser().getWallet().getAllTotal() != null) {
            wallet = ApplicationEx.getInstance().getSession().getUser().getWallet();
            showWallet(wallet);
        } else {
            loadWalletData();
        }

        StatisticManager.getInstance().onPageResume("WalletFragment");
        // initViews already creates the controller, so this branch runs only if that did not
        // happen.
        if (advertisingController == null) {
            advertisingController = new WalletAdvertisingController(NewWalletActivity.this, banner, adContainer, "J", TextUtils.isEmpty(LklPreferences.getInstance().getString("J")) ? "0" : LklPreferences.getInstance().getString("J"));
        }
        // Ads are reloaded and auto-scroll is restarted on every resume; onPause stops the scroll
        // again.
        advertisingController.loadAds();
        advertisingController.startAutoScroll();
    }

    /**
     * All updates run inside one try block, so any exception (for example a number parse failing
     * in updateProgress) skips the remaining steps and is only printed.
     */
    public final void showWallet(User.Wallet wallet) {

        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            if (balanceText != null) {
                // An empty total, or the literal string "null", is shown as 0.00. Any other total
                // string is shown exactly as received, without formatting.
                balanceText.setText(!TextUtils.isEmpty(wallet.getAllTotal()) && !"null".equals(wallet.getAllTotal()) ? wallet.getAllTotal() : "0.00");
            }
            // The preference keyed by the user's mobile number holds "false" when amounts are
            // hidden, and any other value shows them. The toggle in onClick writes this same key.
            if (LklPreferences.getInstance().getString(ApplicationEx.getInstance().getSession().getUser().getMobile()).equals("false")) {
                amountLayout.setVisibility(View.GONE);
                hiddenImage.setVisibility(View.VISIBLE);
                amountVisible = false;
                toggleButton.setImageResource(R.drawable.portfolio_icon_visibility_on);
            } else {
                amountLayout.setVisibility(View.VISIBLE);
                hiddenImage.setVisibility(View.GONE);
                amountVisible = true;
                toggleButton.setImageResource(R.drawable.portfolio_icon_visibility_off);
            }

            // With showIncome set, the balance is shown with two decimals and 元, so 12.5 becomes
            // 12.50元. Otherwise a fixed label is shown in blue.
            if (showIncome) {
                balanceItem.setValueTextColor(resources.getColor(R.color.setting_item_name_color));
                balanceItem.setContentText(df.format(wallet.getWalletBalance()) + "元");
            } else {
                balanceItem.setValueTextColor(resources.getColor(R.color.new_blue));
                balanceItem.setContentText(resources.getString(R.string.wallet));
            }

            // A found flag of "0" shows a prompt to start earning; any other value shows
            // yesterday's income.
            if ("0".equals(wallet.getFoundFlag())) {
                profitItem.setContentText("轻松赚点钱");
            } else {
                profitItem.setContentText("昨日收益 " + wallet.getDayIncome() + "元");
            }

            bankCardItem.setContentText(wallet.getBankCardCount() + "张");
            giftItem.setContentText(wallet.getGiftNum() + "个");
            couponItem.setContentText(wallet.getCouponNum() + "张");
            // Credit states "1" to "6" each map to a label. Any other state leaves the credit text
            // as it was before.
            if ("1".equals(wallet.getTnfState())) {
                creditItem.setContentText("开通");
            } else if ("2".equals(wallet.getTnfState())) {
                creditItem.setContentText("激活");
            } else if ("3".equals(wallet.getTnfState())) {
                creditItem.setContentText("审核中");
            } else if ("4".equals(wallet.getTnfState())) {
                creditItem.setContentText("可用额度" + wallet.getAvailableLimit() + "元");
            } else if ("5".equals(wallet.getTnfState()) || "6".equals(wallet.getTnfState())) {
                creditItem.setContentText("授信失败");
            }
            updateProgress(wallet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each bar's secondary progress to a share of the all-total, in whole percent, truncated
     * toward zero. A total of exactly "null" zeroes all three bars. Non-numeric totals throw
     * NumberFormatException, which showWallet catches.
     */
    private void updateProgress(User.Wallet wallet) {
        if ("null".equals(wallet.getAllTotal())) {
            balanceProgress.setSecondaryProgress(0);
            profitProgress.setSecondaryProgress(0);
            cardProgress.setSecondaryProgress(0);
        } else {
            // For example, a balance of 25 against a total of "200" gives (int)(0.125*100) = 12.
            int total = (int) (wallet.getWalletBalance() / Double.parseDouble(wallet.getAllTotal()) * 100);
            int popular = 0;//活期
            int current = 0;//定期
            // When the found flag is "0" the other two shares stay at 0 and their totals are never
            // parsed.
            if (!"0".equals(wallet.getFoundFlag())) {
                popular = (int) (Double.parseDouble(wallet.getCurrentTotal()) / Double.parseDouble(wallet.getAllTotal()) * 100);
                current = (int) (Double.parseDouble(wallet.getRegularTotal()) / Double.parseDouble(wallet.getAllTotal()) * 100);
            }

            balanceProgress.setSecondaryProgress(total);
            profitProgress.setSecondaryProgress(popular);
            cardProgress.setSecondaryProgress(current);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startAutoScroll in onResume, so the banner scrolls only while the screen is
        // in the foreground.
        advertisingController.stopAutoScroll();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch then acts on this screen's own view
        // ids.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.toggle_button:
                // Flips visibility and stores "false" or "true" under the user's mobile number,
                // which is the key showWallet reads on later displays.
                if (amountVisible) {
                    amountLayout.setVisibility(View.GONE);
                    hiddenImage.setVisibility(View.VISIBLE);
                    amountVisible = false;
                    toggleButton.setImageResource(R.drawable.portfolio_icon_visibility_on);
                    LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile(), "false");
                } else {
                    amountLayout.setVisibility(View.VISIBLE);
                    hiddenImage.setVisibility(View.GONE);
                    amountVisible = true;
                    toggleButton.setImageResource(R.drawable.portfolio_icon_visibility_off);
                    LklPreferences.getInstance().setString(ApplicationEx.getInstance().getSession().getUser().getMobile(), "true");
                }
                break;
            case R.id.balance_item_view:
                // A user with showIncome set goes to the wallet screen; anyone else gets the
                // bind-card prompt.
                if (showIncome) {
                    Intent intent = new Intent(context, MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    showSecurityDialog();
                }
                break;
            case R.id.profit_item_view:
                // Each of these entries only launches a business module by its name.
                BusinessLauncher.getInstance().launch("wealth");
                break;
            case R.id.bank_item_view:
                BusinessLauncher.getInstance().launch("myBankCard");
                break;
            case R.id.coupon_item_view:
                BusinessLauncher.getInstance().launch("coupon");
                break;
            case R.id.gift_item_view:
                BusinessLauncher.getInstance().launch("gift");
                break;
            case R.id.credit_item_view:
                // Acts only in credit state "1" and only after a network load or the cached path
                // in onResume set wallet; before that the tap does nothing.
                if (wallet != null && "1".equals(wallet.getTnfState())) {
                    // Launches the loan module only if the stored auth flag for this mobile
                    // number, keyed through CreditUser.authKeyFormat, is true and the minimum
                    // score is at most the user's total. For example, a minimum of 600 with a
                    // total of 650 launches the module, while a total of 550 opens the credit
                    // dialog. A non-numeric minimum makes parseInt throw here, and this method
                    // does not catch it.
                    if (LklPreferences.getInstance().getBoolean(String.format(CreditUser.authKeyFormat, ApplicationEx.getInstance().getSession().getUser().getMobile()))
                            && Integer.parseInt(wallet.getMinCreditScore()) <= CreditUser.getInstance(ApplicationEx.getInstance().getSession().getUser().getMobile()).getTotalScore()) {
                        BusinessLauncher.getInstance().launch("suixinloan");
                    } else {
                        showCreditDialog();
                    }
                }
                break;
            case R.id.retry_text:
                // The loading bar and retry text are swapped back before reloading, so a second
                // failure shows the retry text again.
                loadingBar.setVisibility(View.VISIBLE);
                retryText.setVisibility(View.GONE);
                loadWalletData();
                break;
            default:
                break;
        }
    }

    /**
     * Button index 0 only dismisses the dialog. Index 1 dismisses it and then launches the account
     * and security module.
     */
    private void showSecurityDialog() {
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setTopMessage("提示");
        alertDialog.setMiddleMessage(resources.getString(R.string.please_bind_bank_card));
        alertDialog.setButtonTexts(new String[]{getString(R.string.cancle), getString(R.string.add_bank_card)});
        alertDialog.setButtonColors(R.color.color_white_8c8fa3, 0);
        alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog dialog, View fragmentView, int buttonIndex) {
                dialog.dismiss();
                switch (buttonIndex) {
                    case 1:
                        BusinessLauncher.getInstance().launch("accountandsecurity");
                        break;
                    default:
                        break;
                }
            }
        });
        alertDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Queries the session user's credit status. Not authorized opens the credit dialog. Not logged
     * in logs in with the session's access token and, on success, calls checkCredit again, so the
     * query repeats after each successful login. Success and both failures do nothing here.
     */
    public final void checkCredit() {
        CreditHelper.queryCreditUser(this, ApplicationEx.getInstance().getSession().getUser().getMobile(), new CreditHelper.QueryListener() {
            @Override
            public void onNotAuthorized() {//未授信
                showCreditDialog();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onNotLoggedIn() {//未登录
                //请求登录状态，并在 LoginListener 处理回调
                CreditHelper.loginCredit(NewWalletActivity.this, ApplicationEx.getInstance().getSession().getUser().getMobile(), ApplicationEx.getInstance().getSession().getUser().getAccessToken(), new CreditHelper.LoginListener() {
                    @Override
                    public void onFailure(String errorMsg) {
                    }

                    @Override
                    public void onSuccess(String accessToken) {
                        checkCredit();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A credit recheck runs only when the result code is the ID-card screen's RESULT_CODE and
        // the request code matches idCardRequestCode.
        if (resultCode == IDCardAuthActivity.RESULT_CODE) {
            if (requestCode == idCardRequestCode) {
                checkCredit();
            }
        }
    }

    /**
     * The message reads wallet's minimum credit score, so wallet must be set before this is
     * called. Button 1 starts the ID-card screen for a result under idCardRequestCode, which
     * onActivityResult turns into checkCredit.
     */
    public final void showCreditDialog() {
        AlertDialog alertDialog = new AlertDialog();
        alertDialog.setMiddleMessage("信用分达到" + wallet.getMinCreditScore() + "分可享绿色出行额度~两个月的交\n通费提前都给你付了!还等什么!!!");
        alertDialog.setTopMessage("提示");
        alertDialog.setButtonTexts(new String[]{"知道了", "去查分"});
        alertDialog.setButtonColors(R.color.color_white_8c8fa3, 0);
        alertDialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
            @Override
            public void onButtonClick(AlertDialog dialog, View fragmentView, int buttonIndex) {
                if (buttonIndex == 1) {
                    startActivityForResult(new Intent(NewWalletActivity.this, IDCardAuthActivity.class), idCardRequestCode);
                }
            }
        });
        alertDialog.showDialog(getSupportFragmentManager());
    }

}
