/*
 * Mutable holder for the app and device details sent with every log upload; LibPlatformLog creates
 * one, fills it through the setters and passes it to LibDownloader. The identity values are set
 * once when the holder is built, while the IP and carrier are rewritten before each upload.
 */
package com.sdk.libproject.loginfo;

public class LibLogParams {
    /**
     * LibPlatformLog always sets this to 0 when it builds the holder and never changes it
     * afterwards.
     */
    private int breakout;
    private String appVersion;
    private String mac;
    private String deviceId;
    private String subscriberId;
    private String extid;
    private String deviceModel;
    private String deviceSys;
    /**
     * May hold a dotted IPv4 string, another host address form, "no wifi", or null when neither
     * Wi-Fi nor mobile data is active.
     */
    private String ip;
    /**
     * Null when the SIM operator code matches none of the fixed codes LibPlatformLog checks.
     */
    private String deviceCarrier;

    public String getAppVersion() {
        return appVersion;
    }

    public int getBreakout() {
        return breakout;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public String getExtid() {
        return extid;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBreakout(int breakout) {
        this.breakout = breakout;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setExtid(String extid) {
        this.extid = extid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

}
