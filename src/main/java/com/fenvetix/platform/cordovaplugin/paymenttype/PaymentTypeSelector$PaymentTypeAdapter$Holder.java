package com.fenvetix.platform.cordovaplugin.paymenttype;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Per-row view cache stored in the row's tag so recycled rows skip findViewById.
 */
class PaymentTypeSelector$PaymentTypeAdapter$Holder
{
  public LinearLayout layout;
  public TextView text;
  public ImageView icon;

  final PaymentTypeSelector$PaymentTypeAdapter adapter;

  private PaymentTypeSelector$PaymentTypeAdapter$Holder(PaymentTypeSelector$PaymentTypeAdapter adapter)
  {
    this.adapter = adapter;
  }

  /**
   * The byte argument is unused; it only gives the adapter a non-private way to reach the private
   * constructor.
   */
  PaymentTypeSelector$PaymentTypeAdapter$Holder(PaymentTypeSelector$PaymentTypeAdapter adapter, byte ignored)
  {
    this(adapter);
  }
}
