package com.bradevex.credit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bradevex.base.http.volley.net.VolleyUtil;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.CreditServer;

/**
 * The back end's stand-in for the tests, started once on a free port before the app's classes
 * read BaseConstant.URL (a test class touches SERVER first).
 */
public final class TestBackend {
    public static final CreditServer SERVER = CreditServer.start(0);

    static {
        System.setProperty("credit.url", "http://127.0.0.1:" + SERVER.port() + "/service");
    }

    /**
     * Volley answers on the main looper: idles it until done holds (at most 10 s).
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The phone is offline while step runs: every request the app sends fails.
     */
    public static void offline(Runnable step) {
        Object online = ReflectionHelpers.getStaticField(VolleyUtil.class, "mRequestQueue");
        RequestQueue down = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new HurlStack(url -> null));
        ReflectionHelpers.setStaticField(VolleyUtil.class, "mRequestQueue", down);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(VolleyUtil.class, "mRequestQueue", online);
            down.stop();
        }
    }

    /**
     * One gateway call made directly, for a test's own setup; answers the envelope.
     */
    public static JsonObject call(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SERVER.port() + "/service/mobile").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), JsonObject.class);
        }
    }

    /**
     * A user already signed in, as the login screen leaves it: saved as LastLogin and held by
     * LocalData (the login screens themselves are tested by the account jobs).
     */
    public static UserInfo signIn(String account, String password, String state) throws Exception {
        JsonObject user = call("methodno", "MLogin", "account", account, "password",
                com.bradevex.base.utils.StringUtils.strToMD5(password), "state", state).getAsJsonObject("data");
        user.addProperty("account", account);
        PreferencesUtils.setStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", user.toString());
        UserInfo info = new Gson().fromJson(user, UserInfo.class);
        LocalData.getInstance().setUserInfo(info);
        return info;
    }
}
