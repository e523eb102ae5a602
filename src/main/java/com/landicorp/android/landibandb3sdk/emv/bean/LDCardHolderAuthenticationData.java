/*
 * Decodes a cardholder verification result from a byte payload. The payload starts with a method
 * code, which the nested enum maps. If the method is credential, a credential block follows. Then
 * come six length-prefixed fields, all turned into hex strings except track 2, which stays raw.
 * Values are read back through the getters; only track 2 and the currency code also have setters.
 */
package com.landicorp.android.landibandb3sdk.emv.bean;

import com.landicorp.android.landibandb3sdk.interfaces.LDTransferProtocol;
import com.landicorp.util.ByteUtils;

import java.nio.ByteBuffer;

public class LDCardHolderAuthenticationData implements LDTransferProtocol {

    /**
     * 持卡人验证方法
     */
    public enum LDCardHolderAuthMethod{
        /**
         * 无持卡人验证
         */
        LD_CARDHOLDER_AUTH_METHOD_NO_AUTH(0),
        /**
         * 联机PIN
         */
        LD_CARDHOLDER_AUTH_METHOD_PIN(1),
        /**
         * 证件认证(身份证等证件)
         */
        LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL(2);
        /**
         * Enum constants are process-wide singletons, so calling setValue changes the code for
         * every user of that constant. valueOf(int) switches on fixed literals and never reads
         * this field.
         */
        private int mValue;
        LDCardHolderAuthMethod(int value){
            setValue(value);
        }

        public final int getValue() {
            return mValue;
        }

        public final void setValue(int value) {
            mValue = value;
        }
        /**
         * Overloads Enum.valueOf(String) by parameter type. Any code other than 1 or 2, negatives
         * included, falls back to no authentication: valueOf(5) gives
         * LD_CARDHOLDER_AUTH_METHOD_NO_AUTH.
         */
        public static LDCardHolderAuthMethod valueOf(int value){
            LDCardHolderAuthMethod type = LD_CARDHOLDER_AUTH_METHOD_NO_AUTH;
            switch (value){
                case 1:
                    type = LD_CARDHOLDER_AUTH_METHOD_PIN;
                    break;
                case 2:
                    type = LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL;
                    break;
                case 0:
                default:
                    break;
            }
            return type;
        }
    }

    /**
     * 持卡人验证方法类Id
     */
    private LDCardHolderAuthMethod mAuthMethod;

    /**
     * 证件类型，
     * 注：当验证方法为证件验证时，此值有效。
     */
    private byte mCredentialType;
    /**
     * 证件转换的16进制串
     */
    private String mCredentialNO;
    /**
     * PAN
     */
    private String mPan;
    /**
     * Pan序列号
     */
    private String mPanSN;
    /**
     * 有效期
     */
    private String mExpireDate;
    /**
     * 脱机余额
     */
    private String mOfflineBalance;

    /**
     * 2磁道数据
     */
    private byte[] mSecondTrackData;
    /**
     * 交易货币代码
     */
    private String mCurrencyCode;

    /**
     * GETTER
     */
    public LDCardHolderAuthMethod getAuthMethod(){
        return mAuthMethod;
    }

    public String getPan() {
        return mPan;
    }

    public String getPanSN() {
        return mPanSN;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public String getOfflineBalance() {
        return mOfflineBalance;
    }

    public byte getCredentialType() {
        return mCredentialType;
    }

    public String getCredentialNO() {
        return mCredentialNO;
    }

    public byte[] getSecondTrackData() {
        return mSecondTrackData;
    }

    public void setSecondTrackData(byte[] secondTrackData)
    {
        this.mSecondTrackData = secondTrackData;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.mCurrencyCode = currencyCode;
    }

    @Override
    public byte[] toLandiBytes() {
        return null;
    }

    @Override
    public void generateFromLandiBytes(byte[] data) {
        ByteBuffer dataBuf = ByteBuffer.wrap(data);
        byte temp;

        temp = dataBuf.get();
        mAuthMethod = LDCardHolderAuthMethod.valueOf(temp);

        // The credential block is present only when the method code is 2. It holds a type byte, a
        // length byte and that many bytes of data. For any other method mCredentialType stays 0
        // and mCredentialNO stays null.
        if(LDCardHolderAuthMethod.LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL == mAuthMethod){
            temp = dataBuf.get();
            mCredentialType = temp;
            temp = dataBuf.get();
            byte[] data_temp = new byte[temp];
            dataBuf.get(data_temp);
            mCredentialNO = ByteUtils.byteArray2HexString(data_temp);
        }

        // Every remaining field is one length byte followed by that many bytes, read in a fixed
        // order. A length byte of 0x80 or more becomes a negative size and throws
        // NegativeArraySizeException. A short buffer throws BufferUnderflowException. Neither
        // exception is caught here.
        temp = dataBuf.get();
        byte[] data_temp = new byte[temp];
        dataBuf.get(data_temp);
        mPan = ByteUtils.byteArray2HexString(data_temp);
        // Uppercasing and then removing every F strips the pad nibbles. Example: bytes 62 12 34 5F
        // become "6212345F" and then "6212345".
        mPan = mPan.toUpperCase().replace("F","");

        temp = dataBuf.get();
        data_temp = new byte[temp];
        dataBuf.get(data_temp);
        mPanSN = ByteUtils.byteArray2HexString(data_temp);

        temp = dataBuf.get();
        data_temp = new byte[temp];
        dataBuf.get(data_temp);
        mExpireDate = ByteUtils.byteArray2HexString(data_temp);

        temp = dataBuf.get();
        data_temp = new byte[temp];
        dataBuf.get(data_temp);
        mOfflineBalance = ByteUtils.byteArray2HexString(data_temp);

        temp = dataBuf.get();
        data_temp = new byte[temp];
        dataBuf.get(data_temp);
        // Track 2 is kept as the raw bytes rather than hex-encoded like the other fields.
        mSecondTrackData = data_temp;

        temp = dataBuf.get();
        data_temp = new byte[temp];
        dataBuf.get(data_temp);
        // Example: bytes 0x12 0x34 give "1234".
        mCurrencyCode = ByteUtils.byteArray2HexString(data_temp);

    }

}
