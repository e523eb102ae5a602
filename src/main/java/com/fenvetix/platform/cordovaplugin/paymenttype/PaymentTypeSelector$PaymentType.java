package com.fenvetix.platform.cordovaplugin.paymenttype;

/**
 * One row of the selector; rows start enabled.
 */
public class PaymentTypeSelector$PaymentType
{
  private boolean enabled = true;
  String name;

  public final boolean getEnabled()
  {
    return this.enabled;
  }

  public final void setEnabled(boolean enable)
  {
    this.enabled = enable;
  }

  public final void setName(String name) {
    this.name = name;
  }
}
