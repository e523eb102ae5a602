/*
 * Shows the session user's credit score as an animated number and a circular progress ring, with a
 * grid of businesses from the business config below it, each opened through BusinessLauncher on
 * tap. When the config has no business array, a CheckBundleTask is started, and its onMoveFinished
 * callback reloads the grid under the retryCount limit. Tapping the bank-card or email business
 * first runs a CreditHelper check, and its callbacks re-enter openBusiness with needCheckEmail
 * false so the check is not repeated.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.cardwatch.adapter.BusinessGridAdapter;
import com.fenvetix.cardwatch.bean.Business;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.core.http.IHttpRequestEvents;
import com.fenvetix.library.exception.BaseException;
import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.bean.CreditUser;
import com.fenvetix.platform.bean.User;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.common.ConfigFileManager;
import com.fenvetix.platform.common.LklPreferences;
import com.fenvetix.platform.fileupgrade.CheckBundleTask;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.platform.request.zhengxin.CreditHelper;
import com.fenvetix.platform.request.zhengxin.CreditRequestFactory2;
import com.fenvetix.ui.component.CircleProgressView;
import com.fenvetix.ui.dialog.AlertDialog;
import com.fenvetix.ui.gridview.LineGridViewExtend;
import com.fenvetix.ui.module.risenumbertextview.RiseNumberTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class CreditScoreRaiseActivity extends AppBaseActivity implements View.OnClickListener,
        CheckBundleTask.MoveCallBack {

    private RiseNumberTextView riseNumberView;
    private LineGridViewExtend gridView;
    private CircleProgressView progressView;

    BusinessGridAdapter adapter;
    ArrayList businesses = new ArrayList();
    Activity activity;
    /**
     * Score at which the ring is full; any higher score is capped at 100 percent in refreshScore.
     */
    private final int maxScore = 850;
    private int score;

    /**
     * Never reset: if the config stays missing, two CheckBundleTask runs are started, but
     * onMoveFinished reloads only after the first, since the second leaves the count at 2.
     */
    private int retryCount = 0;
    User user;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        activity = this;
        setContentView(R.layout.ui30_credit_score_raise_activity);

        initViews();
        refreshScore();
    }

    private void initViews() {
        navigationBar.setTitle("提升考拉信用分");

        riseNumberView = (RiseNumberTextView) findViewById(R.id.credit_score_textview);
        gridView = (LineGridViewExtend) findViewById(R.id.info_raise_gridview);
        progressView = (CircleProgressView) findViewById(R.id.credit_score_progress);
    }

    /**
     * Animates the number only when the new score differs from the integer now shown, so the
     * view's text must parse as an int; then sets the ring and rebuilds the grid.
     */
    private void refreshScore() {
        user = ApplicationEx.getInstance().getSession().getUser();
        score = CreditUser.getInstance(user.getMobile()).getTotalScore();
        int oldScore = Integer.parseInt(riseNumberView.getText().toString());
        if (score != oldScore) {
            riseNumberView.withNumber(score).prepare().start();
        }
        // Truncating integer percent: 600 gives 60000 / 850 = 70, and 900 gives 105, which the
        // next check caps at 100.
        int p = score * 100 / maxScore;
        if (p > 100) {
            p = 100;
        }

        progressView.setProgress(p, true);
        loadBusinesses();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBusiness((Business) businesses.get(position), true);
            }
        });
    }

    /**
     * Keeps only businesses whose icon file exists on disk, so an entry whose icon is missing is
     * left out of the grid without notice.
     */
    private void loadBusinesses() {
        BusinessLauncher.getInstance().refresh();
        JSONArray json = ConfigFileManager.getInstance().getBusinessConfig().optJSONArray("config");
        if (json != null) {
            int length = json.length();
            // An empty array leaves the previous list in place, and a new adapter rebinds it.
            if (length > 0) {
                businesses.clear();
            }


            for (int i = 0; i < length; i++) {
                Business business = new Business(json.optJSONObject(i));

                if (new File(business.getIconPath()).exists()) {
                    businesses.add(business);
                }
            }

            adapter = new BusinessGridAdapter(activity, businesses);
            gridView.setAdapter(adapter);
        } else {
            // Counts the attempt and starts a bundle check whose callback, onMoveFinished, calls
            // this method again.
            retryCount++;
            new CheckBundleTask(CreditScoreRaiseActivity.this).execute(true);
        }
    }


    @Override
    public final void onMoveFinished() {
        BusinessLauncher.getInstance().refresh();
        if (retryCount < 2)
            this.loadBusinesses();
    }


    /**
     * needCheckEmail true means the pre-launch checks still have to run; callbacks from those
     * checks call back with false. The business's parameter object is copied key by key as string
     * extras onto the intent passed to launch.
     */
    private void openBusiness(Business business, boolean needCheckEmail) {
        Intent intent = new Intent();
        // Bank-card validation needs a real name stored under the user's mobile: if none is
        // stored, the login flow runs and this call returns; otherwise the name is saved on the
        // user as its extra id.
        if (business.getId().equals("bankCardValidation") && needCheckEmail) {
            String key = String.format(CreditUser.realNameKeyFormat, user.getMobile());
            String realName = LklPreferences.getInstance().getString(key);
            if (StringUtil.isEmpty(realName)) {
                loginThenOpen(business);
                return;
            }
            user.setExtraId(realName);
            user.save();
        }
        if (business.getId().equals("emailValidation") && needCheckEmail) {
            checkEmailThenOpen(business);
        } else {
            if (business != null && business.getParameter() != null && business.getParameter().length() > 0) {
                Iterator<String> I = business.getParameter().keys();
                while (I.hasNext()) {
                    String key = I.next().toString();
                    intent.putExtra(key, business.getParameter().optString(key));
                }
            }

            BusinessLauncher.getInstance().launch(business.getId(), intent);
        }
    }

    /**
     * On success the name is read again from preferences under the same key, not taken from the
     * callback argument, and the business then opens with the checks skipped.
     */
    private void loginThenOpen(final Business business) {
        CreditHelper.queryCustomerInfo(activity, new CreditHelper.LoginListener() {
            @Override
            public void onSuccess(String realName) {
                String key = String.format(CreditUser.realNameKeyFormat, user.getMobile());
                String zx = LklPreferences.getInstance().getString(key);
                user.setExtraId(zx);
                user.save();

                openBusiness(business, false);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(activity, message);
            }
        });
    }

    /**
     * A known mailbox is shown in a non-cancelable dialog, where only the first button calls
     * sendCreditRequest; with no mailbox the business opens at once.
     */
    private void checkEmailThenOpen(final Business business) {
        CreditHelper.queryMail(activity, new CreditHelper.QryMailListener() {
            @Override
            public void onSuccess(final String email) {
                AlertDialog dialog = new AlertDialog();
                dialog.setCancelable(false);
                dialog.setButtonTexts(new String[]{"重新认证", "取消"});
                dialog.setButtonColors(0, R.color.color_white_8c8fa3);
                dialog.setTopMessage("已经认证的企业邮箱");
                dialog.setMiddleMessage(email);
                dialog.setDelegate(new AlertDialog.AlertDialogDelegate() {
                    // The dialog's own key listener (BaseDialog) eats back; the delegate has no key hook.
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }

                    @Override
                    public void onButtonClick(AlertDialog alertDialog, View view, int index) {
                        if (index == 0) {
                            sendCreditRequest(email, business);
                        }
                    }
                });
                dialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
            }

            @Override
            public void onNoEmail() {
                openBusiness(business, false);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(activity, message);
            }
        });
    }

    /**
     * Builds the email request with the mailbox as its user name; the base handler runs first in
     * both callbacks, then success opens the business with checks skipped and failure shows the
     * exception message.
     */
    final void sendCreditRequest(String userName, Business business2) {
        final Business business = business2;
        BusinessRequest request = CreditRequestFactory2.buildIsExistEmailRequest(activity, userName);
        request.setRequestEvents(new IHttpRequestEvents() {
            @Override
            public void onSuccess(HttpRequest request) {
                super.onSuccess(request);

                openBusiness(business, false);
            }

            @Override
            public void onFailure(HttpRequest request, BaseException e) {
                super.onFailure(request, e);
                ToastUtil.show(activity, e.getMessage());
            }
        });

        request.execute();
    }
}
