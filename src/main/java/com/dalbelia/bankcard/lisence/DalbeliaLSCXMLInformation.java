/*
 * Plain holder for one licence record that DalbeliaLSCOperateTools writes to XML and reads back.
 * Each scalar field maps to a Device attribute, and each array slot maps to one Product element.
 */
package com.dalbelia.bankcard.lisence;

public class DalbeliaLSCXMLInformation
{
  public String mno = "";
  public String sno = "";
  public String ano = "";
  public String deviceId = "";
  public String androidId = "";//android设备id
  public String simNo = "";//sim卡号
  /**
   * Each array has ten slots: loadInformation fills slot j from the j-th Product, and
   * saveInformation writes one Product per slot.
   */
  public String[] types = { "", "", "", "", "", "", "", "", "", "" };
  public String[] dueDates = { "", "", "", "", "", "", "", "", "", "" };
  public String[] sums = { "", "", "", "", "", "", "", "", "", "" };

  public DalbeliaLSCXMLInformation()
  {
    this.mno = "";
    this.sno = "";
    this.ano = "";
    this.deviceId = "";
    this.androidId = "";
    this.simNo = "";
    this.types[0] = "";
    this.types[1] = "";
    this.types[2] = "";
    this.types[3] = "";
    this.dueDates[0] = "";
    this.dueDates[1] = "";
    this.dueDates[2] = "";
    this.dueDates[3] = "";
    this.sums[0] = "";
    this.sums[1] = "";
    this.sums[2] = "";
    this.sums[3] = "";
  }
}
