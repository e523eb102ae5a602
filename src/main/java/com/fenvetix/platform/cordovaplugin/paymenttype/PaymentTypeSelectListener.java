package com.fenvetix.platform.cordovaplugin.paymenttype;

/**
 * Told which payment type was picked in a PaymentTypeSelector: its position, or -1 when the dialog
 * was closed by its right image.
 */
public interface PaymentTypeSelectListener {
    void onPaymentTypeSelected(int position);
}
