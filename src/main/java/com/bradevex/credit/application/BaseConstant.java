/*
 * Holds app-wide names and server addresses. Each endpoint below is built once, when the class
 * loads, by appending a path to URL.
 */
package com.bradevex.credit.application;

public class BaseConstant {
    /**
     * 配置账户管理抽屉应为应用包名+.accountmanager
     */
    public static final String AccountManager_NAME = "com.bradevex.credit.accountmanager";

    public static final String SharedPreferences_LastLogin = "LastLogin";

    /**
     * The back end; the system property credit.url points it elsewhere (tests and the start use
     * this machine).
     */
    public static final String URL = System.getProperty("credit.url", "https://www.app-host.example/service");
    public static final String API_URL = URL + "/mobile";
    public static final String WEB_URL = URL + "/Introduction.html";
    public static final String SHARE_URL = URL + "/share.html";
    /**
     * PIC_URL ends in a slash, so getPicUrl can append a relative link directly.
     */
    public static final String PIC_URL = URL + "/download/";
    public static final String PIC_UPLAOD_URL = URL + "/fileUploadApi";
    /**
     * This value ends at "id=" so that callers can append a report id.
     */
    public static final String REPORT_SHARE_URL = URL + "/share/myReportH5?id=";


    public static String getPicUrl(String link) {

        // Joins the two strings directly: getPicUrl("a.png") gives URL + "/download/a.png", and a
        // null link becomes the text "null".
        return PIC_URL + link;
    }
}
