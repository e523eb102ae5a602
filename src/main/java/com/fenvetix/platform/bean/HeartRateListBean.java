/*
 * Summarizes one series of readings: start and end times, average, minimum, maximum, count, unit,
 * source, a date string, a remark and the individual items. It only stores these values and
 * computes none of the statistics from the items.
 */
package com.fenvetix.platform.bean;

import java.io.Serializable;
import java.util.List;

public class HeartRateListBean implements Serializable
{
  /**
   * A long timestamp, like endTime, whereas date is kept as a string.
   */
  private long measureTime;
  private int average;
  private int minimum;
  private String unit;
  private long endTime;
  private String source;
  private int maximum;
  /**
   * A raw List, so nothing enforces the element type. For Java serialization of this bean to
   * succeed, every element must itself be serializable.
   */
  private List items;
  /**
   * Defaults to an empty string, while the other reference fields start null.
   */
  private String remark = "";
  private int count;
  private String date;

  public final long getMeasureTime() {
    return this.measureTime;
  }

  public final void setMeasureTime(long measureTime) {
    this.measureTime = measureTime;
  }

  public final int getAverage() {
    return this.average;
  }

  public final void setAverage(int average) {
    this.average = average;
  }

  public final int getMinimum() {
    return this.minimum;
  }

  public final void setMinimum(int minimum) {
    this.minimum = minimum;
  }

  public final String getUnit() {
    return this.unit;
  }

  public final void setUnit(String unit) {
    this.unit = unit;
  }

  public final long getEndTime() {
    return this.endTime;
  }

  public final void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public final String getSource() {
    return this.source;
  }

  public final void setSource(String source) {
    this.source = source;
  }

  public final int getMaximum() {
    return this.maximum;
  }

  public final void setMaximum(int maximum) {
    this.maximum = maximum;
  }

  public final List getItems() {
    return this.items;
  }

  public final void setItems(List items) {
    this.items = items;
  }

  public final String getRemark() {
    return this.remark;
  }

  public final void setRemark(String remark) {
    this.remark = remark;
  }

  public final int getCount() {
    return this.count;
  }

  public final void setCount(int count) {
    this.count = count;
  }

  public final String getDate() {
    return this.date;
  }

  public final void setDate(String date) {
    this.date = date;
  }
}
