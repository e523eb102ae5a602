/*
 * Holds one AID's local consumption records and parses them from a raw byte layout. The layout is
 * a one-byte AID length, the AID, a one-byte total data length, a one-byte record count, then the
 * record data. unPack fills the fields in that order, keeps the AID and data as hex strings, and
 * splits the data into equal-sized per-record hex strings only when the total length divides
 * evenly by the count. The setters let callers fill the same fields directly.
 */
package com.newland.mtype.module.common.cardpackageinfo;

import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>功能：本地消费记录</li>
 * </ul>
 */

public class LocalConsumeRecords {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(LocalConsumeRecords.class);
    private String aid;
    private int aidLen;
    private String data;
    private int dataLen;
    private int dataNum;

    public String getAid() {
        return aid;
    }

    public int getAidLen() {
        return aidLen;
    }

    public String getData() {
        return data;
    }

    public int getDataLen() {
        return dataLen;
    }

    public int getDataNum() {
        return dataNum;
    }

    public List<String> getEachData() {
        return eachData;
    }

    private List<String> eachData;

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAidLen(int aidLen) {
        this.aidLen = aidLen;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public void setDataNum(int dataNum) {
        this.dataNum = dataNum;
    }

    public void setEachData(List<String> eachData) {
        this.eachData = eachData;
    }

    public void unPack(byte[] recordData){
        try {
            // Null or empty input leaves every field as it was.
            if (recordData == null || recordData.length == 0){
                return;
            }

            //AID长度
            byte[] aidlenBytes=new byte[1];
            System.arraycopy(recordData,0,aidlenBytes,0,1);
            // aidLen and dataNum take the raw byte value as-is, while dataLen below is converted
            // through bytesToInt.
            aidLen = aidlenBytes[0];

            // A zero-length AID leaves everything after it unparsed.
            if (aidLen>0 && recordData.length>=aidLen){
                //AID
                byte[] aidBytes=new byte[aidLen];
                System.arraycopy(recordData,1,aidBytes,0,aidLen);
                aid= ISOUtils.hexString(aidBytes);

                //【dataLen】，消费记录总长度
                byte[] dataLenBytes=new byte[1];
                // Offsets follow the layout: AID from 1, data length at aidLen+1, count at
                // aidLen+2, records from aidLen+3; with a 7-byte AID, the data begins at byte 10.
                System.arraycopy(recordData,aidLen+1,dataLenBytes,0,1);
                dataLen = ISOUtils.bytesToInt(dataLenBytes,0,1,true);//转换十进制的数值
                logger.info("dataLenBytes[0]=========="+ISOUtils.hexString(dataLenBytes));
                logger.info("dataLen======"+dataLen);

                //【dataNum】，消费记录笔数
                byte[] dataNumBytes=new byte[1];
                System.arraycopy(recordData,aidLen+1+1,dataNumBytes,0,1);
                dataNum = dataNumBytes[0];
                logger.info("dataNum==========" + dataNum);

                //【data】，消费记录数据，等长
                byte[] dataRecordBytes=new byte[dataLen];//总的消费记录数据
                System.arraycopy(recordData,aidLen+1+1+1,dataRecordBytes,0,dataLen);
                data = ISOUtils.hexString(dataRecordBytes);
                // Example: dataLen 30 with dataNum 3 gives three 10-byte records, while dataLen 31
                // with 3 leaves eachData unset even though data still holds all 31 bytes as hex.
                if (dataLen>0 && dataNum>0 && dataLen%dataNum==0){
                    int eachLen = dataLen/dataNum;//每个等长的数据长度
                    // A new list replaces any earlier eachData on each successful split.
                    eachData = new ArrayList<>();
                    for (int i=0;i<dataNum;i++){//消费记录一笔对应的字节数据
                        byte[] eachData1=new byte[eachLen];
                        System.arraycopy(dataRecordBytes,i*eachLen,eachData1,0,eachLen);
                        String eachRecord=ISOUtils.hexString(eachData1);
                        eachData.add(eachRecord);
                    }
                }
            }
        } catch (Exception e) {
            // Input too short for the offsets above ends up here, and fields already set before
            // the failing copy keep their values.
            e.printStackTrace();
        }
    }
}
