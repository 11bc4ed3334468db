/*
 * A plain bean of twelve nullable string fields shared by analytics event metadata;
 * ProfilePLOAnalyticsMetadata adds its own fields on top of these. Each getter and setter only
 * reads or writes its one field with no checks, so every value stays null until a caller sets it,
 * and a null set later overwrites an earlier value.
 */
package com.bralanor.coregame.common.utility.analytics.models;

/** The fields every analytics event's metadata carries (the payload models extend it). */
public class AnalyticsMetadata {
    /**
     * username and userId are set separately, and nothing here ties one to the other.
     */
    private String username;
    private String userId;
    private String deviceId;
    private String channelId;
    private String ipAddress;
    private String location;
    private String sessionId;
    /**
     * time is stored as text rather than a number, so its format is whatever the caller writes in.
     */
    private String time;
    /**
     * networkType is free text here; RouterUtility.getNetworkType produces values such as WIFI,
     * MOBILE, ETHERNET, OTHER or NONE.
     */
    private String networkType;
    private String failureReason;
    private String deviceModel;
    private String deviceVendor;

    /**
     * The getters hand back the stored string itself, with no default for a field that was never
     * set.
     */
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getNetworkType() { return networkType; }
    public void setNetworkType(String networkType) { this.networkType = networkType; }
    public String getFailureReason() { return failureReason; }
    public void setFailureReason(String failureReason) { this.failureReason = failureReason; }
    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public String getDeviceVendor() { return deviceVendor; }
    public void setDeviceVendor(String deviceVendor) { this.deviceVendor = deviceVendor; }
}
