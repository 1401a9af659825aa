package com.zaltaren;

/**
 * App-wide settings: the storage folder name, the content server and the ad unit ids.
 */
public class AppConfig {
    /**
     * Final and fixed here; unlike SERVER_URL it can't be changed by a system property.
     */
    public static final String PACKAGE_NAME = "com.zaltaren";
    /**
     * Base of every remote list and file (see AppPaths). The system property "server.url" points
     * it at another server; the default is the content server stand-in on this machine.
     */
    public static String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8765");
    public static final String BANNER_AD_UNIT_ID = "banner";
    public static final String INTERSTITIAL_AD_UNIT_ID = "interstitial";
    public static final String REWARD_AD_UNIT_ID = "reward";
}
