/*
 * Checks that LocalData, holding no user in memory, restores one from the JSON saved under
 * LastLogin in the com.bradevex.credit.accountmanager preferences. It also checks that the result
 * is null again once both are cleared.
 */
package com.bradevex.credit.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradevex.credit.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    @Test
    public void userComesBackFromTheSavedLoginAfterARestart() {
        LocalData.getInstance().setUserInfo(null);
        assertNull(LocalData.getInstance().getUserInfo());

        PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "LastLogin",
                "{\"id\":\"7\",\"verify\":\"v7\",\"isInit\":\"1\",\"state\":\"2\",\"vipLevel\":\"2\",\"headImage\":\"\"}");
        UserInfo user = LocalData.getInstance().getUserInfo();
        assertEquals("7", user.getId());
        assertEquals("v7", user.getVerify());
        assertEquals("2", user.getState());

        // The saved login is cleared before the in-memory user, else getUserInfo would restore it
        // from preferences.
        PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", null);
        LocalData.getInstance().setUserInfo(null);
        assertNull(LocalData.getInstance().getUserInfo());
    }
}
