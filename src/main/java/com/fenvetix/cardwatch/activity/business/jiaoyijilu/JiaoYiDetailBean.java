/*
 * Holds one transaction record for display and parcels it so it can travel in an intent to the
 * detail screen. The JSON constructor normalizes the text fields, translates the state code
 * through the status table, derives statusText from the translated code, and converts amount
 * fields from hundredths into formatted text. Those converted amounts are also written back into
 * the same JSONObject, so toBundle exposes them. writeToParcel and the Parcel constructor copy the
 * string and primitive fields in one fixed order. json and reChargeFlag are not part of that
 * order, so a bean rebuilt from a Parcel has json null and reChargeFlag 0.
 */
package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.library.util.TypeConvertionUtil;

import org.json.JSONObject;

public class JiaoYiDetailBean implements Parcelable {

    private boolean checked = false;
    private String transType = "";
    private String transCode = "";
    private String terminal = "";
    /**
     * Holds the translated state code produced by lookupState, not the raw TransState text;
     * statusText and the detail activity's icon choice compare it with "00", "03" and the other
     * codes.
     */
    private String transState = "";
    private String statusText = "";
    private String paymentType = "";
    private String payerAccount = "";
    private String payerMobile = "";
    private String payeeAccount = "";
    private String paymentAmount = "";
    private String paymentTotal = "";
    private String journalNo = "";
    private String transName = "";
    private long transDate = 0L;
    private String fee = "";
    private String payeeName = "";
    private String remark = "";
    private String payeeMobile = "";
    /**
     * Only read and written by the parcel code; the JSON constructor leaves it empty.
     */
    private String placeholder = "";
    private String busId = "";
    private String merchantName = "";
    private String bankName = "";
    private String count = "";
    private String balance = "";
    private String amount = "";
    private String transStateDesc = "";
    private String businessId = "";
    private String invoiceNo = "";
    private String shtOrderNo = "";
    /**
     * Empty until the detail activity fills it from the invoice status query.
     */
    private String invoiceInfo = "";
    private String businessType = "";
    private String couponAmount = "";
    /**
     * The source JSON, kept so toBundle can convert it; during construction its amount keys are
     * replaced by formatted values.
     */
    private JSONObject json;
    /**
     * Taken from "ReChargeFlag", 0 when absent; it does not survive a trip through a parcel.
     */
    private int reChargeFlag;

    public JiaoYiDetailBean() {
    }

    /**
     * A null json leaves every field at its default, with all strings empty. Missing keys give
     * empty strings through optString, and nullToEmpty turns the literal text "null" into an empty
     * string. businessId, invoiceNo, shtOrderNo and couponAmount skip that step.
     */
    public JiaoYiDetailBean(JSONObject json) {
        this.json = json;
        if (null != json) {
            transType = json.optString("TransType");
            transType = nullToEmpty(transType);
            terminal = json.optString("TransTerninal");
            terminal = nullToEmpty(terminal);
            transCode = json.optString("TransCode");
            transCode = nullToEmpty(transCode);
            transState = json.optString("TransState");
            transState = nullToEmpty(transState);
            // Must run after nullToEmpty and before the statusText branch below, because that
            // branch tests the translated code.
            transState = lookupState(transState);
            businessId = json.optString("BusinessId");
            invoiceNo = json.optString("InvoiceNo");
            shtOrderNo = json.optString("ShtOrderNo");
            couponAmount = json.optString("CouponAmount");
            reChargeFlag = json.optInt("ReChargeFlag");
            // Any state other than "00", "02", "03", "04" and "05" counts as accepted, and
            // transaction code "U01" gets the repayment wording.
            if (transState.equals("00")) {
                statusText = "交易成功";
            } else if (transState.equals("03")) {
                statusText = "交易失败";
            } else if (transState.equals("02")) {
                statusText = "交易处理中";
            } else if (transState.equals("04")) {
                statusText = "交易失败，已退款";
            } else if (transState.equals("05")) {
                statusText = "交易失败，退款处理中";
            } else {
                statusText = "已受理";
                if(transCode.equals("U01")){
                    statusText = "还款已受理";
                }
            }
            transStateDesc = json.optString("TransStateDesc");
            transStateDesc = nullToEmpty(transStateDesc);
            paymentType = json.optString("PaymentType");
            paymentType = nullToEmpty(paymentType);
            payerAccount = json.optString("PayerAcNo");
            payerAccount = nullToEmpty(payerAccount);
            payerMobile = json.optString("PayerMobile");
            payerMobile = nullToEmpty(payerMobile);
            payeeAccount = json.optString("PayeeAcNo");
            payeeAccount = nullToEmpty(payeeAccount);
            businessType = json.optString("BusinessType");
            businessType = nullToEmpty(businessType);
            paymentAmount = json.optString("PaymentAmount");
            paymentAmount = nullToEmpty(paymentAmount);
            // Amounts arrive in hundredths: "100" becomes 1.0 and is then formatted, and a zero
            // value gives "0.00". Non-numeric text makes Double.parseDouble throw
            // NumberFormatException out of the constructor. The formatted text replaces the raw
            // value in json, and a failing put is ignored.
            if (!TextUtils.isEmpty(paymentAmount)) {
                paymentAmount = formatAmount(Double.parseDouble(paymentAmount) * 0.01);
                try {
                    json.put("PaymentAmount", paymentAmount);
                } catch (Exception e) {}
            }
            paymentTotal = json.optString("PaymentTotal");
            paymentTotal = nullToEmpty(paymentTotal);
            if (!TextUtils.isEmpty(paymentTotal)) {
                // Same hundredths conversion and write-back as PaymentAmount.
                paymentTotal = formatAmount(Double.parseDouble(paymentTotal) * 0.01);
                try {
                    json.put("PaymentTotal", paymentTotal);
                } catch (Exception e) {}
            }
            journalNo = json.optString("TransJnlNo");
            journalNo = nullToEmpty(journalNo);
            transName = json.optString("TransName");
            transName = nullToEmpty(transName);
            // optLong gives 0 when the key is absent, and JiaoYiDetailView shows 0 as an empty
            // time.
            transDate = json.optLong("TransDate");
            fee = json.optString("Fee");
            fee = nullToEmpty(fee);
            if (!TextUtils.isEmpty(fee)) {
                // Same hundredths conversion and write-back as PaymentAmount.
                fee = formatAmount(Double.parseDouble(fee) * 0.01);
                try {
                    json.put("Fee", fee);
                } catch (Exception e) {
                }
            }
            payeeName = json.optString("PayeeName");
            payeeName = nullToEmpty(payeeName);
            remark = json.optString("Remark");
            remark = nullToEmpty(remark);
            payeeMobile = json.optString("PayeeMobile");
            payeeMobile = nullToEmpty(payeeMobile);
            busId = json.optString("BusId");
            busId = nullToEmpty(busId);
            merchantName = json.optString("MerchantName");
            merchantName = nullToEmpty(merchantName);
            bankName = json.optString("BankName");
            bankName = nullToEmpty(bankName);
            count = json.optString("Count");
            count = nullToEmpty(count);
            balance = json.optString("Balance");
            balance = nullToEmpty(balance);
            if (!TextUtils.isEmpty(balance)) {
                // Same hundredths conversion and write-back as PaymentAmount.
                balance = formatAmount(Double.parseDouble(balance) * 0.01);
                try {
                    json.put("Balance", balance);
                } catch (Exception e) {
                }
            }
            amount = json.optString("Amount");
            amount = nullToEmpty(amount);
            if (!TextUtils.isEmpty(amount)) {
                // Same hundredths conversion and write-back as PaymentAmount.
                amount = formatAmount(Double.parseDouble(amount) * 0.01);
                try {
                    json.put("Amount", amount);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Only the exact text "null" is replaced. The value must not be a null reference, or the
     * equals call throws.
     */
    private static String nullToEmpty(String value) {
        return value.equals("null") ? "" : value;
    }

    /**
     * When JiaoYiRecordActivity.getStatusCodes() returns a table, the trimmed code is translated
     * through its optString lookup; without a table, the code is returned untrimmed.
     */
    private static String lookupState(String code) {
        if (JiaoYiRecordActivity.getStatusCodes() != null) {
            return JiaoYiRecordActivity.getStatusCodes().optString(code.trim());
        }
        return code;
    }

    public final Bundle toBundle() {
        // Converts the stored json via TypeConvertionUtil; the amounts in it were already
        // formatted by the constructor.
        return TypeConvertionUtil.jsonToBundle(json);
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final String getTransType() {
        return transType;
    }

    /**
     * Used by the detail activity to append a suffix before rendering.
     */
    public final void setTransType(String transType) {
        this.transType = transType;
    }

    public final String getTerminal() {
        return terminal;
    }

    public final String getTransState() {
        return transState;
    }

    public final String getPaymentType() {
        return paymentType;
    }

    public final String getPayerAccount() {
        return payerAccount;
    }

    public final String getPayeeAccount() {
        return payeeAccount;
    }

    public final String getPaymentAmount() {
        return paymentAmount;
    }

    public final String getJournalNo() {
        return journalNo;
    }

    public final String getBusinessType() {
        return businessType;
    }

    public final String getTransName() {
        return transName;
    }

    public final long getTransDate() {
        return transDate;
    }

    public final String getStatusText() {
        return statusText;
    }

    public final String getRemark() {
        return remark;
    }

    public final String getFee() {
        return fee;
    }

    public final String getPayeeName() {
        return payeeName;
    }

    public final String getPayeeMobile() {
        return payeeMobile;
    }

    public final String getBusId() {
        return busId;
    }

    public final String getTransCode() {
        return transCode;
    }

    public final String getMerchantName() {
        return merchantName;
    }

    public final String getBankName() {
        return bankName;
    }

    public final String getPayerMobile() {
        return payerMobile;
    }

    public final String getCount() {
        return count;
    }

    public final String getBalance() {
        return balance;
    }

    public final String getAmount() {
        return amount;
    }

    public final String getTransStateDesc() {
        return transStateDesc;
    }

    public final String getInvoiceNo() {
        return invoiceNo;
    }

    public final String getShtOrderNo() {
        return shtOrderNo;
    }

    public final int getReChargeFlag() {
        return reChargeFlag;
    }

    public final String getBusinessId() {
        return businessId;
    }

    public final String getInvoiceInfo() {
        return invoiceInfo;
    }

    public final void setInvoiceInfo(String invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public final String getCouponAmount(){
        return couponAmount;
    }

    private static String formatAmount(double amount) {
        // Zero returns "0.00" directly; any other value is passed to StringUtil.formatAmount as
        // the String.valueOf text, e.g. 1.0 is passed as "1.0".
        if (amount == 0) {
            return "0.00";
        }
        return StringUtil.formatAmount(String.valueOf(amount));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // checked is written as one byte, 1 for true and 0 for false.
        dest.writeByte(checked ? (byte) 1 : (byte) 0);
        dest.writeString(transType);
        dest.writeString(transCode);
        dest.writeString(terminal);
        dest.writeString(transState);
        dest.writeString(statusText);
        dest.writeString(paymentType);
        dest.writeString(payerAccount);
        dest.writeString(payerMobile);
        dest.writeString(payeeAccount);
        dest.writeString(paymentAmount);
        dest.writeString(paymentTotal);
        dest.writeString(journalNo);
        dest.writeString(transName);
        dest.writeLong(transDate);
        dest.writeString(fee);
        dest.writeString(payeeName);
        dest.writeString(remark);
        dest.writeString(payeeMobile);
        dest.writeString(placeholder);
        dest.writeString(busId);
        dest.writeString(merchantName);
        dest.writeString(bankName);
        dest.writeString(count);
        dest.writeString(balance);
        dest.writeString(amount);
        dest.writeString(transStateDesc);
        dest.writeString(invoiceNo);
        dest.writeString(shtOrderNo);
        dest.writeString(businessId);
        dest.writeString(invoiceInfo);
        dest.writeString(couponAmount);
        dest.writeString(businessType);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; json stays null and reChargeFlag
     * stays 0.
     */
    private JiaoYiDetailBean(Parcel in) {
        checked = in.readByte() != 0;
        transType = in.readString();
        transCode = in.readString();
        terminal = in.readString();
        transState = in.readString();
        statusText = in.readString();
        paymentType = in.readString();
        payerAccount = in.readString();
        payerMobile = in.readString();
        payeeAccount = in.readString();
        paymentAmount = in.readString();
        paymentTotal = in.readString();
        journalNo = in.readString();
        transName = in.readString();
        transDate = in.readLong();
        fee = in.readString();
        payeeName = in.readString();
        remark = in.readString();
        payeeMobile = in.readString();
        placeholder = in.readString();
        busId = in.readString();
        merchantName = in.readString();
        bankName = in.readString();
        count = in.readString();
        balance = in.readString();
        amount = in.readString();
        transStateDesc = in.readString();
        invoiceNo = in.readString();
        shtOrderNo = in.readString();
        businessId = in.readString();
        invoiceInfo = in.readString();
        couponAmount = in.readString();
        businessType = in.readString();
    }

    /**
     * Used by the platform to rebuild beans from a Parcel, as with getParcelableExtra in the
     * detail activity.
     */
    public static final Creator CREATOR = new Creator() {
        public JiaoYiDetailBean[] newArray(int size) {
            return new JiaoYiDetailBean[size];
        }

        public JiaoYiDetailBean createFromParcel(Parcel in) {
            return new JiaoYiDetailBean(in);
        }
    };
}
