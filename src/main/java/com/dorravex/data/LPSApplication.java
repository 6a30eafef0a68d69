/*
 * Holds the details of one other app as plain mutable fields that are filled one at a time through
 * setters. The no-argument constructor starts the id at -1 and every text field at an empty
 * string, so a getter read before its setter returns "" rather than null.
 */
package com.dorravex.data;

/**
 * Another application shown in the app list: title, description, package name, store URL and
 * icon URL.
 */
public class LPSApplication {

    private int id;
    private String title;
    private String description;
    private String packageName;
    private String appUrl;
    private String appIconUrl;

    /**
     * The id stays -1 until setId is called. Setters accept any value, including null, which then
     * replaces the empty default.
     */
    public LPSApplication() {
        id = -1;
        title = "";
        description = "";
        packageName = "";
        appUrl = "";
        appIconUrl = "";
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }
}
