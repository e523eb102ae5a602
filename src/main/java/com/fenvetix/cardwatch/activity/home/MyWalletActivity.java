/*
 * Shows the wallet screen and hands each of its three label rows (charge, transfer, transaction
 * records) to BusinessLauncher by a string key.
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Bundle;
import android.view.View;

import com.fenvetix.cardwatch.R;
import com.fenvetix.cardwatch.activity.AppBaseActivity;
import com.fenvetix.platform.launcher.BusinessLauncher;
import com.fenvetix.ui.component.LabelItemView;

/**
 * 我的钱包
 */
public class MyWalletActivity extends AppBaseActivity implements View.OnClickListener {

	private LabelItemView chargeButton;
	private LabelItemView transferButton;
	private LabelItemView recordButton;

	@Override
	protected final void initContent(Bundle bundle) {
		setContentView(R.layout.my_wallet_activity);
		initViews();
	}

	private void initViews() {
		navigationBar.setTitle("钱包余额");
		chargeButton = (LabelItemView) findViewById(R.id.buttonCharge);
		transferButton = (LabelItemView) findViewById(R.id.buttonTransfer);
		recordButton = (LabelItemView) findViewById(R.id.buttonRecord);

		// All three rows share this activity as their listener, so onClick tells them apart by
		// view id; this only works once the lookups above have succeeded.
		chargeButton.setOnClickListener(this);
		transferButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first, then the id picks a launcher key; any other id
		// does nothing here.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.buttonCharge:
			BusinessLauncher.getInstance().launch("walletCharge");
			break;
		case R.id.buttonTransfer:
			BusinessLauncher.getInstance().launch("walletTransfer");
			break;
		case R.id.buttonRecord:
			BusinessLauncher.getInstance().launch("transRecord");
			break;
		default:
			break;
		}
	}

	
}
