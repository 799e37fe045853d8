/*
 * Serializable holder for an app's id, name, icon address, package name and version name. The
 * setters fill it, and only the package name can be read back.
 */
package com.galrodor.push.model;

import java.io.Serializable;

/**
 * The app a notification's detail link names, passed to the detail service.
 */
public class DetailObject implements Serializable {
    /**
     * A fixed value lets a serialized copy still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String name;
    private String iconUrl;
    private String packageName;
    private String versionName;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
