package com.fenvetix.platform.swiper;

import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.tlv.TLVPackage;

import org.apache.commons.codec.binary.Base64;

/**
 * IC卡信息
 */
public class ICCardInfo {
    private String  cardholderName;
    private String  cardNo;
    private String  track2;
    private String  track3;
    private String  expiryDate;
    private String  serialNo;
    /**
     * Starts true and has no setter, so getScriptBase64 always goes on to build the script TLV.
     */
    private boolean scriptIncluded = true;
    private EmvTransInfo emvTransInfo;
    
    public final void setEmvTransInfo(EmvTransInfo emvTransInfo) {
		this.emvTransInfo = emvTransInfo;
	}
    
    /**
     * @return the cardholderName
     */
    public final String getCardholderName() {
        return cardholderName;
    }

    /**
     * @param cardholderName
     *            the cardholderName to set
     */
    public final void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    /**
     * @return the cardNo
     */
    public final String getCardNo() {
        return cardNo;
    }

    /**
     * @param cardNo
     *            the cardNo to set
     */
    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * @return the track2
     */
    public final String getTrack2() {
        return track2;
    }

    /**
     * @param track2
     *            the track2 to set
     */
    public final void setTrack2(String track2) {
        this.track2 = track2;
    }

    /**
     * @return the track3
     */
    public final String getTrack3() {
        return track3;
    }

    /**
     * @param track3
     *            the track3 to set
     */
    public final void setTrack3(String track3) {
        this.track3 = track3;
    }

    /**
     * @return the expiryDate
     */
    public final String getExpiryDate() {
        return expiryDate;
    }

    /**
     * @param expiryDate
     *            the expiryDate to set
     */
    public final void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * @return the serialNo
     */
    public final String getSerialNo() {
        return serialNo;
    }

    /**
     * @param serialNo
     *            the serialNo to set
     */
    public final void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Always returns a string; an empty TLV package gives "" rather than an empty Base64 value.
     */
    public final String getEmvBase64(){
    	TLVPackage pacakageTlv = ICFieldConstructor.buildBasicTlv(emvTransInfo);
    	byte[] tlv = pacakageTlv.pack();
    	if(tlv==null || tlv.length==0){
    		return "";
    	}
    	String result = new String(new Base64().encode(tlv));
    	return result;
    }
    
    /**
     * Returns "" when scripts are excluded, when no script result exists, or when the packed TLV
     * is empty.
     */
    public final String getScriptBase64(){
    	if (scriptIncluded) {
			// 从这里判断脚本
			TLVPackage scriptTlv = ICFieldConstructor.buildScriptTlv(emvTransInfo);
			if (scriptTlv != null) {
				byte[] tlv = scriptTlv.pack();
		    	if(tlv==null || tlv.length==0){
		    		return "";
		    	}
		    	String result = new String(new Base64().encode(tlv));
				return result;
			}else{
				return "";
			}
		}else{
			return "";
		}
    }
    
}
