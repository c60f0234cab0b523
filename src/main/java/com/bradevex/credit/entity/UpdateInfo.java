/*
 * Carries an app update description: a version name, the latest version code, a package download
 * URL and change text. An instance is filled either through the setters or from a Gson JsonObject
 * by getFromJsonObject. That factory returns null for a null object, or when any of its four field
 * reads throws, so callers get either a filled instance or nothing.
 */
package com.bradevex.credit.entity;

import com.google.gson.JsonObject;
import com.bradevex.credit.utils.JsonUtils;

public class UpdateInfo {

    String verName;
    int lastVerCode=0;
    String apkUrl;
    String updateContent;

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public int getLastVerCode() {
        return lastVerCode;
    }

    public void setLastVerCode(int lastVerCode) {
        this.lastVerCode = lastVerCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public static UpdateInfo getFromJsonObject(JsonObject jsonObject) {
        UpdateInfo updateInfo = null;
        if(jsonObject != null) {
            updateInfo = new UpdateInfo();
            try {
                updateInfo.setApkUrl(JsonUtils.getJsonString(jsonObject.get("apkUrl")));
                updateInfo.setLastVerCode(JsonUtils.getJsonInt(jsonObject.get("lastVerCode")));
                updateInfo.setUpdateContent(JsonUtils.getJsonString(jsonObject.get("updateContent")));
                updateInfo.setVerName(JsonUtils.getJsonString(jsonObject.get("verName")));
            }catch (Exception e) {
                // Discards the partly filled instance, so a failure on any of the four keys yields
                // null rather than an object with some fields unset.
                updateInfo = null;
            }
        }

        return updateInfo;
    }
}
