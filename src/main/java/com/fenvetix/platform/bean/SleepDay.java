/*
 * Holds one dated record with a terminal id, start and end times and an integer status, for
 * binding with fastjson. It also carries local selected and uploaded flags.
 */
package com.fenvetix.platform.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SleepDay
{
  /**
   * Has no JSONField annotation, so fastjson binds it under its field name rather than a
   * capitalized key.
   */
  private String recordId;
  /**
   * The annotations map these fields to capitalized JSON keys such as "TerminalId", so both
   * reading and writing use those names.
   */
  @JSONField(name="TerminalId")
  private String terminalId;
  @JSONField(name="Date")
  private String date;
  @JSONField(name="StartTime")
  private String startTime;
  /**
   * This uses its own JSON name, so endTime is bound to "EndTime".
   */
  @JSONField(name="EndTime")
  private String endTime;
  @JSONField(name="Status")
  private int status;
  /**
   * Both flags start false and carry no annotation, so fastjson handles them under the plain names
   * "selected" and "uploaded".
   */
  private boolean selected = false;
  private boolean uploaded = false;

  public final String getRecordId()
  {
    return this.recordId;
  }

  public final void setRecordId(String recordId) {
    this.recordId = recordId;
  }

  public final String getTerminalId() {
    return this.terminalId;
  }

  public final void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }

  public final String getDate() {
    return this.date;
  }

  public final void setDate(String date) {
    this.date = date;
  }

  public final String getStartTime() {
    return this.startTime;
  }

  public final void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public final String getEndTime() {
    return this.endTime;
  }

  public final void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public final int getStatus() {
    return this.status;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final boolean isUploaded() {
    return this.uploaded;
  }

  public final void setUploaded(boolean uploaded) {
    this.uploaded = uploaded;
  }
}
