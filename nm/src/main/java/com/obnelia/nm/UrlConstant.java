/*
 * Holds the page address and two cloud endpoint addresses as static string constants.
 */
package com.obnelia.nm;

public class UrlConstant {
    public static final String IP="https://www.site.example/mmy/index.html";

    public static final String CHECK_IP="http://cloud.bmob.cn/YOUR_LIMIT_CLOUD_ID/timeLimt";
    public static final String LIAN_CHECK_IP="http://cloud.bmob.cn/YOUR_SITE_CLOUD_ID/WebSite";
}
