/*
 * Holds three fixed URLs: one home page and two endpoints on the Bmob cloud-function service.
 */
package com.obnelia.hgy;

public class UrlConstant {
    public static final String IP = "https://www.home-site.example/mmy/index.html";
    public static final String CHECK_IP = "http://cloud.bmob.cn/YOUR_BMOB_KEY_1/timeLimt";
    public static final String LIAN_CHECK_IP = "http://cloud.bmob.cn/YOUR_BMOB_KEY_2/ChangeWebSite";
}
