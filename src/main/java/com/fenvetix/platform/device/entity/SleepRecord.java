/*
 * Decodes a day's sleep record from a device byte array into a date and up to 24 hourly items,
 * each holding four two-bit quarter-hour states. The byte constructor runs the static parse and
 * copies its date and hour list. parse reads the date from the first four bytes and hands each
 * later byte to parseHourItem. Input that is null or shorter than five bytes leaves both fields
 * null.
 */
package com.fenvetix.platform.device.entity;

import com.fenvetix.library.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SleepRecord {
  private Date date;

  public final Date getDate() {
    return this.date;
  }

  private void setDate(Date date) {
    this.date = date;
  }

  private ArrayList hourItems;

  public final ArrayList getHourItems() {
    return this.hourItems;
  }

  private void setHourItems(ArrayList hourItems) {
    this.hourItems = hourItems;
  }

  public SleepRecord() {
  }

  /**
   * If parse returns null, this record keeps a null date and a null hour list.
   */
  public SleepRecord(byte[] bytes) {
    SleepRecord parsedRecord = parse(bytes);
    if (parsedRecord != null) {
      this.date = parsedRecord.date;
      this.hourItems = parsedRecord.hourItems;
    }
  }

  private static SleepRecord parse(byte[] bytes) {
    if (null != bytes) {
      int len = bytes.length;
      // Four date bytes plus at least one hour byte are needed, so an array of exactly four bytes
      // gives null.
      if (5 <= len) {
        ArrayList hourItems = new ArrayList();
        byte[] year = new byte[2];
        byte[] month = new byte[1];
        byte[] day = new byte[1];
        SleepRecord record = new SleepRecord();
        byte[] data = new byte[len];
        System.arraycopy(bytes, 0, data, 0, len);
        System.arraycopy(data, 0, year, 0, 2);
        System.arraycopy(data, 2, month, 0, 1);
        System.arraycopy(data, 3, day, 0, 1);
        Calendar calendar = Calendar.getInstance();
        // Each field's bytes are turned to hex text and read as decimal, so each byte carries two
        // decimal digits. If bytesToHex writes two digits per byte, year bytes 0x20 0x19 give
        // "2019" and then 2019. Calendar months start at 0, hence the minus one, and the time of
        // day is set to midnight.
        calendar.set(Integer.parseInt(StringUtil.bytesToHex(year), 10), Integer.parseInt(StringUtil.bytesToHex(month), 10) - 1,
                Integer.parseInt(StringUtil.bytesToHex(day), 10), 0, 0, 0);
        record.setDate(calendar.getTime());
        // Byte i+4 is hour i, and bytes past index 27 are ignored. A short array gives fewer
        // items: 10 bytes give hours 0 to 5.
        for (int i = 0; i < 24; i++) {
          if (len > i + 4) {
            hourItems.add(parseHourItem(data[i + 4]));
          }
        }
        record.setHourItems(hourItems);
        return record;
      }
    }
    return null;
  }

  // 每个字节按 2 位一组拆成一小时内的四段状态
  private static SleepRecordHourItem parseHourItem(byte b) {
    SleepRecordHourItem item = new SleepRecordHourItem();
    // Example: 0xB4 (1011 0100) gives 2, 3, 1, 0. The mask also drops the sign bits that shifting
    // a negative byte brings in.
    item.setFirstQuarter((byte) (b >> 6 & 0x3));
    item.setSecondQuarter((byte) (b >> 4 & 0x3));
    item.setThirdQuarter((byte) (b >> 2 & 0x3));
    item.setFourthQuarter((byte) (b >> 0 & 0x3));
    return item;
  }

  /**
   * One hour of sleep, as four two-bit quarter-hour states read from one byte, first quarter in
   * the high bits.
   */
  public static class SleepRecordHourItem {
    /**
     * setFirstQuarter fills quarter0 and so on through setFourthQuarter and quarter3, so setters
     * and getters pair by position, not by name.
     */
    private byte quarter0;
    private byte quarter1;
    private byte quarter2;
    private byte quarter3;

    public final byte getQuarter0() {
      return quarter0;
    }

    public final void setFirstQuarter(byte quarter) {
      this.quarter0 = quarter;
    }

    public final byte getQuarter1() {
      return quarter1;
    }

    public final void setSecondQuarter(byte quarter) {
      this.quarter1 = quarter;
    }

    public final byte getQuarter2() {
      return quarter2;
    }

    public final void setThirdQuarter(byte quarter) {
      this.quarter2 = quarter;
    }

    public final byte getQuarter3() {
      return quarter3;
    }

    public final void setFourthQuarter(byte quarter) {
      this.quarter3 = quarter;
    }
  }
}
