/*
 * Carries a start time, an end time and a count as plain serializable fields, with the times held
 * as longs. Nothing checks that the end follows the start.
 */
package com.fenvetix.platform.bean;

import java.io.Serializable;

public class DataBean implements Serializable
{
  private long startTime;
  private long endTime;
  private int count;

  public final long getStartTime()
  {
    return this.startTime;
  }

  public final void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public final long getEndTime() {
    return this.endTime;
  }

  public final void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public final int getCount() {
    return this.count;
  }

  public final void setCount(int count) {
    this.count = count;
  }
}
