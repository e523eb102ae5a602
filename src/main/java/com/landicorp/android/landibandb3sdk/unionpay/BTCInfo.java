package com.landicorp.android.landibandb3sdk.unionpay;

/**
 * The elements of the BTC info that LDUnionPayServiceAPI assembles; the fixed elements start
 * with the same values as the API's own, the batch number and SE id are set by the caller.
 */
public class BTCInfo {
    private String constantMark = "1812";
    private String protocalVersionNo = "0105";
    private String cosInfo = "0001";
    private String hardwareConfigurationFlag = "03020000";
    private String carrierIssuer = "4C616B616C61";
    private String securityCarrierType = "424C57";
    private String businessImplementationModel = "01";
    private String seManufacturer = "03";
    private String batchNum;
    private String seId;

    public String getConstantMark() {
        return constantMark;
    }

    public String getProtocalVersionNo() {
        return protocalVersionNo;
    }

    public String getCosInfo() {
        return cosInfo;
    }

    public String getHardwareConfigurationFlag() {
        return hardwareConfigurationFlag;
    }

    public String getCarrierIssuer() {
        return carrierIssuer;
    }

    public String getSecurityCarrierType() {
        return securityCarrierType;
    }

    public String getBusinessImplementationModel() {
        return businessImplementationModel;
    }

    public String getSEManufacturer() {
        return seManufacturer;
    }

    public String getBatchNum() {
        return batchNum;
    }

    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }

    public String getSeId() {
        return seId;
    }

    public void setSeId(String seId) {
        this.seId = seId;
    }
}
