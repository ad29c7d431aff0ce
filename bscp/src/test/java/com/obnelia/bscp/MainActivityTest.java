/*
 * Runs the shared MainActivityTests suite on MainActivity with UrlConstant.IP.
 */
package com.obnelia.bscp;

import com.obnelia.stubs.MainActivityTests;

public class MainActivityTest extends MainActivityTests {

    public MainActivityTest() {
        super(MainActivity.class, UrlConstant.IP);
    }
}
