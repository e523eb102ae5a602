package com.landicorp.command2;

/**
 * The device information that ReadCardInfoCommand reads from the band's TLV answer.
 */
public class DeviceInfoData {
    public String productName;
    public String vendorName;
    public String hardwareVersion;
    public String firmwareVersion;
    public String serialNumber;
    public String bootVersion;
    public String appVersion;
    public String kernelVersion;
    public String modelName;
    public String deviceType;
    public FeatureSupport featureSupport;
}
