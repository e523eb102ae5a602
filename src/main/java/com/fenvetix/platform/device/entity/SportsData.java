/*
 * Holds a device's sport goal and sedentary reminder settings and turns them into a four-byte
 * command (toBytes), a JSON object (toJson), or an Android Parcel (writeToParcel and CREATOR). The
 * no-argument constructor sets both values to -1, which the is...Enabled checks read as off. The
 * open flag is stored apart and only decides the third command byte.
 */
package com.fenvetix.platform.device.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsData implements Parcelable {
  private Integer sportGoal;

  public final void setSportGoal(Integer sportGoal) {
    this.sportGoal = sportGoal;
  }

  public final Integer getSportGoal() {
    return sportGoal;
  }

  /**
   * Any value of 0 or more counts as enabled.
   */
  public final boolean isSportGoalEnabled() {
    return this.sportGoal >= 0;
  }

  private Byte sedentaryReminder;

  public final boolean isSedentaryReminderEnabled() {
    return this.sedentaryReminder >= 0;
  }

  public final byte[] toBytes() {
    // Two fixed leading bytes come first, then 0xFF or 0x00 from the open flag, then the reminder
    // byte. With the flag set and a reminder of 30 the bytes are 09 12 FF 1E.
    return new byte[]{0x09, 0x12, openSedentaryReminder ? (byte) 0xFF : (byte) 0x00, sedentaryReminder};
  }

  public final Byte getSedentaryReminder() {
    return this.sedentaryReminder;
  }

  public final void setSedentaryReminder(Byte sedentaryReminder) {
    this.sedentaryReminder = sedentaryReminder;
  }

  private boolean openSedentaryReminder;

  public final void setOpenSedentaryReminder(boolean openSedentaryReminder) {
    this.openSedentaryReminder = openSedentaryReminder;
  }

  public final boolean isOpenSedentaryReminder() {
    return this.openSedentaryReminder;
  }

  public SportsData() {
    this.sportGoal = -1;
    this.sedentaryReminder = (byte) -1;
  }

  /**
   * SportsDataCreator enters through this package-level constructor. The extra byte only tells it
   * apart from the private Parcel constructor.
   */
  SportsData(Parcel in, byte unused) {
    this(in);
  }

  public final JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("sportGoal", sportGoal);
    jsonObject.put("sedentaryReminder", sedentaryReminder);
    jsonObject.put("openSedentaryReminder", openSedentaryReminder);
    return jsonObject;
  }

  /**
   * Reads in the same order writeToParcel writes: the goal as an int, the boxed reminder through
   * readValue, then one byte for the flag, where nonzero means true. Changing the order in one
   * method breaks the other.
   */
  private SportsData(Parcel in) {
    sportGoal = in.readInt();
    sedentaryReminder = (Byte) in.readValue(Byte.class.getClassLoader());
    openSedentaryReminder = in.readByte() != 0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(sportGoal);
    dest.writeValue(sedentaryReminder);
    dest.writeByte((byte) (openSedentaryReminder ? 0x01 : 0x00));
  }

  public static final Parcelable.Creator CREATOR = new SportsDataCreator();

  /**
   * The Parcelable creator of SportsData.
   */
  private static final class SportsDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
      return new SportsData(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
      return new SportsData[size];
    }
  }
}
