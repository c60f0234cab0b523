package com.bradevex.credit.entity;

import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Holds the signed-in user for the whole app.
 */
public class LocalData {

    private static final LocalData instance = new LocalData();

    private UserInfo userInfo;

    private LocalData() {
    }

    public static LocalData getInstance() {
        return instance;
    }

    /**
     * After a restart the user is read back from the saved "LastLogin" JSON. Null when no user is
     * saved (or the saved JSON can't be read).
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = PreferencesUtils.getStringPreferences(BaseConstant.AccountManager_NAME,
                    BaseConstant.SharedPreferences_LastLogin, null);
            if (json != null) {
                try {
                    userInfo = new Gson().fromJson(json, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    userInfo = null;
                }
            }
        }
        return userInfo;
    }

    /**
     * Null forgets the user held here (logout). Saving or removing "LastLogin" is the caller's
     * job: as long as it is saved, getUserInfo reads it back.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
