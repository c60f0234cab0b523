package com.bradevex.base.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * MD5 over the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String strToMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean is11Number(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * The label of the SMS-code button while its countdown runs.
     */
    public static String getVaildCodeLeaveTime(int secondsLeft) {
        return secondsLeft + "秒后重新获取";
    }
}
