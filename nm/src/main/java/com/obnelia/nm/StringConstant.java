/*
 * Exposes five strings as one static array; final fixes the reference, not its elements.
 */
package com.obnelia.nm;

public class StringConstant {
    public static final String[] jumpStrs=new String[]{
            "go_alipay",
            "alipay",
            "weixin",
            "https://fir.im",
            "pay/wap_pa2"
    };
}
