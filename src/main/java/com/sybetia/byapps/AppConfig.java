package com.sybetia.byapps;

/**
 * App-wide settings, one name per value.
 */
public class AppConfig {
    // The app's server. Points at this machine unless the byapps.server property names another.
    public static String SERVER_BASE_URL = System.getProperty("byapps.server", "http://127.0.0.1:8089");
    // The shop platform's sign-in service. Its own host unless the byapps.auth property names another.
    public static String AUTH_URL = System.getProperty("byapps.auth", "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php");
    public static String injectScriptPath = "/API6.1/inject_script.php";
    /**
     * Built once, when the class loads; SERVER_BASE_URL set later leaves this value unchanged.
     */
    public static String PUSH_CLICK_URL = SERVER_BASE_URL + "/API6.1/push_checker.php";
    // "DEV" shows the test strip in the main fragment.
    public static String APP_DEV_MODE = "REAL";
    /**
     * Read by ByappsUtils.applyOrientation together with the system's auto-rotate.
     */
    public static boolean allowRotation = false;
    public static boolean checkRooting = false;
    public static boolean refreshTokenPeriodically = true;
    public static boolean addShortcutDefault = false;
    // Set by ByappsUtils.init from the screen size.
    public static boolean isTablet = false;
}
