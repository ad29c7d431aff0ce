/*
 * Shared string markers: app names, a URL prefix and a path fragment.
 */
package com.obnelia.bscp;

public class StringConstant {

    public static final String[] jumpStrs = {"go_alipay", "alipay", "weixin", "https://fir.im", "pay/wap_pa2"};

}
