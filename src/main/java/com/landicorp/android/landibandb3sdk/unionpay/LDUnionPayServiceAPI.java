/*
 * Builds the BTCInfo hex string used by the mobile bank card service, and opens, holds and closes
 * secure element sessions and channels through the open mobile API classes. setBTCInfo copies
 * values into the fields. init then joins them with eight characters taken from the SE ID into the
 * string that getBTCInfo returns. init returns -1 until a batch number and an SE ID of at least 20
 * characters are set. openLogicChannel and closeLogicChannel share the session and logicChannel
 * fields. getCPLCInfo opens its own session and channel for a single command and closes both
 * before it returns.
 */
package com.landicorp.android.landibandb3sdk.unionpay;

import com.landicorp.android.landibandb3sdk.openmobileapi.Channel;
import com.landicorp.android.landibandb3sdk.openmobileapi.Reader;
import com.landicorp.android.landibandb3sdk.openmobileapi.Session;
import com.landicorp.util.ByteUtils;

import java.io.IOException;

/**
 * 与手机银行卡服对接的部分。
 *
 */
public class LDUnionPayServiceAPI {

    /**
     * 类名。
     */
    private static final String className = LDUnionPayServiceAPI.class.getSimpleName();
    /**
     * 常数标识，默认为1812.
     */
    private String constantMark = "1812";
    /**
     * 版本号，默认为0105.
     */
    private String protocalVersionNo = "0105";
    /**
     * 卡厂固定为02，发卡行备用。
     */
    private String extraInfo = null;
    /**
     * COS信息，默认为0001。
     */
    private String cosInfo = "0001";
    /**
     * 硬件配置标识。
     */
    private String hardwareConfigurationFlag = "03020000";
    /**
     * 安全载体发卡行识别码。
     */
    private String carrierIssuer = "4C616B616C61";
    /**
     * 安全载体类型。
     */
    private String securityCarrierType = "424C57";
    /**
     * 业务实现模式。
     */
    private String businessImplementationModel = "01";
    /**
     * 芯片制造商。
     */
    private String seManufacturer = "03";

    /**
     * 保存下来的BTCInfo.
     */
    private String btcInfo;

    /**
     * openMobileApi中的session.
     */
    private Session session;
    /**
     * openMobileApi中的逻辑通道。
     */
    private Channel logicChannel;
    /**
     * 批次号。
     */
    private String batchNum;

    /**
     * seid
     */
    private String seId;

    /**
     * set BTC INFO。
     *
     * @param btcElements BTC INFO
     */
    public void setBTCInfo(BTCInfo btcElements) {
        // Each value is overwritten, with null if a getter returns null. extraInfo is not set
        // here, because init always appends a fixed "02" in its place.
        constantMark = btcElements.getConstantMark();
        protocalVersionNo = btcElements.getProtocalVersionNo();
        cosInfo = btcElements.getCosInfo();
        hardwareConfigurationFlag = btcElements.getHardwareConfigurationFlag();
        carrierIssuer = btcElements.getCarrierIssuer();
        securityCarrierType = btcElements.getSecurityCarrierType();
        businessImplementationModel = btcElements.getBusinessImplementationModel();
        seManufacturer = btcElements.getSEManufacturer();

        batchNum = btcElements.getBatchNum();
        seId = btcElements.getSeId();
    }

    /**
     * 从SEID中截取部分信息，再拼上其他信息组成完整的BTCInfo.
     *
     * @return 0成功，-1失败。
     */
    public int init() {
        int initRet = -1;
        // With no batch number, nothing is built and -1 is returned, so setBTCInfo must supply a
        // non-null batch number first.
        if (batchNum == null) {
            return initRet;
        }
        StringBuffer btcInfo = new StringBuffer();
        btcInfo.append(constantMark);
        btcInfo.append(protocalVersionNo);
        btcInfo.append("02");//extraInfo
        btcInfo.append(batchNum);
        // seId must be non-null. It gives the character at index 9 plus the seven at indexes 12 to
        // 18, eight characters in all. For example, "ABCDEFGHIJKLMNOPQRST" contributes "J" +
        // "MNOPQRS".
        if (seId.length() >= 20) {
            btcInfo.append(seId.substring(9, 10) + seId.substring(12, 19));//提取下标9和下标12~18的字符
        } else {
            return initRet;
        }
        btcInfo.append(cosInfo);
        btcInfo.append(hardwareConfigurationFlag);
        btcInfo.append(carrierIssuer);
        btcInfo.append(securityCarrierType);
        btcInfo.append(businessImplementationModel);
        btcInfo.append(seManufacturer);
        // The append order above is the layout of the string. Because a failed init returns before
        // this line, it leaves any earlier result in place.
        this.btcInfo = btcInfo.toString();
        initRet = 0;
        return initRet;
    }

    /**
     * 通过openlogicChannel获取session和logic.
     *
     * @return 获取到的logicalChannel。
     */
    public Channel openLogicChannel(Reader[] readers, byte[] id) {
        Channel channel = null;
        // Only the first reader is used. An empty array returns null and leaves the current
        // session untouched.
        if (readers.length > 0) {
            Reader reader = readers[0];
            // Any session from an earlier call is closed first, so these fields hold at most one
            // session at a time.
            if (session != null) {
                session.close();
                session = null;
                logicChannel = null;
            }
            try {
                try {
                    session = reader.openSession();
                    logicChannel = session.openLogicalChannel(id);
                } catch (IOException e) {
                    // On IOException, a session that was opened is closed and both fields are
                    // cleared, so the method returns null.
                    if (session != null) {
                        session.close();
                        session = null;
                        logicChannel = null;
                    }
                }
            } catch (Throwable throwable) {
                // Any other Throwable returns the current logicChannel field, which may be null or
                // a channel that was set before the failure.
                return logicChannel;
            }
            channel = logicChannel;
        }
        return channel;
    }

    /**
     * 获取BTCINFO.
     *
     * @return BTCINFO.
     */
    public String getBTCInfo() {
        return btcInfo;
    }

    /**
     * 关闭logical Channel.
     *
     * @return 关闭结果。
     */
    public boolean closeLogicChannel() {
        boolean isSuc = false;
        try {
            // The session is closed before the channel. An exception skips the remaining steps and
            // gives false, leaving any field not yet cleared as it was.
            if (session != null) {
                session.close();
                session = null;
            }
            if (logicChannel != null) {
                logicChannel.close();
                logicChannel = null;
            }
            isSuc = true;
        } catch (Exception e) {
            //忽略Exception
        }
        return isSuc;
    }

    /**
     * 查询SE芯片CPLC信息。
     *
     * @return CPLC信息。
     */
    public String getCPLCInfo(Reader[] readers) {
        String cplcInfo = null;
        if (readers.length <= 0) {
            return cplcInfo;
        }
        Reader reader = readers[0];
        Session session = null;
        Channel channel = null;
        try {
            session = reader.openSession();
            if (session == null) {
                return cplcInfo;
            }
            channel = session.openLogicalChannel(null);
            if (channel == null) {
                return cplcInfo;
            }
            // The command asks for the CPLC data object, tag 9F7F, with an expected length of
            // zero.
            byte[] getCplc = new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x7F, (byte) 0x00};
            byte[] responseBytes = channel.transmit(getCplc);
            if (responseBytes != null && responseBytes.length != 0) {
                // The first 3 bytes and the last 2 bytes are dropped, so n bytes give n-5 data
                // bytes. For example, 47 bytes give 42 bytes, which is 84 hex characters. A
                // response of 5 bytes or fewer gives null.
                if (responseBytes.length > 5) {
                    byte[] cplcInfoByte = new byte[responseBytes.length - 5];
                    System.arraycopy(responseBytes, 3, cplcInfoByte, 0, responseBytes.length - 5);
                    cplcInfo = ByteUtils.byteArray2HexString(cplcInfoByte);
                }
            }
        } catch (IOException e) {
        } catch (Throwable throwable) {
        }finally {
            // The channel is closed before its session, on success, on exception and on an early
            // return.
            if(channel!=null){
                channel.close();
            }
            if(session!=null){
                session.close();
            }
        }
        return cplcInfo;
    }

}
