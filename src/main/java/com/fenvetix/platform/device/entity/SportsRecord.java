/*
 * Decodes a day's activity record from a device byte array into a date and up to 24 hourly items
 * of steps, distance, calories, heart rate, status and intensity. The byte constructor skips null
 * input, calls the static parse and copies its date and hour list. parse reads the date from the
 * first four bytes and cuts the rest into ten-byte blocks, each decoded by parseHourItem. Input
 * shorter than four bytes leaves both fields null.
 */
package com.fenvetix.platform.device.entity;

import com.fenvetix.library.util.StringUtil;
import com.fenvetix.platform.device.ByteConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportsRecord {
  private Date date;

  public final Date getDate() {
    return date;
  }

  public final void setDate(Date date) {
    this.date = date;
  }

  private List hourItems;

  public final List getHourItems() {
    return hourItems;
  }

  public final void setHourItems(List hourItems) {
    this.hourItems = hourItems;
  }

  public SportsRecord() {
  }

  public SportsRecord(byte[] bytes) {
    if (null != bytes) {
      SportsRecord parsedRecord = parse(bytes);
      if (parsedRecord != null) {
        this.date = parsedRecord.date;
        this.hourItems = parsedRecord.hourItems;
      }
    }
  }

  /**
   * Block layout by offset: steps 0-1, distance 2-3, calories 4-5, heart rate 6-7, status 8,
   * intensity 9. ByteConvertUtils.bytesToInt turns each slice into an int. The caller must pass at
   * least ten bytes.
   */
  private static SportsRecordHourItem parseHourItem(byte[] item) {
    SportsRecordHourItem hourItem = new SportsRecordHourItem();
    byte[] steps = new byte[2];
    byte[] calories = new byte[2];
    byte[] distance = new byte[2];
    byte[] heartRate = new byte[2];
    byte[] status = new byte[1];
    byte[] intensity = new byte[1];

    System.arraycopy(item, 0, steps, 0, 2);
    int intSteps = ByteConvertUtils.bytesToInt(steps);

    // Calories sit after distance in the block, so the copy offsets do not follow the order of the
    // fields.
    System.arraycopy(item, 4, calories, 0, 2);
    int intCalories = ByteConvertUtils.bytesToInt(calories);

    System.arraycopy(item, 2, distance, 0, 2);
    int intDistance = ByteConvertUtils.bytesToInt(distance);

    System.arraycopy(item, 6, heartRate, 0, 2);
    int intHeartRate = ByteConvertUtils.bytesToInt(heartRate);

    System.arraycopy(item, 8, status, 0, 1);
    int intStatus = ByteConvertUtils.bytesToInt(status);

    System.arraycopy(item, 9, intensity, 0, 1);
    int intIntensity = ByteConvertUtils.bytesToInt(intensity);

    hourItem.setDistance(intDistance);
    hourItem.setHeartRate(intHeartRate);
    hourItem.setIntensity(intIntensity);
    hourItem.setSteps(intSteps);
    hourItem.setCalories(intCalories);
    hourItem.setStatus(intStatus);
    return hourItem;
  }

  private static SportsRecord parse(byte[] bytes) {
    if (null != bytes) {
      int len = bytes.length;
      // Only the four date bytes are required. With no complete hour block the record still comes
      // back, with an empty hour list instead of null.
      if (4 <= len) {
        SportsRecord record = new SportsRecord();

        byte[] data = new byte[len];
        System.arraycopy(bytes, 0, data, 0, len);

        byte[] year = new byte[2];
        byte[] month = new byte[1];
        byte[] day = new byte[1];

        year[0] = data[0];
        year[1] = data[1];
        month[0] = data[2];
        day[0] = data[3];
        // As with the date of a sleep record, each field's hex text is read as decimal. A month
        // byte of 0x12 gives 12, which becomes Calendar month 11 below.
        int iYear = Integer.parseInt(StringUtil.bytesToHex(year), 10);
        int iMonth = Integer.parseInt(StringUtil.bytesToHex(month), 10);
        int iDay = Integer.parseInt(StringUtil.bytesToHex(day), 10);

        Calendar calendar = Calendar.getInstance();
        calendar.set(iYear, iMonth - 1, iDay, 0, 0, 0);

        record.setDate(calendar.getTime());
        // One ten-byte buffer serves every hour. parseHourItem copies its fields into fresh
        // arrays, so refilling the buffer does not change items already built.
        byte[] item = new byte[10];

        List hourItems = new ArrayList();

        for (int i = 0; i < 24; i++) {
          // Hour i uses bytes i*10+4 to i*10+13 and is added only if that whole block fits. For
          // example, 34 bytes give hours 0, 1 and 2, and a partial block at the end is dropped. At
          // most 24 hours (244 bytes) are read.
          if ((i + 1) * 10 + 4 <= len) {
            System.arraycopy(data, i * 10 + 4, item, 0, 10);
            hourItems.add(parseHourItem(item));
          }
        }
        record.setHourItems(hourItems);
        return record;
      }
    }
    return null;
  }

  public static class SportsRecordHourItem {
    private int steps;

    public final int getSteps() {
      return steps;
    }

    public final void setSteps(int steps) {
      this.steps = steps;
    }

    private int calories;

    public final int getCalories() {
      return calories;
    }

    public final void setCalories(int calories) {
      this.calories = calories;
    }

    private int status;

    public final int getStatus() {
      return status;
    }

    public final void setStatus(int status) {
      this.status = status;
    }

    private int distance;

    public final int getDistance() {
      return distance;
    }

    public final void setDistance(int distance) {
      this.distance = distance;
    }

    private int heartRate;

    public final int getHeartRate() {
      return heartRate;
    }

    public final void setHeartRate(int heartRate) {
      this.heartRate = heartRate;
    }

    private int intensity;

    public final int getIntensity() {
      return intensity;
    }

    public final void setIntensity(int intensity) {
      this.intensity = intensity;
    }

    private int activeMinutes;

    public final int getActiveMinutes() {
      return activeMinutes;
    }

    public final void setActiveMinutes(int activeMinutes) {
      this.activeMinutes = activeMinutes;
    }
    private int sedentaryMinutes;

    public final int getSedentaryMinutes() {
      return sedentaryMinutes;
    }

    public final void setSedentaryMinutes(int sedentaryMinutes) {
      this.sedentaryMinutes = sedentaryMinutes;
    }
  }
}
