/*
 * Forwards every touch on the card area to the card ViewPager and returns the pager's handled
 * result.
 */
package com.fenvetix.cardwatch.activity.home;

import android.view.MotionEvent;
import android.view.View;

 class TouchForwarder implements View.OnTouchListener
{
  TouchForwarder(CardFragment fragment)
  {
    this.fragment=fragment;
  }

  @Override
  public boolean onTouch(View view,MotionEvent event)
  {
    return this.fragment.cardGallery.dispatchTouchEvent(event);
  }
  private final CardFragment fragment;
}
