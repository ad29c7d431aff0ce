/*
 * Groups fixed URL strings as public static constants.
 */
package com.obnelia.dkyl;

/**
 * url常量
 */

public class UrlConstant {

    //域名
    public static final String IP = "https://www.app-site.example/mmy/index.html";

    /**
     * This and LIAN_CHECK_IP use plain http on the same cloud.bmob.cn host.
     */
    public static final String CHECK_IP = "http://cloud.bmob.cn/YOUR_TIME_LIMIT_APP_ID/timeLimt";
    public static final String LIAN_CHECK_IP = "http://cloud.bmob.cn/YOUR_WEBSITE_APP_ID/WebSite";


}
