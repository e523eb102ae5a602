/*
 * Receives the result of a location request started by CardFragment.locateThenOpen. Either way it
 * first stops the location manager and dismisses the progress prompt, so locating ends and the
 * spinner closes. On success the business's web page opens with the coordinates; on failure only a
 * toast is shown.
 */
package com.fenvetix.cardwatch.activity.home;

import com.fenvetix.cardwatch.R;
import com.fenvetix.library.util.ToastUtil;
import com.fenvetix.platform.location.LklLocation;
import com.fenvetix.platform.location.baidulocation.BaiduLocationManager;
import com.fenvetix.ui.dialog.ProgressDialog;

 class LocationResultCallback implements BaiduLocationManager.LocationCallBack
{
  LocationResultCallback(CardFragment fragment, BaiduLocationManager locationManager, ProgressDialog prompt, CardFragment.Business business)
  {
    this.fragment=fragment;
    this.locationManager=locationManager;
    this.prompt=prompt;
    this.business=business;
  }

  @Override
  public final void onLocationReceived(LklLocation location)
  {
    this.locationManager.stop();

    if (this.prompt != null) {
      this.prompt.dismiss();
    }
    // location may be null; openWebBusiness then opens the URL without coordinates.
    CardFragment.openWebBusiness(this.business, location);
  }

  @Override
  public final void onLocationFailed()
  {
    this.locationManager.stop();

    if (this.prompt != null) {
      this.prompt.dismiss();
    }
    // getActivity is null if the fragment was detached while locating; no toast is shown then.
    if (this.fragment.getActivity() != null) {
      ToastUtil.show(this.fragment.getActivity(),this.fragment. getString(R.string.location_failed));
    }
  }
  private final BaiduLocationManager locationManager;
  private final ProgressDialog prompt;
  private final CardFragment.Business business;
  private final CardFragment fragment;
}
