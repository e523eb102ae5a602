/*
 * Receives the card-info completion from CardInitInfoManager and attaches the fragment's card view
 * controller to the current activity.
 */
package com.fenvetix.cardwatch.activity.home;

import com.fenvetix.cardwatch.common.CardInitInfoManager;

 class InitListener implements CardInitInfoManager.InitCallBack
{
  InitListener(CardFragment fragment)
  {
    this.fragment=fragment;
  }

  @Override
  public final void onComplete()
  {
    this.fragment.cardViewController.attach(this.fragment.getActivity());
  }
  private final CardFragment fragment;
}
