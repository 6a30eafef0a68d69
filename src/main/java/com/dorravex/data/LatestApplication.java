/*
 * Holds an app's image URL, package name and a type code, each readable and writable through plain
 * getters and setters.
 */
package com.dorravex.data;

public class LatestApplication {
    private String appImgUrl = "";
    private String appPakageName = "";
    /**
     * Together with the empty strings above, this default gives a fresh instance non-null text
     * fields and type 3 until a setter replaces them.
     */
    private int type = 3;

    public String getAppImgUrl() {
        return appImgUrl;
    }

    public void setAppImgUrl(String appImgUrl) {
        this.appImgUrl = appImgUrl;
    }

    public String getAppPakageName() {
        return appPakageName;
    }

    public void setAppPakageName(String appPakageName) {
        this.appPakageName = appPakageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
