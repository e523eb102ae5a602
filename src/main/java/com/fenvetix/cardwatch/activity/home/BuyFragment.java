/*
 * Shows the purchase page. Its one button dials the service phone number taken from string
 * resources. Each resume is reported to StatisticManager under the page name "BuyFragment".
 */
package com.fenvetix.cardwatch.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.PhoneNumberUtil;
import com.fenvetix.platform.statistic.StatisticManager;

public class BuyFragment extends Fragment implements View.OnClickListener {

	private HomeActivity homeActivity;

	private Button callButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		homeActivity = (HomeActivity) getActivity();
		// The layout is inflated with a null parent, so the root element's layout parameters from
		// the XML are not applied.
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_buy,
				null);
		callButton = (Button) view.findViewById(R.id.call_sale_phone);
		callButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Only the sale-phone button has this fragment as its listener; any other id falls through
		// and does nothing.
		switch (view.getId()) {
		case R.id.call_sale_phone:
			PhoneNumberUtil.dialPhone(homeActivity,
					getString(R.string.service_phone_number));
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		StatisticManager.getInstance();
		StatisticManager.onPageResume("BuyFragment");
	}
}
