/*
 * Drives a secure element through a CSwiperController and through the IReader session and channel
 * API. init powers the SE on and sends a fixed command sequence. It derives sn from one reply,
 * builds productBatch and productSerial, and then sets initialized; getProductSerial returns null
 * until that happens. openLogicChannel and getCplcInfo use only the first reader in the array
 * passed in, not the swiper. productSerial is static, so every instance shares it, and the last
 * successful init of any instance sets it.
 */
package com.chinamobile.blepayservice;

import android.util.Log;

import com.chinamobile.bluetoothapi.IChannel;
import com.chinamobile.bluetoothapi.IReader;
import com.chinamobile.bluetoothapi.ISession;
import com.fenvetix.cswiper6.bluetooth.CSwiperController;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.util.ISOUtils;

/**
 * name:PayServiceAPI
 * function:实现新大陆接口，实现支付服务
 */
public class PayServiceAPI {

    private static String TAG = "PayService";
    /**
     * Starts as the swiper's device name and becomes "000000" when the seid reply does not end in
     * "9000".
     */
    private String batchNo = "";
    //卡号卡类型卡标识
    private String sn = "";
    //设备标识
    private String deviceType = "03";

    private DeviceLogger logger = DeviceLoggerFactory.getLogger(PayServiceAPI.class);

    private CSwiperController swiper;

    /**
     * Static, so it is shared by all instances.
     */
    private static String productSerial;
    //表示 80 配置块
    private String productBatch = "";

    private String cplc;

    /**
     * Set true only at the end of init's try block, and nothing here sets it back to false.
     */
    private boolean initialized = false;

    public PayServiceAPI(CSwiperController swiper){
        this.swiper = swiper;
    }

    /**
     * 初始化SE
     *
     * @return
     */
    public int init() {
        // Returns 0 on success. Returns -1 when the device name is empty or null, or when any step
        // throws; in that case the power-off after the try block is skipped.
        logger.debug("新大陆 init---------");
        int rst = -1;
        StringBuffer stringBuffer = null;
        batchNo = swiper.getDeviceName();
        // Comparing against the literal first keeps a null name from throwing, so null reaches the
        // else branch.
        if (!"".equals(batchNo) && null != batchNo) {
            try {
                //上电
                swiper.powerOnCard(ICCardSlot.SE);
                logger.debug("新大陆服务端 --上电完成---------");
                //进入主安全域
                logger.debug("新大陆服务端 --进入主安全域---------");
                // Built here but sent only after the seid step.
                String cmd = "00A4040010A000000333005344012156112624100000";

                byte[] result = swiper.callCard(ICCardSlot.SE, ISOUtils.hex2byte("00A4040000"));
                logger.debug("新大陆服务端 --进入主安全域完成---------" + ISOUtils.hexString(result));
                //获取seID
                logger.debug("新大陆服务端 --进入seid---------");
                result = swiper.callCard(ICCardSlot.SE, ISOUtils.hex2byte("80CA004400"));
                logger.debug("新大陆服务端 --进入seid完成---------" + ISOUtils.hexString(result));
                // The reply must have at least two bytes, or extractStatusWord throws and init
                // returns -1.
                String rsltCode = ISOUtils.hexString(extractStatusWord(result));
                if ("9000".equals(rsltCode)) {
                    String seid = ISOUtils.hexString(result);
                    // y1y2 is only logged.
                    String y1y2 = seid.substring(4, 6);
                    logger.debug("=新大陆服务-==获取到y1y2==" + y1y2);
                    String c1c2 = seid.substring(13, 14);
                    logger.debug("=新大陆服务-==获取到c1c2==" + c1c2);
                    // sn is the hex character at index 13 followed by characters 16 to 22, eight
                    // characters in all, matching the length of the fallback "00000001".
                    sn = c1c2 + seid.substring(16, 23);
                    logger.debug("==sn===" + sn);
                } else {
                    batchNo = "000000";
                    logger.debug("===" + batchNo);
                    sn = "00000001";
                    logger.debug("===" + sn);
                }
                // end of 获取seid
                // 进入银联安全域
                logger.debug("新大陆服务端 --进入银联安全域--------");
                result = swiper.callCard(ICCardSlot.SE, ISOUtils.hex2byte(cmd));
                logger.debug("新大陆服务端 --进入进入银联安全域完成---------" + ISOUtils.hexString(result));
                //组装80配置块
                stringBuffer = new StringBuffer();
                // productBatch is "02" followed by batchNo, for example "02000000" in the fallback
                // case.
                stringBuffer.append("02");
                stringBuffer.append(batchNo);
                productBatch = stringBuffer.toString();
                logger.debug("产品批次号===" + productBatch);
                //生产时间 批次号 卡号+卡类型+卡标识 厂商id 设备类型 应用厂商信息+应用版本
                stringBuffer = new StringBuffer();
                stringBuffer.append("18120105");  //生产时间
                stringBuffer.append(productBatch); //批次号
                stringBuffer.append(sn); //卡号+卡类型+卡标识
                stringBuffer.append("0001"); //厂商id
                stringBuffer.append(deviceType); //设备类型
                stringBuffer.append("0200004C616B616C61424C570103");
                productSerial = stringBuffer.toString();
                logger.debug("产品序列号===" + productSerial);
                // Set only after productSerial is assigned, so getProductSerial never returns a
                // partly built value from this instance.
                initialized = true;
            } catch (Exception e) {
                Log.e(TAG, "新大陆服务端 --初始化异常：" + e);
                return rst;
            }
            // 下电
            swiper.powerOffCard(ICCardSlot.SE);
            rst = 0;
            return rst;
        } else {
            Log.e(TAG, "新大陆服务端 --初始化异常：请初始化批次号");
            return rst;
        }
    }

    // SE 下电
    public final boolean powerOffSe(){
        // Reports failure as false instead of throwing.
        boolean result=false;
        try {
            swiper.powerOffCard(ICCardSlot.SE);
            result=true;
        }catch (Exception e){
            e.printStackTrace();
            result=false;
        }
       return result;
    }

    /**
     * 打开逻辑通道
     * @param reader
     * @param aid
     * @return
     */
    public final IChannel openLogicChannel (IReader[] reader , byte[] aid){
        // Returns null when the array is empty, when any call throws, or when receive gives null;
        // the opened channel is returned only if it produced a non-null reply.
        IChannel channel = null;
        if (reader.length > 0) {
            try {
                IReader ireader = reader[0];
                ISession session = ireader.openSession();
                IChannel opened = session.openChannelByAid(aid);
                logger.debug("新大陆服务端 openLogicChannel-----AID--=======-" + (aid==null ? " " : ISOUtils.hexString(aid)));
                byte[] selResp = opened.receive();
                if (selResp == null ) {
                    logger.debug(" --------------channel.getSelectResp()-----结果为null----");
                }else{
                    logger.debug(" ----------channel.getSelectResp()-----结果不为null----"+ISOUtils.hexString(selResp));
                    channel = opened;
                }
            } catch (Exception e) {
                Log.e("openChannel出现异常" ,"======");
                e.printStackTrace();

            }
        }
        return channel;
    }

    /**
     * 获取se中CPLC信息
     * @param reader
     * @return
     */
    public final String getCplcInfo(IReader[] reader){
        // Returns null for an empty reader array, a null or empty reply, a reply of two bytes or
        // fewer, or any exception. The channel is closed after the transmit, and the session is
        // closed in finally on every path.
        logger.debug("--------- getCPLCInfo ---------");
        ISession session = null;
        if (reader.length > 0) {
            try {
                IReader ireader = reader[0];
                session = ireader.openSession();
                IChannel channel = session.openBasicChannel(ISOUtils.hex2byte("00"));
                byte[] resultData = channel.transmit(new byte[]{
                        (byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x7F, (byte) 0x00});
                channel.close();
                if (resultData == null || resultData.length == 0) {
                    logger.debug("getCPLCInfo========rapData===null");
                    return null;
                }
                logger.debug("getCPLCInfo===========" + ISOUtils.hexString(resultData));
                logger.debug("rsp.length===========" + resultData.length);
                if (resultData.length > 2) {
                    // The first three bytes and the last two are dropped; for a 10-byte reply,
                    // bytes 3 to 7 are copied.
                    byte[] rapData = new byte[resultData.length - 5];
                    System.arraycopy(resultData, 3, rapData, 0,resultData.length - 5);
                    logger.debug("getCPLCInfo========rapData===" + ISOUtils.hexString(rapData));
                    // The hex string is also kept in the cplc field.
                    cplc = ISOUtils.hexString(rapData);
                    return cplc;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.debug("----------- getCPLCInfo ---------"+e);
                return null;
            }finally {
                if(session !=null){
                    session.close();
                }
            }
        }
        logger.debug("----------getCPLCInfo ---------iReader=null");
        return null;

    }

    /**
     * 提取返回信息中最后的两位信息
     * @param data
     * @return
     */
    private byte[] extractStatusWord(byte[] data) {
        // Copies the last two bytes of data; an array shorter than two bytes makes arraycopy
        // throw.
        logger.debug("======getrsltCode=====");
        byte[] statusWord = new byte[2];
        System.arraycopy(data, data.length - 2, statusWord, 0, 2);
        logger.debug("======getrsltCode====="+ISOUtils.hexString(statusWord));
        return statusWord;
    }

    public final String getProductSerial(){
        // Because productSerial is static, the value can come from a later init on another
        // instance.
        if(!initialized){
            return null;
        }
        return productSerial;
    }

}
