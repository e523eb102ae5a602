/*
 * Holds TSM values shared across the app in one lazily created instance. Reply handling writes the
 * BIN-check URL, the card type and the apply result's mPanId, and other code reads them back
 * through the getters.
 */
package com.fenvetix.platform.unionpay;

public class UPTsmDataEngine
{
	/**
	 * Set on the first getInstance call and reused afterwards.
	 */
	private static UPTsmDataEngine instance = null;
	
	private UPTsmDataEngine(){}
	
    private String seId ="";   //详见函数setSeId（）的入口参数部分

    private String mPanId = "";  //详见函数setMPanId（）的入口参数部分
    
    private String tcUrl = "";  //详见函数setTcUrl（）的入口参数部分
    
    /**
     * Starts as "01" rather than empty, so getCardType returns that value until setCardType runs.
     */
    private String cardType = "01"; //详见函数setCardType（）的入口参数部分
    
    private String sessionId = "";
    
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static UPTsmDataEngine getInstance()
    {
        if (instance != null) {
			return instance;
		}
        instance = new UPTsmDataEngine();
        return instance;
    }

    /**
     * 设置手机SEID
     * @param seid SEID
     */
    public final void setSeId(String seid)
    {
        this.seId = seid;
    }

    public final String getMPanId()
    {
        return this.mPanId;
    }

    /**
     * 设置MPANID
     * @param mpanId 申卡结果中的MPANID
     */
    public final void setMPanId(String mpanId)
    {
        mPanId = mpanId;
    }

    public final String getTcUrl()
    {
        return this.tcUrl;
    }

    /**
     * 设置银行卡协议tcURL地址
     * @param tcUrl 调用checkbincode接口获取
     */
    public final void setTcUrl(String tcUrl)
    {
        this.tcUrl = tcUrl;
    }

    public final String getCardType()
    {
        return this.cardType;
    }

    /**
     * 设置银行卡类型
     * @param cardType 调用checkbincode接口获取
     */
    public final void setCardType(String cardType)
    {
        this.cardType = cardType;
    }

}
