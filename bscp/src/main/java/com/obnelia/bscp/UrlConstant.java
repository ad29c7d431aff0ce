/*
 * Fixed endpoint addresses: two cloud-function URLs on one host and an HTTPS HTML page.
 */
package com.obnelia.bscp;

public class UrlConstant {

    public static final String CHECK_IP = "http://cloud.bmob.cn/YOUR_BMOB_APP_ID_1/timeLimt";

    public static final String LIAN_CHECK_IP = "http://cloud.bmob.cn/YOUR_BMOB_APP_ID_2/ChooseWeb";

    public static final String IP = "https://www.site-e.example/mmy/index.html";

}
