/*
 * Decodes transaction log entries from a byte payload and carries them across Android Parcel
 * boundaries. The static list method cuts the payload into 45-byte records, each followed by one
 * separator byte, and decodes each record with generateFromLandiBytes. That method reads
 * fixed-width fields, hex-encodes the numeric ones and decodes the merchant name as GBK. The
 * Parcel constructor and writeToParcel share one field order.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LDEMVTradeRecord implements Parcelable, LDTransferProtocol
{
    /**
     * 日期
     */
    private String mDate;
    /**
     * 时间
     */
    private String mTime;
    /**
     * 授权金额
     */
    private String mAuthAmount;
    /**
     * 其他金额
     */
    private String mOtherAmount;
    /**
     * 终端国家代码
     */
    private String mCountryCode;
    /**
     * 交易货币代码
     */
    private String mCurrencyCode;
    /**
     * 商户名称
     */
    private String mMerchantName;
    /**
     * 该记录对应的AID索引
     */
    private byte mType;
    /**
     * ATC
     */
    private byte[] mATC;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date){
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time)
    {
        mTime = time;
    }

    public String getAuthAmount() {
        return mAuthAmount;
    }

    public void setAuthAmount(String authAmount)
    {
        mAuthAmount = authAmount;
    }

    public String getOtherAmount() {
        return mOtherAmount;
    }

    public void setOtherAmount(String otherAmount)
    {
        mOtherAmount = otherAmount;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode)
    {
        mCountryCode = countryCode;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode)
    {
        mCurrencyCode = currencyCode;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setMerchantName(String merchantName)
    {
        mMerchantName = merchantName;
    }

    public byte getType(){
        return mType;
    }

    public void setType(byte type){
        mType = type;
    }

    public byte[] getATC() {
        return mATC;
    }

    public void setATC(byte[] atc)
    {
        mATC = atc;
    }

    public LDEMVTradeRecord(){}

    @Override
    public byte[] toLandiBytes() {
        return new byte[0];
    }

    @Override
    public void generateFromLandiBytes(byte[] data) throws UnsupportedEncodingException {
        ByteBuffer dataBuf = ByteBuffer.wrap(data);

        // Record layout: 3 + 3 + 6 + 6 + 2 + 2 + 20 + 1 + 2 = 45 bytes, matching the slice size
        // used by the static method. The whole record is read before any field is assigned, so an
        // underflow leaves the fields unchanged.
        byte[] date = new byte[3];
        dataBuf.get(date);
        byte[] time = new byte[3];
        dataBuf.get(time);
        byte[] authAmount = new byte[6];
        dataBuf.get(authAmount);
        byte[] otherAmount = new byte[6];
        dataBuf.get(otherAmount);
        byte[] countryCode = new byte[2];
        dataBuf.get(countryCode);
        byte[] currencyCode = new byte[2];
        dataBuf.get(currencyCode);
        byte[] merchantName = new byte[20];
        dataBuf.get(merchantName);
        byte type = dataBuf.get();
        byte[] ATC = new byte[2];
        dataBuf.get(ATC);

        // Each byte becomes two hex characters. For example, the 3 date bytes 0x12 0x34 0x56
        // become "123456", and each 6-byte amount becomes a 12-character string.
        mDate = ByteUtils.byteArray2HexString(date);
        mTime = ByteUtils.byteArray2HexString(time);
        mAuthAmount = ByteUtils.byteArray2HexString(authAmount);
        mOtherAmount = ByteUtils.byteArray2HexString(otherAmount);
        mCountryCode = ByteUtils.byteArray2HexString(countryCode);
        mCurrencyCode = ByteUtils.byteArray2HexString(currencyCode);
        // Decoding with a named charset is why the method declares UnsupportedEncodingException.
        // Bytes after the name in the 20-byte slot stay in the string; they are not trimmed.
        mMerchantName = new String(merchantName,"GBK");
        mType = type;
        // The ATC keeps its raw 2 bytes instead of being hex-encoded.
        mATC = ATC;

    }

    /**
     * Each entry takes 46 bytes, the 45-byte record plus a separator, so a 92-byte payload yields
     * two records. The reads of the record and the separator sit outside the try. A payload whose
     * length is not a multiple of 46 therefore throws BufferUnderflowException to the caller, and
     * only a decode failure yields null.
     */
    public static List generateCandidateAIDsFromLandiBytes(byte[] data)
    {

        List tradeRecords = new ArrayList();
        ByteBuffer dataBuf = ByteBuffer.wrap(data);

        while (dataBuf.hasRemaining())
        {
            byte[] tradeRecord = new byte[45];
            dataBuf.get(tradeRecord);
            // skip the delimiter byte after each record
            dataBuf.get();

            LDEMVTradeRecord tradeRecord1 = new LDEMVTradeRecord();

            try
            {
                tradeRecord1.generateFromLandiBytes(tradeRecord);
             tradeRecords.add(tradeRecord1);
            }catch (Exception e){
                // On a decode failure the records collected so far are dropped, and null is
                // returned.
                tradeRecords = null;
                break;
            }
        }
        return tradeRecords;

    }

    // Parcelling part
    protected LDEMVTradeRecord(Parcel in) {
        // This order must match writeToParcel field for field, because Parcel reads are
        // positional.
        mDate = in.readString();
        mTime = in.readString();
        mAuthAmount = in.readString();
        mOtherAmount = in.readString();
        mCountryCode = in.readString();
        mCurrencyCode = in.readString();
        mMerchantName = in.readString();
        mType = in.readByte();
        mATC = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeString(mTime);
        dest.writeString(mAuthAmount);
        dest.writeString(mOtherAmount);
        dest.writeString(mCountryCode);
        dest.writeString(mCurrencyCode);
        dest.writeString(mMerchantName);
        dest.writeByte(mType);
        dest.writeByteArray(mATC);
    }
    /**
     * Parcelable requires the static field to be named CREATOR. newArray returns a typed
     * LDEMVTradeRecord array behind the raw Object[] signature.
     */
    public static final Creator CREATOR = new Creator() {

        public LDEMVTradeRecord createFromParcel(Parcel in) {
            return new LDEMVTradeRecord(in);
        }

        public Object[] newArray(int size) {
            return new LDEMVTradeRecord[size];
        }
    };
}
