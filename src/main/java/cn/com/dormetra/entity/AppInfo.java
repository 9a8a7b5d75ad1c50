/*
 * Serializable holder of one app's configuration: name, key, server settings, dn, IM account
 * prefix and IM app id, plus a province. Gson fills it through the @SerializedName keys, or
 * callers use the setters. It only stores values. The nested ServerInfo holds the address lists
 * and ports, and toString prints every field, rendering the nested object through its own
 * toString.
 */
package cn.com.dormetra.entity;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class AppInfo implements Serializable  {
    private String province;

    @SerializedName(value = "appName")
    private String appName;

    @SerializedName(value = "appKey")
    private String appKey;

    @SerializedName(value = "serverInfo")
    private ServerInfo serverInfo;

    @SerializedName(value = "dn")
    private String dn;

    @SerializedName(value = "imAccountPrefix")
    private String imAccountPrefix;

    @SerializedName(value = "imAppID")
    private String imAppID;



    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getImAccountPrefix() {
        return imAccountPrefix;
    }

    public void setImAccountPrefix(String imAccountPrefix) {
        this.imAccountPrefix = imAccountPrefix;
    }

    public String getImAppID() {
        return imAppID;
    }

    public void setImAppID(String imAppID) {
        this.imAppID = imAppID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String toString() {
        // Strings are printed inside quotes, a null field prints as null, and serverInfo prints
        // without quotes.
        return "AppInfo{" +
                "province='" + province + '\'' +
                ", appName='" + appName + '\'' +
                ", appKey='" + appKey + '\'' +
                ", serverInfo=" + serverInfo +
                ", dn='" + dn + '\'' +
                ", imAccountPrefix='" + imAccountPrefix + '\'' +
                ", imAppID='" + imAppID + '\'' +
                '}';
    }
}
