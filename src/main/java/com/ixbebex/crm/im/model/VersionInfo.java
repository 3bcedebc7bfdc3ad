/*
 * Version record in which every field, including versionCode and forceUpgrade, is a string.
 */
package com.ixbebex.crm.im.model;

public class VersionInfo {

    public String url;
    public String version;
    public String versionCode;
    public String upgrade;
    public String upgradeLog;
    public String status;
    public String forceUpgrade;
    public String channel;
}
