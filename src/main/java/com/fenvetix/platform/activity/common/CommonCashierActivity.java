package com.fenvetix.platform.activity.common;

import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.platform.R;
import com.fenvetix.platform.activity.BaseActionBarActivity;
import com.fenvetix.ui.component.NavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier of a payment that the gateway opened for a koala://pay link (CashierTransitActivity
 * hands it the order in BUSINESS_BUNDLE_KEY's "data"). It shows the order under its TransName;
 * confirming hands the order back as "result_bundle" with RESULT_OK, so that its callBackUrl
 * (if any) is opened; back closes it with no result.
 */
public class CommonCashierActivity extends BaseActionBarActivity {

    private String order;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        setContentView(0);
        order = getIntent().getBundleExtra("BUSINESS_BUNDLE_KEY").getString("data");
        try {
            navigationBar.setTitle(new JSONObject(order).optString("TransName"));
        } catch (JSONException e) {
            finish();
        }
        navigationBar.setActionBtnText(R.string.confirm);
    }

    @Override
    public final void onNavItemClick(NavigationBar.NavigationBarItem navigationBarItem) {
        if (navigationBarItem == NavigationBar.NavigationBarItem.action) {
            setResult(RESULT_OK, new Intent().putExtra("result_bundle", order));
        }
        finish();
    }
}
